/*
 * Fills the option list at construction by cycling through the seven defaults. For example, size 9
 * gives all seven names followed by DELAY and ECHO, and size 0 leaves the list empty.
 */
package com.weltenix.midicontroller.Data.modules;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PickerData {
    public List<String> options = new ArrayList<>();
    public int color;

    private String[] defaultOptions = new String[]{"DELAY", "ECHO", "SPIRAL", "REVERB", "FLANGER", "PHASER", "ROLL"};
    public PickerData(int size) {
        for(int i = 0; i< size; i++) {
            options.add(defaultOptions[i % defaultOptions.length]);
        }
        color = Color.WHITE;
    }
}
