package com.maltaisn.icondialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the icon picker of the icon dialog library (com.maltaisn.icondialog), which no
 * registry here serves: shows the icons of IconHelper in a grid. A tap selects an icon or, when
 * already selected, deselects it; once as many icons as the maximum are selected, they are handed
 * to the target fragment, which must implement Callback, and the dialog closes.
 */
public class IconDialog extends DialogFragment {
    /** Size of a grid cell, in dp. */
    private static final int CELL_SIZE = 56;

    private int mMaxSelection = 1;
    private final List<Icon> mSelected = new ArrayList<>();

    /**
     * The flag is taken for the callers' sake; this dialog has no message to show when the
     * maximum is reached, since the selection is then handed on.
     */
    public void setMaxSelection(int maxSelection, boolean showMaxMessage) {
        mMaxSelection = maxSelection;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same dialog may be shown again, so each showing starts with nothing selected.
        mSelected.clear();
        final List<Icon> icons = IconHelper.getInstance(getContext()).getIcons();
        final int size = (int) (CELL_SIZE * getResources().getDisplayMetrics().density);
        final GridView grid = new GridView(getContext());
        grid.setColumnWidth(size);
        grid.setNumColumns(GridView.AUTO_FIT);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return icons.size();
            }

            @Override
            public Object getItem(int position) {
                return icons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return icons.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(getContext());
                    view.setLayoutParams(new GridView.LayoutParams(size, size));
                    view.setPadding(size / 6, size / 6, size / 6, size / 6);
                }
                Icon icon = icons.get(position);
                view.setImageDrawable(icon.getDrawable(getContext()));
                view.setBackgroundColor(mSelected.contains(icon) ? Color.GRAY : Color.TRANSPARENT);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Icon icon = icons.get(position);
                if (!mSelected.remove(icon))
                    mSelected.add(icon);
                if (mSelected.size() < mMaxSelection) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                ((Callback) getTargetFragment()).onIconDialogIconsSelected(mSelected.toArray(new Icon[0]));
                dismiss();
            }
        });
        return new AlertDialog.Builder(getContext())
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface Callback {
        void onIconDialogIconsSelected(Icon[] icons);
    }
}
