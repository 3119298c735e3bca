/*
 * Shows a grid of up to four rows of PadView and binds each visible pad to a data key from the
 * Data singleton, chosen by deck, mode and pad position. The deck comes from the newInstance
 * arguments or the XML deck attribute, and setDeck and setMode re-bind the keys. The pad list is
 * built only by setPadsCount, which hides rows and columns, rescans the visible pads and re-binds
 * them, so it must run after onCreateView and before setShift, setLock or the note getters give
 * results. Pad clicks go to the hosting activity's OnFragmentInteractionListener, except that
 * modes other than 0 and 2 open the purchase dialog for users without premium.
 */
package com.weltenix.midicontroller.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.Data.AppSettings;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.dialogs.PurchaseFragmentDialog;
import com.weltenix.midicontroller.views.OnPadClickListener;
import com.weltenix.midicontroller.views.midicontrols.PadView;

import java.util.ArrayList;
import java.util.List;

public class PadsFragment extends Fragment {
    private static final String ARG_DECK = "deck";
    private int mDeck;
    /**
     * Visible pads in layout order; null until setPadsCount first runs, so setShift and setLock
     * need that call first.
     */
    private List<PadView> mPads;
    private boolean mShift;
    /**
     * Mode index used in data keys; 0 and 2 are the modes usable without premium.
     */
    private int mModeIndex = 0;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        if (context != null && attrs != null) {
            // The deck is taken from XML only when the deck attribute is set; otherwise mDeck keeps
            // its current value.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PadsFragment);
            if (a.hasValue(R.styleable.PadsFragment_deck))
                mDeck = a.getInt(R.styleable.PadsFragment_deck, 1);
            a.recycle();
        }
    }

    /**
     * Only re-binds data keys; the pad views and their click listeners stay as they are.
     */
    public void setMode(int index){
        mModeIndex = index;
        reloadPadData();
    }


    private ViewGroup mRow1, mRow2, mRow3, mRow4;

    private OnFragmentInteractionListener mListener;

    /**
     * One entry per visible pad in layout order, read from each pad's PadData; empty when the pad
     * list has not been built yet.
     */
    public List<MidiNoteData> getNotesData() {
        List<MidiNoteData> result = new ArrayList<>();
        if (mPads != null)
            for (PadView pad : mPads) {
                MidiNoteData data = ((PadData) pad.getData()).note;
                result.add(data);
            }
        return result;
    }

    /**
     * Same walk as getNotesData, taking each pad's shift note instead.
     */
    public List<MidiNoteData> getNotesShiftData() {
        List<MidiNoteData> result = new ArrayList<>();
        if (mPads != null)
            for (PadView pad : mPads) {
                MidiNoteData data = ((PadData) pad.getData()).shiftNote;
                result.add(data);
            }
        return result;
    }


    public void reloadPadData() {
        if (mPads != null) {
            // Positions are 1-based here, while click callbacks report 0-based indices, so
            // position 1 here is padId 0 in OnPadClick. Only visible pads are counted: in the 2x2
            // layout the four shown pads get 1 to 4 in row order.
            int index = 1;
            for (PadView pad : mPads) {
                pad.setDataKey(Data.getInstance().getPadDataKey(mDeck, mModeIndex, index));
                index++;
            }
        }
    }

    /**
     * PADS_COUNT_4 gives 2x2 and PADS_COUNT_9 gives 3x3; any other value leaves every row and
     * pad visible.
     * The rows are set only in onCreateView, so this must run after it.
     */
    public void setPadsCount(int padsCountIndex) {

        // Everything is made visible first so that switching between layouts, e.g. from 2x2 to
        // 3x3, brings back the pads the previous layout hid.
        setRowVisible(mRow1);
        setRowVisible(mRow2);
        setRowVisible(mRow3);
        setRowVisible(mRow4);

        switch (padsCountIndex) {
            case AppSettings.PADS_COUNT_4:
                //2x2 pads
                mRow3.setVisibility(View.GONE);
                mRow4.setVisibility(View.GONE);
                mRow1.getChildAt(2).setVisibility(View.GONE);
                mRow1.getChildAt(3).setVisibility(View.GONE);
                mRow2.getChildAt(2).setVisibility(View.GONE);
                mRow2.getChildAt(3).setVisibility(View.GONE);
                break;
            case AppSettings.PADS_COUNT_9:
                //3x3 pads
                mRow4.setVisibility(View.GONE);
                mRow1.getChildAt(3).setVisibility(View.GONE);
                mRow2.getChildAt(3).setVisibility(View.GONE);
                mRow3.getChildAt(3).setVisibility(View.GONE);
                break;
        }

        // The pad list is rescanned before re-binding, so hidden pads drop out of mPads and the
        // data key positions follow only the pads now shown.
        reloadPads();
        reloadPadData();
    }

    /**
     * Also resets every child, since setPadsCount hides single pads inside rows as well as whole
     * rows.
     */
    private void setRowVisible(ViewGroup row) {
        row.setVisibility(View.VISIBLE);
        for (int i = 0; i < row.getChildCount(); i++)
            row.getChildAt(i).setVisibility(View.VISIBLE);
    }

    public void setShift(boolean shift) {
        mShift = shift;
        for (PadView pad : mPads)
            pad.setShift(shift);
    }


    /**
     * Click callbacks read mDeck when a pad is clicked, so they pick up the new deck without a
     * rescan.
     */
    public void setDeck(int deck) {
        mDeck = deck;
        reloadPadData();
    }

    public static PadsFragment newInstance(int deck) {
        PadsFragment fragment = new PadsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DECK, deck);
        fragment.setArguments(args);
        return fragment;
    }

    public PadsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are present their deck replaces whatever mDeck holds.
        if (getArguments() != null) {
            mDeck = getArguments().getInt(ARG_DECK);
        }
    }

    private View mMainView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Pads are not collected here; only the rows are kept for setPadsCount.
        mMainView = inflater.inflate(R.layout.fragment_pads, container, false);

        mRow1 = mMainView.findViewById(R.id.row1);
        mRow2 = mMainView.findViewById(R.id.row2);
        mRow3 = mMainView.findViewById(R.id.row3);
        mRow4 = mMainView.findViewById(R.id.row4);
        return mMainView;
    }

    private void reloadPads() {
        // Each rescan replaces the list and sets a fresh click listener on every visible pad.
        mPads = findPadViews(mMainView);
        int i = 0;
        for (final PadView padView : mPads) {
            // Captured per pad so the callback reports the pad's 0-based position in the list at
            // scan time.
            final int index = i;
            padView.setOnPadClickListener(new OnPadClickListener() {
                @Override
                public boolean onPadViewClicked(PadView padView) {
                    // Without premium, modes other than 0 and 2 consume the click by returning
                    // true and show the purchase dialog instead of reaching the host.
                    if(mModeIndex != 0 && mModeIndex != 2 && !BillingHelper.getInstance().isPremium()) {
                        PurchaseFragmentDialog.newInstance().show(getActivity().getSupportFragmentManager(), "purchaseDialog");
                        return true;
                    }
                    // Returns false when no host is attached.
                    return mListener != null && mListener.OnPadClick(mDeck, index, padView);
                }
            });
            i++;
        }

    }

    /**
     * Depth-first in child order; a view that is not VISIBLE (GONE or INVISIBLE) is skipped with
     * its whole subtree, which is how pads hidden by setPadsCount drop out.
     */
    private List<PadView> findPadViews(View v) {
        List<PadView> result = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof PadView)
                result.add((PadView) v);
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++)
                    result.addAll(findPadViews(vg.getChildAt(i)));
            }
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the interface, otherwise attaching fails with a
        // RuntimeException.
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

    public interface OnFragmentInteractionListener {
        /**
         * padId is the 0-based position among the visible pads.
         */
        boolean OnPadClick(int padDeck, int padId, PadView padView);
    }

    public void setLock(boolean lock) {
        for (PadView pad : mPads)
            pad.setLock(lock);
    }

    public List<PadView> getPads() {
        return mPads;
    }
}
