package com.weltenix.midicontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.weltenix.midicontroller.midi.MidiAssigner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import usbmidihost.UsbMidiHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with the stand-in USB MIDI host plugged in: SplashActivity
 * with the launcher intent, then the MainActivity that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected UsbMidiHost host;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** A new process starts with no notes assigned; the assigner outlives each test's app. */
    @Before
    public void plugInHost() {
        MidiAssigner.getInstance().reset();
        host = UsbMidiHost.install(RuntimeEnvironment.getApplication(), hostPresent());
    }

    /** Closes the app, and with it any dialog that a test left open. */
    @After
    public void closeApp() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** Whether the host's device is plugged in when the app starts. */
    protected boolean hostPresent() {
        return true;
    }

    /** Starts the app from SplashActivity and returns the MainActivity that shows. */
    protected MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Hands the view one touch event, as a finger does. */
    protected static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        idle();
    }

    /** The first view of that type under view, depth first. */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
