/*
 * Part of the stand-in for the USB MIDI host (see UsbMidiHost): input port 0 of the host's device,
 * which hands every message that the app sends to the host instead of to a USB pipe.
 */
package usbmidihost;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiInputPort;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;

@Implements(MidiInputPort.class)
public class ShadowMidiInputPort {
    private int mUnplugs;

    @Implementation
    protected void __constructor__(IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
        mUnplugs = UsbMidiHost.current().mUnplugs;
    }

    /**
     * Hands the message to the host; a port of a device that has been unplugged since it opened
     * fails, as its closed pipe does.
     */
    @Implementation
    protected void onSend(byte[] msg, int offset, int count, long timestamp) throws IOException {
        if (mUnplugs != UsbMidiHost.current().mUnplugs)
            throw new IOException("The device was unplugged");
        UsbMidiHost.current().record(msg, offset, count);
    }

    @Implementation
    protected void close() {
    }
}
