/*
 * A channel and key pair. toString gives "channel-key", e.g. "2-40", and MidiControlData.hashCode
 * builds on that text.
 */
package com.weltenix.midicontroller.Data.modules;

import androidx.annotation.NonNull;

import com.weltenix.midicontroller.common.Common;

public class MidiNoteData {
    public int key;
    public int channel;

    public MidiNoteData(int channel, int key) {
        this.channel = channel;
        this.key = key;
    }

    public MidiNoteData() {

    }

    @Override
    @NonNull
    public String toString() {
        return channel+"-"+key;
    }

    public MidiNoteData clone() {
        return Common.cloneObject(this, MidiNoteData.class);
    }
}
