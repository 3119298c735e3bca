/*
 * On, off and pressed colors for one visual part of a pad. PadData holds three of these, for
 * background, stroke and text.
 */
package com.weltenix.midicontroller.Data.modules;

import com.weltenix.midicontroller.common.Common;

public class PadColorData {
    public int on;
    public int off;
    public int pressed;

    public PadColorData(int on, int off, int pressed) {
        this.on = on;
        this.off = off;
        this.pressed = pressed;
    }

    public PadColorData() {}

    public PadColorData clone() {
        return Common.cloneObject(this, PadColorData.class);
    }
}
