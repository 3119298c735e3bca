package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Stand-in for the colour picker's button listener (com.flask.colorpicker.builder), which no
 * registry here serves: gets the picked colour when the positive button is pressed. allColors
 * holds the picked colour alone.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
