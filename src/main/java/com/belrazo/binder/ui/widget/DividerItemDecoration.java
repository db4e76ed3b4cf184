/*
 * Reserves a strip of the divider's height below each chosen row through getItemOffsets() and
 * paints the divider into that strip in onDraw(). hasDivider() makes the choice for both methods,
 * so the space and the painting always agree.
 */
package com.belrazo.binder.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under each row of a list that its listener allows (every row without one).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface OnDividerListener {
        boolean isDividerEnabled(RecyclerView recyclerView, int position, long viewType);
    }

    /**
     * Either the caller's drawable or a translucent grey ColorDrawable.
     */
    private final Drawable divider;
    private final int height;
    private OnDividerListener listener;

    /**
     * @param divider the divider, drawn at its intrinsic height; null for a 1px grey line
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider != null ? divider : new ColorDrawable(0x1F000000);
        // The height is taken from the caller's drawable, not from the fallback. A drawable with
        // no intrinsic height, as a ColorDrawable reports, gets 1px.
        this.height = divider != null && divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
    }

    public void setOnDividerListener(OnDividerListener listener) {
        this.listener = listener;
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        // Rows being removed have no adapter position and get neither space nor a line.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        return listener.isDividerEnabled(parent, position, parent.getAdapter().getItemViewType(position));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the divider sits between this row and the next instead
        // of overlapping either.
        outRect.set(0, 0, 0, hasDivider(parent, parent.getChildAdapterPosition(view)) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            // Adds the bottom margin and the current translationY, so the line follows its row
            // while the row is being animated.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
