package com.weltenix.midicontroller.views;

import android.view.View;

import com.weltenix.midicontroller.views.midicontrols.ModeSelectView;

/**
 * Told by a ModeSelectView when it is held or tapped.
 */
public interface ModeSelectionListener {
    void onLongClick(View v);

    /**
     * Called when a tap is released.
     * @return false to refuse the change, so the button keeps its state
     */
    boolean onModeSelectionChanged(ModeSelectView v, int mode, int modeShift, boolean shiftPressed);
}
