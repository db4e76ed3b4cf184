package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.BaseSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The host's listeners for the search screen (chats, messages and to-dos). From its making until {@link #cleanup()} the
 * screen finds it in {@link ActionListenerManager} under (null, "GlobalSearchController").
 */
public class GlobalSearchControllerImpl implements BaseSearchController {
    public static final String TYPE = "GlobalSearchController";

    ActionListener<Chat> openChatActionListener;
    ActionListener<FeedData> openFeedActionListener;
    private ActionListener<Todo> openTodoActionListener;
    EventListener<Long> onMessageHistoryBeyondPermissionEventListener;

    public GlobalSearchControllerImpl() {
        ActionListenerManager.getInstance().registerObject(null, TYPE, this);
    }

    @Override
    public void cleanup() {
        ActionListenerManager.getInstance().unregisterObject(null, TYPE, this);
    }

    @Override
    public void setOpenChatActionListener(ActionListener<Chat> listener) {
        openChatActionListener = listener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        openFeedActionListener = listener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodoActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        onMessageHistoryBeyondPermissionEventListener = listener;
    }
}
