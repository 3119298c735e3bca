/*
 * Dialog fragment that edits a mode's label and MIDI channel/key, and optionally a second
 * shift-mode record at the same time. onCreate loads clone() copies of the stored ModeData for the
 * one or two keys passed as arguments. When a shift key is given, a tab switch decides which copy
 * mSelectedModeData points at, and the label and MIDI callbacks write into that copy. Save writes
 * both copies back through Data, tells the host activity, then dismisses. The host must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
package com.weltenix.midicontroller.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.ModeData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.views.SwitchMultiButton;

public class ModeSettingsFragmentDialog extends ImmersiveDialogFragment {

    private static final String ARG_DATA_KEY = "arg_data_key";
    private static final String ARG_SHIFT_DATA_KEY = "arg_shift_data_key";

    /**
     * mSelectedModeData is always one of the other two references, never its own object, so edits
     * made through it land in mModeData or mShiftModeData.
     */
    private ModeData mModeData, mShiftModeData, mSelectedModeData;
    private String mDataKey, mShiftDataKey;
    private EditText mLabel;
    private Spinner mMidiChannel, mMidiKey;
    private SwitchMultiButton mTabsSwitch;
    private boolean mApplyToAllDecks;

    private OnFragmentInteractionListener mListener;


    public ModeSettingsFragmentDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param dataKey      the key for the mode store.
     * @return A new instance of fragment ModeSettingsFragmentDialog.
     */
    public static ModeSettingsFragmentDialog newInstance(String dataKey) {
        return newInstance(dataKey,null);
    }

    public static ModeSettingsFragmentDialog newInstance(String dataKey, String shiftDataKey) {
        ModeSettingsFragmentDialog fragment = new ModeSettingsFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DATA_KEY, dataKey);
        // A null or empty shift key is left out of the bundle, so onCreate reads null for it and
        // loads no shift data; that then hides the tabs.
        if(!TextUtils.isEmpty(shiftDataKey))
            args.putString(ARG_SHIFT_DATA_KEY, shiftDataKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplyToAllDecks = false;
        if (getArguments() != null) {
            mDataKey = getArguments().getString(ARG_DATA_KEY);
            mShiftDataKey = getArguments().getString(ARG_SHIFT_DATA_KEY);
            // The dialog edits the clone() result and only passes it back to Data in saveMode.
            mModeData = Data.getInstance().loadData(mDataKey, ModeData.class).clone();
            if(!TextUtils.isEmpty(mShiftDataKey))
                mShiftModeData = Data.getInstance().loadData(mShiftDataKey,ModeData.class).clone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_dialog_mode_settings, container, false);

        mLabel = view.findViewById(R.id.label_text);
        mLabel.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Starts on the main mode, which the tab listener maps to position 0.
        mSelectedModeData = mModeData;
        if(mShiftModeData != null) {
            view.findViewById(R.id.tabs_container).setVisibility(View.VISIBLE);
            mTabsSwitch = view.findViewById(R.id.tabs);
            mTabsSwitch.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
                @Override
                public void onSwitch(int position, String tabText) {
                    // Position 0 selects the main mode and any other position selects the shift
                    // mode, then the visible fields are refreshed from that record.
                    mSelectedModeData = position == 0 ? mModeData : mShiftModeData;
                    loadSelectedModeData();
                }
            });
        } else {
            view.findViewById(R.id.tabs_container).setVisibility(View.GONE);
        }

        // The initial text comes from mModeData, but later edits go to whichever record is
        // selected when they happen.
        SettingsUtils.initText(mLabel,view.findViewById(R.id.label_container),mModeData.label,new SettingsUtils.setStringCallback() {
            @Override
            public void setValue(String value) {
                mSelectedModeData.label = value;
            }
        });
        // The switch starts unchecked, matching the false value set in onCreate.
        SettingsUtils.initSwitch((Switch) view.findViewById(R.id.apply_all_desks),view.findViewById(R.id.apply_all_container),false,new SettingsUtils.setBooleanCallback() {
            @Override
            public void setValue(boolean value) {
                mApplyToAllDecks = value;
            }
        });
        initActionButtons(view);
        initMidiNotes(view);
        return view;
    }

    //region Buttons
    private void initActionButtons(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store is written before the listener runs; the listener gets the in-memory
                // records, with the shift key and data null when there is no shift mode.
                saveMode();
                if (mListener != null)
                    mListener.onModeDataSaved(mDataKey, mModeData,mShiftDataKey,mShiftModeData);
                dismissAllowingStateLoss();
            }
        });
    }
    //endregion

    //region Midi Notes
    private void initMidiNotes(View view) {
        mMidiChannel = view.findViewById(R.id.channel);
        mMidiKey = view.findViewById(R.id.key);
        // The spinners are seeded from mSelectedModeData, which onCreateView has already set to
        // the main mode before calling this.
        SettingsUtils.initMidiNote(getContext(), mMidiChannel, view.findViewById(R.id.channel_title), mMidiKey, view.findViewById(R.id.key_title), mDataKey,
                mSelectedModeData.noteData.channel, mSelectedModeData.noteData.key, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mSelectedModeData.noteData.channel = value;
                    }
                }, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mSelectedModeData.noteData.key = value;
                    }
                });

        view.findViewById(R.id.auto_assign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reAssignMidiNotes();
            }
        });
    }

    private void reAssignMidiNotes() {
        // mTabsSwitch is only set when a shift mode exists, so without a shift key, or without a
        // MidiAssigner instance, the auto-assign button does nothing.
        if(MidiAssigner.getInstance() != null && mTabsSwitch != null) {
            // Replaces the whole noteData object with the one the assigner picks for the selected
            // tab index, so earlier channel and key edits on this record are dropped.
            mSelectedModeData.noteData = MidiAssigner.getInstance().getNextFreeNote(mTabsSwitch.getSelectedTab());
            loadSelectedModeData();
        }
    }
    //endregion

    private void saveMode() {
        // Labels are spread to all decks first, and each key's own saveData runs afterwards.
        if(mApplyToAllDecks) {
            Data.getInstance().saveModeLabelToAllDecks(mDataKey,mModeData);
            if(mShiftModeData != null)
                Data.getInstance().saveModeLabelToAllDecks(mShiftDataKey,mShiftModeData);
        }
        Data.getInstance().saveData(mDataKey,mModeData);
        if(mShiftModeData != null)
            Data.getInstance().saveData(mShiftDataKey,mShiftModeData);
    }

    //region Helpers

    private void loadSelectedModeData() {
        mLabel.setText(mSelectedModeData.label);
        // The stored channel and key are used directly as spinner positions, so they must be valid
        // indexes in the adapters that SettingsUtils filled.
        mMidiChannel.setSelection(mSelectedModeData.noteData.channel);
        mMidiKey.setSelection(mSelectedModeData.noteData.key);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a context that is not a listener fails at once instead of failing later
            // when the dialog is saved or dismissed.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a dismiss after detach does not call back into the old host.
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel and save both dismiss the dialog, so this callback runs on both paths. On save it
        // runs after onModeDataSaved.
        if (mListener != null)
            mListener.onDialogDismissed(dialog);
    }

    //endregion

    public interface OnFragmentInteractionListener {
        /**
         * shiftKey and shiftData are null when the dialog was created without a shift key.
         */
        void onModeDataSaved(String key, ModeData data, String shiftKey, ModeData shiftData);
        void onDialogDismissed(DialogInterface dialog);
    }
}
