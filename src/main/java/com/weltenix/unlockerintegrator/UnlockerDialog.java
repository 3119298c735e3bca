/*
 * Shows a title-less, cancelable dialog whose action button opens the unlocker app when its
 * package is installed, and opens its store page otherwise. The framework calls onCreate,
 * onCreateDialog and onCreateView in that order, so the style set in onCreate is already in place
 * when the dialog is built. The install check runs once per view creation, so the button does not
 * update while the dialog stays open.
 */
package com.weltenix.unlockerintegrator;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class UnlockerDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            // A window feature must be requested before any content is set, which is why this runs
            // here, before the view is inflated and attached.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_unloker, container, false);
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike dismiss, this does not throw if the activity's state has already been
                // saved.
                dismissAllowingStateLoss();

            }
        });
        Button btn = (Button) v.findViewById(R.id.install);
        // Open the unlocker app if present, otherwise send the user to its store page
        if (Utils.isPackageInstalled("com.weltenix.unlocker", getContext().getPackageManager())) {
            // Only this branch changes the label; the store branch keeps the text from the layout.
            btn.setText(R.string.open);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openApp(getContext(), "com.weltenix.unlocker");
                }
            });
        } else {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openAppPageInStore(getContext(), "com.weltenix.unlocker");
                }
            });
        }
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);

    }

    public static void showDialog(AppCompatActivity context) {
        FragmentManager fm = context.getSupportFragmentManager();
        UnlockerDialog unlockerDialog = new UnlockerDialog();
        // Each call adds a new instance under this tag, which findFragmentByTag can use to look it
        // up.
        unlockerDialog.show(fm, "unlocker_dialog");
    }
}
