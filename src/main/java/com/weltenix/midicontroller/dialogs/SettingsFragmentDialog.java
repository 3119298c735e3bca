/*
 * Edits the app-wide settings on a clone of Data's AppSettings and also offers board export,
 * import and reset, an app restart, developer settings and a help page. Switches, spinners and the
 * vibration seek bar write only into the clone. Save hands the clone to Data and reports whether
 * the layout index changed. Export and import first pass through checkStoragePermission, which
 * either runs the action at once or parks it in mAfterPermission until onRequestPermissionsResult
 * grants access. The chosen file then arrives in onFileSelected, told apart by request code, and
 * results reach the host through OnFragmentInteractionListener.
 */
package com.weltenix.midicontroller.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.weltenix.filedialogs.FileDialog;
import com.weltenix.midicontroller.Data.AppSettings;
import com.weltenix.midicontroller.Data.Data;
import com.weltenix.midicontroller.R;
import com.weltenix.midicontroller.SplashActivity;
import com.weltenix.midicontroller.common.Common;
import com.weltenix.midicontroller.common.Help;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;

public class SettingsFragmentDialog extends ImmersiveDialogFragment implements FileDialog.FileDialogCallback {

	/**
	 * Request codes for FileDialog, matched in onFileSelected to tell an export target from an
	 * import source.
	 */
	private static final int REQUEST_DIALOG_IMPORT_FILE = 234;
	private static final int REQUEST_DIALOG_SAVE_FILE = 3443;
	/**
	 * Matched in onRequestPermissionsResult to find the answer to the storage request.
	 */
	private static final int REQUEST_PERMISSIONS_CODE_WRITE_STORAGE = 435;
	private OnFragmentInteractionListener mListener;
	private AppSettings mAppSettings;
	/**
	 * Action waiting for the storage permission; only the latest one is kept, so a second request
	 * before the answer replaces the first.
	 */
	private Runnable mAfterPermission;
	/**
	 * Set once the layout spinner picks an index different from the current one and never cleared:
	 * with a stored index of 0, picking 2 and then 0 again still leaves it true.
	 */
	private boolean mLayoutChanged =false;

	public SettingsFragmentDialog() {
		// Required empty public constructor
	}


