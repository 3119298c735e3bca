/*
 * MIDI assignment for a continuous control: one note at low resolution, or a note pair at high
 * resolution. Equality compares hashes built from the notes' text and the type. assignNotes
 * registers both notes under the item's key.
 */
package com.weltenix.midicontroller.Data.modules;

import androidx.annotation.Nullable;

import com.weltenix.midicontroller.midi.MidiAssigner;

public class MidiControlData implements DataWithNotes {
    public static final int TYPE_LOW_RES = 0;
    public static final int TYPE_HI_RES = 1;

    public MidiNoteData note1;
    public MidiNoteData note2;

    public int type = TYPE_HI_RES;

    /**
     * For example channel 0, key 5, no second note and type 1 hashes "0-5-1". String.valueOf turns
     * a missing note1 into "null".
     */
    @Override
    public int hashCode() {
        if(note2 != null) {
            return (String.valueOf(note1)+"-"+note2.toString()+"-" + type).hashCode();
        }

        return (String.valueOf(note1) + "-" + type).hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return (obj instanceof MidiControlData) && obj.hashCode() == hashCode();
    }

    @Override
    public void assignNotes(String dataKey) {
        if(note1 != null) {
            MidiAssigner.getInstance().assign(note1,dataKey);
        }

        if(note2 != null) {
            MidiAssigner.getInstance().assign(note2,dataKey);
        }
    }

    /**
     * Returns false and changes nothing when a note exists and overwrite is false. High resolution
     * pairs the free note with key+32 on the same channel, so key 3 gives 3 and 35.
     */
    public boolean autoAssignNotes(boolean overwrite) {
        if(!overwrite && (note1 != null || note2 != null)) return false;

        if(type == TYPE_HI_RES) {
            MidiNoteData note = MidiAssigner.getInstance().getNextFreeNotes(0,32);
            note1 = note;
            note2 = new MidiNoteData(note.channel,note.key+32);
        }else {
            note1 = MidiAssigner.getInstance().getNextFreeNote(0);
            note2 = null;
        }
        return true;
    }
}
