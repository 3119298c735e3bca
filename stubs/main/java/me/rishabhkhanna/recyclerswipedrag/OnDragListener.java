package me.rishabhkhanna.recyclerswipedrag;

/**
 * Stand-in for the drag/swipe helper's drag listener (me.rishabhkhanna.recyclerswipedrag), which
 * no registry here serves: told each time RecyclerHelper moves a dragged item.
 */
public interface OnDragListener {
    void onDragItemListener(int fromPosition, int toPosition);
}
