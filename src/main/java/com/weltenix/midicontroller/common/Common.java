package com.weltenix.midicontroller.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.weltenix.midicontroller.Data.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the screens, views and data classes.
 */
public class Common {

    public static void showInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Vibrates at the strength saved in the app settings.
     */
    public static void vibrate(Context context) {
        vibrate(context, Data.getInstance().appSettings.vibrationStrength);
    }

    /**
     * Strength 0 does nothing; each step above it makes the pulse 20 ms longer.
     */
    public static void vibrate(Context context, int strength) {
        if (strength <= 0)
            return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(strength * 20L);
    }

    /**
     * Deep copy through a Gson round trip, so only what Gson stores is copied.
     */
    public static <T> T cloneObject(T object, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(object), clazz);
    }

    /**
     * Replaces one 7-bit part of value: index 0 is the low part (v % 128) and index 1 the high part
     * (v / 128), the split that MidiController uses for 14-bit controls. replaceByte(300, 5, 0)
     * gives 261.
     */
    public static int replaceByte(int value, int part, int index) {
        int shift = index * 7;
        return (value & ~(0x7F << shift)) | ((part & 0x7F) << shift);
    }

    /**
     * Every view inside group, nested ones included, depth first in child order.
     */
    public static List<View> getDescendantViews(ViewGroup group) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            views.add(child);
            if (child instanceof ViewGroup)
                views.addAll(getDescendantViews((ViewGroup) child));
        }
        return views;
    }

    /**
     * 160 dpi is the baseline density, so 2dp at 320 dpi gives 4px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Scales red, green and blue by factor, each capped at 255; alpha is kept.
     */
    public static int manipulateColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(Math.round(Color.red(color) * factor), 255),
                Math.min(Math.round(Color.green(color) * factor), 255),
                Math.min(Math.round(Color.blue(color) * factor), 255));
    }
}
