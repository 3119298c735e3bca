/*
 * Edits one knob's settings in a dialog: its label, six colours, MIDI type and two channel/key
 * note pairs. The knob is loaded from the Data store by the key given to newInstance and cloned,
 * and every control writes back only into that copy through a small callback, so nothing is stored
 * until Save. A More menu copies the working copy to a shared clipboard, pastes a clipped knob, or
 * resets to defaults; paste and reset swap in a new object, then pick free notes and refresh the
 * views. Save releases the key's old MIDI assignment, stores the copy, assigns its notes and tells
 * the host context, which must implement the listener interface.
 */
package com.weltenix.midicontroller.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.PopupMenu;

import com.weltenix.midicontroller.Data.CustomClipBoard;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.KnobData;
import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.views.CircleView;

public class KnobSettingsFragmentDialog extends ImmersiveDialogFragment {
    private static final String ARG_DATA_KEY = "data_key";

    private OnFragmentInteractionListener mListener;
    /**
     * Working copy of the stored knob; Cancel drops it and only Save writes it back. Paste and
     * Reset replace this reference, and every callback below reads the field when it runs, so
     * edits made after a swap go into the new object.
     */
    private KnobData mKnobData;
    /**
     * Key the knob is loaded from, saved under and assigned MIDI notes for.
     */
    private String mDataKey;
    private EditText mLabel;
    private CircleView mLabelColor;
    private CircleView mBackCircleColor;
    private CircleView mMainCircleColor;
    private CircleView mIndicatorColor;
    private CircleView mProgressColor;
    private CircleView mProgress2Color;
    private Spinner mMidiChannel1;
    private Spinner mMidiKey1;
    private Spinner mMidiChannel2;
    private Spinner mMidiKey2;
    private Spinner mMidiTypeSpinner;

    public KnobSettingsFragmentDialog() {
        // Required empty public constructor
    }

    /**
     * The key travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can always read it again.
     */
    public static KnobSettingsFragmentDialog newInstance(String dataKey) {
        KnobSettingsFragmentDialog fragment = new KnobSettingsFragmentDialog();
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
            // Cloned so that edits made in the dialog do not touch the stored knob until Save.
            mKnobData = Data.getInstance().loadData(mDataKey, KnobData.class).clone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The transparent window background lets the layout draw its own shape; requestFeature has
        // to run before the window's content is set, which is why it happens here, before the
        // inflated view is returned.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View rootView = inflater.inflate(R.layout.fragment_dialog_knob_settings, container, false);
        initTextItems(rootView);
        initColorItems(rootView);
        initActionButtons(rootView);
        final View note2Container = rootView.findViewById(R.id.note_2_container);
        final View note2Devider = rootView.findViewById(R.id.note_2_divider);

        mMidiTypeSpinner = (Spinner) rootView.findViewById(R.id.midi_type);
        // reloadData selects the type by passing it straight in as the spinner position, so
        // position n in this spinner stands for type value n.
        SettingsUtils.initSpinner(mMidiTypeSpinner, rootView.findViewById(R.id.midi_type_container),
                mKnobData.controlData.type, new SettingsUtils.setValueCallback() {
            @Override
            public void setValue(int value) {
                mKnobData.controlData.type = value;
                // the second note is only used by hi-res (14-bit) controls
                note2Container.setVisibility(value == MidiControlData.TYPE_HI_RES ? View.VISIBLE : View.GONE);
                note2Devider.setVisibility(value == MidiControlData.TYPE_HI_RES ? View.VISIBLE : View.GONE);
            }
        });

        initMidiNotes(rootView);
        initMoreMenu(rootView);
        return rootView;
    }

