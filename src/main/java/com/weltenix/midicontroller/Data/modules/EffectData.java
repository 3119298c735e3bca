/*
 * One effect's five pads and two labels, whose entries start null, plus a knob created up front.
 */
package com.weltenix.midicontroller.Data.modules;

import com.weltenix.midicontroller.Data.Data;

public class EffectData {
    public final PadData[] pads = new PadData[Data.EFFECT_PADS_COUNT];
    public final LabelData[] labels = new LabelData[Data.EFFECT_LABELS_COUNT];
    public KnobData knob = new KnobData();
}
