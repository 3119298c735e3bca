/*
 * Checks under Robolectric that load overwrites the settings fields with their defaults both when
 * the "appSettings" preference is missing and when it holds malformed text.
 */
package com.weltenix.midicontroller.Data;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /** Without a saved value, or with a broken one, load gives the resource defaults. */
    @Test
    public void loadFallsBackToDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Passing null to putString removes the key, so the first pass covers a missing value and
        // the second a malformed one.
        for (String saved : new String[]{null, "{broken"}) {
            // commit writes synchronously, so the value is in place before load reads it.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appSettings", saved).commit();
            AppSettings settings = new AppSettings();
            // Every asserted field is first moved away from its expected value, so the asserts
            // pass only if load itself wrote the defaults.
            settings.padsCountIndex = AppSettings.PADS_COUNT_4;
            settings.layoutIndex = AppSettings.LAYOUT_INDEX_TWO_DECKS;
            settings.hideHelp = settings.hideEdit = settings.hideDocks = true;
            settings.vibrationStrength = 3;
            settings.load(context);
            assertEquals(AppSettings.PADS_COUNT_16, settings.padsCountIndex);
            assertEquals(AppSettings.LAYOUT_INDEX_AUTO, settings.layoutIndex);
            assertFalse(settings.hideHelp || settings.hideEdit || settings.hideDocks);
            assertEquals(1, settings.vibrationStrength);
        }
    }
}
