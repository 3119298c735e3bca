package me.rishabhkhanna.recyclerswipedrag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Stand-in for the drag/swipe helper (me.rishabhkhanna.recyclerswipedrag), which no registry here
 * serves: an ItemTouchHelper callback that moves a dragged item within the list and removes a
 * swiped one, telling the adapter and the listener each time. The list must be the one the adapter
 * shows.
 */
public class RecyclerHelper<T> extends ItemTouchHelper.Callback {
    private final List<T> mList;
    private final RecyclerView.Adapter<?> mAdapter;
    private boolean mDragEnabled;
    private boolean mSwipeEnabled;
    private OnDragListener mDragListener;
    private OnSwipeListener mSwipeListener;

    public RecyclerHelper(List<T> list, RecyclerView.Adapter<?> adapter) {
        mList = list;
        mAdapter = adapter;
    }

    public RecyclerHelper<T> setRecyclerItemDragEnabled(boolean dragEnabled) {
        mDragEnabled = dragEnabled;
        return this;
    }

    public RecyclerHelper<T> setRecyclerItemSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
        return this;
    }

    public void setOnDragItemListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setOnSwipeItemListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * Items are dragged up and down and swiped sideways, each only while enabled.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(mDragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0,
                mSwipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        mList.add(to, mList.remove(from));
        mAdapter.notifyItemMoved(from, to);
        if (mDragListener != null)
            mDragListener.onDragItemListener(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getBindingAdapterPosition();
        mList.remove(position);
        mAdapter.notifyItemRemoved(position);
        if (mSwipeListener != null)
            mSwipeListener.onSwipeItemListener();
    }
}
