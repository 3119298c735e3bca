/*
 * Fragment for one deck panel: it inflates the deck layout and gives its jog wheel a touch note
 * taken from the MIDI engine singleton. The host activity must implement the interaction listener,
 * or onAttach throws.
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

import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.midi.MidiEngine;
import com.weltenix.midicontroller.views.midicontrols.JogWheel;
import com.weltenix.midicontroller.views.midicontrols.PadView;

import java.util.ArrayList;
import java.util.List;

public class DeckFragment extends Fragment {

    private static final String ARG_DECK = "deck";

    private int mDeck;

    private View mMainView;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        if (context != null && attrs != null) {
            // The deck is read from the deck attribute only when present. Otherwise mDeck keeps its
            // field default of 0, not the fallback of 1.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeckFragment);
            if (a.hasValue(R.styleable.DeckFragment_deck))
                mDeck = a.getInt(R.styleable.DeckFragment_deck, 1);
            a.recycle();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.fragment_deck, container, false);
        JogWheel jogWheel = mMainView.findViewById(R.id.jog);
        jogWheel.setTouchNote(MidiEngine.getInstance().getNote(13, 1));
        return mMainView;
    }

    /**
     * Collects PadViews depth-first in pre-order; a view that is not VISIBLE is skipped with its
     * whole subtree, so pads inside an INVISIBLE or GONE group are never returned even when they
     * are visible themselves.
     */
    private List<PadView> findPadViews(View v) {
        List<PadView> result = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof PadView) {
                result.add((PadView) v);
            }
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    result.addAll(findPadViews(vg.getChildAt(i)));
                }
            }
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the host context; a host lacking the interface makes attachment
        // throw.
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
        // Cleared on detach so the fragment keeps no reference to the departed activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        boolean OnPadClick(int gridID, int position, PadView v);
    }
}
