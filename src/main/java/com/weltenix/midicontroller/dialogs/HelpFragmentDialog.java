/*
 * Builds the help dialog's view: the window is made borderless and title-free, two rows open help
 * topics in the browser, and a close button dismisses the dialog. Each link row gets its own
 * address through initLink.
 */
package com.weltenix.midicontroller.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.common.Help;

/**
 * The help button's dialog: links to the help pages, opened in the browser, and a close button.
 */
public class HelpFragmentDialog extends ImmersiveDialogFragment {

	public static HelpFragmentDialog newInstance() {
		return new HelpFragmentDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The window is changed here, before the view is returned, because a no-title request only
		// takes effect before the dialog's content is set, and that happens after this method
		// returns.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View myView = inflater.inflate(R.layout.fragment_dialog_help, container, false);
		initLink(myView.findViewById(R.id.help_features), Help.URL_HELP_FEATURES);
		initLink(myView.findViewById(R.id.help_settings), Help.URL_HELP_SETTINGS);
		myView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allowing state loss means a close tapped after the host has saved its state
				// still dismisses, without throwing.
				dismissAllowingStateLoss();
			}
		});
		return myView;
	}

	private void initLink(View link, final String url) {
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.showInBrowser(getContext(), url);
			}
		});
	}
}
