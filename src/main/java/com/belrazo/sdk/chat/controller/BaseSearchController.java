package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * Search screens share these setters. Each one registers a single listener for one kind of item or
 * event, typed by its payload.
 */
public interface BaseSearchController extends BaseController {
    void setOpenChatActionListener(ActionListener<Chat> listener);

    void setOpenFeedActionListener(ActionListener<FeedData> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    /**
     * The event carries a Long value. It has the same signature as the setters in ChatController,
     * MentionsController and MyFavoritesController.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);
}
