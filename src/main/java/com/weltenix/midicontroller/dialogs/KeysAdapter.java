package com.weltenix.midicontroller.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.weltenix.midicontroller.midi.MidiAssigner;

/**
 * Items of a key spinner: the 128 MIDI keys, where an item's position is its key number. Each
 * shows the note name and number, "C4 (60)", and ends in " - used" when another control holds
 * that key on the current channel.
 */
public class KeysAdapter extends ArrayAdapter<String> {
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    private int mMidiChannel;
    private String mOwnDataKey;

    public KeysAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The key of the control being edited; the keys it holds itself are not marked.
     */
    public void setOwnDataKey(String dataKey) {
        mOwnDataKey = dataKey;
    }

    public void setMidiChannel(int channel) {
        mMidiChannel = channel;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 128;
    }

    /**
     * Built when asked, so the mark follows the channel and the assignments of the moment.
     */
    @Override
    public String getItem(int key) {
        String text = NOTE_NAMES[key % 12] + (key / 12 - 1) + " (" + key + ")";
        if (MidiAssigner.getInstance().isNoteUnassigned(mMidiChannel, key, mOwnDataKey))
            return text;
        return text + " - used";
    }
}
