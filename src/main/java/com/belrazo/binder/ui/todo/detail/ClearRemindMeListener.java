/*
 * Handles the Remove item of the reminder popup by reaching through the long-click listener to the
 * fragment's presenter and setting the reminder to 0, the value the fragment treats as unset.
 */
package com.belrazo.binder.ui.todo.detail;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ClearRemindMeListener implements PopupMenu.OnMenuItemClickListener {
    final RemindMeLongClickListener listener;

    ClearRemindMeListener(RemindMeLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        listener.fragment.mPresenter.setRemindMe(0L);
        return true;
    }
}
