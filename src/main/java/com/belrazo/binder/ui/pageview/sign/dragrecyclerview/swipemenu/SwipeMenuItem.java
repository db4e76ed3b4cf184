/*
 * Holds the look of one menu action as plain fields set by the setters. Of them, only the title
 * has a getter, so code outside this class can read nothing else.
 */
package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu;

import android.content.Context;

/**
 * One action behind a swiped row: its background colour resource, width, title and title style.
 */
public class SwipeMenuItem {
    private final Context context;
    private int background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /**
     * Stores the value as a resource id, while setTitleColor stores its argument directly.
     */
    public void setBackground(int colorResId) {
        background = colorResId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int size) {
        titleSize = size;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public String getTitle() {
        return title;
    }
}
