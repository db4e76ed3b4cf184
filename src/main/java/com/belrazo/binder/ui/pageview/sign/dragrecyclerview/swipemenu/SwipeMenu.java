package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions behind a swiped row, in order (the first is menu position 0).
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
