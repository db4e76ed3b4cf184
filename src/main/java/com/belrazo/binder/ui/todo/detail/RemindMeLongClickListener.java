/*
 * On a long press, anchors a one-item Remove popup to the fragment's reminderMe view and hands its
 * click to ClearRemindMeListener. Returning true consumes the long press, so no plain click
 * follows it.
 */
package com.belrazo.binder.ui.todo.detail;

import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.sdk.R;

class RemindMeLongClickListener implements View.OnLongClickListener {
    final TodoDetailFragment fragment;

    RemindMeLongClickListener(TodoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        PopupMenu menu = new PopupMenu(fragment.getContext(), fragment.reminderMe);
        menu.getMenu().add(R.string.Remove);
        menu.setOnMenuItemClickListener(new ClearRemindMeListener(this));
        menu.show();
        return true;
    }
}
