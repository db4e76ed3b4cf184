/*
 * Copies the fragment's three @State ids (mTodoId, mTodoObjectId, mBinderId) into a Bundle and
 * back as strings. Icepick calls it from the fragment's onSaveInstanceState and onCreate. Each key
 * used in save must match the key read in restore, or that id comes back null.
 */
package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import icepick.Injector;

public class TodoDetailFragment$$Icepick<T extends TodoDetailFragment> extends Injector.Object<T> {
    private static final Injector.Helper H =
            new Injector.Helper("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");

    @Override public void restore(T target, Bundle state) {
        // A null bundle means the fragment is starting fresh. Returning leaves the fields
        // untouched and also skips super.restore.
        if (state == null) {
            return;
        }
        target.mTodoId = H.getString(state, "mTodoId");
        target.mTodoObjectId = H.getString(state, "mTodoObjectId");
        target.mBinderId = H.getString(state, "mBinderId");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.putString(state, "mTodoId", target.mTodoId);
        H.putString(state, "mTodoObjectId", target.mTodoObjectId);
        H.putString(state, "mBinderId", target.mBinderId);
    }
}
