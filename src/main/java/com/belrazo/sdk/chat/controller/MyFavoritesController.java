package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * This interface extends only BaseController, not BaseSearchController, even though its two
 * listener setters match BaseSearchController's signatures exactly.
 */
public interface MyFavoritesController extends BaseController {
    /**
     * To create the my favorites fragment.
     *
     * @return My Favorites fragment.
     */
    Fragment createMyFavoritesFragment();

    /**
     * Allow user to open the feed actively.
     *
     * @param listener Open the my favorites feed.
     */
    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    /**
     * The user will get notification related to the message history.
     *
     * @param listener Message history.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);
}
