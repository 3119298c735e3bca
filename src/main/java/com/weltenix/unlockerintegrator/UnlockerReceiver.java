/*
 * Answers two broadcasts from the unlocker app. GET_ID returns this device's id through the
 * ResultReceiver passed in the intent's result extra, and APP_UNLOCKED forwards to the listener
 * set on the UnlockerHelper singleton.
 */
package com.weltenix.unlockerintegrator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

public class UnlockerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("UnlockerLog", "UnlockerReceiver res");
        switch (intent.getAction()) {
            case "com.weltenix.unlocker.GET_ID":
                // Hand the device id back to the unlocker app
                ResultReceiver receiver = intent.getParcelableExtra("result");
                Bundle b = new Bundle();
                b.putString("id", Utils.getDeviceId(context));
                receiver.send(0, b);
                break;
            case "com.weltenix.unlocker.APP_UNLOCKED":
                // If init has not run or no listener is set, the broadcast is dropped; the
                // helper's unlocked flag is not changed here.
                if (UnlockerHelper.isInit() && UnlockerHelper.getInstance().mUnlockListener != null) {
                    UnlockerHelper.getInstance().mUnlockListener.onAppUnlocked();
                }
                break;
        }
    }
}
