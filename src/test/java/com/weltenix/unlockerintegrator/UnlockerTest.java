/*
 * Tests the unlocker integration: its dialog's install or open button, the broadcast receiver
 * declared in the manifest, and the licence download's error path. Each test first writes a fixed
 * device id into secure settings. Robolectric's shadows are then used to fake an installed
 * unlocker, to catch the activities the app starts and to wait on the main looper. All three tests
 * also check that premium stays off.
 */
package com.weltenix.unlockerintegrator;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unlocker: its dialog, its receiver and the licence server's refusal. */
public class UnlockerTest extends AppTestBase {
    private static final String UNLOCKER = "com.weltenix.unlocker";

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The receiver reads the device id from ANDROID_ID, so it is set before each test for GET_ID
     * to answer with a known value.
     */
    @Before
    public void setDeviceId() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed1d");
    }

    /** The unlocker dialog sends the user to the unlocker's store page, or opens the unlocker once it is installed. */
    @Test
    public void unlockerDialogInstallsOrOpensTheUnlocker() {
        start();
        View dialog = showUnlocker();
        tap(dialog.findViewById(R.id.install));
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + UNLOCKER, store.getDataString());
        tap(dialog.findViewById(R.id.close));

        ComponentName launcher = new ComponentName(UNLOCKER, UNLOCKER + ".Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes the unlocker package appear
        // installed, so the dialog's button now reads Open and launches that component.
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        Button open = showUnlocker().findViewById(R.id.install);
        assertEquals(mApp.getString(R.string.open), open.getText().toString());
        tap(open);
        assertEquals(launcher, shadowOf(mApp).getNextStartedActivity().getComponent());
    }

    /** The manifest's receiver answers GET_ID with the device id and passes APP_UNLOCKED on to the unlock listener, which alone does not give premium. */
    @Test
    public void receiverAnswersGetIdAndPassesUnlockOn() {
        start();
        final Bundle[] answer = new Bundle[1];
        // With a null Handler, ResultReceiver calls onReceiveResult directly when the receiver
        // sends. The one-element array lets the anonymous class hand the Bundle back.
        mApp.sendBroadcast(new Intent("com.weltenix.unlocker.GET_ID").putExtra("result", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer[0] = resultData;
            }
        }));
        idle();
        assertEquals("5eed1d", answer[0].getString("id"));

        final boolean[] unlocked = new boolean[1];
        UnlockerHelper.getInstance().setUnlockedAppListener(new UnlockerHelper.UnlockedAppListener() {
            @Override
            public void onAppUnlocked() {
                unlocked[0] = true;
            }
        });
        mApp.sendBroadcast(new Intent("com.weltenix.unlocker.APP_UNLOCKED"));
        idle();
        assertTrue(unlocked[0]);
        // The listener fires, but the broadcast alone does not switch premium on.
        assertFalse(BillingHelper.getInstance().isPremium());
    }

    /** The licence server cannot be reached, so its request ends in the error path and premium stays off. */
    @Test
    public void premiumStaysOffWhenTheLicenceServerRefuses() {
        start();
        final boolean[] answered = new boolean[2];
        // The first Runnable flags success and the second flags error.
        UnlockerHelper.getInstance().downloadData(flag(answered, 0), flag(answered, 1));
        // Up to 60 rounds, each waiting up to 1000 ms on the main looper, stopping as soon as
        // either callback has run.
        for (int i = 0; i < 60 && !answered[0] && !answered[1]; i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(1000);
            idle();
        }
        assertTrue(answered[1]);
        assertFalse(BillingHelper.getInstance().isPremium());
    }

    private View showUnlocker() {
        BillingHelper.getInstance().getUnlocker().showUnlockerDialog(activity);
        idle();
        // The dialog fragment is found by its tag and its root view is returned.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unlocker_dialog")).getView();
    }

    /**
     * The Runnable sets flags[index], so a test can see which callback ran.
     */
    private static Runnable flag(final boolean[] flags, final int index) {
        return new Runnable() {
            @Override
            public void run() {
                flags[index] = true;
            }
        };
    }
}
