/*
 * Drives MainActivity against the UsbMidiHost held in the inherited host field, plugging,
 * unplugging and failing opens on it. Each step checks the connection button's selected state, the
 * title of the latest SweetAlert dialog, the count of shown dialogs or a snackbar's text. Snackbar
 * text is found by searching the window's view tree. The pad helpers come from PlayPadsTest, and
 * sent(host) clears the host's buffer so a check sees only new bytes.
 */
package com.weltenix.midicontroller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import usbmidihost.UsbMidiHost;

import static com.weltenix.midicontroller.PlayPadsTest.pad;
import static com.weltenix.midicontroller.PlayPadsTest.press;
import static com.weltenix.midicontroller.PlayPadsTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The connection to the USB MIDI host, its button, dialogs and snackbars.
 */
public class MidiConnectionTest extends AppTestBase {

    /**
     * Depth-first: a matching TextView yields its isShown result, so a hidden match returns false
     * and the parent's loop goes on to the next sibling.
     */
    private boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * The decor view is the window's root, so any snackbar attached to the activity's window is
     * searched.
     */
    private boolean showsSnackbar(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Connected on start with the first-connection dialog once; unplug and re-plug; pads reach the new port. */
    @Test
    public void connectsOnStartAndAgainAfterReplug() throws Exception {
        start();
        View connection = activity.findViewById(R.id.connection);
        assertTrue(connection.isSelected());
        // The count stays at 1 after the re-plug below, so reconnecting shows no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("MIDI connected Successfully", ((SweetAlertDialog) latestDialog()).getTitleText());

        press(pad(activity, R.id.pads1, 0));
        host.unplug();
        assertFalse(connection.isSelected());
        assertTrue(showsSnackbar("Disconnected from MIDI host"));

        host.plugIn();
        assertTrue(connection.isSelected());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Discards the bytes of the press made before the unplug, so only the new port's output is
        // checked.
        sent(host);
        press(pad(activity, R.id.pads1, 0));
        // 0x90 is note on for channel 0 with key 0; the release is sent as note on with velocity
        // 0.
        assertEquals("90 00 7F \n90 00 00 \n", sent(host));
    }

    /** No device gives the not-found dialog once; an open failure shows a snackbar; a tap on the button connects. */
    @Test
    public void noDeviceOpenFailureAndConnectByTap() throws Exception {
        // With false, start finds no device, as the not-found title asserted next shows.
        host = UsbMidiHost.install(RuntimeEnvironment.getApplication(), false);
        start();
        View connection = activity.findViewById(R.id.connection);
        assertEquals("MIDI Not connected", ((SweetAlertDialog) latestDialog()).getTitleText());
        tap(connection);
        // Tapping while no device is present leaves the count at 1: the not-found dialog is not
        // shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // An open failure after plug-in leaves the button unselected and reports the failure in a
        // snackbar.
        host.setFailOpen(true);
        host.plugIn();
        assertFalse(connection.isSelected());
        assertTrue(showsSnackbar("Failed to connect to the MIDI host"));

        host.setFailOpen(false);
        tap(connection);
        assertTrue(connection.isSelected());
        assertEquals("MIDI connected Successfully", ((SweetAlertDialog) latestDialog()).getTitleText());
    }
}
