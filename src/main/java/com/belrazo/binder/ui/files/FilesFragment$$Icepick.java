/*
 * Saves and restores four FilesFragment fields through a Bundle, one key per field: the last view
 * mode, a Parcelable, the sort type and the sort ordering. save writes the superclass state first,
 * while restore sets these fields before the superclass state. A null bundle leaves all fields
 * untouched.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

import icepick.Injector;

public class FilesFragment$$Icepick<T extends FilesFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mLastViewMode = H.getInt(state, "mLastViewMode");
    target.mParcelable = H.getParcelable(state, "mParcelable");
    target.mSortType = (com.belrazo.binder.ui.files.FilesAdapter.SortType) H.getSerializable(state, "mSortType");
    target.mOrdering = (com.belrazo.binder.ui.files.FilesAdapter.SortOrdering) H.getSerializable(state, "mOrdering");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mLastViewMode", target.mLastViewMode);
    H.putParcelable(state, "mParcelable", target.mParcelable);
    H.putSerializable(state, "mSortType", target.mSortType);
    H.putSerializable(state, "mOrdering", target.mOrdering);
  }
}
