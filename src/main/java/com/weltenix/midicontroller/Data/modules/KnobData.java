/*
 * Colors, label and MIDI control settings for one knob; clone delegates to Common.cloneObject.
 */
package com.weltenix.midicontroller.Data.modules;

import android.graphics.Color;

import com.weltenix.midicontroller.common.Common;

public class KnobData {
    public int progressPrimaryColor = Color.parseColor("#FDE74C");
    public int labelColor = Color.WHITE;
    public int progressSecondaryColor =Color.parseColor("#EDEDED");
    public int indicatorColor = Color.parseColor("#0B3C49");
    public int mainCircleColor = Color.WHITE;
    public int backCircleColor = Color.parseColor("#EDEDED");

    public String label = "";

    /**
     * Created per instance, so each knob starts with its own control data and no notes.
     */
    public MidiControlData controlData = new MidiControlData();
    public KnobData clone() {
        return Common.cloneObject(this, KnobData.class);
    }

}
