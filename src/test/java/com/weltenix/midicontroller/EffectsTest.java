package com.weltenix.midicontroller;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.Data.modules.KnobData;
import com.weltenix.midicontroller.Data.modules.LabelData;
import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;
import com.weltenix.midicontroller.views.SwitchMultiButton;
import com.weltenix.midicontroller.views.midicontrols.KnobView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The effects board: the FX tabs, effect pads, knobs and labels. */
public class EffectsTest extends AppTestBase {


    /** The FX tab swaps the pads for the effects board, whose pads send their notes and labels show their text. */
    @Test
    public void fxTabShowsTheBoardWhosePadsSendNotes() throws Exception {
        LabelData label = new LabelData();
        label.label = "ECHO";
        store("effect_label-0-1-0", label);
        start();
        View board = openFx(R.id.main_tabs, R.id.effects1_container);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pads1_container).getVisibility());

        press(((ViewGroup) board.findViewById(R.id.main_pads)).getChildAt(1), 1, 1);
        press(slot(board, 0).getChildAt(2), 1, 1);
        assertEquals("9C 01 7F \n9C 01 00 \n9C 06 7F \n9C 06 00 \n", host.receivedAsText());
        ViewGroup labels = (ViewGroup) slot(board, 1).getChildAt(1);
        assertEquals("ECHO", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("LABEL", ((TextView) labels.getChildAt(1)).getText().toString());
    }

    /** Without premium a knob touch opens the purchase dialog and sends nothing; with it a turn sends one 7-bit or two 14-bit control changes, and a 14-bit pair from the host sets the knob to the value that a turn to it sends. */
    @Test
    public void knobsNeedPremiumSendAndFollowControlChanges() throws Exception {
        KnobData low = new KnobData();
        low.controlData.type = MidiControlData.TYPE_LOW_RES;
        low.controlData.note1 = new MidiNoteData(5, 7);
        store("effect_knob-0-1", low);
        start();
        View board = openFx(R.id.main_tabs, R.id.effects1_container);
        KnobView knob14 = (KnobView) slot(board, 0).getChildAt(0);
        KnobView knob7 = (KnobView) slot(board, 1).getChildAt(0);
        float top = knob14.getWidth() / 2f;

        press(knob14, top, -1000);
        closePurchase();
        assertEquals("", host.receivedAsText());

        BillingHelper.getInstance().onPremiumPurchased();
        press(knob7, top, -1000);
        assertEquals("B5 07 40 \n", host.receivedAsText());
        MidiControlData notes = knob14.<KnobData>getData().controlData;
        press(knob14, 1000, 0);
        List<byte[]> sent = host.received();
        byte[] high = sent.get(1);
        byte[] lowPart = sent.get(2);
        press(knob14, top, -1000);
        assertArrayEquals(new byte[]{(byte) (0xB0 | notes.note1.channel), (byte) notes.note1.key, 64}, sent.get(3));
        assertArrayEquals(new byte[]{(byte) (0xB0 | notes.note2.channel), (byte) notes.note2.key, 0}, sent.get(4));
        host.controlChange(notes.note1.channel, high[1], high[2]);
        host.controlChange(notes.note2.channel, lowPart[1], lowPart[2]);
        press(knob14, 1000, 0);
        assertEquals(5, sent.size());
    }

    /** The right-hand FX tab needs premium; with it, it shows the second board, whose pads send that board's notes. */
    @Test
    @Config(qualifiers = "w1024dp-h600dp")
    public void rightFxTabNeedsPremium() throws Exception {
        start();
        View board = openFx(R.id.main_tabs2, R.id.effects2_container);
        assertEquals(View.GONE, board.getVisibility());
        assertEquals(0, ((SwitchMultiButton) activity.findViewById(R.id.main_tabs2)).getSelectedTab());
        closePurchase();

        BillingHelper.getInstance().onPremiumPurchased();
        openFx(R.id.main_tabs2, R.id.effects2_container);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pads2_container).getVisibility());
        press(((ViewGroup) board.findViewById(R.id.main_pads)).getChildAt(0), 1, 1);
        assertEquals("9C 40 7F \n9C 40 00 \n", host.receivedAsText());
    }

    private void closePurchase() {
        DialogFragment purchase = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("purchaseDialog");
        tap(purchase.getDialog().findViewById(R.id.cancel));
    }

    private static void store(String key, Object data) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, new Gson().toJson(data)).commit();
    }

    private View openFx(int tabsId, int containerId) {
        tap(((ViewGroup) activity.findViewById(tabsId)).getChildAt(1));
        return activity.findViewById(containerId);
    }

    private static ViewGroup slot(View board, int effect) {
        return (ViewGroup) ((ViewGroup) board.findViewById(R.id.effects_container)).getChildAt(effect);
    }

    /** A finger put down at (x, y), held there and lifted: it plays a pad, or turns a knob to that angle. */
    private static void press(View view, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            idle();
        }
    }
}