    /**
     * Builds two channel/key spinner pairs, one per note; each of the four callbacks writes a
     * single field of note1 or note2 in the working copy. The data key is passed to SettingsUtils
     * along with the current values.
     */
    private void initMidiNotes(View rootView) {
        mMidiChannel1 = (Spinner) rootView.findViewById(R.id.channel);
        mMidiKey1 = (Spinner) rootView.findViewById(R.id.key);
        SettingsUtils.initMidiNote(getContext(), mMidiChannel1, rootView.findViewById(R.id.channel_title),
                mMidiKey1, rootView.findViewById(R.id.key_title),
                mDataKey, mKnobData.controlData.note1.channel, mKnobData.controlData.note1.key, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.controlData.note1.channel = value;
                    }
                }, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.controlData.note1.key = value;
                    }
                });

        mMidiChannel2 = (Spinner) rootView.findViewById(R.id.channel2);
        mMidiKey2 = (Spinner) rootView.findViewById(R.id.key2);
        SettingsUtils.initMidiNote(getContext(), mMidiChannel2, rootView.findViewById(R.id.channel2_title),
                mMidiKey2, rootView.findViewById(R.id.key2_title),
                mDataKey, mKnobData.controlData.note2.channel, mKnobData.controlData.note2.key, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.controlData.note2.channel = value;
                    }
                }, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.controlData.note2.key = value;
                    }
                });

        // Lets the user get fresh notes without picking channel and key by hand.
        rootView.findViewById(R.id.auto_assign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reAssignMidiNotes();
            }
        });
    }

    /**
     * Asks the control data to choose notes (autoAssignNotes is passed true), then pushes the
     * result into the four spinners. Channel and key values are used directly as spinner
     * positions, so channel 3 selects the fourth entry; each spinner's entries must run in value
     * order from 0.
     */
    private void reAssignMidiNotes() {
        mKnobData.controlData.autoAssignNotes(true);
        // The 7-bit type leaves note2 null, but the hidden second-note rows still need a note.
        if (mKnobData.controlData.note2 == null) mKnobData.controlData.note2 = mKnobData.controlData.note1.clone();
        mMidiChannel1.setSelection(mKnobData.controlData.note1.channel);
        mMidiKey1.setSelection(mKnobData.controlData.note1.key);

        mMidiChannel2.setSelection(mKnobData.controlData.note2.channel);
        mMidiKey2.setSelection(mKnobData.controlData.note2.key);
    }

    /**
     * The AllCaps filter turns typed letters to upper case as they are entered; the callback
     * stores the text in the working copy.
     */
    private void initTextItems(View rootView) {
        mLabel = (EditText) rootView.findViewById(R.id.label_text);
        mLabel.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        SettingsUtils.initText(mLabel, rootView.findViewById(R.id.label_container), mKnobData.label, new SettingsUtils.setStringCallback() {
            @Override
            public void setValue(String value) {
                mKnobData.label = value;
            }
        });
    }

    /**
     * Wires each of the six colour swatches to one colour field of the working copy; the
     * CircleView references are kept so loadColors can repaint them after Paste or Reset.
     */
    private void initColorItems(View rootView) {
        mLabelColor = (CircleView) rootView.findViewById(R.id.label_color);
        SettingsUtils.initColor(getContext(), mLabelColor, rootView.findViewById(R.id.label_color_container),
                mKnobData.labelColor, new SettingsUtils.setValueCallback() {
            @Override
            public void setValue(int value) {
                mKnobData.labelColor = value;
            }
        });

        mBackCircleColor = (CircleView) rootView.findViewById(R.id.back_circle_color);
        SettingsUtils.initColor(getContext(), mBackCircleColor, rootView.findViewById(R.id.back_circle_color_container),
                mKnobData.backCircleColor, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.backCircleColor = value;
                    }
                });

        mMainCircleColor = (CircleView) rootView.findViewById(R.id.main_circle_color);
        SettingsUtils.initColor(getContext(), mMainCircleColor, rootView.findViewById(R.id.main_circle_color_container),
                mKnobData.mainCircleColor, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.mainCircleColor = value;
                    }
                });

        mIndicatorColor = (CircleView) rootView.findViewById(R.id.indicator_color);
        SettingsUtils.initColor(getContext(), mIndicatorColor, rootView.findViewById(R.id.indicator_color_container),
                mKnobData.indicatorColor, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.indicatorColor = value;
                    }
                });

        mProgressColor = (CircleView) rootView.findViewById(R.id.progress1_color);
        SettingsUtils.initColor(getContext(), mProgressColor, rootView.findViewById(R.id.progress1_color_container),
                mKnobData.progressPrimaryColor, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.progressPrimaryColor = value;
                    }
                });

        mProgress2Color = (CircleView) rootView.findViewById(R.id.progress2_color);
        SettingsUtils.initColor(getContext(), mProgress2Color, rootView.findViewById(R.id.progress2_color_container),
                mKnobData.progressSecondaryColor, new SettingsUtils.setValueCallback() {
                    @Override
                    public void setValue(int value) {
                        mKnobData.progressSecondaryColor = value;
                    }
                });
    }

    /**
     * Refreshes the label, colour and MIDI type views; the note spinners are synced separately
     * through reAssignMidiNotes.
     */
    private void reloadData() {
        mLabel.setText(mKnobData.label);
        // The type is selected by position, the same mapping of type value to spinner index that
        // initSpinner is given.
        mMidiTypeSpinner.setSelection(mKnobData.controlData.type);
        loadColors();
    }

    /**
     * Sets each swatch's fill from the matching colour field of the current working copy.
     */
    private void loadColors() {
        mLabelColor.setFillColor(mKnobData.labelColor);
        mBackCircleColor.setFillColor(mKnobData.backCircleColor);
        mMainCircleColor.setFillColor(mKnobData.mainCircleColor);
        mIndicatorColor.setFillColor(mKnobData.indicatorColor);
        mProgressColor.setFillColor(mKnobData.progressPrimaryColor);
        mProgress2Color.setFillColor(mKnobData.progressSecondaryColor);
    }

    private void initMoreMenu(View rootView) {
        rootView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh popup and menu are built on every tap, anchored to the tapped button.
                PopupMenu popup = new PopupMenu(getContext(), view);
                Menu menuItems = popup.getMenu();

                createMoreMenu(menuItems);
                popup.show();
            }
        });
    }

    private void createMoreMenu(Menu menuItems) {
        // Items are added in code without ids or groups, so each carries its own click listener
        // instead of a shared switch on the item id.
        MenuItem copy = menuItems.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.copy);
        copy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The clipboard gets a clone, so later edits in this dialog do not change what was
                // copied.
                CustomClipBoard.clip = mKnobData.clone();
                // Returning false marks the click as not handled by this listener, leaving the
                // menu's default handling in place.
                return false;
            }
        });

        MenuItem paste = menuItems.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.paste);
        paste.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only a knob's settings are pasted; a clip of any other type is ignored. The
                // clone lets the same clip be pasted again unchanged. The pasted knob gets free
                // notes of its own, as on Reset, so two knobs never share them.
                if (CustomClipBoard.clip != null && CustomClipBoard.clip instanceof KnobData) {
                    mKnobData = ((KnobData) CustomClipBoard.clip).clone();
                    reAssignMidiNotes();
                    reloadData();
                }
                return false;
            }
        });

        MenuItem reset = menuItems.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.reset);
        reset.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Replaces the working copy with the defaults for this key; the stored knob stays
                // as it was until Save.
                mKnobData = Data.getInstance().getDefaultData(mDataKey, KnobData.class);
                // Fresh notes are picked for the defaults and written into the note spinners,
                // which reloadData does not touch.
                reAssignMidiNotes();
                reloadData();
                return false;
            }
        });
    }

    private void initActionButtons(View rootView) {
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss closes even after the host has saved its state, where a
                // plain dismiss would throw; the working copy is simply dropped.
                dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever this key had assigned before is released before the edited notes are
                // assigned, so the knob's previous notes are freed first.
                MidiAssigner.getInstance().unassignDataKey(mDataKey);
                Data.getInstance().saveData(mDataKey, mKnobData);
                // Assignment follows the save and uses the same data key; the listener then
                // receives the working copy itself, not a clone.
                mKnobData.controlData.assignNotes(mDataKey);

                if (mListener != null) {
                    mListener.onKnobSaved(mDataKey, mKnobData);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Runs on every close, Cancel and Save included, so on the Save path the host hears
     * onDialogDismissed after onKnobSaved.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) mListener.onDialogDismissed(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other host fails here at attach time
        // with a RuntimeException.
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
        // Cleared on detach; the null checks elsewhere then skip callbacks that arrive afterwards.
        mListener = null;
    }

    /**
     * Implemented by the host: onKnobSaved carries the key and the saved knob, onDialogDismissed
     * fires on every close.
     */
    public interface OnFragmentInteractionListener {
        void onDialogDismissed(DialogInterface dialog);
        void onKnobSaved(String dataKey, KnobData knobData);
    }
}
