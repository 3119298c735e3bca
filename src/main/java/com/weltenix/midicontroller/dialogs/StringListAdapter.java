/*
 * Shows a list of strings in a RecyclerView, one row each, and lets rows be reordered by their
 * drag handles. The caller builds an ItemTouchHelper, attaches it and hands it to setTouchHelper.
 * A row's touch listener then calls its startDrag, and moves made on the list come back through
 * getItems.
 */
package com.weltenix.midicontroller.dialogs;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.midicontroller.R;

import java.util.List;

/**
 * A row for each string of a list. Touching a row's handle starts dragging it through the touch
 * helper. The list itself is kept, not copied, so moves made on it show in getItems.
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ViewHolder> {
    private final List<String> mItems;
    private ItemTouchHelper mTouchHelper;

    public StringListAdapter(List<String> items) {
        mItems = items;
    }

    public List<String> getItems() {
        return mItems;
    }

    /**
     * This must be set before any handle is touched, because the row listener calls it with no
     * null check.
     */
    public void setTouchHelper(ItemTouchHelper touchHelper) {
        mTouchHelper = touchHelper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_string_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are bound by position, so after a move the list's order decides what each row
        // shows.
        holder.mText.setText(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mText;

        @SuppressLint("ClickableViewAccessibility")
        ViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);
            itemView.findViewById(R.id.handle).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts on first contact, so the handle needs no long press.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        mTouchHelper.startDrag(ViewHolder.this);
                    // Returning false leaves the event unconsumed, so other handlers still see it.
                    return false;
                }
            });
        }
    }
}
