/*
 * Presents a modal file picker in two modes, save and open, chosen by the static show methods,
 * which pack all settings into the fragment arguments. onCreate reads those arguments back into
 * fields, and onCreateView builds the view: extension spinner, title, path line, file list and, in
 * save mode, the new-folder controls and save button. Browsing goes through one FilesAdapter whose
 * current location is the shared state that the path line, up button, folder creation and save
 * button all read. A chosen file goes to the FileDialogCallback found in onAttach, and then the
 * dialog dismisses itself.
 */
package com.weltenix.filedialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

/**
 * Receives row clicks from FilesAdapter through onFileClick, so directory taps navigate and file
 * taps select or prefill.
 */
public class FileDialog extends DialogFragment implements FilesAdapter.OnFileClickListener {

    private static final String ARG_START_DIR = "ARG_START_DIR";
    private static final String ARG_EXTENSIONS = "ARG_EXTENSIONS";
    private static final String ARG_DIALOG_TYPE = "ARG_DIALOG_TYPE";

    private static final String ARG_LOCK_EXT = "ARG_LOCK_EXT";

    private static final String ARG_FILENAME = "ARG_FILENAME";

    private static final String ARG_DIALOG_REQUEST_CODE = "req_code";

    /**
     * The dialog type decides which controls are shown; any other value leaves the title unset and
     * acts like open mode in most checks.
     */
    private static final int DIALOG_TYPE_SAVE = 1;
    private static final int DIALOG_TYPE_OPEN = 2;

    protected File mStartDir;
    protected String[] mExtensions;
    protected String mFilename;
    protected boolean mLockExtension;
    private int mDialogType;
    private int mRequestCode;
    private RecyclerView mFilesRecycleView;
    private TextView mPathView;
    private EditText mFileNameView;
    private FileDialogCallback mListener;
    private FilesAdapter mFilesAdapter;
    /**
     * Raw extension picked in the spinner, possibly without a leading dot; the save button adds
     * the dot when needed.
     */
    private String mCurrentExtension;


    /**
     * Registers the calling fragment as target so onAttach can pick it up as the callback, and
     * uses its fragment manager to show the dialog.
     */
    public static void showSaveFileDialog(
            Fragment fragment,
            int requestCode,
            File startDir,
            String filename,
            String... extensions) {
        FileDialog chooseFileDialog = new FileDialog();
        chooseFileDialog.setTargetFragment(fragment, 1);

        Bundle args = new Bundle();
        args.putSerializable(ARG_START_DIR, startDir);
        args.putString(ARG_FILENAME, filename);
        args.putStringArray(ARG_EXTENSIONS, extensions);
        args.putInt(ARG_DIALOG_TYPE, DIALOG_TYPE_SAVE);
        args.putInt(ARG_DIALOG_REQUEST_CODE, requestCode);
        chooseFileDialog.setArguments(args);
        // The class name serves as the fragment tag.
        chooseFileDialog.show(fragment.getFragmentManager(), FileDialog.class.getName());
    }

    /**
     * Open mode stores no file name, so the name field starts from a null name and stays hidden.
     * Calling with no extensions passes an empty array, which lets the list show every file.
     */
    public static void showOpenFileDialog(
            Fragment fragment,
            int requestCode,
            File startDir,
            String... extensions) {
        FileDialog chooseFileDialog = new FileDialog();
        chooseFileDialog.setTargetFragment(fragment, 1);

        Bundle args = new Bundle();
        args.putSerializable(ARG_START_DIR, startDir);
        args.putStringArray(ARG_EXTENSIONS, extensions);
        args.putInt(ARG_DIALOG_TYPE, DIALOG_TYPE_OPEN);
        args.putInt(ARG_DIALOG_REQUEST_CODE, requestCode);
        chooseFileDialog.setArguments(args);
        chooseFileDialog.show(fragment.getFragmentManager(), FileDialog.class.getName());
    }

