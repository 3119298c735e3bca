/*
 * Callback that receives a controller's value after each incoming control change.
 */
package com.weltenix.midicontroller.midi;

public interface MidiControlListener {
    void onControllerVelocityChange(int velocity);
}
