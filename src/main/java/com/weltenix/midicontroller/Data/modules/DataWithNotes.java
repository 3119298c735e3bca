/*
 * Lets Data register an item's MIDI notes under its board key after import.
 */
package com.weltenix.midicontroller.Data.modules;

public interface DataWithNotes {
    public void assignNotes(String dataKey);
}
