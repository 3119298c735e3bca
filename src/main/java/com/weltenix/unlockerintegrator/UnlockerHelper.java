/*
 * Holds one process-wide helper that asks a remote service, per device id and app package, whether
 * the app is allowed and unlocked, and keeps the answers in two flags. init must run before
 * getInstance returns anything but null. downloadData then updates the flags and calls either
 * after or error. A listener set here is called by the broadcast receiver when the unlocker app
 * reports an unlock.
 */
package com.weltenix.unlockerintegrator;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

public class UnlockerHelper {
    /**
     * Both flags stay false until a download succeeds.
     */
    private boolean mIsAllowed = false;
    private boolean mIsUnlocked = false;

    private final Context mContext;
    private final String mAppPackageName;
    private final String mAndroidId;

    protected UnlockedAppListener mUnlockListener;

    private static UnlockerHelper instance;
    private final boolean mHasPlayServices;

    public static boolean isInit() {
        return instance != null;
    }

    public static void init(Context context, boolean hasPlayServices) {
        Log.i("UnlockerLog", "init unlocker");
        // Calling init again replaces the earlier instance, and any listener set on it.
        instance = new UnlockerHelper(context, hasPlayServices);

    }

    public void setUnlockedAppListener(UnlockedAppListener listener) {
        this.mUnlockListener = listener;
    }

    public static UnlockerHelper getInstance() {
        return instance;
    }

    public UnlockerHelper(Context context, boolean hasPlayServices) {
        Log.i("UnlockerLog", "const unlocker");

        mContext = context;
        mAppPackageName = context.getPackageName();
        mAndroidId = Utils.getDeviceId(context);
        mHasPlayServices = hasPlayServices;
    }

    public void downloadData(final Runnable after, final Runnable error) {
        Log.i("UnlockerLog", "downloadData");
        // With no device id, neither after nor error runs, and the flags keep their values.
        if (TextUtils.isEmpty(mAndroidId)) {
            return;
        }

        final String cc = Utils.getDeviceCountryCode(mContext);
        Log.i("UnlockerLog", "cc=" + cc);
        final String url = "https://service.example/client/getClientData?country=" + cc + "&packageName=" + mAppPackageName + "&androidId=" + mAndroidId;
        Log.i("UnlockerLog", "url=" + url);
        Utils.getResponseFromUrlAsync(url, new Utils.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("UnlockerLog", "response=" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // When mHasPlayServices is false, the short-circuit skips reading isAllowed,
                    // so a response without that key still succeeds. If isUnlocked is missing,
                    // mIsAllowed has already been updated before error runs.
                    mIsAllowed = !mHasPlayServices || json.getBoolean("isAllowed");
                    mIsUnlocked = json.getBoolean("isUnlocked");

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UnlockerLog", Log.getStackTraceString(e));
                    error.run();
                    return;
                }
                // after runs outside the try, so an exception it throws does not become a call to
                // error.
                after.run();
            }

            @Override
            public void onError(Exception e) {
                error.run();
            }
        });

    }

    public boolean isAllowed() {
        // When mHasPlayServices is false, this returns true even before any download.
        return !mHasPlayServices || mIsAllowed;
    }


    public boolean isUnlocked() {
        return mIsUnlocked;
    }

    public void showUnlockerDialog(AppCompatActivity context) {
        FragmentManager fm = context.getSupportFragmentManager();
        UnlockerDialog unlockerDialog = new UnlockerDialog();
        unlockerDialog.show(fm, "unlocker_dialog");
    }

    public interface UnlockedAppListener {
        void onAppUnlocked();
    }
}
