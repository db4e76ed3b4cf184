// Stand-in for the coderhour tooltip library (com.coderhour.tooltip, not served): a popup shown
// beside an anchor view, with the members the first commit calls. Window positions: 1 above the
// anchor, 2 below it, 3 to its left, 4 to its right.
package com.coderhour.tooltip;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class TooltipPopupWindow extends PopupWindow {

    private int windowPosition = 1;
    private View anchor;

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public TooltipPopupWindow setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
        return this;
    }

    public TooltipPopupWindow setAnchorView(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public TooltipPopupWindow setOutsideTouchableChain(boolean touchable) {
        setOutsideTouchable(touchable);
        return this;
    }

    public TooltipPopupWindow setBackgroundColorResource(int colorRes) {
        View content = getContentView();
        setBackgroundDrawable(new ColorDrawable(content.getContext().getColor(colorRes)));
        return this;
    }

    /**
     * Shows the popup in the parent's window beside the anchor, or at the parent's centre without
     * one.
     */
    public void show(View parent) {
        if (anchor == null) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            return;
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0] + (anchor.getWidth() - w) / 2;
        int y = at[1] + (anchor.getHeight() - h) / 2;
        switch (windowPosition) {
            case 2:
                y = at[1] + anchor.getHeight();
                break;
            case 3:
                x = at[0] - w;
                break;
            case 4:
                x = at[0] + anchor.getWidth();
                break;
            default:
                y = at[1] - h;
                break;
        }
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
}
