package com.weltenix.midicontroller;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.Data.AppSettings;
import com.weltenix.midicontroller.fragments.ModesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.weltenix.midicontroller.PlayPadsTest.pad;
import static com.weltenix.midicontroller.PlayPadsTest.press;
import static com.weltenix.midicontroller.PlayPadsTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Mode buttons switch the pad page, deck buttons switch the deck of pads and modes.
 */
public class ModesAndDecksTest extends AppTestBase {

    /** Sends the first pad's note on and off and returns the host's lines. */
    private String firstPad(int fragmentId) {
        sent(host);
        press(pad(activity, fragmentId, 0));
        return sent(host);
    }

    private boolean purchaseShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("purchaseDialog") != null;
    }

    /** A mode tap sends the mode's note and switches the pads to its page; not shiftable, twelve buttons carry modes 0 to 11. */
    @Test
    public void modeTapSendsItsNoteAndSwitchesThePadPage() {
        start();
        sent(host);
        press(activity.findViewById(R.id.mode2));
        assertEquals("9E 02 7F \n9E 02 00 \n", sent(host));
        assertEquals("90 40 7F \n90 40 00 \n", firstPad(R.id.pads1));

        ((ModesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.modes1)).setIsShiftable(false);
        View mode7 = activity.findViewById(R.id.mode7);
        assertEquals(View.VISIBLE, mode7.getVisibility());
        press(mode7);
        assertEquals("9E 06 7F \n9E 06 00 \n", sent(host));
    }

    /** Shift picks the shift mode; pads of modes other than 0 and 2 show the purchase dialog until premium. */
    @Test
    public void shiftModeAndPremiumModes() {
        start();
        View shift = activity.findViewById(R.id.shift);
        touch(shift, MotionEvent.ACTION_DOWN);
        sent(host);
        press(activity.findViewById(R.id.mode2));
        touch(shift, MotionEvent.ACTION_UP);
        assertEquals("9E 03 7F \n9E 03 00 \n", sent(host));

        assertEquals("", firstPad(R.id.pads1));
        assertTrue(purchaseShown());

        BillingHelper.getInstance().onPremiumPurchased();
        assertEquals("90 60 7F \n90 60 00 \n", firstPad(R.id.pads1));
    }

    /** Deck buttons switch pads and modes to their deck; with shift held the two buttons are decks 3 and 4. */
    @Test
    public void deckButtonsSwitchDecksAndShiftMakesThemThreeAndFour() {
        start();
        Button deck1 = (Button) activity.findViewById(R.id.deck1);
        Button deck2 = (Button) activity.findViewById(R.id.deck2);
        tap(deck2);
        assertTrue(deck2.isSelected());
        assertFalse(deck1.isSelected());
        assertEquals("93 00 7F \n93 00 00 \n", firstPad(R.id.pads1));
        press(activity.findViewById(R.id.mode1));
        assertEquals("9E 10 7F \n9E 10 00 \n", sent(host));

        View shift = activity.findViewById(R.id.shift);
        touch(shift, MotionEvent.ACTION_DOWN);
        assertEquals("3", deck1.getText().toString());
        assertEquals("4", deck2.getText().toString());
        tap(deck1);
        touch(shift, MotionEvent.ACTION_UP);
        assertEquals("96 00 7F \n96 00 00 \n", firstPad(R.id.pads1));

        touch(shift, MotionEvent.ACTION_DOWN);
        tap(deck2);
        touch(shift, MotionEvent.ACTION_UP);
        assertEquals("2", deck2.getText().toString());
        assertEquals("99 00 7F \n99 00 00 \n", firstPad(R.id.pads1));
    }

    /** The two-deck screen plays decks 1 and 2 side by side, pairs 1 with 3 and 2 with 4, and each side's modes switch its own pads. */
    @Test
    public void twoDeckScreenPairsOneWithThreeAndTwoWithFour() {
        AppSettings settings = new AppSettings();
        settings.layoutIndex = AppSettings.LAYOUT_INDEX_TWO_DECKS;
        settings.save(RuntimeEnvironment.getApplication());
        start();
        assertEquals("90 00 7F \n90 00 00 \n", firstPad(R.id.pads1));
        assertEquals("93 00 7F \n93 00 00 \n", firstPad(R.id.pads2));

        tap(activity.findViewById(R.id.deck3));
        assertFalse(activity.findViewById(R.id.deck1).isSelected());
        assertTrue(activity.findViewById(R.id.deck2).isSelected());
        assertEquals("96 00 7F \n96 00 00 \n", firstPad(R.id.pads1));

        tap(activity.findViewById(R.id.deck4));
        assertFalse(activity.findViewById(R.id.deck2).isSelected());
        assertTrue(activity.findViewById(R.id.deck3).isSelected());
        assertEquals("99 00 7F \n99 00 00 \n", firstPad(R.id.pads2));
        press(activity.getSupportFragmentManager().findFragmentById(R.id.modes2).getView().findViewById(R.id.mode2));
        assertEquals("9E 32 7F \n9E 32 00 \n", sent(host));
        assertEquals("99 40 7F \n99 40 00 \n", firstPad(R.id.pads2));
    }
}
