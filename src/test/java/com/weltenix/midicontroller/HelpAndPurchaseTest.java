package com.weltenix.midicontroller;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.common.Help;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help dialog and the purchase dialog. */
public class HelpAndPurchaseTest extends AppTestBase {

    /** The help button opens the help dialog, whose links open their pages in the browser and whose close button closes it. */
    @Test
    public void helpLinksOpenInTheBrowser() {
        start();
        tap(activity.findViewById(R.id.help));
        DialogFragment help = (DialogFragment) dialog("helpDialog");
        tap(help.getView().findViewById(R.id.help_features));
        assertBrowser(Help.URL_HELP_FEATURES);
        tap(help.getView().findViewById(R.id.help_settings));
        assertBrowser(Help.URL_HELP_SETTINGS);
        tap(help.getView().findViewById(R.id.close));
        assertNull(dialog("helpDialog"));
    }

    /** The purchase dialog shows the price once known, Cancel closes it, and Upgrade goes through billing and ends in "Error purchasing". */
    @Test
    public void upgradeEndsInErrorPurchasingAndCancelCloses() {
        start();
        Fragment purchase = openPurchase();
        assertEquals("UPGRADE", ((Button) purchase.getView().findViewById(R.id.purchase)).getText().toString());
        tap(purchase.getView().findViewById(R.id.cancel));
        assertNull(dialog("purchaseDialog"));

        BillingHelper.getInstance().premiumPrice = "2,99 €";
        Button upgrade = openPurchase().getView().findViewById(R.id.purchase);
        assertEquals("Upgrade (2,99 €)", upgrade.getText().toString());
        tap(upgrade);
        assertNull(dialog("purchaseDialog"));
        assertEquals("Error purchasing", ((SweetAlertDialog) latestDialog()).getTitleText());
        assertTrue(latestDialog().isShowing());
        assertFalse(BillingHelper.getInstance().isPremium());
    }

    /** The free unlock option opens the unlocker dialog where the unlocker allows it (no Play Store), and is hidden where the store is and the licence server refuses. */
    @Test
    public void freeOptionOpensTheUnlockerOnlyWhenAllowed() {
        start();
        Fragment purchase = openPurchase();
        tap(purchase.getView().findViewById(R.id.free));
        assertTrue(((DialogFragment) dialog("unlocker_dialog")).getDialog().isShowing());
        tap(purchase.getView().findViewById(R.id.cancel));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        start();
        purchase = openPurchase();
        assertEquals(View.GONE, purchase.getView().findViewById(R.id.free).getVisibility());
        assertEquals(View.VISIBLE, purchase.getView().findViewById(R.id.icon).getVisibility());
        tap(purchase.getView().findViewById(R.id.cancel));
    }

    /** Opens the FX tab and touches its first knob, which without premium shows the purchase dialog. */
    private Fragment openPurchase() {
        tap(((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(1));
        ViewGroup effects = activity.findViewById(R.id.effects_container);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        ((ViewGroup) effects.getChildAt(0)).getChildAt(0).dispatchTouchEvent(down);
        idle();
        return dialog("purchaseDialog");
    }

    private Fragment dialog(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void assertBrowser(String url) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
