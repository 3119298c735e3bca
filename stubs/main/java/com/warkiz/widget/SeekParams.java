package com.warkiz.widget;

/**
 * Stand-in for the seek bar library's seek state (com.warkiz.widget), which no registry here
 * serves: the progress that IndicatorSeekBar reports while it is moved.
 */
public class SeekParams {
    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
