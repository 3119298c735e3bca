package com.weltenix.midicontroller.dialogs;

import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs. Showing a dialog normally brings back the system bars; this one keeps
 * the host's immersive full screen while it shows. The host re-applies it when the dialog closes.
 */
public class ImmersiveDialogFragment extends DialogFragment {

    /**
     * The window is shown not focusable, so it takes no focus from the host and the bars stay
     * hidden. It gets the host's system UI flags, then is made focusable again for its inputs.
     */
    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onStart();
        window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
