package com.warkiz.widget;

/**
 * Stand-in for the seek bar library's listener (com.warkiz.widget), which no registry here serves:
 * told of every progress change of an IndicatorSeekBar and of the start and end of a touch.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
