/*
 * On a long press, anchors a one-item Remove popup to the fragment's dueDate view and hands its
 * click to ClearDueDateListener. Returning true consumes the long press, so no plain click follows
 * it.
 */
package com.belrazo.binder.ui.todo.detail;

import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.sdk.R;

class DueDateLongClickListener implements View.OnLongClickListener {
    final TodoDetailFragment fragment;

    DueDateLongClickListener(TodoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        PopupMenu menu = new PopupMenu(fragment.getContext(), fragment.dueDate);
        menu.getMenu().add(R.string.Remove);
        menu.setOnMenuItemClickListener(new ClearDueDateListener(this));
        menu.show();
        return true;
    }
}
