/*
 * Holds the app's user options and keeps them as one JSON string in the default SharedPreferences
 * under "appSettings". load parses that string, and if it is absent, empty or fails to parse, it
 * fills every field from integer and boolean resources instead. save writes the whole object back
 * with apply. clone produces a separate instance, which Data.saveAppSettings can later install and
 * save.
 */
package com.weltenix.midicontroller.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.common.FieldMapper;
import com.google.gson.Gson;

public class AppSettings {
    /**
     * Pad and layout values are indexes, not counts: padsCountIndex holds 0, 1 or 2 for the 4, 9
     * or 16 variants. The initializers pick 16 pads and automatic layout until load runs.
     */
    public static final int PADS_COUNT_4 = 0;
    public static final int PADS_COUNT_9 = 1;
    public static final int PADS_COUNT_16 = 2;

    public static final int LAYOUT_INDEX_AUTO = 0;
    public static final int LAYOUT_INDEX_ONE_DECK = 1;
    public static final int LAYOUT_INDEX_TWO_DECKS = 2;


    private static final String PREF_KEY = "appSettings";

    public int padsCountIndex = PADS_COUNT_16;
    public int layoutIndex = LAYOUT_INDEX_AUTO;

    public boolean hideHelp;
    public boolean hideEdit;
    public boolean hideDocks;

    public int vibrationStrength = 1;

    /**
     * Both failure cases end in loadDefaults, so after load every field holds either the stored
     * value or a resource default.
     */
    public void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(PREF_KEY, null);
        boolean success = false;
        if (!TextUtils.isEmpty(json)) {
            success = loadJson(json);
        }

        if (!success) {
            loadDefaults(context);
        }
    }

    private boolean loadJson(String json) {
        try {
            // Parses into a temporary instance of the runtime class and only then copies its
            // fields across with FieldMapper, so a parse failure leaves this object untouched. Any
            // exception is logged and reported as false.
            AppSettings temp = new Gson().fromJson(json,getClass());
            if(temp == null) return false;
            FieldMapper.copy(temp, this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null instead of throwing when FieldMapper.copy fails, so callers must check the
     * result.
     */
    public AppSettings clone() {
        AppSettings settings = new AppSettings();
        try {
            FieldMapper.copy(this, settings);
            return settings;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void save(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY, new Gson().toJson(this));
        editor.apply();
    }

    public void loadDefaults(Context context) {
        Resources resources = context.getResources();
        layoutIndex = resources.getInteger(R.integer.default_layout_index);
        padsCountIndex = resources.getInteger(R.integer.default_pads_count);
        hideHelp = resources.getBoolean(R.bool.default_hide_help);
        hideEdit = resources.getBoolean(R.bool.default_hide_edit);
        hideDocks = resources.getBoolean(R.bool.default_hide_docks);
        vibrationStrength = resources.getInteger(R.integer.default_vibration_strength);
    }
}
