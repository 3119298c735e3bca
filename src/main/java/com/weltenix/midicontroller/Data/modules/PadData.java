/*
 * Describes one pad: primary and shift notes, labels, icons, shape, text size, MIDI behavior and
 * three color sets. copyColors and copyStyle take appearance from another pad, and
 * Data.saveColorsToAllPads applies this across every deck and mode. assignNotes and unassignNotes
 * update MidiAssigner's record of which key owns which note.
 */
package com.weltenix.midicontroller.Data.modules;

import android.graphics.Color;

import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.google.gson.Gson;

public class PadData implements DataWithNotes{
    public static final int MIDI_TYPE_ON_OFF = 0;
    public static final int MIDI_TYPE_ONLY_ON = 1;
    public static final int MIDI_TYPE_TOGGLE = 2;


    public static final int BACK_SHAPE_NONE = 0;
    public static final int BACK_SHAPE_SQUARE = 1;
    public static final int BACK_SHAPE_CIRCLE = 2;

    public MidiNoteData note;
    public MidiNoteData shiftNote;

    public String label = "";
    public String shiftLabel = "";

    public int iconId = -1;
    public int shiftIconId = -1;

    public boolean shiftable = true;
    public int backgroundShape = BACK_SHAPE_SQUARE;
    public int textSize = 90;
    public int midiType = MIDI_TYPE_ON_OFF;

    public PadColorData backColor = new PadColorData(Color.YELLOW, Color.GRAY, Color.CYAN);
    public PadColorData strokeColor = new PadColorData(Color.YELLOW, Color.GRAY, Color.CYAN);
    public PadColorData textColor = new PadColorData(Color.BLACK, Color.BLACK, Color.WHITE);

    public PadData clone() {
        return Common.cloneObject(this, PadData.class);
    }

    public String getJson() {
        return new Gson().toJson(this);
    }

    /**
     * Assigns clones of all three color sets instead of the source's own objects. Notes, labels
     * and text size are left unchanged.
     */
    public void copyColors(PadData source) {
        backColor = source.backColor.clone();
        textColor = source.textColor.clone();
        strokeColor = source.strokeColor.clone();
    }

    /**
     * Colors plus text size only.
     */
    public void copyStyle(PadData source) {
        copyColors(source);
        textSize = source.textSize;
    }

    @Override
    public void assignNotes(String dataKey) {
        if(note != null) {
            MidiAssigner.getInstance().assign(note,dataKey);
        }

        if(shiftNote != null) {
            MidiAssigner.getInstance().assign(shiftNote,dataKey);
        }
    }

    /**
     * Static because it works by key alone: it clears MidiAssigner's entries for oldKey without
     * needing a pad object.
     */
    public static void unassignNotes(String oldKey) {
        MidiAssigner.getInstance().unassignDataKey(oldKey);
        MidiAssigner.getInstance().unassignDataKey(oldKey);
    }
}
