package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;

/**
 * Stand-in for the colour picker's dialog builder (com.flask.colorpicker.builder), which no
 * registry here serves: builds a framework AlertDialog around a ColorPickerView from the chained
 * settings.
 */
public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder mBuilder;
    private ColorPickerView mPickerView;
    private int mInitialColor;
    private int mDensity = 10;

    private ColorPickerDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        mInitialColor = initialColor;
        return this;
    }

    /**
     * Every wheel type is drawn as the same grid, so the type is not kept.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /**
     * The number of hues; the number of lightness rows is half of it.
     */
    public ColorPickerDialogBuilder density(int density) {
        mDensity = density;
        return this;
    }

    /**
     * This picker has no alpha slider, as false asks: its colours are opaque.
     */
    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlphaSlider) {
        return this;
    }

    /**
     * The listener gets the colour picked when the button is pressed.
     */
    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = mPickerView.getSelectedColor();
                listener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        mPickerView = new ColorPickerView(mBuilder.getContext(), mDensity, mInitialColor);
        mBuilder.setView(mPickerView);
        return mBuilder.create();
    }
}
