/*
 * Stand-in for the USB MIDI host: the computer with the DJ software at the other end of the USB
 * cable, which this machine lacks. It runs on Robolectric only. It publishes Android's "midi"
 * service with one device (manufacturer "Android", product "PC USB MIDI"), so that the app's own
 * MidiEngine finds, opens and uses it unchanged, records what the app sends on input port 0 and
 * sends notes and control changes to the receiver that the app connects to output port 0.
 */
package usbmidihost;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiReceiver;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class UsbMidiHost {
    private static UsbMidiHost sCurrent;

    private final MidiDeviceInfo mInfo;
    private final List<IMidiDeviceListener> mListeners = new ArrayList<>();
    private final List<byte[]> mReceived = new ArrayList<>();
    private boolean mPluggedIn;
    private boolean mFailOpen;
    /** Counts the unplugs: a port opened before the last one is dead. */
    int mUnplugs;
    MidiReceiver mAppReceiver;

    private UsbMidiHost(boolean pluggedIn) {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_MANUFACTURER, "Android");
        properties.putString(MidiDeviceInfo.PROPERTY_PRODUCT, "PC USB MIDI");
        mInfo = new MidiDeviceInfo(MidiDeviceInfo.TYPE_USB, 1, 1, 1, new String[]{"in"},
                new String[]{"out"}, properties, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
        mPluggedIn = pluggedIn;
    }

    /**
     * Publishes the MIDI service and feature on the Robolectric host, with the host's device plugged
     * in or left out. Call it before the app starts.
     */
    public static UsbMidiHost install(Context context, boolean pluggedIn) {
        sCurrent = new UsbMidiHost(pluggedIn);
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class,
                sCurrent.proxy(IMidiManager.class));
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
        return sCurrent;
    }

    static UsbMidiHost current() {
        return sCurrent;
    }

    /**
     * Makes the next opening of the device fail, as a busy or broken USB link does.
     */
    public void setFailOpen(boolean failOpen) {
        mFailOpen = failOpen;
    }

    /**
     * Plugs the cable in: the app's device callbacks hear of the device.
     */
    public void plugIn() throws Exception {
        mPluggedIn = true;
        for (IMidiDeviceListener listener : new ArrayList<>(mListeners))
            listener.onDeviceAdded(mInfo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pulls the cable: the app's device callbacks hear that the device is gone.
     */
    public void unplug() throws Exception {
        mPluggedIn = false;
        mUnplugs++;
        mAppReceiver = null;
        for (IMidiDeviceListener listener : new ArrayList<>(mListeners))
            listener.onDeviceRemoved(mInfo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void noteOn(int channel, int key, int velocity) throws IOException {
        send(0x90 | channel, key, velocity);
    }

    public void noteOff(int channel, int key) throws IOException {
        send(0x80 | channel, key, 0);
    }

    public void controlChange(int channel, int controller, int value) throws IOException {
        send(0xB0 | channel, controller, value);
    }

    /**
     * Sends raw bytes to the app, as the DJ software writes them to the cable.
     */
    public void send(int... bytes) throws IOException {
        byte[] msg = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            msg[i] = (byte) bytes[i];
        if (mAppReceiver != null)
            mAppReceiver.send(msg, 0, msg.length);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every message that the app has sent, oldest first.
     */
    public List<byte[]> received() {
        return mReceived;
    }

    public boolean isConnected() {
        return mAppReceiver != null;
    }

    void record(byte[] msg, int offset, int count) {
        byte[] copy = new byte[count];
        System.arraycopy(msg, offset, copy, 0, count);
        mReceived.add(copy);
    }

    /**
     * Hex of each message that the app has sent, one per line.
     */
    public String receivedAsText() {
        StringBuilder text = new StringBuilder();
        for (byte[] msg : mReceived) {
            for (byte b : msg)
                text.append(String.format("%02X ", b));
            text.append('\n');
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        final Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                        return answer(self, binder, method.getName(), args);
                    }
                });
    }

    private Object answer(Object self, Binder binder, String method, Object[] args) throws Exception {
        switch (method) {
            case "asBinder":
                return binder;
            case "getDevices":
            case "getDevicesForTransport":
                return mPluggedIn ? new MidiDeviceInfo[]{mInfo} : new MidiDeviceInfo[0];
            case "registerListener":
                mListeners.add((IMidiDeviceListener) args[1]);
                return null;
            case "unregisterListener":
                mListeners.remove(args[1]);
                return null;
            case "openDevice":
                ((IMidiDeviceOpenCallback) args[2]).onDeviceOpened(
                        mFailOpen || !mPluggedIn ? null : proxy(IMidiDeviceServer.class), new Binder());
                return null;
            case "openInputPort":
            case "openOutputPort":
                return new FileDescriptor();
            case "getDeviceInfo":
                return mInfo;
            case "equals":
                return self == args[0];
            case "hashCode":
                return System.identityHashCode(self);
            case "toString":
                return "UsbMidiHost";
            default:
                return null;
        }
    }
}
