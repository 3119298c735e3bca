/*
 * Shows the upgrade offer: a purchase button labelled with the premium price when BillingHelper
 * knows it, an optional free-unlock button, and a cancel button. A static isShown flag is set by
 * both show overloads and cleared in onDismiss. It keeps a second copy from being shown while one
 * is already open.
 */
package com.weltenix.midicontroller.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltenix.freemium.BillingHelper;
import com.weltenix.midicontroller.R;

public class PurchaseFragmentDialog extends ImmersiveDialogFragment {

	/**
	 * Static, so it is shared by every instance of this dialog rather than kept per object.
	 */
	private static boolean isShown = false;

	@Override
	public synchronized void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		isShown = false;
	}

	@Override
	public synchronized int show(FragmentTransaction transaction, String tag) {
		// Returning -1 signals that nothing was committed because a purchase dialog is already
		// showing.
		if(isShown) return -1;
		isShown = true;
		return super.show(transaction, tag);
	}

	@Override
	public synchronized void show(FragmentManager manager, String tag) {
		if(isShown) return;
		isShown = true;
		super.show(manager, tag);
	}

	public PurchaseFragmentDialog() {

	}


	public static PurchaseFragmentDialog newInstance() {
		return new PurchaseFragmentDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//set the dialog to be translucent

		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View myView = inflater.inflate(R.layout.fragment_dialog_purchase, container, false);

		View free = myView.findViewById(R.id.free);
		// The free route is offered only when the unlocker allows it, and then takes the icon's
		// place in the layout.
		if (BillingHelper.getInstance().getUnlocker().isAllowed()) {
			free.setVisibility(View.VISIBLE);
			myView.findViewById(R.id.icon).setVisibility(View.GONE);
			free.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BillingHelper.getInstance().getUnlocker().showUnlockerDialog((AppCompatActivity) getActivity());
				}
			});
		}else{
			free.setVisibility(View.GONE);
		}

		Button purchase = (Button) myView.findViewById(R.id.purchase);
		String price = BillingHelper.getInstance().premiumPrice;
		// With an empty or null price the button keeps the label from the layout; otherwise a
		// price of 1.99 reads Upgrade (1.99).
		if (!TextUtils.isEmpty(price)) {
			purchase.setText("Upgrade (" + price + ")");
		}
		purchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase flow is started before the dialog closes itself.
				BillingHelper.getInstance().purchasePremium();
				dismissAllowingStateLoss();
			}
		});

		myView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});


		return myView;
	}


}
