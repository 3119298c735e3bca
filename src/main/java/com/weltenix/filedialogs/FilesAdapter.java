/*
 * Lists one directory's entries for a RecyclerView, keeping the current location and the filtered,
 * sorted array as shared state. setLocation reads the folder through the filter, puts directories
 * first and redraws; refresh repeats it for the same folder after the extension set changes. Each
 * row shows a file or folder icon and forwards its click to the registered listener.
 */
package com.weltenix.filedialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

    private final Context mContext;
    private FileFilter mFileFilter;
    private File[] mFiles;
    private OnFileClickListener mOnFileClickListener;
    private boolean mOnlyDirectories= false;
    private List<String> mExtensions;

    private File mLocation;

    public FilesAdapter(Context context) {
        mContext = context;
        mFiles = new File[0];
        // Directories always pass, files are dropped when only directories are wanted, and with no
        // extension set or an empty one every file passes.
        mFileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (mOnlyDirectories && !file.isDirectory())
                    return false;

                if(file.isDirectory())
                    return true;

                // Extensions are compared exactly, with or without the dot and with case kept, so
                // "txt" and ".txt" match a.txt but not a.TXT.
                if(mExtensions!=null && mExtensions.size()>0) {
                    String extension = Common.getFileExtension(file);
                    // A file without an extension yields null, which matches no listed extension.
                    return mExtensions.contains(extension) || mExtensions.contains("."+extension);
                }

                return true;
            }
        };
    }

    /**
     * Null or an empty array turns extension filtering off; the list wraps the given array rather
     * than copying it.
     */
    public void setExtentions(String... extensions) {
        if(extensions==null) {
            mExtensions = null;
            return;
        }
        mExtensions = Arrays.asList(extensions);
    }

    public void setOnFileClickListener(OnFileClickListener onFileClickListener) {
        mOnFileClickListener = onFileClickListener;
    }

    public void setOnlyDirectories(boolean onlyDirectories) {
        mOnlyDirectories = onlyDirectories;
    }

    /**
     * A null location is ignored and keeps the previous listing, so refresh does nothing before a
     * first location is set.
     */
    public void setLocation(File location) {
        if(location!=null) {
            mLocation = location;
            mFiles = location.listFiles(mFileFilter);

            // listFiles returns null for unreadable or missing directories
            if (mFiles != null) {
                // Only directory status is compared, and Arrays.sort on objects is stable, so
                // folders come first and each group keeps the order listFiles returned.
                Arrays.sort(mFiles, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                    }
                });
            }

            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row's file is captured as final so the click listener reports the entry bound at
        // this position.
        final File file = mFiles[position];
        boolean isDirectory = file.isDirectory();
        holder.fileIndicator.setVisibility(isDirectory?View.GONE:View.VISIBLE);
        holder.folderIndicator.setVisibility(isDirectory?View.VISIBLE:View.GONE);
        holder.title.setText(file.getName());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnFileClickListener !=null)
                    mOnFileClickListener.onFileClick(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A folder that could not be listed leaves mFiles null, shown as an empty list.
        return mFiles==null?0:mFiles.length;
    }

    public class ViewHolder  extends RecyclerView.ViewHolder {
        public final View fileIndicator;
        public final View folderIndicator;
        public final TextView title;
        public final View container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fileIndicator = itemView.findViewById(R.id.file);
            folderIndicator = itemView.findViewById(R.id.folder);
            title = itemView.findViewById(R.id.title);
            container = itemView.findViewById(R.id.container);
        }
    }

    public interface OnFileClickListener {
        void onFileClick(File file);
    }

    public File getLocation() {
        return mLocation;
    }

    public void refresh() {
        setLocation(mLocation);
    }
}
