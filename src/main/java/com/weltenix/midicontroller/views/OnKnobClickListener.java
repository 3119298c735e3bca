package com.weltenix.midicontroller.views;

import com.weltenix.midicontroller.views.midicontrols.KnobView;

/**
 * Told by a KnobView when it is touched.
 */
public interface OnKnobClickListener {
    /**
     * Called on the first touch of a gesture.
     * @return true to take the gesture, so the knob does not turn
     */
    boolean onKnobClicked(KnobView knobView);

    /**
     * Called on every touch event, before anything else.
     * @return true to take the event
     */
    boolean onKnobTouch();
}
