/*
 * Text and color for one label. classId is an ordinary field, so it is written out along with the
 * rest whenever the object is serialized.
 */
package com.weltenix.midicontroller.Data.modules;

import android.graphics.Color;

import com.weltenix.midicontroller.common.Common;

import java.io.Serializable;

public class LabelData implements Serializable {
    public String classId="LabelData";
    public String label = "LABEL";
    public int color = Color.WHITE;

    public LabelData clone() {
        return Common.cloneObject(this, LabelData.class);
    }
}
