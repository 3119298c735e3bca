/*
 * Drives the app settings dialog through its Save, Cancel, help and developer-settings paths. A
 * helper opens the dialog from the main screen's settings button. Values are set through the
 * dialog's spinners, switch rows and vibration bar, then checked on the re-created screen and
 * again after a fresh start. A second check opens the dialog again and reads the stored values
 * back.
 */
package com.weltenix.midicontroller.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.weltenix.midicontroller.AppTestBase;
import com.weltenix.midicontroller.Data.AppSettings;
import com.weltenix.midicontroller.MainActivity;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.common.Help;
import com.weltenix.midicontroller.fragments.PadsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppSettingsDialogTest extends AppTestBase {
    /**
     * The three switches that each hide part of the main screen; the tests toggle and check them
     * as a group.
     */
    private static final int[] SWITCHES = {R.id.hide_deck_change, R.id.hide_help, R.id.hide_edit};

    /** Save stores every setting, re-creates the screen for the new layout, and the app started again keeps them. */
    @Test
    public void settingsAreSavedShownAndKeptAfterRestart() {
        start();
        Dialog dialog = openSettings();
        ((Spinner) dialog.findViewById(R.id.layout)).setSelection(AppSettings.LAYOUT_INDEX_TWO_DECKS);
        ((Spinner) dialog.findViewById(R.id.pads_count)).setSelection(AppSettings.PADS_COUNT_9);
        // The parent row is tapped, not the switch itself, so the row's click handler is what
        // flips each switch.
        for (int id : SWITCHES)
            tap((View) dialog.findViewById(id).getParent());
        View bar = dialog.findViewById(R.id.vibrate);
        // Dragging from x=0 to the bar's full width moves the vibration bar to its maximum, which
        // is read back as progress 3 and felt as a 60 ms vibration.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
        tap(dialog.findViewById(R.id.save));

        // Saving a new layout finishes this activity and starts a new one; that intent is built
        // into a second activity to check it shows the new settings.
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertShown(Robolectric.buildActivity(MainActivity.class, again).setup().get());
        // A separate fresh start proves the settings were persisted, not just handed over in the
        // restart intent.
        start();
        assertShown(activity);
        dialog = openSettings();
        assertEquals(AppSettings.LAYOUT_INDEX_TWO_DECKS, ((Spinner) dialog.findViewById(R.id.layout)).getSelectedItemPosition());
        assertEquals(AppSettings.PADS_COUNT_9, ((Spinner) dialog.findViewById(R.id.pads_count)).getSelectedItemPosition());
        for (int id : SWITCHES)
            assertTrue(((CompoundButton) dialog.findViewById(id)).isChecked());
        assertEquals(3, ((SeekBar) dialog.findViewById(R.id.vibrate)).getProgress());
    }

    /** Cancel drops the changes made in the dialog. */
    @Test
    public void cancelDropsChanges() {
        start();
        Dialog dialog = openSettings();
        ((Spinner) dialog.findViewById(R.id.pads_count)).setSelection(AppSettings.PADS_COUNT_4);
        tap(dialog.findViewById(R.id.hide_edit_container));
        tap(dialog.findViewById(R.id.cancel));
        // The screen still has the default 16 pads and a visible edit button, so neither the pad
        // count nor the hidden-edit switch took effect.
        assertEquals(16, pads(activity, R.id.pads1).getPads().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit).getVisibility());
        dialog = openSettings();
        assertEquals(AppSettings.PADS_COUNT_16, ((Spinner) dialog.findViewById(R.id.pads_count)).getSelectedItemPosition());
        assertTrue(!((CompoundButton) dialog.findViewById(R.id.hide_edit)).isChecked());
    }

    /** The help link opens the settings help; developer settings opens its screen, or says it cannot. */
    @Test
    public void linksStartTheirIntents() {
        start();
        Dialog dialog = openSettings();
        tap(dialog.findViewById(R.id.help));
        assertEquals(Help.URL_HELP_SETTINGS, shadowOf(activity).getNextStartedActivity().getDataString());
        tap(dialog.findViewById(R.id.dev_settings));
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // From here on, Robolectric makes starting an activity that nothing resolves throw an
        // error, so the second tap on developer settings goes down the toast path instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(dialog.findViewById(R.id.dev_settings));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot access developer settings"));
    }

    private Dialog openSettings() {
        tap(activity.findViewById(R.id.settings));
        return latestDialog();
    }

    /**
     * Sends one synthetic touch at height/2, so only x varies between the down, move and up of a
     * drag, then idles so the view's handlers run before the next step.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
        idle();
    }

    private static PadsFragment pads(MainActivity main, int id) {
        return (PadsFragment) main.getSupportFragmentManager().findFragmentById(id);
    }

    /** Two decks of 9 pads with deck buttons, help and edit hidden; a pad tap vibrates 60 ms. */
    private static void assertShown(MainActivity main) {
        // Both decks must have 9 pads, matching PADS_COUNT_9 chosen in the dialog.
        assertEquals(9, pads(main, R.id.pads2).getPads().size());
        assertEquals(9, pads(main, R.id.pads1).getPads().size());
        for (int id : new int[]{R.id.deck_buttons_container1, R.id.deck_buttons_container2, R.id.help, R.id.edit})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        // Resets the vibrator shadow first, so the 60 ms read below comes only from this pad
        // touch.
        ShadowVibrator.reset();
        touch(pads(main, R.id.pads1).getPads().get(0), MotionEvent.ACTION_DOWN, 0);
        assertEquals(60, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }
}
