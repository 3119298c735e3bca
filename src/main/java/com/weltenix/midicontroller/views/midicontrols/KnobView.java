/*
 * Binds a Croller knob to a MidiController in both directions. Turning the knob sends its progress
 * as the controller velocity, and velocity changes reported by the controller move the knob. Its
 * look, range and controller come from a KnobData loaded under the data key, and notes assigned
 * automatically on load are saved back under the same key. An optional OnKnobClickListener can
 * take over touches, either all of them or one gesture that starts with a click.
 */
package com.weltenix.midicontroller.views.midicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.KnobData;
import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.midi.MidiControlListener;
import com.weltenix.midicontroller.midi.MidiController;
import com.weltenix.midicontroller.midi.MidiEngine;
import com.weltenix.midicontroller.midi.MidiNote;
import com.weltenix.midicontroller.views.OnKnobClickListener;
import com.sdsmdg.harjot.crollerTest.Croller;

public class KnobView extends Croller implements MidiControlListener, Editable {

    private MidiController midiController;
    private MidiNote midiNote;
    /**
     * Set when the click listener consumed a press, so the rest of that gesture is swallowed until
     * the next press.
     */
    private boolean mIgnoreMotion;
    private OnKnobClickListener listener;
    private KnobData mKnobData;
    private String mDataKey;


    public void setClickListener(OnKnobClickListener clickListener) {
        listener = clickListener;
    }

    public KnobView(Context context) {
        super(context);
        initKnob();
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKnob();
    }

    public KnobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initKnob();
    }

    private void initKnob() {
        mIgnoreMotion = false;
        setMin(0);
        // Starts with the 14-bit range, 0 to 16383, until reload sets the range from the data.
        setMax(16383);

        setAllowedTouchOutside(true);
    }

    public MidiNote getMidiNote() {
        return midiNote;
    }

    public void setMidiController(MidiController midiController) {
        // Unregistering first means a knob that is reloaded listens to only one controller. The
        // argument must not be null, since it is registered unconditionally.
        if (this.midiController != null) {
            this.midiController.unregisterListener(this);
        }
        this.midiController = midiController;
        this.midiController.registerListener(this);
    }

    /**
     * The engine's controllers outlive this screen, so a knob that leaves it stops listening.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.midiController != null)
            this.midiController.unregisterListener(this);
    }

    @Override
    protected void onProgressChange(int progress) {
        super.onProgressChange(progress);
        if (midiController != null) {
            midiController.setVelocity(progress);
        }
    }

    @Override
    public void onControllerVelocityChange(int velocity) {
        setProgress(velocity);
    }

    @Override
    public void setDataKey(String dataKey) {
        // The key is stored before loading because loadData reads it and autoAssignNotes saves
        // under it.
        this.mDataKey = dataKey;
        loadData();
    }

    @Override
    public String getDataKey() {
        return mDataKey;
    }

    @Override
    public void loadData() {
        KnobData data = Data.getInstance().loadData(mDataKey,KnobData.class);
        if(data==null)
        {
            // A key with no stored data gets a default KnobData.
            data = new KnobData();
        }
        setData(data);
    }

    @Override
    public <T> T getData() {
        // Unchecked cast: the caller's T must be KnobData, or the assignment at the call site
        // fails with ClassCastException.
        return (T) mKnobData;
    }

    @Override
    public void setData(Object data) {
        mKnobData = (KnobData) data;
        // Notes are auto-assigned, and saved if any were, before assignNotes binds them to the
        // key.
        autoAssignNotes();
        if (mKnobData.controlData != null) {
            mKnobData.controlData.assignNotes(mDataKey); // bind between the notes and the key of the control
        }
        reload();
    }

    @Override
    public void reload() {

        // 7-bit range for type 0, 14-bit range otherwise
        if(mKnobData.controlData.type==MidiControlData.TYPE_LOW_RES)
        setMax(127);
        else
            setMax(16383);

        setIndicatorColor(mKnobData.indicatorColor);
        setBackCircleColor(mKnobData.backCircleColor);
        setLabelColor(mKnobData.labelColor);
        setMainCircleColor(mKnobData.mainCircleColor);
        setProgressPrimaryColor(mKnobData.progressPrimaryColor);
        setProgressSecondaryColor(mKnobData.progressSecondaryColor);
        setLabel(mKnobData.label);

        // Each reload asks the engine for the controller matching controlData and rebinds the knob
        // to it.
        setMidiController(MidiEngine.getInstance().getController(mKnobData.controlData));
    }


    private void autoAssignNotes() {

        if (mKnobData.controlData == null) {
            return;
        }

        boolean notesAssigned = mKnobData.controlData.autoAssignNotes(false);
        if (notesAssigned) // if notes were auto assigned, save them to conserve the same assignments for later use
        {
            Data.getInstance().saveData(mDataKey, mKnobData);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A listener that returns true from onKnobTouch takes every event, so the knob does not
        // turn.
        if(listener != null && listener.onKnobTouch())
        return true;

        if (mIgnoreMotion) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                mIgnoreMotion = false;
            else
                return true;
        }

        // If the listener handles the press as a click, Croller sees none of this gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null && listener.onKnobClicked(this)) {
                mIgnoreMotion = true;
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
