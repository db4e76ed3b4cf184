/*
 * Handles the Remove item of the due-date popup by reaching through the long-click listener to the
 * fragment's presenter and setting the due date to 0, the value the fragment treats as unset.
 */
package com.belrazo.binder.ui.todo.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ClearDueDateListener implements PopupMenu.OnMenuItemClickListener {
    final DueDateLongClickListener fragment;

    ClearDueDateListener(DueDateLongClickListener longClickListener) {
        this.fragment = longClickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        fragment.fragment.mPresenter.setDueDate(0L);
        return true;
    }
}
