/*
 * A mode's label and its single MIDI note. assignNotes registers that note under the mode's key,
 * and Data.saveModeLabelToAllDecks copies the label across decks.
 */
package com.weltenix.midicontroller.Data.modules;

import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.google.gson.Gson;

public class ModeData implements DataWithNotes {
    public String label;
    public MidiNoteData noteData;

    public String getJson() {
        return new Gson().toJson(this);
    }

    public ModeData clone() {
        return Common.cloneObject(this, ModeData.class);
    }

    @Override
    public void assignNotes(String dataKey) {
        if(noteData != null) {
            MidiAssigner.getInstance().assign(noteData,dataKey);
        }
    }
}
