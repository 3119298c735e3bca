package com.weltenix.midicontroller.midi;

/**
 * Callback registered on a MidiNote for the note-ons and note-offs that the host sends.
 */
public interface MidiNoteListener {
    void onNoteOn(MidiNote note, int velocity);

    void onNoteOff(MidiNote note);
}
