/*
 * Edits one pad's settings in a dialog, for the pad whose stored PadData is found under the data
 * key passed to newInstance. onCreate loads that data and calls clone() on it, and every widget
 * callback writes into the result, mPadData. Nothing is passed to saveData until Save, which
 * releases the key's old notes, saves, claims the new notes, can spread the colours to all pads,
 * and reports to the host. Paste and Reset replace mPadData as a whole, and reloadData then pushes
 * its values back into the widgets. mSelectedColorState picks which of the off, on and pressed
 * colours the three colour pickers show and edit.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.weltenix.midicontroller.Data.CustomClipBoard;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.PadColorData;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.midi.MidiAssigner;
import com.weltenix.midicontroller.views.CircleView;
import com.weltenix.midicontroller.views.SwitchMultiButton;
import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconDialog;
import com.maltaisn.icondialog.IconHelper;
import com.warkiz.widget.IndicatorSeekBar;

public class PadSettingsFragmentDialog extends ImmersiveDialogFragment implements IconDialog.Callback {
	/**
	 * Bundle keys under which newInstance stores the pad type and data key, so onCreate can read
	 * them back after the fragment is recreated.
	 */
	private static final String ARG_TYPE = "arg_type";
	private static final String ARG_DATA_KEY = "data_key";
	/**
	 * Pad kinds passed to newInstance; only PAD_TYPE_NORMAL shows the apply-colours-to-all-pads
	 * switch.
	 */
	public static final int PAD_TYPE_NORMAL = 0;
	public static final int PAD_TYPE_EFFECT_BOARD = 1;
	public static final int PAD_TYPE_EFFECT = 2;
	/**
	 * Colour states used directly as tab positions of mColorTabs, so the tab order must stay off,
	 * on, pressed.
	 */
	public static final int COLOR_STATE_OFF = 0;
	public static final int COLOR_STATE_ON = 1;
	public static final int COLOR_STATE_PRESSED = 2;
	private EditText mLabel;
	private Spinner mShapeSpinner;
	private Spinner mMidiTypeSpinner;
	private Spinner mMidiChannel;
	private Spinner mMidiKey;
	private Spinner mMidiChannel2;
	private Spinner mMidiKey2;
	private EditText mShiftLabel;
	private SwitchMultiButton mColorTabs;
	private CircleView mBackColor;
	private CircleView mTextColor;
	private CircleView mStrokeColor;
	private int mPadType;
	private ImageView mLabelIcon;
	private ImageView mLabelShiftIcon;
	private View mLabelShiftIconRemove;
	private View mLabelIconRemove;
	private IndicatorSeekBar mTextSizeSeekBar;
	private PadData mPadData;
	private Switch mShiftableSwitch;
	/**
	 * Set only by the apply-colours switch, which exists only for normal pads, so it stays false
	 * for the other types.
	 */
	private boolean mApplyColorsToAllPads;
	private String mDataKey;
	/**
	 * Records which icon row opened the shared IconDialog, so onIconDialogIconsSelected knows
	 * whether to set iconId or shiftIconId.
	 */
	private boolean mIconDialogForShift;
	private KeysAdapter mKeysAdapter;
	private KeysAdapter mKeysAdapter2;
	private OnFragmentInteractionListener mListener;
	/**
	 * Starts at 0, COLOR_STATE_OFF, which is why initColorItems seeds every colour picker with the
	 * .off values.
	 */
	private int mSelectedColorState;

	public PadSettingsFragmentDialog() {
		// Required empty public constructor
	}

	/**
	 * Puts the arguments in a Bundle rather than constructor parameters, so the values survive
	 * when the system recreates the fragment through the empty constructor.
	 */
	public static PadSettingsFragmentDialog newInstance(int padType, String dataKey) {
		PadSettingsFragmentDialog fragment = new PadSettingsFragmentDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, padType);
		args.putString(ARG_DATA_KEY, dataKey);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPadType = getArguments().getInt(ARG_TYPE);
			mDataKey = getArguments().getString(ARG_DATA_KEY);
			// All later edits target the object returned by clone(); Cancel only dismisses, so
			// these edits are dropped without any call to saveData.
			mPadData = Data.getInstance().loadData(mDataKey, PadData.class).clone();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The transparent background lets the layout draw its own dialog shape. requestFeature has
		// to run before the dialog's content is set, which is why it happens here, before
		// inflating.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		final View mainView = inflater.inflate(R.layout.fragment_dialog_pad_settings, container, false);
		mLabelIcon = mainView.findViewById(R.id.label_icon);
		mLabelIconRemove = mainView.findViewById(R.id.label_icon_remove);
		mLabelShiftIcon = mainView.findViewById(R.id.shift_label_icon);
		mLabelShiftIconRemove = mainView.findViewById(R.id.shift_label_icon_remove);
		initTextItems(mainView);
		initColorItems(mainView);
		initIconItems(mainView);
		initActionButtons(mainView);
		final TextView textSizePreview = mainView.findViewById(R.id.text_size_preview);
		textSizePreview.setText(mPadData.textSize + "%");
		mTextSizeSeekBar = mainView.findViewById(R.id.text_size);
		// The text size slider runs from 30 to 100 percent. Each move updates both the preview
		// label and mPadData.textSize, e.g. 75 shows "75%".
		SettingsUtils.initSeekbar(mTextSizeSeekBar, 30, 100, mPadData.textSize, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int value) {
				textSizePreview.setText(value + "%");
				mPadData.textSize = value;
			}
		});
		mShiftableSwitch = mainView.findViewById(R.id.shiftable);
		SettingsUtils.initSwitch(mShiftableSwitch, mainView.findViewById(R.id.shiftable_container), mPadData.shiftable, new SettingsUtils.setBooleanCallback() {
			@Override
			public void setValue(boolean checked) {
				mPadData.shiftable = checked;
				// Hides the shift label, shift icon and shift note rows when the pad is not
				// shiftable. For example, unchecking sets all three views to GONE, but the shift
				// values stay in mPadData.
				int visibility = (checked) ? View.VISIBLE : View.GONE;
				mainView.findViewById(R.id.shift_options_container).setVisibility(visibility);
				mainView.findViewById(R.id.note_shift_container).setVisibility(visibility);
				mainView.findViewById(R.id.note_shift_divider).setVisibility(visibility);
			}
		});
		mShapeSpinner = mainView.findViewById(R.id.shape);
		SettingsUtils.initSpinner(mShapeSpinner, mainView.findViewById(R.id.shape_container), mPadData.backgroundShape, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int selectedItem) {
				mPadData.backgroundShape = selectedItem;
			}
		});
		mMidiTypeSpinner = mainView.findViewById(R.id.midi_type);
		SettingsUtils.initSpinner(mMidiTypeSpinner, mainView.findViewById(R.id.midi_type_container), mPadData.midiType, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int selectedItem) {
				mPadData.midiType = selectedItem;
			}
		});
		initMidiNotes(mainView);
		// Only normal pads get the apply-colours switch. For other types the switch row and its
		// separator are hidden, so the flag can never be turned on.
		if (mPadType == PAD_TYPE_NORMAL) {
			SettingsUtils.initSwitch((Switch) mainView.findViewById(R.id.apply_colors_all), mainView.findViewById(R.id.apply_colors_all_container), false, new SettingsUtils.setBooleanCallback() {
				@Override
				public void setValue(boolean apply) {
					mApplyColorsToAllPads = apply;
				}
			});
		} else {
			mainView.findViewById(R.id.apply_colors_all_container).setVisibility(View.GONE);
			mainView.findViewById(R.id.apply_colors_all_container_sep).setVisibility(View.GONE);
		}
		initMoreMenu(mainView);

		return mainView;
	}

	/**
	 * Wires two channel and key pairs, the primary note and the shift note. Each key spinner has
	 * its own KeysAdapter, which is given this pad's data key and is told the newly chosen channel
	 * whenever its channel spinner changes.
	 */
	private void initMidiNotes(View mainView) {
		mMidiKey = mainView.findViewById(R.id.key);
		mKeysAdapter = new KeysAdapter(getContext());
		mKeysAdapter.setOwnDataKey(mDataKey);
		mMidiKey.setAdapter(mKeysAdapter);
		mMidiChannel = mainView.findViewById(R.id.channel);
		SettingsUtils.initSpinner(mMidiChannel, mainView.findViewById(R.id.channel_title), mPadData.note.channel, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int newValue) {
				mPadData.note.channel = newValue;
				mKeysAdapter.setMidiChannel(newValue);
			}
		});
		SettingsUtils.initSpinner(mMidiKey, mainView.findViewById(R.id.key_title), mPadData.note.key, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int newValue) {
				mPadData.note.key = newValue;
			}
		});

		mMidiKey2 = mainView.findViewById(R.id.key2);
		mKeysAdapter2 = new KeysAdapter(getContext());
		mKeysAdapter2.setOwnDataKey(mDataKey);
		mMidiKey2.setAdapter(mKeysAdapter2);
		mMidiChannel2 = mainView.findViewById(R.id.channel2);
		SettingsUtils.initSpinner(mMidiChannel2, mainView.findViewById(R.id.channel2_title), mPadData.shiftNote.channel, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int newValue) {
				mPadData.shiftNote.channel = newValue;
				mKeysAdapter2.setMidiChannel(newValue);
			}
		});
		SettingsUtils.initSpinner(mMidiKey2, mainView.findViewById(R.id.key2_title), mPadData.shiftNote.key, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int newValue) {
				mPadData.shiftNote.key = newValue;
			}
		});
		mainView.findViewById(R.id.auto_assign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto assign takes two fresh notes from MidiAssigner with arguments 0 and 1. It
				// then moves all four spinners to them so the widgets match the new mPadData
				// values.
				mPadData.note = MidiAssigner.getInstance().getNextFreeNote(0);
				mPadData.shiftNote = MidiAssigner.getInstance().getNextFreeNote(1);
				mMidiChannel.setSelection(mPadData.note.channel);
				mMidiKey.setSelection(mPadData.note.key);
				mMidiChannel2.setSelection(mPadData.shiftNote.channel);
				mMidiKey2.setSelection(mPadData.shiftNote.key);
			}
		});
	}

	/**
	 * Writes newColor into whichever of off, on or pressed the selected tab names. Any other state
	 * value leaves the colours unchanged.
	 */
	private void setColor(PadColorData colors, int newColor) {
		switch (mSelectedColorState) {
			case COLOR_STATE_OFF:
				colors.off = newColor;
				break;
			case COLOR_STATE_ON:
				colors.on = newColor;
				break;
			case COLOR_STATE_PRESSED:
				colors.pressed = newColor;
				break;
		}
	}

	/**
	 * Reads the colour for the selected tab. It returns 0 if mSelectedColorState matches none of
	 * the three states.
	 */
	private int getColor(PadColorData colors) {
		switch (mSelectedColorState) {
			case COLOR_STATE_OFF:
				return colors.off;
			case COLOR_STATE_ON:
				return colors.on;
			case COLOR_STATE_PRESSED:
				return colors.pressed;
		}
		return 0;
	}

	private void initTextItems(View mainView) {
		mLabel = mainView.findViewById(R.id.label_text);
		mShiftLabel = mainView.findViewById(R.id.shift_label_text);
		// The AllCaps filters upper-case text as it is typed into both labels, so the stored
		// labels are upper-case when edited here.
		mLabel.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		mShiftLabel.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		SettingsUtils.initText(mLabel, mainView.findViewById(R.id.label_container), mPadData.label, new SettingsUtils.setStringCallback() {
			@Override
			public void setValue(String newValue) {
				mPadData.label = newValue;
			}
		});
		SettingsUtils.initText(mShiftLabel, mainView.findViewById(R.id.shift_label_container), mPadData.shiftLabel, new SettingsUtils.setStringCallback() {
			@Override
			public void setValue(String newValue) {
				mPadData.shiftLabel = newValue;
			}
		});
	}

	private void initColorItems(View mainView) {
		mColorTabs = mainView.findViewById(R.id.tabs);
		mBackColor = mainView.findViewById(R.id.back_color);
		mTextColor = mainView.findViewById(R.id.text_color);
		mStrokeColor = mainView.findViewById(R.id.stroke_color);
		mColorTabs.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
			@Override
			public void onSwitch(int position, String tabText) {
				// Switching tabs only changes which stored colour the pickers show and edit;
				// loadSelectedColorState refreshes the three swatches for that state.
				mSelectedColorState = position;
				loadSelectedColorState();
			}
		});
		// Each picker's callback goes through setColor, so a picked colour lands in the state of
		// the current tab, not always in .off.
		SettingsUtils.initColor(getContext(), mBackColor, mainView.findViewById(R.id.back_color_container), mPadData.backColor.off, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int color) {
				setColor(mPadData.backColor, color);
			}
		});
		SettingsUtils.initColor(getContext(), mTextColor, mainView.findViewById(R.id.text_color_container), mPadData.textColor.off, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int color) {
				setColor(mPadData.textColor, color);
			}
		});
		SettingsUtils.initColor(getContext(), mStrokeColor, mainView.findViewById(R.id.stroke_color_container), mPadData.strokeColor.off, new SettingsUtils.setValueCallback() {
			@Override
			public void setValue(int color) {
				setColor(mPadData.strokeColor, color);
			}
		});
	}

	/**
	 * Needed after Paste or Reset replace mPadData. The widget callbacks read the field mPadData
	 * at call time rather than the object they were created with, so they keep writing into the
	 * new object.
	 */
	private void reloadData() {
		mLabel.setText(mPadData.label);
		mShiftLabel.setText(mPadData.shiftLabel);
		mShiftableSwitch.setChecked(mPadData.shiftable);
		mTextSizeSeekBar.setProgress(mPadData.textSize);
		mShapeSpinner.setSelection(mPadData.backgroundShape);
		mMidiTypeSpinner.setSelection(mPadData.midiType);
		loadIcons();
		loadSelectedColorState();
		mMidiChannel.setSelection(mPadData.note.channel);
		mMidiKey.setSelection(mPadData.note.key);
		mMidiChannel2.setSelection(mPadData.shiftNote.channel);
		mMidiKey2.setSelection(mPadData.shiftNote.key);
	}

	/**
	 * The swatch order here does not matter; each reads only from its own PadColorData.
	 */
	private void loadSelectedColorState() {
		mBackColor.setFillColor(getColor(mPadData.backColor));
		mStrokeColor.setFillColor(getColor(mPadData.strokeColor));
		mTextColor.setFillColor(getColor(mPadData.textColor));
	}

	/**
	 * A single IconDialog, limited to one selection, serves both the label icon and the shift
	 * icon. setTargetFragment with request code 123 routes its selection callback back to this
	 * fragment.
	 */
	private void initIconItems(View mainView) {
		final IconDialog iconDialog = new IconDialog();
		iconDialog.setMaxSelection(1, false);
		iconDialog.setTargetFragment(this, 123);
		mLabelIconRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLabelIcon.setImageBitmap(null);
				// -1 marks "no icon", the value loadIcons checks before it looks an icon up.
				mPadData.iconId = -1;
				mLabelIconRemove.setVisibility(View.GONE);
			}
		});
		mainView.findViewById(R.id.icon_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIconDialogForShift = false;
				iconDialog.show(getFragmentManager(), "icon");
			}
		});
		mLabelShiftIconRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLabelShiftIcon.setImageBitmap(null);
				mPadData.shiftIconId = -1;
				mLabelShiftIconRemove.setVisibility(View.GONE);
			}
		});
		mainView.findViewById(R.id.shift_icon_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIconDialogForShift = true;
				iconDialog.show(getFragmentManager(), "icon");
			}
		});
		loadIcons();
	}

	/**
	 * When an icon is set, it shows the drawable and its remove button. Without one, the icon
	 * turns INVISIBLE, so it keeps its space in the layout, and the remove button turns GONE.
	 */
	private void loadIcons() {
		if (mPadData.iconId != -1) {
			mLabelIcon.setImageDrawable(IconHelper.getInstance(getContext()).getIcon(mPadData.iconId).getDrawable(getContext()));
			mLabelIconRemove.setVisibility(View.VISIBLE);
			mLabelIcon.setVisibility(View.VISIBLE);
		} else {
			mLabelIcon.setVisibility(View.INVISIBLE);
			mLabelIconRemove.setVisibility(View.GONE);
		}
		if (mPadData.shiftIconId != -1) {
			mLabelShiftIcon.setImageDrawable(IconHelper.getInstance(getContext()).getIcon(mPadData.shiftIconId).getDrawable(getContext()));
			mLabelShiftIconRemove.setVisibility(View.VISIBLE);
			mLabelShiftIcon.setVisibility(View.VISIBLE);
		} else {
			mLabelShiftIcon.setVisibility(View.INVISIBLE);
			mLabelShiftIconRemove.setVisibility(View.GONE);
		}
	}

	/**
	 * The popup menu is built again on every click, so the paste items' enabled state follows the
	 * clipboard at that moment.
	 */
	private void initMoreMenu(View mainView) {
		mainView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(getContext(), v);
				Menu menu = popupMenu.getMenu();
				createMoreMenu(menu);
				popupMenu.show();
			}
		});
	}

	private void createMoreMenu(Menu menu) {
		// The order arguments place the items as copy 0, paste 1, paste style 2, reset 3, whatever
		// order they are added in. Paste replaces all pad data, including notes and labels, with a
		// clone of the clip.
		final MenuItem pasteItem = menu.add(Menu.NONE, Menu.NONE, 1, R.string.paste).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (CustomClipBoard.clip != null && CustomClipBoard.clip instanceof PadData) {
					mPadData = ((PadData) CustomClipBoard.clip).clone();
					reloadData();
				}
				return false;
			}
		});
		final MenuItem pasteStyleItem = menu.add(Menu.NONE, Menu.NONE, 2, R.string.paste_style).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (CustomClipBoard.clip != null && CustomClipBoard.clip instanceof PadData) {
					PadData clip = ((PadData) CustomClipBoard.clip).clone();
					// Paste style keeps this pad's own data and passes the clip to copyStyle. Both
					// paste items do nothing unless the clipboard holds PadData.
					mPadData.copyStyle(clip);
					reloadData();
				}
				return false;
			}
		});
		// The paste items start disabled when the clipboard is empty or holds a different type.
		boolean hasClip = CustomClipBoard.clip != null && CustomClipBoard.clip instanceof PadData;
		pasteStyleItem.setEnabled(hasClip);
		pasteItem.setEnabled(hasClip);
		menu.add(Menu.NONE, Menu.NONE, 0, R.string.copy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Copy stores a clone so later edits here do not touch the clip. It also enables
				// both paste items in this open menu.
				CustomClipBoard.clip = mPadData.clone();
				pasteItem.setEnabled(true);
				pasteStyleItem.setEnabled(true);
				return false;
			}
		});
		menu.add(Menu.NONE, Menu.NONE, 3, R.string.reset).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Reset loads the default data for this key, and Save is still needed to store it.
				mPadData = Data.getInstance().getDefaultData(mDataKey, PadData.class);
				reloadData();
				return false;
			}
		});
	}

	private void initActionButtons(View mainView) {
		mainView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		mainView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notes stored for this key are released before saving, and mPadData's notes
				// are claimed after, so a pad that keeps its notes hands them back and takes them
				// again.
				PadData.unassignNotes(mDataKey);
				Data.getInstance().saveData(mDataKey, mPadData);
				mPadData.assignNotes(mDataKey);
				if (mApplyColorsToAllPads) {
					// Only runs for normal pads with the switch on. The listener is told about
					// this choice as well, so the host can redraw more than this one pad.
					Data.getInstance().saveColorsToAllPads(mPadData);
				}
				if (mListener != null) {
					mListener.onPadDataSaved(mDataKey, mPadData, mApplyColorsToAllPads);
				}
				dismissAllowingStateLoss();
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDialogDismissed(dialog);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		// Clearing the listener stops callbacks reaching a detached activity, which is why
		// onDismiss and Save check it for null.
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onIconDialogIconsSelected(Icon[] icons) {
		if (!mIconDialogForShift) {
			mLabelIcon.setImageDrawable(icons[0].getDrawable(getContext()));
			mLabelIcon.setVisibility(View.VISIBLE);
			mLabelIconRemove.setVisibility(View.VISIBLE);
			mPadData.iconId = icons[0].getId();
		} else {
			mLabelShiftIcon.setImageDrawable(icons[0].getDrawable(getContext()));
			mLabelShiftIcon.setVisibility(View.VISIBLE);
			mLabelShiftIconRemove.setVisibility(View.VISIBLE);
			mPadData.shiftIconId = icons[0].getId();
		}
	}

	/**
	 * Implemented by the host activity: onPadDataSaved gets the key, the saved data and whether
	 * its colours were applied to all pads.
	 */
	public interface OnFragmentInteractionListener {
		void onPadDataSaved(String key, PadData padData, boolean applyToAllPadsColor);
		void onDialogDismissed(DialogInterface dialog);
	}

}
