package com.weltenix.midicontroller.views;

import com.weltenix.midicontroller.views.midicontrols.PadView;

/**
 * Told by a PadView when it is pressed, before it sends its note.
 */
public interface OnPadClickListener {
    /**
     * @return true to take the press, so the pad sends no note
     */
    boolean onPadViewClicked(PadView v);
}
