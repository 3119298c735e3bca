/*
 * Part of the stand-in for the USB MIDI host (see UsbMidiHost): output port 0 of the host's device,
 * which hands the receiver that the app connects to the host, so the host can send to the app.
 */
package usbmidihost;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

@Implements(MidiOutputPort.class)
public class ShadowMidiOutputPort {

    @Implementation
    protected void __constructor__(IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
    }

    @Implementation
    protected void onConnect(MidiReceiver receiver) {
        UsbMidiHost.current().mAppReceiver = receiver;
    }

    @Implementation
    protected void close() {
    }
}
