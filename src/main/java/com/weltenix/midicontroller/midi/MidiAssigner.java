/*
 * Tracks which data keys claim each MIDI channel/key pair so new controls can be given unused
 * notes. One shared instance holds a 16x128 grid of sets of data keys, and a note counts as free
 * when its set is empty. Callers assign and unassign keys as bindings change and ask for the next
 * free note, scanning channel 0 keys 0 to 127 before channel 1.
 */
package com.weltenix.midicontroller.midi;

import android.util.Log;

import com.weltenix.midicontroller.Data.modules.MidiNoteData;

import java.util.HashSet;
import java.util.Set;

public class MidiAssigner {
    private static MidiAssigner instance;
    public static MidiAssigner getInstance() {
        if(instance == null)
            instance = new MidiAssigner();
        return instance;
    }
    private MidiAssigner() {
        // The grid must exist before reset, which fills every cell with an empty set.
        assignedNotes = new Set[MIDI_CHANNEL_COUNT][MIDI_KEY_COUNT];
        reset();
    }

    private static final int MIDI_CHANNEL_COUNT = 16;
    private static final int MIDI_KEY_COUNT = 128;



    Set<String>[][] assignedNotes;

    public void assign(MidiNoteData data, String dataKey) {
        if (data != null)
            assignedNotes[data.channel][data.key].add(dataKey);
    }

    public void unassignDataKey(String dataKey) {
        for (int c = 0; c < MIDI_CHANNEL_COUNT; c++)
            for (int i = 0; i < MIDI_KEY_COUNT; i++)
                assignedNotes[c][i].remove(dataKey);
    }

    public boolean isNoteUnassigned(int channel, int key) {
        // Channels or keys at or past the grid size count as taken, not free.
        if (channel >= assignedNotes.length || key >= assignedNotes[channel].length)
            return false;

        return assignedNotes[channel][key].size() == 0;
    }

    /**
     * Free when every data key on the note is in ignoredDataKeys, e.g. the key being rebound.
     */
    public boolean isNoteUnassigned(int channel, int key, String... ignoredDataKeys) {
        if (channel >= assignedNotes.length || key >= assignedNotes[channel].length)
            return false;
        Set<String> others = new HashSet<>(assignedNotes[channel][key]);
        for (String ignoredKey : ignoredDataKeys)
            others.remove(ignoredKey);
        return others.size() == 0;
    }

    /**
     * skip counts free notes passed over: with everything free, skip=2 returns channel 0, key 2.
     */
    public MidiNoteData getNextFreeNote(int skip) {
        Log.i("testdev","assigning new note");
        for (int c = 0; c < MIDI_CHANNEL_COUNT; c++)
            for (int i = 0; i < MIDI_KEY_COUNT; i++)
                if (isNoteUnassigned(c, i))
                    if (skip <= 0)
                        return new MidiNoteData(c, i);
                    else
                        skip--;
        return null;
    }

    /**
     * Needs key i and key i+offset free on the same channel; i+offset past 127 counts as taken.
     */
    public MidiNoteData getNextFreeNotes(int skip, int offset) {
        for (int c = 0; c < MIDI_CHANNEL_COUNT; c++)
            for (int i = 0; i < MIDI_KEY_COUNT; i++)
                if (isNoteUnassigned(c, i) && isNoteUnassigned(c, i + offset))
                    if (skip <= 0)
                        return new MidiNoteData(c, i);
                    else
                        skip--;
        return null;
    }


    /**
     * Existing sets are cleared rather than replaced.
     */
    public void reset() {
        for (int c = 0; c < MIDI_CHANNEL_COUNT; c++)
            for (int i = 0; i < MIDI_KEY_COUNT; i++) {
                if (assignedNotes[c][i] == null)
                    assignedNotes[c][i] = new HashSet<>();
                else
                    assignedNotes[c][i].clear();
            }
    }
}
