/*
 * Calls the presenter makes on the member-requests screen: fill the list, report created or
 * updated feeds, and close the screen.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The viewer to show all requests.
 */
public interface MemberRequestsView extends MvpView {
    void setListItems(List<BinderFeed> items);

    void notifyItemsUpdated(List<BinderFeed> items);

    void notifyItemsCreated(List<BinderFeed> items);

    void close();
}
