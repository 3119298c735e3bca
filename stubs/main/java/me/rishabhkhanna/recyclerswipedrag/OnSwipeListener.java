package me.rishabhkhanna.recyclerswipedrag;

/**
 * Stand-in for the drag/swipe helper's swipe listener (me.rishabhkhanna.recyclerswipedrag), which
 * no registry here serves: told each time RecyclerHelper removes a swiped item.
 */
public interface OnSwipeListener {
    void onSwipeItemListener();
}
