/*
 * Holds one control value for a MidiControlData, updated by control change events that MidiEngine
 * routes here and sent out when set locally. Registered listeners are told the value after each
 * incoming change; setVelocity sends control change messages (0xB0 plus channel) through the
 * MidiEngine singleton without notifying listeners.
 */
package com.weltenix.midicontroller.midi;

import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.common.Common;

import java.util.ArrayList;
import java.util.List;

public class MidiController {
    private final List<MidiControlListener> mListeners;
    private MidiControlData midiControlData;

    /**
     * Package-private; instances come from MidiEngine.getController, which caches one per control
     * data.
     */
    MidiController(MidiControlData data) {
        midiControlData = data;
        mListeners = new ArrayList<>();
    }

    public void setMidiControlData(MidiControlData midiControlData) {
        this.midiControlData = midiControlData;
    }

    public void registerListener(MidiControlListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(MidiControlListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts at 127 until a value arrives or is set.
     */
    private int mVelocity = 127;

    /**
     * Type 1 changes the high or the low 7 bits of mVelocity, as the controller number matches
     * note1's or note2's key. Type 0 replaces mVelocity whole. The listeners get the new value.
     */
    void controlChangeEvent(int key, int value) {

        // type 1: 14-bit control split over two notes
        if (midiControlData.type == 1) {
            if (key == midiControlData.note1.key)
                mVelocity = Common.replaceByte(mVelocity, value, 1);
            if (key == midiControlData.note2.key)
                mVelocity = Common.replaceByte(mVelocity, value, 0);
        }
        // type 0: 7-bit control
        if (midiControlData.type == 0 && key == midiControlData.note1.key)
            mVelocity = value;
        // Listeners are notified on every call, even when the key matched neither note and the
        // value is unchanged.
        for (MidiControlListener l : mListeners)
            l.onControllerVelocityChange(mVelocity);
    }

    public void setVelocity(int v) {
        mVelocity = v;

        if (midiControlData.type == 1) {
            // Type 1 splits v over two controllers: v=300 sends 2 (300/128) on note1's key and 44
            // (300%128) on note2's key.
            MidiEngine.getInstance().sendMidiMessage(midiControlData.note1.channel, 0xB0, midiControlData.note1.key, (int) ( (float) v / 128));
            MidiEngine.getInstance().sendMidiMessage(midiControlData.note2.channel, 0xB0, midiControlData.note2.key, v % 128);

        }

        if (midiControlData.type == 0)
            MidiEngine.getInstance().sendMidiMessage(midiControlData.note1.channel, 0xB0, midiControlData.note1.key, v);


    }

    public int getVelocity() {
        return mVelocity;
    }

    /**
     * Hashes as its control data, so controllers for equal data share a hash in MidiEngine's sets.
     */
    @Override
    public int hashCode() {
        return midiControlData.hashCode();
    }
}
