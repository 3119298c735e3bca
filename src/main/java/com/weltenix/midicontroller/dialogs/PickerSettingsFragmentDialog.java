/*
 * Edits the list of option strings for one picker, keyed by the data key given to newInstance.
 * onCreate loads the stored PickerData, or a new one sized by the maximum item count. initList
 * shows a copy of its options in a RecyclerView whose rows can be dragged and swiped. Save writes
 * the list back through Data under the same key. The host activity must implement
 * OnFragmentInteractionListener and is told when the dialog is dismissed.
 */
package com.weltenix.midicontroller.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.PickerData;
import com.weltenix.midicontroller.R;

import java.util.ArrayList;

import me.rishabhkhanna.recyclerswipedrag.OnDragListener;
import me.rishabhkhanna.recyclerswipedrag.OnSwipeListener;
import me.rishabhkhanna.recyclerswipedrag.RecyclerHelper;

public class PickerSettingsFragmentDialog extends ImmersiveDialogFragment {

	private static final String ARG_DATA_KEY = "arg_data_key";
	private static final String ARG_MAX_ITEMS = "arg_max";

	private String mDataKey;
	private boolean mApplyToAllDecks;


	private OnFragmentInteractionListener mListener;
	private StringListAdapter mAdapter;
	private PickerData mData;
	private int mMaxItems;

	public PickerSettingsFragmentDialog() {
		// Required empty public constructor
	}

	/**
	 * Arguments go in a Bundle rather than fields so they survive the system re-creating the
	 * fragment; onCreate reads them back.
	 */
	public static PickerSettingsFragmentDialog newInstance(String dataKey, int maxItems) {
		PickerSettingsFragmentDialog fragment = new PickerSettingsFragmentDialog();
		Bundle args = new Bundle();
		args.putString(ARG_DATA_KEY, dataKey);
		args.putInt(ARG_MAX_ITEMS, maxItems);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mApplyToAllDecks = false;
		if (getArguments() != null) {
			mDataKey = getArguments().getString(ARG_DATA_KEY);
			mMaxItems = getArguments().getInt(ARG_MAX_ITEMS);
			// Loads the saved options for this key; when nothing is stored, a fresh PickerData
			// built from mMaxItems is used instead, so mData is set whenever arguments exist.
			mData = Data.getInstance().loadData(mDataKey, PickerData.class);
			if(mData == null) mData = new PickerData(mMaxItems);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//set the dialog to be translucent

		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Requesting no title has to happen before the dialog's content is set, which
			// DialogFragment does after onCreateView returns.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View myView = inflater.inflate(R.layout.fragment_dialog_picker_settings, container, false);

		initList(myView);
		SettingsUtils.initSwitch(
				(Switch) myView.findViewById(R.id.apply_all_desks),
				myView.findViewById(R.id.apply_all_container),
				false,
				new SettingsUtils.setBooleanCallback(){
					@Override
					public void setValue(boolean paramValue) {
						mApplyToAllDecks = paramValue;
					}
				}
		);


		initActionButtons(myView);
		return myView;
	}

	private void initList(View myView) {
		RecyclerView list = (RecyclerView) myView.findViewById(R.id.options_list);
		// The adapter works on a copy of mData.options, so drags and swipes leave mData untouched
		// until Save assigns the adapter's items back; Cancel simply drops the copy.
		ArrayList<String> cleanOptions = new ArrayList<>(mData.options);
		mAdapter = new StringListAdapter(cleanOptions);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(mAdapter);

		DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider));
		list.addItemDecoration(itemDecoration);


		// The helper gets the same list and adapter as the RecyclerView and is enabled for both
		// dragging and swiping; the two listeners below do nothing with the events they receive.
		RecyclerHelper<String> recyclerHelper = new RecyclerHelper<>(cleanOptions, mAdapter);
		recyclerHelper.setRecyclerItemDragEnabled(true).setOnDragItemListener(new OnDragListener() {
			@Override
			public void onDragItemListener(int fromPosition, int toPosition) {
				//dragged from position to position
			}
		});
		recyclerHelper.setRecyclerItemSwipeEnabled(true).setOnSwipeItemListener(new OnSwipeListener() {
			@Override
			public void onSwipeItemListener() {
				//item swiped
			}
		});

		// assign touchhelper to recyclerview
		ItemTouchHelper touchHelper = new ItemTouchHelper(recyclerHelper);
		touchHelper.attachToRecyclerView(list);
		mAdapter.setTouchHelper(touchHelper);


	}

	private void initActionButtons(View myView) {
		myView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		myView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: the edited list replaces mData.options before saveData persists
				// the whole object under mDataKey, and only then does the dialog close.
				mData.options = mAdapter.getItems();
				Data.getInstance().saveData(mDataKey, mData);

				dismissAllowingStateLoss();
			}
		});
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement the listener fails at once with a
		// RuntimeException rather than later at dismissal.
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
		// Cleared on detach so onDismiss never calls into an activity the fragment has left.
		mListener = null;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDialogDismissed(dialog);
		}
	}

	public interface OnFragmentInteractionListener {
		void onDialogDismissed(DialogInterface dialog);
	}
}