	public static SettingsFragmentDialog newInstance() {
		return new SettingsFragmentDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//set the dialog to be translucent

		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		final View myView = inflater.inflate(R.layout.fragment_dialog_settings, container, false);
		// Cloned on every view creation, so unsaved edits never reach Data and each opening starts
		// from the stored settings.
		mAppSettings = Data.getInstance().appSettings.clone();

		SettingsUtils.initSpinner(
				(Spinner) myView.findViewById(R.id.layout),
				myView.findViewById(R.id.layout_container),
				mAppSettings.layoutIndex,
				new SettingsUtils.setValueCallback(){
					@Override
					public void setValue(int paramValue) {
						if(mAppSettings.layoutIndex != paramValue) {
							mLayoutChanged = true;
							mAppSettings.layoutIndex = paramValue;
						}
					}
				}
		);

		myView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Common.showInBrowser(getContext(), Help.URL_HELP_SETTINGS);
			}
		});

		myView.findViewById(R.id.dev_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					// A device with no activity for this intent makes startActivity throw; the
					// exception is caught and a toast explains instead.
					startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
				}
				catch (Exception e) {
					Toast.makeText(getContext(), "Cannot access developer settings, try to google how to access them on your specific device", Toast.LENGTH_LONG).show();
				}
			}
		});

		myView.findViewById(R.id.restart_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				triggerRebirth(getContext());
			}
		});

		myView.findViewById(R.id.export_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkStoragePermission(new Runnable() {
					@Override
					public void run() {
						// The boards folder under external storage is created if missing before
						// the save dialog opens there, proposing MyBoard with the mpb extension.
						File directory = new File(Environment.getExternalStorageDirectory(), "MidiPads/boards");
						directory.mkdirs();
						FileDialog.showSaveFileDialog(SettingsFragmentDialog.this, REQUEST_DIALOG_SAVE_FILE, directory, "MyBoard", "mpb");
					}
				});
			}
		});

		myView.findViewById(R.id.reset_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset asks for confirmation but, unlike export and import, does not go through
				// the storage permission check.
				showYesCancelDialog(R.string.erase_settings_alert, new Runnable() {
					@Override
					public void run() {
						resetBoard();
					}
				});
			}
		});

		myView.findViewById(R.id.import_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order for import: storage permission first, then the erase confirmation, and
				// only then the file picker.
				checkStoragePermission(new Runnable() {
					@Override
					public void run() {
						showYesCancelDialog(R.string.erase_settings_alert, new Runnable() {
							@Override
							public void run() {
								File directory = new File(Environment.getExternalStorageDirectory(), "MidiPads/boards");
								directory.mkdirs();
								FileDialog.showOpenFileDialog(SettingsFragmentDialog.this, REQUEST_DIALOG_IMPORT_FILE, directory, "mpb");
							}
						});
					}
				});
			}
		});

		SettingsUtils.initSpinner(
				(Spinner) myView.findViewById(R.id.pads_count),
				myView.findViewById(R.id.pads_count_container),
				mAppSettings.padsCountIndex,
				new SettingsUtils.setValueCallback(){
					@Override
					public void setValue(int paramValue) {
						// Stores the spinner position itself, not a pad count derived from it.
						mAppSettings.padsCountIndex = paramValue;
					}
				}
		);


		SettingsUtils.initSwitch(
				(Switch) myView.findViewById(R.id.hide_deck_change),
				myView.findViewById(R.id.hide_deck_change_container),
				mAppSettings.hideDocks,
				new SettingsUtils.setBooleanCallback(){
					@Override
					public void setValue(boolean paramValue) {
						mAppSettings.hideDocks = paramValue;
					}
				}
		);

		SettingsUtils.initSwitch(
				(Switch) myView.findViewById(R.id.hide_help),
				myView.findViewById(R.id.hide_help_container),
				mAppSettings.hideHelp,
				new SettingsUtils.setBooleanCallback(){
					@Override
					public void setValue(boolean paramValue) {
						mAppSettings.hideHelp = paramValue;
					}
				}
		);
		SettingsUtils.initSwitch(
				(Switch) myView.findViewById(R.id.hide_edit),
				myView.findViewById(R.id.hide_edit_container),
				mAppSettings.hideEdit,
				new SettingsUtils.setBooleanCallback(){
					@Override
					public void setValue(boolean paramValue) {
						mAppSettings.hideEdit = paramValue;
					}
				}
		);


		initActionButtons(myView);

		IndicatorSeekBar seekBar = (IndicatorSeekBar) myView.findViewById(R.id.vibrate);
		seekBar.setProgress(mAppSettings.vibrationStrength);
		seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
			@Override
			public void onSeeking(SeekParams seekParams) {
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
				// Only the released value counts: it is played as a vibration preview and stored,
				// while onSeeking ignores intermediate positions.
				Common.vibrate(getContext(), seekBar.getProgress());
				mAppSettings.vibrationStrength = seekBar.getProgress();
			}
		});

		return myView;
	}

	/**
	 * Restarts the app by launching the splash activity, finishing the calling activity if it is
	 * one, and then ending the process with exit(0), so the launch must be issued before the exit.
	 */
	public static void triggerRebirth(Context context) {
		Intent intent = new Intent(context, SplashActivity.class);
		// NEW_TASK lets a context that is not an Activity start the splash screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		Runtime.getRuntime().exit(0);
	}


	private void resetBoard() {
		// The reset runs off the main thread. The toast and the listener call run back on it in
		// onPostExecute; the toast uses the application, as the dialog may be closed by then.
		final Context appContext = getContext().getApplicationContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Data.getInstance().reset();
				return null;
			}


			@Override
			protected void onPostExecute(final Void aVoid) {
				Toast.makeText(appContext, R.string.board_reset_success, Toast.LENGTH_LONG).show();
				// Reports a reset through onBoardImported, the same callback a finished import
				// uses.
				if(mListener != null) mListener.onBoardImported();
			}
		}.execute();
	}

	private void showYesCancelDialog(int resString, final Runnable onYes) {
		AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
		alertDialog.setMessage(getString(resString));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation closes itself before onYes runs; Cancel only closes it.
						dialog.dismiss();
						onYes.run();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();

	}

	private void checkStoragePermission(final Runnable runnable) {
		int permissionCheck = ActivityCompat.checkSelfPermission(getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			mAfterPermission = runnable;
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CODE_WRITE_STORAGE);
		}
		else {
			// When permission is already granted the action runs right away on the caller's
			// thread, and mAfterPermission is left unchanged.
			runnable.run();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSIONS_CODE_WRITE_STORAGE: {
				// Only the first permission and result are checked, matching the single permission
				// requested; other request codes are ignored.
				if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A dialog re-created while the prompt was open has no pending action.
					if (mAfterPermission != null)
						mAfterPermission.run();
				}
				else {
					Toast.makeText(getContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}


	private void initActionButtons(View myView) {
		myView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		myView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clone is saved before closing, and the listener learns whether the layout
				// index changed.
				Data.getInstance().saveAppSettings(mAppSettings);
				dismissAllowingStateLoss();
				if(mListener != null) mListener.onAppSettingsSaved(mLayoutChanged);
			}
		});
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement the listener makes attaching fail with a
		// RuntimeException.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
		// onDismiss runs for Save, Cancel and any other close, so the host hears of every
		// dismissal while attached.
		if (mListener != null) {
			mListener.onDialogDismissed(dialog);
		}
	}

	@Override
	public void onFileSelected(int requestCode, File file) {
		try {
			if (requestCode == REQUEST_DIALOG_SAVE_FILE) {
				// Any exception from export or import skips the success toast and falls through to
				// the catch, which shows the error dialog and logs the stack trace.
				Data.getInstance().exportBoard(file, getContext());
				Toast.makeText(getContext(), R.string.board_export_success, Toast.LENGTH_LONG).show();
			}

			if (requestCode == REQUEST_DIALOG_IMPORT_FILE) {
				// The listener hears of the import before the success toast appears.
				Data.getInstance().importBoard(file);
				if(mListener != null) mListener.onBoardImported();
				Toast.makeText(getContext(), R.string.board_import_success, Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e) {
			showErrorDialog(e);
			Log.e("error", Log.getStackTraceString(e));
		}
	}

	/**
	 * A single Close button only dismisses; the dialog's text is the exception's message.
	 */
	private void showErrorDialog(Exception e) {
		AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
		alertDialog.setTitle(R.string.error_title);
		alertDialog.setMessage(e.getMessage());
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();

	}

	public interface OnFragmentInteractionListener {
		void onDialogDismissed(DialogInterface dialog);

		void onBoardImported();

		void onAppSettingsSaved(boolean layoutChanged);
	}
}
