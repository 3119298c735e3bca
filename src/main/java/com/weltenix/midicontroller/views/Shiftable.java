package com.weltenix.midicontroller.views;

/**
 * A control or group of controls that follows the shift button.
 */
public interface Shiftable {
    void setShift(boolean shift);
}
