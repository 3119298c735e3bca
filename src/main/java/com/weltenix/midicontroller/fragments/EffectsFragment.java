/*
 * Effect-board fragment: onCreateView inflates one of two layouts, collects the main pads, builds
 * one group of pads, labels, pickers and a knob for each child of the effects container, and
 * registers every Shiftable it meets. reloadDataAndNotes then binds each control to data keys from
 * the Data singleton for the current board index. It also routes pad, label and knob events to the
 * host activity's listener. It must run after onCreateView, and again after setEffectBoardIndex,
 * because neither binds keys itself. Knob touches are gated on premium status through a purchase
 * dialog.
 */
package com.weltenix.midicontroller.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.dialogs.PurchaseFragmentDialog;
import com.weltenix.midicontroller.views.OnKnobClickListener;
import com.weltenix.midicontroller.views.OnPadClickListener;
import com.weltenix.midicontroller.views.Shiftable;
import com.weltenix.midicontroller.views.midicontrols.KnobView;
import com.weltenix.midicontroller.views.midicontrols.LabelView;
import com.weltenix.midicontroller.views.midicontrols.PadView;
import com.weltenix.midicontroller.views.midicontrols.PickerView;
import com.sdsmdg.harjot.crollerTest.Croller;

import java.util.ArrayList;
import java.util.List;

public class EffectsFragment extends Fragment implements Shiftable, OnKnobClickListener
{
    /**
     * Any layout value other than EFFECT_LAYOUT_NORMAL selects the minimal layout.
     */
    private static final int EFFECT_LAYOUT_MINIMAL = 0;
    private static final int EFFECT_LAYOUT_NORMAL = 1;


    private static final int CHANNEL_EFFECTS = 6;

    private OnFragmentInteractionListener mListener;

    private PadView[] mMainPads;

    /**
     * Controls of one effect slot; a slot keeps only the last KnobView found in its subtree, and
     * reloadDataAndNotes expects every slot to have one.
     */
    private class EffectViews {
        final List<PadView> pads = new ArrayList<>();
        final List<LabelView> labels = new ArrayList<>();
        final List<PickerView> pickers = new ArrayList<>();
        KnobView knob;
    }

    /**
     * One entry per child of the effects container, in child order; the array index is the effect
     * index passed to Data and to the listener.
     */
    private EffectViews[] mEffectViews;

    private int mEffectBoardIndex = 0;

    private int mEffectLayout = EFFECT_LAYOUT_NORMAL;


    private boolean mShift;

    /**
     * Main pads plus every Shiftable descendant of the effect slots, refilled on each view
     * creation; setShift walks this list.
     */
    private List<Shiftable> mShiftables;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {

        super.onInflate(context, attrs, savedInstanceState);
        if (context != null && attrs != null) {
            // The effectLayout attribute selects the layout variant; the deck attribute is not used.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EffectsFragment);
            // A missing attribute falls back to the normal layout.
            mEffectLayout = a.getInt(R.styleable.EffectsFragment_effectLayout, EFFECT_LAYOUT_NORMAL);
            a.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        int layout = mEffectLayout == EFFECT_LAYOUT_NORMAL ? R.layout.fragment_effects : R.layout.fragment_effects_minimal;
        View rootView = inflater.inflate(layout, container, false);

        ViewGroup mainPads = rootView.findViewById(R.id.main_pads);
        // Every child of main_pads must be a PadView or the cast throws; its child position
        // becomes the pad index.
        mMainPads = new PadView[mainPads.getChildCount()];
        mShiftables = new ArrayList<>();
        for (int i = 0; i < mainPads.getChildCount(); i++) {
            mMainPads[i] = (PadView) mainPads.getChildAt(i);
            mShiftables.add(mMainPads[i]);
        }

        ViewGroup controlsContainer = rootView.findViewById(R.id.effects_container);
        mEffectViews = new EffectViews[controlsContainer.getChildCount()];
        for (int i = 0; i < controlsContainer.getChildCount(); i++) {
            mEffectViews[i] = new EffectViews();
            // Each child of the effects container must be a ViewGroup; its descendants are sorted
            // by type, and one view can land in several lists, such as a pad that is also
            // Shiftable.
            List<View> views = Common.getDescendantViews((ViewGroup) controlsContainer.getChildAt(i));
            for (View view : views) {
                if (view instanceof Shiftable)
                    mShiftables.add((Shiftable) view);
                if (view instanceof PadView)
                    mEffectViews[i].pads.add((PadView) view);
                if (view instanceof LabelView)
                    mEffectViews[i].labels.add((LabelView) view);
                if (view instanceof KnobView)
                    mEffectViews[i].knob = (KnobView) view;
                if (view instanceof PickerView)
                    mEffectViews[i].pickers.add((PickerView) view);
            }
        }

        return rootView;
    }

    /**
     * Only stores the index; controls keep their old keys until reloadDataAndNotes runs.
     */
    public void setEffectBoardIndex(int index) {
        mEffectBoardIndex = index;
    }

    public void reloadDataAndNotes() {
        int padIndex = 0;
        for (PadView pad : mMainPads) {
            pad.setDataKey(Data.getInstance().getEffectBoardPadDataKey(mEffectBoardIndex, padIndex));
            // The pad index is captured per pad, but mEffectBoardIndex is read at click time, so a
            // later setEffectBoardIndex changes the board reported to the listener even before
            // keys are reloaded.
            final int finalPadIndex = padIndex;

            pad.setOnPadClickListener(new OnPadClickListener() {
                @Override
                public boolean onPadViewClicked(PadView v) {
                    return mListener.OnEffectBoardPadClick(v, mEffectBoardIndex, finalPadIndex);
                }
            });
            padIndex++;
        }
        int effectIndex = 0;
        for (EffectViews effectViews : mEffectViews) {
            // Slot e on board b gets its knob key from getEffectKnobKey(b, e); for example, the
            // third slot uses e = 2.
            effectViews.knob.setDataKey(Data.getInstance().getEffectKnobKey(mEffectBoardIndex, effectIndex));
            final int finalEffectIndex = effectIndex;

            effectViews.knob.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    if (mListener != null)
                        mListener.OnEffectKnobChange(effectViews.knob, mEffectBoardIndex, finalEffectIndex, progress);
                }
            });