    /**
     * Sets no target fragment, so the callback can only come from a parent fragment or the hosting
     * context in onAttach.
     */
    public static void showSaveFileDialog(
            FragmentManager manager,
            int requestCode,
            File startDir,
            String filename,
            String... extensions) {
        FileDialog chooseFileDialog = new FileDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_START_DIR, startDir);
        args.putString(ARG_FILENAME, filename);
        args.putStringArray(ARG_EXTENSIONS, extensions);
        args.putInt(ARG_DIALOG_TYPE, DIALOG_TYPE_SAVE);
        args.putInt(ARG_DIALOG_REQUEST_CODE, requestCode);
        chooseFileDialog.setArguments(args);
        chooseFileDialog.show(manager, FileDialog.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ARG_LOCK_EXT is never put by the show methods, so getBoolean yields its default false
        // here.
        if (getArguments() != null) {
            mStartDir = (File) getArguments().getSerializable(ARG_START_DIR);
            mFilename = getArguments().getString(ARG_FILENAME);
            mExtensions = getArguments().getStringArray(ARG_EXTENSIONS);
            mLockExtension = getArguments().getBoolean(ARG_LOCK_EXT);
            mDialogType = getArguments().getInt(ARG_DIALOG_TYPE);
            mRequestCode = getArguments().getInt(ARG_DIALOG_REQUEST_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The transparent background lets the inflated layout draw its own frame, and the title
        // feature is removed so only the layout's title shows; requestFeature has to run before
        // the window content is set, which is why it is done here.
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        View view = inflater.inflate(R.layout.fragment_file_dialog, container, false);

        mFilesRecycleView = view.findViewById(R.id.files);
        mFileNameView = view.findViewById(R.id.filename);
        mPathView = view.findViewById(R.id.path);

        // The extension selector must run before initFileList and the save button, since it sets
        // mCurrentExtension; initPathLine needs mPathView, assigned just above.
        initExtensionSelector(view);
        initTitle(view);
        initPathLine(view);
        initFileList();
        initDirCreation(view);

        // Only the base name is shown, so "notes.txt" appears as "notes" and the extension comes
        // from the spinner.
        mFileNameView.setText(Common.getBaseFileName(mFilename));
        mFileNameView.setVisibility(
                mDialogType == DIALOG_TYPE_SAVE ? View.VISIBLE : View.GONE);

        initSaveButton(view);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    private void initTitle(View view) {
        TextView title = view.findViewById(R.id.title);
        switch (mDialogType) {
            case DIALOG_TYPE_SAVE:
                title.setText(R.string.save_file_title);
                break;
            case DIALOG_TYPE_OPEN:
                title.setText(R.string.open_file_title);
                break;
        }
    }

    /**
     * In save mode the button validates the typed name, builds the target File in the adapter's
     * current folder and hands it to the listener; nothing is written to disk here.
     */
    private void initSaveButton(View view) {
        View saveButton = view.findViewById(R.id.save);

        if (mDialogType != DIALOG_TYPE_SAVE) {
            saveButton.setVisibility(View.GONE);
            return;
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(mFileNameView.getText())){
                    // The empty-name error reuses the folder-name error string.
                    mFileNameView.setError(getString(R.string.error_no_dir_name));
                    return;
                }

                // The typed name plus the extension goes into the current folder, so "report" with
                // "txt" or ".txt" gives report.txt.
                final File file = new File(mFilesAdapter.getLocation(), mFileNameView.getText()
                        + (mCurrentExtension.startsWith(".") ? "" : ".") + mCurrentExtension);
                // An existing file asks for confirmation first; Overwrite reports the file and
                // closes both dialogs, while Cancel closes only the alert and leaves the picker
                // open for another name.
                if(file.exists()) {
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .create();

                    dialog.setMessage(getString(R.string.file_exists));

                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.overwrite),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mListener != null)
                                        mListener.onFileSelected(mRequestCode, file);

                                    dialog.dismiss();
                                    dismissAllowingStateLoss();
                                }
                            });
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    dialog.show();
                } else {
                    if (mListener != null)
                        mListener.onFileSelected(mRequestCode, file);

                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * New-folder controls exist only in save mode; in open mode the button and its spacer are
     * hidden.
     */
    private void initDirCreation(View view) {
        final Button newDirButton = view.findViewById(R.id.new_folder);
        if (mDialogType == DIALOG_TYPE_SAVE) {
            newDirButton.setVisibility(View.VISIBLE);

            final View newDirContainer = view.findViewById(R.id.new_dir_container);
            final TextView newDirName = view.findViewById(R.id.new_dir_name);
            View saveDirButton = view.findViewById(R.id.save_dir);
            View cancelDirButton = view.findViewById(R.id.cancel_dir);

            newDirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the entry row disables the button so the row can't be reopened and
                    // cleared while in use; cancel and success re-enable it.
                    if (newDirContainer.getVisibility() != View.VISIBLE) {
                        newDirContainer.setVisibility(View.VISIBLE);
                        newDirButton.setEnabled(false);
                        newDirName.setText("");
                    }
                }
            });

            cancelDirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newDirContainer.setVisibility(View.GONE);
                    newDirButton.setEnabled(true);
                }
            });

            saveDirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(newDirName.getText())){
                        newDirName.setError(getString(R.string.error_no_dir_name));
                        return;
                    }

                    // The name is resolved against the folder being shown, and mkdirs also creates
                    // nested folders when the name contains slashes.
                    File file = new File(mFilesAdapter.getLocation(), newDirName.getText().toString());
                    if(file.exists()) {
                        newDirName.setError(getString(R.string.error_dir_exists));
                        return;
                    }

                    if (!file.mkdirs()) {
                        newDirName.setError(getString(R.string.error_dir_not_created));
                        return;
                    }

                    // Setting the same location again re-lists the folder so the new directory
                    // shows up.
                    mFilesAdapter.setLocation(mFilesAdapter.getLocation());
                    newDirContainer.setVisibility(View.GONE);
                    newDirButton.setEnabled(true);
                }
            });
        } else {
            newDirButton.setVisibility(View.GONE);
            view.findViewById(R.id.folder_button_space).setVisibility(View.GONE);
        }
    }

    /**
     * The spinner shows each extension with a leading dot, so "txt" is listed as ".txt", while
     * mCurrentExtension keeps the raw value from mExtensions at the same index.
     */
    private void initExtensionSelector(View v) {
        Spinner spinner = v.findViewById(R.id.extensions);
        if (mDialogType == DIALOG_TYPE_SAVE) {
            String[] extensions = new String[mExtensions.length];
            for (int i = 0; i < mExtensions.length; i++)
                extensions[i] = mExtensions[i].startsWith(".")?mExtensions[i]:"."+mExtensions[i];

            ArrayAdapter adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item,
                    extensions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking an extension narrows the list to files of only that extension and
                    // reloads the current folder.
                    mCurrentExtension = mExtensions[position];
                    mFilesAdapter.setExtentions(mCurrentExtension);
                    mFilesAdapter.refresh();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Set directly as well, so the save button has an extension even before the spinner
            // reports its first selection.
            mCurrentExtension = mExtensions[0];
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the start folder, and wires the up button that moves the adapter to the parent of the
     * current folder.
     */
    private void initPathLine(View v) {
        updatePathLine(mStartDir);

        View dirUp = v.findViewById(R.id.dir_up);
        dirUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File location = mFilesAdapter.getLocation();
                if(location.getParentFile()!=null) {
                    File parentFile = location.getParentFile();
                    // Moving up stops at the external storage directory: its own parent is
                    // refused, so the user can't browse above the storage root.
                    if(!parentFile.getPath().equals(
                            Environment.getExternalStorageDirectory().getParentFile().getPath())) {
                        mFilesAdapter.setLocation(parentFile);
                        updatePathLine(parentFile);
                    }
                }
            }
        });
    }

    /**
     * In save mode the list starts filtered by the first extension, matching the spinner's initial
     * selection; in open mode every given extension is accepted.
     */
    private void initFileList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mFilesRecycleView.setLayoutManager(linearLayoutManager);
        mFilesRecycleView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mFilesAdapter = new FilesAdapter(getContext());
        if(mDialogType==DIALOG_TYPE_SAVE)
            mFilesAdapter.setExtentions(mExtensions[0]);
        else
            mFilesAdapter.setExtentions(mExtensions);

        mFilesAdapter.setLocation(mStartDir);
        mFilesAdapter.setOnFileClickListener(this);
        mFilesRecycleView.setAdapter(mFilesAdapter);
    }

    /**
     * The external storage path is cut from the front, so a Download folder in the storage root
     * shows as "/Download", and the root itself becomes empty and is shown as "/".
     */
    private void updatePathLine(File file) {
        String path = file.getPath().replace(
                Environment.getExternalStorageDirectory().getPath(),
                "");

        if (TextUtils.isEmpty(path))
            path = "/";

        mPathView.setText(path);
    }

    /**
     * The checks run in order and each match overwrites the last, so the hosting context wins over
     * the target fragment, which wins over the parent fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if(parentFragment!=null && parentFragment instanceof FileDialogCallback)
            mListener = (FileDialogCallback) parentFragment;
        Fragment targetFragment = getTargetFragment();
        if(targetFragment!=null && targetFragment instanceof FileDialogCallback)
            mListener = (FileDialogCallback) targetFragment;
        if (context instanceof FileDialogCallback)
            mListener = (FileDialogCallback) context;
    }

    /**
     * Sizes the window on each resume: width wraps its content, height is the activity's visible
     * frame minus a 20 dp margin top and bottom.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Rect displayRectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // At densityDpi 480, 20 dp is 60 px, so the dialog is 120 px shorter than the visible
            // frame.
            params.height = displayRectangle.height() - (int) (2 * FileDialog.convertDpToPixel(20, getContext()));
            getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, so 10 dp at 320 dpi gives 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps the dialog from calling back into a host it no
        // longer belongs to.
        mListener = null;
    }

    /**
     * Directories are entered; a file in save mode only prefills the name field without its
     * extension, while in open mode it is reported at once and closes the dialog.
     */
    @Override
    public void onFileClick(File file) {
        if (file.isDirectory()) {
            mFilesAdapter.setLocation(file);
            updatePathLine(file);
        }
        else {
            if (mDialogType == DIALOG_TYPE_SAVE) {
                mFileNameView.setText(Common.getBaseFileName(file.getName()));
            }
            else {
                if (mListener != null)
                    mListener.onFileSelected(mRequestCode, file);

                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Receives the request code passed to the show method, so one host can tell several dialogs
     * apart.
     */
    public interface FileDialogCallback {
        void onFileSelected(int requestCode, File file);
    }
}
