/*
 * Edits a label's text and colour in a dialog. The label is loaded from the Data store under the
 * key given to newInstance and cloned, both controls write only into that copy, and Save stores it
 * under the same key and passes it to the host, which must implement the listener interface;
 * Cancel closes without storing anything.
 */
package com.weltenix.midicontroller.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.LabelData;
import com.weltenix.midicontroller.R;

public class LabelSettingsFragmentDialog extends ImmersiveDialogFragment {
    private static final String ARG_DATA_KEY = "arg_data_key";

    private OnFragmentInteractionListener mListener;
    private String mDataKey;
    /**
     * Working copy; the stored label changes only on Save.
     */
    private LabelData mLabelData;
    private EditText mLabel;

    public LabelSettingsFragmentDialog() {
        // Required empty public constructor
    }

    /**
     * The key travels in the arguments Bundle so it survives fragment recreation.
     */
    public static LabelSettingsFragmentDialog newInstance(String dataKey) {
        LabelSettingsFragmentDialog fragment = new LabelSettingsFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DATA_KEY, dataKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDataKey = getArguments().getString(ARG_DATA_KEY);
            // Cloned so that Cancel leaves the stored label untouched.
            mLabelData = Data.getInstance().loadData(mDataKey, LabelData.class).clone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The transparent background lets the layout draw its own shape; the title feature is
        // removed before the window's content is set, which requestFeature requires.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.fragment_dialog_label_settings, container, false);
        mLabel = (EditText) rootView.findViewById(R.id.label_text);
        // Typed letters become upper case as they are entered, as in the knob dialog.
        mLabel.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        SettingsUtils.initText(mLabel, rootView.findViewById(R.id.label_container), mLabelData.label, new SettingsUtils.setStringCallback() {
            @Override
            public void setValue(String value) {
                mLabelData.label = value;
            }
        });

        // This initColor form finds the container and swatch by id itself; no swatch reference is
        // kept, since nothing here repaints it.
        SettingsUtils.initColor(getContext(), rootView, R.id.color_container, R.id.color,
                mLabelData.color, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mLabelData.color = value;
                    }
                });

        initActionButtons(rootView);
        return rootView;
    }

    private void initActionButtons(View rootView) {
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save stores the copy, then hands that same object to the listener before
                // closing; dismissAllowingStateLoss avoids the exception a plain dismiss throws
                // once the host has saved its state.
                Data.getInstance().saveData(mDataKey, mLabelData);
                if (mListener != null) {
                    mListener.onLabelSaved(mDataKey, mLabelData);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host context that does not implement the listener fails here with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the null checks skip callbacks that arrive afterwards.
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires on every close, and after onLabelSaved on the Save path.
        if (mListener != null) mListener.onDialogDismissed(dialog);
    }

    public interface OnFragmentInteractionListener {
        void onDialogDismissed(DialogInterface dialog);
        void onLabelSaved(String dataKey, LabelData labelData);
    }
}
