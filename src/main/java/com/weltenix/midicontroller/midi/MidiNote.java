/*
 * Represents one channel/pitch pair, cached by MidiEngine, that records whether the device last
 * sent it on or off and passes those events to listeners. onEvent and offEvent are called from
 * MidiEngine's receiver and update state and notify under isOnLock. The outgoing methods send
 * note-on messages through MidiEngine and do not change isOn.
 */
package com.weltenix.midicontroller.midi;

import java.util.ArrayList;
import java.util.List;

public class MidiNote {
    private final int channel;
    private final int pitch;
    public int getChannel() {
        return channel;
    }
    public int getPitch() {
        return pitch;
    }

    private final List<MidiNoteListener> mListeners;
    private boolean isOn;
    private Object isOnLock = new Object();

    MidiNote(int channel, int pitch) {
        this.channel = channel;
        this.pitch = pitch;
        mListeners = new ArrayList<>();
    }

    @Override
    public int hashCode() {
        return channel * 128 + pitch;
    }

    /**
     * Equal when channel*128+pitch match, e.g. channel 1 with pitch 5 gives 133.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof MidiNote && obj.hashCode() == this.hashCode();
    }

    public void registerListener(MidiNoteListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(MidiNoteListener listener) {
        mListeners.remove(listener);
    }

    void offEvent() {
        synchronized (isOnLock) {
            isOn = false;
            for (MidiNoteListener l : mListeners)
                l.onNoteOff(this);
        }
    }

    void onEvent(int velocity) {
        synchronized (isOnLock) {
            isOn = true;
            mVelocity = velocity;
            for (MidiNoteListener l : mListeners)
                l.onNoteOn(this, velocity);
        }
    }

    /**
     * Sends velocity 127 for on and 0 for off.
     */
    public void setOn(boolean on) {
        MidiEngine.getInstance().sendMidiMessage(channel, 0x90, pitch, on ? 127 : 0);

    }

    public void setVelocity(int velocity) {
        MidiEngine.getInstance().sendMidiMessage(channel, 0x90, pitch, velocity);
    }

    public boolean getIsOn() {
        synchronized (isOnLock) {
            return isOn;
        }
    }

    public void sendCommand(byte command) {
        MidiEngine.getInstance().sendMidiMessage(channel, command, pitch, 0);
    }

    /**
     * Last velocity received by onEvent; 127 until the first one arrives.
     */
    private int mVelocity = 127;

    public int getVelocity() {
        return mVelocity;
    }
}
