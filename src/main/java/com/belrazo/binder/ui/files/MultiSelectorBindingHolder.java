/*
 * Base holder that registers itself with a shared MultiSelector under its current position and
 * item id. It registers both when the adapter calls bindHolderToSelector and whenever RecyclerView
 * reports a rebind.
 */
package com.belrazo.binder.ui.files;

import android.support.v7.widget.RebindReportingHolder;
import android.view.View;

public abstract class MultiSelectorBindingHolder extends RebindReportingHolder implements SelectableHolder {

    protected final MultiSelector mMultiSelector;

    public MultiSelectorBindingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView);
        mMultiSelector = multiSelector;
    }

    public void bindHolderToSelector() {
        if (mMultiSelector != null) {
            mMultiSelector.bindHolder(this, getPosition(), getItemId());
        }
    }

    @Override protected void onRebind() {
        bindHolderToSelector();
    }

}
