/*
 * Holds six main pads and three effects. The constructor creates each EffectData, while mainPads
 * starts with null entries.
 */
package com.weltenix.midicontroller.Data.modules;

import com.weltenix.midicontroller.Data.Data;

public class EffectBoardData {
    public final PadData[] mainPads = new PadData[Data.EFFECT_MAIN_PADS_COUNT];
    public final EffectData[] effects = new EffectData[Data.EFFECT_NUM_OF_EFFECTS];

    public EffectBoardData() {
        for(int i = 0; i < effects.length; i++) {
            effects[i] = new EffectData();
        }
    }
}
