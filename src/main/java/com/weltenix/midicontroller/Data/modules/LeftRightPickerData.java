/*
 * Appearance of a left/right picker, with one-note mode on by default. The normal and shift icons
 * start from the same pair of icon ids.
 */
package com.weltenix.midicontroller.Data.modules;

import android.graphics.Color;

public class LeftRightPickerData {
    public boolean isOneNote = true;

    public int color = Color.WHITE;
    public int pressedColor = Color.YELLOW;

    private static final int ICON_LEFT = 851;
    private static final int ICON_RIGHT = 852;

    public int leftIconId =ICON_LEFT;
    public int rightIconId =ICON_RIGHT;

    public int shiftLeftIconId =ICON_LEFT;
    public int shiftRightIconId =ICON_RIGHT;

}
