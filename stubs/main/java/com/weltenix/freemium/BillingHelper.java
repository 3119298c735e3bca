package com.weltenix.freemium;

import android.content.Context;

import com.weltenix.unlockerintegrator.UnlockerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's billing library (com.weltenix.freemium), which no registry here serves;
 * billing is not rebuilt. It answers unpaid: no price is known and every purchase ends in an ERROR
 * event. Premium comes from the unlocker, or from onPremiumPurchased, which only a completed
 * purchase would reach.
 */
public class BillingHelper {
    private static BillingHelper instance;

    /**
     * The price of premium as the store shows it; null while no price is known.
     */
    public String premiumPrice;

    private boolean mPremium;
    private final List<BillingEventCallback> mCallbacks = new ArrayList<>();

    /**
     * There is no store to connect to, so the context is not kept.
     */
    public static void init(Context context) {
        instance = new BillingHelper();
    }

    public static BillingHelper getInstance() {
        return instance;
    }

    public UnlockerHelper getUnlocker() {
        return UnlockerHelper.getInstance();
    }

    /**
     * True after a completed purchase, or when the unlocker says the app is unlocked.
     */
    public boolean isPremium() {
        return mPremium || (getUnlocker() != null && getUnlocker().isUnlocked());
    }

    /**
     * There is no store to buy from, so the purchase fails at once with an ERROR event.
     */
    public void purchasePremium() {
        sendEvent(BillingEvent.Action.ERROR);
    }

    /**
     * What a completed purchase reaches: sets premium and sends PURCHASED. No app code calls it;
     * only tests do.
     */
    public void onPremiumPurchased() {
        mPremium = true;
        sendEvent(BillingEvent.Action.PURCHASED);
    }

    public void registerCallback(BillingEventCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(BillingEventCallback callback) {
        mCallbacks.remove(callback);
    }

    private void sendEvent(BillingEvent.Action action) {
        BillingEvent event = new BillingEvent();
        event.action = action;
        for (BillingEventCallback callback : mCallbacks)
            callback.onBillingEvent(event);
    }

    public interface BillingEventCallback {
        void onBillingEvent(BillingEvent event);
    }

    public static class BillingEvent {
        public Action action;

        public enum Action {
            PURCHASED, ERROR
        }
    }
}
