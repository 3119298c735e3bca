/*
 * Mode-button grid for one deck. In shiftable mode six buttons are used, each owning a pair of
 * modes (normal and shifted), and the last six are hidden; otherwise all twelve buttons each own
 * one mode. onCreateView applies the column count, rebuilds the button list and loads each
 * button's data keys from the Data singleton. setDeck, setEditMode, setShift and reloadData walk
 * that list, so they need the view created first. Selection is exclusive, and the host activity's
 * listener may veto a change before the other buttons are cleared.
 */
package com.weltenix.midicontroller.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.views.ModeSelectionListener;
import com.weltenix.midicontroller.views.midicontrols.ModeSelectView;

import java.util.ArrayList;

public class ModesFragment extends Fragment implements ModeSelectionListener {

    private static final String ARG_DECK = "deck";

    private View mainView;

    private int mDeck;

    /**
     * Column count for the grid, default 3; it is stored even before the view exists and applied
     * in onCreateView.
     */
    private int mColumns = 3;

    private ArrayList<ModeSelectView> mButtons;

    private boolean mShift = false;

    private boolean mIsShiftable = true;

    private OnFragmentInteractionListener mListener;


    /**
     * The deck stored in the arguments here is read back in onCreate.
     */
    public static ModesFragment newInstance(int deck) {
        ModesFragment fragment = new ModesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DECK, deck);
        fragment.setArguments(args);
        return fragment;
    }

    public ModesFragment() {

    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        if (context != null && attrs != null) {
            // The deck, column count and shiftable flag are each read only when present.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ModesFragment);
            if (a.hasValue(R.styleable.ModesFragment_deck))
                mDeck = a.getInt(R.styleable.ModesFragment_deck, 1);
            if (a.hasValue(R.styleable.ModesFragment_columns))
                mColumns = a.getInt(R.styleable.ModesFragment_columns, 3);
            if (a.hasValue(R.styleable.ModesFragment_shiftable))
                mIsShiftable = a.getBoolean(R.styleable.ModesFragment_shiftable, true);
            a.recycle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments from newInstance override a deck read in onInflate, which runs earlier; a
        // missing key reads as 0.
        if (getArguments() != null) {
            mDeck = getArguments().getInt(ARG_DECK);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        mainView = inflater.inflate(R.layout.fragment_modes, container, false);

        // Order matters: the grid needs mainView, and reloadData needs the list built by
        // refreshButtons.
        setColumns(mColumns);
        refreshButtons();
        reloadData();

        return mainView;
    }


    /**
     * Before the view exists only the value is stored; after that the grid's column count is
     * updated at once.
     */
    public void setColumns(int count) {
        mColumns = count;
        if (mainView != null) {
            GridLayout grid = (GridLayout) mainView.findViewById(R.id.grid);
            if (grid != null)
                grid.setColumnCount(mColumns);
        }
    }

    /**
     * Rebuilding resets the selection to the first button and reloads the buttons, whose data keys
     * and visibility follow the new numbering.
     */
    public void setIsShiftable(boolean isShiftable) {
        mIsShiftable = isShiftable;
        if (mainView != null) {
            refreshButtons();
            reloadData();
        }
    }

    /**
     * The list is rebuilt from scratch on each call.
     */
    private void refreshButtons() {

        mButtons = new ArrayList<>();

        mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode1));
        mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode2));
        mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode3));
        mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode4));
        mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode5));
        mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode6));

        if (mIsShiftable) {
            mainView.findViewById(R.id.mode7).setVisibility(View.GONE);
            mainView.findViewById(R.id.mode8).setVisibility(View.GONE);
            mainView.findViewById(R.id.mode9).setVisibility(View.GONE);
            mainView.findViewById(R.id.mode10).setVisibility(View.GONE);
            mainView.findViewById(R.id.mode11).setVisibility(View.GONE);
            mainView.findViewById(R.id.mode12).setVisibility(View.GONE);
        }
        else {
            mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode7));
            mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode8));
            mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode9));
            mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode10));
            mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode11));
            mButtons.add((ModeSelectView) mainView.findViewById(R.id.mode12));
        }

        // In shiftable mode, button i gets mode 2i and shift mode 2i+1; for example, the fourth
        // button (i = 3) gets 6 and 7, covering modes 0 to 11. Otherwise button i gets mode i,
        // also 0 to 11.
        int mode = 0;
        for (ModeSelectView msv : mButtons) {
            msv.setModeIndex(mode);
            msv.setShiftable(mIsShiftable);
            msv.setListener(this);
            if (mIsShiftable) {
                msv.setShiftModeIndex(mode + 1);
                mode += 2;
            }
            else
                mode++;
        }

        // The first button is marked selected after every rebuild.
        mButtons.get(0).setSelectionStatus(ModeSelectView.SelectionStatus.SELECTED);
    }

    public void setEditMode(boolean isEditMode) {
        for (ModeSelectView view : mButtons)
            view.setEditMode(isEditMode);
    }

    public void reloadData() {
        // Uses the same numbering as refreshButtons, so data key k matches mode k; each button
        // loads only after its key and shift key are set.
        int mode = 0;
        for (ModeSelectView msv : mButtons) {
            msv.setDataKey(Data.getInstance().getModeDataKey(mDeck, mode));
            if (mIsShiftable) {
                msv.setShiftDataKey(Data.getInstance().getModeDataKey(mDeck, mode + 1));
                mode += 2;
            }
            else
                mode++;
            msv.loadData();
        }
    }

    /**
     * mShift just records the state; each button receives it directly.
     */
    public void setShift(boolean isShiftPressed) {
        mShift = isShiftPressed;
        for (ModeSelectView v : mButtons)
            v.setShiftPressed(isShiftPressed);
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
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onLongClick(View v) {

    }

    /**
     * A host returning false stops the change, and the other buttons keep their status; with no
     * host attached the change always proceeds.
     */
    @Override
    public boolean onModeSelectionChanged(ModeSelectView v, int mode, int modeShift, boolean shiftPressed) {
        if (mListener != null){
            if (!mListener.onModeSelected(v, mDeck, mode, modeShift, shiftPressed, mIsShiftable))
                return false; // dont do anything more if parent doesnt want us to
        }

        // Every other button is cleared; the status of v itself is not touched here.
        for (ModeSelectView msv : mButtons) {
            if (v != msv)
                msv.setSelectionStatus(ModeSelectView.SelectionStatus.NONE);
        }
        return true;
    }

    /**
     * Needs the view to exist, as reloadData walks mButtons; the keys switch to the new deck
     * immediately.
     */
    public void setDeck(int deck) {
        mDeck = deck;
        reloadData();
    }

    public interface OnFragmentInteractionListener {
        boolean onModeSelected(ModeSelectView v, int deck, int mode, int modeShift, boolean shiftPressed, boolean isShiftable);
    }
}
