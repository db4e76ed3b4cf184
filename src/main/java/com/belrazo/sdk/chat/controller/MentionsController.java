package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * This interface declares setOpenFeedActionListener and
 * setOnMessageHistoryBeyondPermissionEventListener with the same signatures as
 * BaseSearchController, but it extends only BaseController.
 */
public interface MentionsController extends BaseController {
    /**
     * To create the mentions fragment.
     * @return Mentions fragment.
     */
    Fragment createMentionsFragment();

    /**
     * Allow user to open the feed actively.
     * @param listener Open the mentions feed.
     */
    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    /**
     * The user will get notification related to the message history.
     * @param listener Message history.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);
}
