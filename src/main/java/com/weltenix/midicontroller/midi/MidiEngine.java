/*
 * Connects to a MIDI device whose manufacturer is reported as Android and whose product name
 * contains USB, parses incoming bytes into note and control change events, and sends outgoing
 * messages. init must run once with a Context before getInstance returns anything. Incoming
 * note-on and note-off reach cached MidiNote objects, and control changes reach every
 * MidiController indexed under their channel/key; both caches use channel*128+key. Connection
 * state goes to registered MidiConnectionListener objects, and device callbacks and open results
 * are delivered on the main looper.
 */
package com.weltenix.midicontroller.midi;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.weltenix.midicontroller.Data.modules.MidiControlData;
import com.weltenix.midicontroller.Data.modules.MidiNoteData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MidiEngine {
    private static MidiEngine instance;
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    private MidiInputPort mInput;
    /**
     * Keyed by channel*128+key, e.g. channel 2, key 5 gives 261; filled on demand by getNote.
     */
    private SparseArray<MidiNote> mNotes = new SparseArray<>();
    /**
     * Same keying as mNotes; each set holds the controllers using that channel/key as note1 or
     * note2.
     */
    private SparseArray<Set<MidiController>> mControllersByNote = new SparseArray<>();
    public SparseArray<MidiNote> getNotes() {
        return mNotes;
    }
    private boolean[][] mControllersAssigned = new boolean[16][120];


    /**
     * Returns null until init has run.
     */
    public static MidiEngine getInstance() {
        return instance;
    }


    private final MidiManager mMidiManager;

    private static final String TAG = "devtest";

    class MyMidiReceiver extends MidiReceiver {

        @Override
        public void onSend(byte[] msg, int offset, int count,
                           long timestamp) throws IOException {

            logMidiMessage(msg, offset, count);

            // Clamps to the array so offset+count past msg.length cannot read beyond it; the loop
            // then takes only whole three-byte messages, e.g. count 7 handles two and leaves one
            // byte.
            int end = Math.min(offset + count, msg.length);
            while (offset + 2 < end) {
                // Splits the status byte: 0x93 gives event type 0x90 and channel 3.
                byte eventType = (byte) (msg[offset] & 0xF0);
                byte channel = (byte) (msg[offset] & 0x0F);

                switch (eventType) {
                    case (byte) 0xB0:
                        if (msg[offset + 1] < 120) { //controllers 120-127 are reserved for midi controller modes
                            Set<MidiController> controllers = getControllers(channel, msg[offset + 1]);
                            if (controllers != null) {
                                for (MidiController controller : controllers)
                                    controller.controlChangeEvent(msg[offset + 1], msg[offset + 2]);

                            }
                        }

                        break;
                    case (byte) 0x90:
                        // getNote creates the note on first use, so every incoming note-on has a
                        // MidiNote to receive it even when nothing listens.
                        MidiEngine.getInstance().getNote(channel, msg[offset + 1]).onEvent(msg[offset + 2]);
                        break;
                    case (byte) 0x80:
                        MidiEngine.getInstance().getNote(channel, msg[offset + 1]).offEvent();
                        break;
                }
                // Every status, handled or not, advances by three bytes.
                offset += 3;
            }

        }
    }


    private List<MidiConnectionListener> mListeners = new ArrayList<>();
    private MidiDevice mDevice;

    public interface MidiConnectionListener {
        public void onDeviceNotFound();
        public void onMidiConnectingError();
        public void onMidiDisconnected();
        public void onMidiConnected();
    }

    private MidiEngine(Context context) {
        mMidiManager = (MidiManager) context.getSystemService(Context.MIDI_SERVICE);
        // Callbacks run on the main looper; a matching device that appears is connected straight
        // away.
        mMidiManager.registerDeviceCallback(new MidiManager.DeviceCallback() {
            @Override
            public void onDeviceAdded(MidiDeviceInfo midiDeviceInfo) {
                if (isAndroidUSBDevice(midiDeviceInfo))
                    connect(midiDeviceInfo);
                super.onDeviceAdded(midiDeviceInfo);
            }

            @Override
            public void onDeviceRemoved(MidiDeviceInfo midiDeviceInfo) {
                // Removal of any matching device closes whatever device is open and reports a
                // disconnect.
                if (isAndroidUSBDevice(midiDeviceInfo)) {
                    try {
                        if(mDevice!=null)
                            mDevice.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mDevice = null;
                    mInput = null; // the port belonged to the closed device; the next send opens a new one

                    for (MidiConnectionListener l : mListeners)
                        l.onMidiDisconnected();

                }

                super.onDeviceRemoved(midiDeviceInfo);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public void registerListener(MidiConnectionListener listener) {
        mListeners.add(listener);
    }

    public static void init(Context context) {
        MidiEngine.instance = new MidiEngine(context);
    }

    /**
     * Connects to the first matching device only; listeners hear onDeviceNotFound when none is
     * present.
     */
    public void connect() {
        for (MidiDeviceInfo midiDeviceInfo : mMidiManager.getDevices())
            if (isAndroidUSBDevice(midiDeviceInfo)) {
                connect(midiDeviceInfo);
                return;
            }

        for (MidiConnectionListener l : mListeners)
            l.onDeviceNotFound();
    }


    /**
     * Opening is asynchronous, so success or failure reaches the listeners later.
     * onMidiConnectingError fires when openDevice throws, when the callback gets a null device, or
     * when connecting the output port fails.
     */
    public void connect(MidiDeviceInfo midiDeviceInfo) {

        try {
            mMidiManager.openDevice(midiDeviceInfo, new MidiManager.OnDeviceOpenedListener() {
                @Override
                public void onDeviceOpened(MidiDevice midiDevice) {
                    if (midiDevice == null)
                        for (MidiConnectionListener l : mListeners)
                            l.onMidiConnectingError();
                    else {
                        try {
                            mDevice = midiDevice;
                            // The device's output port 0 carries its messages to the app, where
                            // MyMidiReceiver parses them.
                            midiDevice.openOutputPort(0).connect(new MyMidiReceiver());
                            for (MidiConnectionListener l : mListeners)
                                l.onMidiConnected();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            for (MidiConnectionListener l : mListeners)
                                l.onMidiConnectingError();
                        }
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            for (MidiConnectionListener l : mListeners)
                l.onMidiConnectingError();
            Crashlytics.logException(e);
        }
    }

    /**
     * Both properties must be present; a missing product or manufacturer rejects the device.
     */
    private boolean isAndroidUSBDevice(MidiDeviceInfo midiDeviceInfo) {
        Bundle props = midiDeviceInfo.getProperties();
        String product = props.getString(MidiDeviceInfo.PROPERTY_PRODUCT);
        String manufacturer = props.getString(MidiDeviceInfo.PROPERTY_MANUFACTURER);

        return product != null && manufacturer != null && product.contains("USB") && manufacturer.equals("Android");
    }

    /**
     * Cache of controllers keyed by their control data.
     */
    private Map<MidiControlData,MidiController> mControllers = new HashMap<>();

    /**
     * Cached per MidiControlData, which relies on its equals and hashCode. The channel/key of
     * note1 and of note2, when there is one, are indexed for incoming control changes, so both
     * halves of a 14-bit pair reach the controller.
     */
    public MidiController getController(MidiControlData controlData) {
        // Null control data gives no controller.
        if (controlData == null)
            return null;

        MidiController result = mControllers.get(controlData);
        if(result==null) {
            result = new MidiController(controlData);
            mControllers.put(controlData,result);
            for (MidiNoteData note : new MidiNoteData[]{controlData.note1, controlData.note2}) {
                if (note == null)
                    continue;
                Set<MidiController> noteControllers = mControllersByNote.get(note.channel*128+note.key);
                if(noteControllers==null)
                    noteControllers = new HashSet<MidiController>();
                noteControllers.add(result);
                mControllersByNote.append(note.channel*128+note.key,noteControllers);
            }
        }
        return result;
    }

    /**
     * Null when no controller has registered this channel/key.
     */
    public Set<MidiController> getControllers(int channel, int key) {
        if (mControllersByNote == null)
            return null;
        return mControllersByNote.get(channel * 128 + key);
    }




    /**
     * Creates and caches the note on first request, so the same MidiNote object comes back for a
     * given channel and key.
     */
    public MidiNote getNote(int channel, int key) {
        MidiNote result = mNotes.get(channel*128 + key);
        if(result==null) {
            result = new MidiNote(channel, key);
            mNotes.append(channel * 128 + key, result);
        }
        return result;
    }

    public void unregisterListener(MidiConnectionListener listener) {
        mListeners.remove(listener);
    }


    /**
     * Two uppercase hex digits per byte: {0x9A, 0x05} gives "9A05".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public MidiNote getNote(MidiNoteData data) {
        if(data==null)
            return null;
        return getNote(data.channel, data.key);
    }

    private boolean isControlAssigned(int channel, int key) {
        return mControllersAssigned[channel][key];
    }



    /**
     * Logs count bytes from offset, each as 0xNN.
     */
    public void logMidiMessage(byte[] msg, int offset, int count) {
        String out = "Received: ";
        for (int x = 0; x < count; x++)
            out += String.format("0x%02X, ", msg[offset + x]);

        Log.i(TAG, out + " offset=" + offset + ", count=" + count);
    }

    /**
     * Sends a single status byte; the input port is opened on first send and reused.
     */
    public void sendMidiCommand(int status) {
        if (mDevice != null) {
            if (mInput == null)
                mInput = mDevice.openInputPort(0);
            if (mInput == null) {
                Log.e(TAG, "mInput=null");
                return;
            }

            byte[] buffer = new byte[32];

            buffer[0] = (byte)status;

            try {
                mInput.send(buffer, 0, 1);
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }        }
    }

    /**
     * The status byte is channel plus code, e.g. channel 3 with 0x90 gives 0x93; key and velocity
     * follow, and only those three bytes are sent. Nothing is sent while no device is open.
     */
    public void sendMidiMessage(int channel, int code, int key, int velocity) {

        if (mDevice != null) {
            if (mInput == null)
                mInput = mDevice.openInputPort(0);
            if (mInput == null) {
                Log.e(TAG, "mInput=null");
                return;
            }
            byte[] buffer = new byte[32];

            buffer[0] = (byte) (channel + code);
            buffer[1] = (byte) (key);
            buffer[2] = (byte) (velocity);

            try {
                mInput.send(buffer, 0, 3);
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }


}
