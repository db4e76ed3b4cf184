package com.belrazo.binder.ui.pageview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "page x of n" label of the page viewer, with a mark when the pages form a group.
 */
public class PaginationView extends TextView {

    public PaginationView(Context context) {
        super(context);
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void showGroupIndicator(boolean show) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? android.R.drawable.arrow_down_float : 0, 0);
    }
}
