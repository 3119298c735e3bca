package com.weltenix.midicontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.maltaisn.icondialog.IconHelper;
import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.midi.MidiEngine;
import com.weltenix.unlockerintegrator.UnlockerHelper;
import com.weltenix.unlockerintegrator.Utils;

/**
 * Launcher activity. It sets up what the screens expect before MainActivity runs (data, MIDI
 * engine, icon data, unlocker and billing, and on the first run the default board), then opens
 * MainActivity and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Key, in the default shared preferences, of the flag that stays true until the first run has
     * stored the default board.
     */
    public static final String PREF_FIRST_RUN = "firstRun";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singletons outlive this activity, so they get the application context.
        Context context = getApplicationContext();
        Data.init(context);
        // Set up whether or not the device has MIDI, since pads and modes use the engine anyway.
        MidiEngine.init(context);
        IconHelper.getInstance(context);
        UnlockerHelper.init(context, Utils.isPackageInstalled("com.android.vending", getPackageManager()));
        BillingHelper.init(context);
        // The unlock state is read when needed, so nothing waits for the answer; on an error the
        // app simply stays locked.
        final Runnable nothing = new Runnable() {
            @Override
            public void run() {
            }
        };
        UnlockerHelper.getInstance().downloadData(nothing, nothing);
        // When the unlocker app reports an unlock, the licence server is asked again.
        UnlockerHelper.getInstance().setUnlockedAppListener(new UnlockerHelper.UnlockedAppListener() {
            @Override
            public void onAppUnlocked() {
                UnlockerHelper.getInstance().downloadData(nothing, nothing);
            }
        });

        // On the first run the board of assets/default.mpb is loaded and kept as the defaults that
        // the Reset items of the settings dialogs go back to.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean(PREF_FIRST_RUN, true)) {
            Data.getInstance().reset();
            Data.getInstance().saveCurrentBoardAsDefault();
            prefs.edit().putBoolean(PREF_FIRST_RUN, false).apply();
        }

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