            // Knob clicks and touches come back to this fragment's onKnobClicked and onKnobTouch.
            effectViews.knob.setClickListener(this);

            for (PadView pad : effectViews.pads) {
                // Effect pads are keyed by their own control index, not by their position in the
                // slot list.
                pad.setDataKey(Data.getInstance().getEffectPadDataKey(mEffectBoardIndex, effectIndex, pad.getControlIndex()));
                pad.setOnPadClickListener(new OnPadClickListener() {
                    @Override
                    public boolean onPadViewClicked(PadView v) {
                        if (mListener != null)
                            return mListener.OnEffectPadClick(pad, mEffectBoardIndex, finalEffectIndex, pad.getControlIndex());
                        return false;
                    }
                });
            }
            for (LabelView label : effectViews.labels) {
                label.setDataKey(Data.getInstance().getEffectLabelDataKey(mEffectBoardIndex, effectIndex, label.getControlIndex()));
                // Labels load their data right after the key is set, so their texts follow the
                // current board.
                label.loadData();
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null)
                            mListener.OnLabelClick(label);
                    }
                });
            }
            effectIndex++;
        }
    }

    @Override
    public void setShift(boolean isShiftPressed) {
        mShift = isShiftPressed;
        // mShift only records the state; each registered control is told directly.
        for (Shiftable shiftable : mShiftables) {
            shiftable.setShift(isShiftPressed);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EffectsFragment.OnFragmentInteractionListener) {
            mListener = (EffectsFragment.OnFragmentInteractionListener) context;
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
    public boolean onKnobClicked(KnobView knobView) {
        if (mListener != null)
            return mListener.OnEffectKnobClicked(knobView);
        return false;
    }

    @Override
    public boolean onKnobTouch() {
        // With no host activity, or for a premium user, the touch is left alone and false is
        // returned; otherwise the purchase dialog is shown and true reports the touch as handled.
        if (getActivity() != null && !BillingHelper.getInstance().isPremium()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            PurchaseFragmentDialog purchaseDialog = PurchaseFragmentDialog.newInstance();
            purchaseDialog.show(fm, "purchaseDialog");
            return true;
        }
        return false;
    }

    public interface OnFragmentInteractionListener {
        boolean OnEffectPadClick(PadView v, int board, int effect, int control);
        boolean OnEffectBoardPadClick(PadView v, int board, int control);
        void OnLabelClick(LabelView label);
        void OnEffectKnobChange(KnobView knob, int board, int effect, int progress);
        boolean OnEffectKnobClicked(KnobView knob);
    }
}
