package com.weltenix.midicontroller;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.Data.modules.KnobData;
import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.Data.modules.PadData;
import com.weltenix.midicontroller.fragments.PadsFragment;
import com.weltenix.midicontroller.views.midicontrols.KnobView;
import com.weltenix.midicontroller.views.midicontrols.PadView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import usbmidihost.UsbMidiHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pads send their notes to the host and light up with the notes the host sends.
 */
public class PlayPadsTest extends AppTestBase {

    /** A finger down and up on the view. */
    static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** What the host received since the last call, as hex lines. */
    static String sent(UsbMidiHost host) {
        String text = host.receivedAsText();
        host.received().clear();
        return text;
    }

    /** The pad at index of the pads fragment with that id. */
    static PadView pad(MainActivity activity, int fragmentId, int index) {
        return ((PadsFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getPads().get(index);
    }

    private PadView pad(int index) {
        return pad(activity, R.id.pads1, index);
    }

    /** A pad tap sends note on, its release note off, and vibrates at the set strength. */
    @Test
    public void padTapSendsNoteOnAndOffAndVibrates() {
        start();
        Data.getInstance().appSettings.vibrationStrength = 3;
        sent(host);
        press(pad(0));
        assertEquals("90 00 7F \n90 00 00 \n", sent(host));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
    }

    /** PadView: an only-on pad sends no off, a toggle pad sends on and off on alternate taps, lock keeps notes on. */
    @Test
    public void midiTypesAndLock() {
        start();
        pad(1).<PadData>getData().midiType = PadData.MIDI_TYPE_ONLY_ON;
        pad(2).<PadData>getData().midiType = PadData.MIDI_TYPE_TOGGLE;
        sent(host);
        press(pad(1));
        assertEquals("90 01 7F \n", sent(host));
        press(pad(2));
        press(pad(2));
        assertEquals("90 02 7F \n90 02 00 \n", sent(host));

        View lock = activity.findViewById(R.id.lock);
        touch(lock, MotionEvent.ACTION_DOWN);
        press(pad(0));
        touch(lock, MotionEvent.ACTION_UP);
        assertEquals("90 00 7F \n", sent(host));
    }

    /** Shift sends the shift note on a shiftable pad and the plain note on one that is not. */
    @Test
    public void shiftSendsTheShiftNoteOnShiftablePads() {
        start();
        pad(1).<PadData>getData().shiftable = false;
        View shift = activity.findViewById(R.id.shift);
        touch(shift, MotionEvent.ACTION_DOWN);
        sent(host);
        press(pad(0));
        press(pad(1));
        touch(shift, MotionEvent.ACTION_UP);
        assertEquals("90 10 7F \n90 10 00 \n90 01 7F \n90 01 00 \n", sent(host));
    }

    /** Notes from the host light the pad (a zero velocity turns it off); its control changes move a knob. */
    @Test
    public void hostNotesLightPadsAndControlChangesMoveKnobs() throws Exception {
        start();
        host.noteOn(0, 0, 100);
        assertEquals(true, ReflectionHelpers.getField(pad(0), "mIsOn"));
        host.noteOn(0, 0, 0);
        assertEquals(false, ReflectionHelpers.getField(pad(0), "mIsOn"));
        host.noteOn(0, 0, 100);
        host.noteOff(0, 0);
        assertEquals(false, ReflectionHelpers.getField(pad(0), "mIsOn"));

        KnobView knob = find(activity.findViewById(R.id.effects1_container), KnobView.class);
        MidiControlData control = knob.<KnobData>getData().controlData;
        host.controlChange(control.note1.channel, control.note1.key, 2);
        host.controlChange(control.note2.channel, control.note2.key, 44);
        assertEquals(300, (int) ReflectionHelpers.getField(knob, "mProgress"));
    }
}
