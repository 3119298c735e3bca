package com.weltenix.midicontroller.dialogs;

import android.content.DialogInterface;

/**
 * Pairing dialog. Nothing opens it yet; only its listener is in use, which MainActivity
 * implements.
 */
public class AutoPairFragmentDialog extends ImmersiveDialogFragment {

    public interface OnFragmentInteractionListener {
        void onDialogDismissed(DialogInterface dialog);
    }
}
