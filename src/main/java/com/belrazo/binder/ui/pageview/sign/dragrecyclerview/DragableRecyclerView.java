/*
 * Attaches one ItemTouchHelper in the constructor. Its callback reads this view's flags and
 * listeners at each event, so the setters take effect whenever they are called. Rows can be
 * dragged up and down, and swiped left only when swipeEnabled is set. During a drag, dragStart
 * pins the position the row started from: each move reports it along with the row being passed
 * over, and clearView reports the drop and resets it. A swipe builds a fresh SwipeMenu through the
 * creator and hands its item 0 to the menu listener; with no listener or no item, the row is
 * restored instead.
 */
package com.belrazo.binder.ui.pageview.sign.dragrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuCreator;

/**
 * A RecyclerView whose rows can be dragged to another place (after a long press) and swiped to
 * the left for their menu: a swipe runs the menu's first action. A drag reports the position the
 * row started from and the one it is over, then its drop.
 */
public class DragableRecyclerView extends RecyclerView {

    public interface OnItemDragListener {
        void onSelectedChanged(ViewHolder viewHolder, int actionState);

        void onMoved(RecyclerView recyclerView, ViewHolder source, int fromPosition, ViewHolder target,
                     int toPosition, int x, int y);

        boolean onDragScaleable();

        void onDragCompleted(RecyclerView recyclerView, ViewHolder viewHolder);
    }

    public interface OnSwipedMenuItemClickListener {
        void onMenuItemClick(int position, Adapter<ViewHolder> adapter, SwipeMenu menu, int menuPosition);
    }

    private SwipeMenuCreator menuCreator;
    private boolean swipeEnabled;
    private boolean longPressDragEnabled;
    private OnItemDragListener dragListener;
    private OnSwipedMenuItemClickListener menuListener;
    /**
     * NO_POSITION outside a drag. It is set on the first onMove of a drag and reset in clearView.
     */
    private int dragStart = NO_POSITION;

    public DragableRecyclerView(Context context) {
        this(context, null);
    }

    public DragableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback is an inner class, so it always sees the current values of the fields set
        // later.
        new ItemTouchHelper(new TouchCallback()).attachToRecyclerView(this);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        dragListener = listener;
    }

    public void setOnSwipedMenuItemClickListener(OnSwipedMenuItemClickListener listener) {
        menuListener = listener;
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            // Up and down drag flags are always present; whether a long press can start a drag is
            // decided by isLongPressDragEnabled.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    swipeEnabled ? ItemTouchHelper.LEFT : 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source,
                              @NonNull ViewHolder target) {
            // Only the first move of a drag records the start, so fromPosition stays the original
            // position. A row dragged from 2 over 3 and then over 4 reports 2 both times.
            if (dragStart == NO_POSITION) {
                dragStart = source.getAdapterPosition();
            }
            if (dragListener != null) {
                dragListener.onMoved(recyclerView, source, dragStart, target, target.getAdapterPosition(),
                        (int) target.itemView.getX(), (int) target.itemView.getY());
            }
            // Returning true tells ItemTouchHelper that the move was accepted. The adapter is not
            // changed here, so reordering the data is left to the listener.
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            // The swiped row has slid out of view; if no menu action runs, notifyItemChanged
            // rebinds it so it comes back.
            int position = viewHolder.getAdapterPosition();
            // A new menu is built for every swipe. With no creator it stays empty, and the row is
            // restored.
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            if (menuListener != null && !menu.getMenuItems().isEmpty()) {
                menuListener.onMenuItemClick(position, (Adapter<ViewHolder>) getAdapter(), menu, 0);
            } else {
                getAdapter().notifyItemChanged(position);
            }
        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only the start of a drag is forwarded; swipe and idle state changes do not reach the
            // listener.
            if (dragListener != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragListener.onSelectedChanged(viewHolder, actionState);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // dragStart is set only once a row has actually moved over another. A drag dropped
            // where it began, or a swipe, therefore reports no completion.
            if (dragListener != null && dragStart != NO_POSITION) {
                dragListener.onDragCompleted(recyclerView, viewHolder);
            }
            dragStart = NO_POSITION;
        }
    }
}
