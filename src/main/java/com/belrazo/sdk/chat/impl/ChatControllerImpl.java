/*
 * Holds the host's config, extra tabs and listeners for one chat, and drives that chat's
 * BinderFragment. The constructor registers the controller in ActionListenerManager under the chat
 * id and TYPE, and cleanup removes it again. Each setter only stores its value, so a listener set
 * after the screen opens applies from then on; null means none. The navigation calls act on the
 * newest fragment from createChatFragment and do nothing while it has no view. openTodo is the
 * exception: it also stores the id, which takePendingTodo hands out once.
 */
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;

import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * The controller of one chat's screen. From its making until {@link #cleanup()} the chat's screens
 * find it in {@link ActionListenerManager} under (chat id, "ChatController") and read the host's
 * config and listeners from it.
 */
public class ChatControllerImpl implements ChatController {
    /**
     * The key that, paired with the chat id, finds this controller; the constructor and cleanup
     * must use the same pair.
     */
    public static final String TYPE = "ChatController";

    /**
     * Fixed at construction. Its id keys the registration, the fragment's binder, and every feed,
     * page and to-do reference built below.
     */
    private final Chat chat;
    private ChatConfig chatConfig;
    /**
     * Package-private, and also read through getExtraTabs; null until setExtraTabs is called.
     */
    List<ChatTab> extraTabs;
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Chat> moveFileEventListener;
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private EventListener<Void> onChatDeleteEventListener;
    /**
     * Package-private with no getter in this class, so only code in this package reads it; null
     * until set.
     */
    EventListener<Void> onUserStorageExceededEventListener;
    /**
     * Package-private like the storage listener, with no getter here; the event carries a Long.
     */
    EventListener<Long> onMessageHistoryBeyondPermissionEventListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ActionListener<User> onMissedCallClickedActionListener;
    private ChatMessageTextFilter chatMessageTextFilter;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private ActionListener<TransactionData> onTransactionButtonClickedActionListener;
    private OnCustomChatContentListener customChatContentListener;
    /**
     * Set only by createChatFragment. It is null before the first call and replaced by each later
     * call, so earlier fragments are no longer driven.
     */
    private BinderFragment chatFragment;
    /**
     * Written by openTodo and cleared by takePendingTodo. A second openTodo before the first id is
     * taken replaces it.
     */
    private String pendingTodoId;

    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        // Registering in the constructor makes the controller findable before any setter runs, and
        // it stays registered until cleanup is called.
        ActionListenerManager.getInstance().registerObject(chat.getId(), TYPE, this);
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public void cleanup() {
        // Uses the same chat id and TYPE as the constructor; the fragment and listeners remain
        // referenced by this object.
        ActionListenerManager.getInstance().unregisterObject(chat.getId(), TYPE, this);
    }

    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    /**
     * The chat's screen; the calls below act on the last one made.
     */
    @Override
    public Fragment createChatFragment() {
        // Every call builds a new fragment for the chat's binder; only the newest is kept for the
        // navigation calls.
        chatFragment = BinderFragment.newInstance(UserBinder.of(chat.getId()));
        return chatFragment;
    }

    @Override
    public void setExtraTabs(List<ChatTab> tabs) {
        this.extraTabs = tabs;
    }

    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }

    /** Whether the chat's screen shows (a call before it does changes nothing there). */
    private boolean isShown() {
        // A Fragment's getView() is null before its view is created and after it is destroyed.
        // Calls made then are dropped, not queued.
        return chatFragment != null && chatFragment.getView() != null;
    }

    @Override
    public void switchTab(int tabIndex) {
        if (isShown()) {
            // The index goes to the fragment unchanged; no range check happens here.
            chatFragment.switchTab(tabIndex);
        }
    }

    @Override
    public void scrollToFeed(String feedId) {
        if (isShown()) {
            // The feed id is resolved within this chat's binder, so it must name a feed of this
            // chat.
            chatFragment.scrollToFeed(EntityBase.ref(chat.getId(), feedId, BinderFeed.class));
        }
    }

    @Override
    public void openPage(String pageId) {
        if (isShown()) {
            // Like scrollToFeed, the page id is turned into a reference under this chat's id.
            chatFragment.showBinderPage(EntityBase.ref(chat.getId(), pageId, BinderPage.class));
        }
    }

    /** Opens the to-do now if the chat's screen shows, else once it has loaded the chat. */
    @Override
    public void openTodo(String todoID) {
        // Stored before the shown check, so the id is in place when onBinderLoaded runs now, or
        // when the screen later loads the chat.
        pendingTodoId = todoID;
        if (isShown()) {
            chatFragment.onBinderLoaded();
        }
    }

    /**
     * @return the to-do to open once the chat has loaded (taken: the next call gives null)
     */
    public BinderTodo takePendingTodo() {
        // Read, then cleared, so each request opens once. For example, openTodo("t1") followed by
        // two calls gives the reference to t1 and then null.
        String id = pendingTodoId;
        pendingTodoId = null;
        return id == null ? null : EntityBase.ref(chat.getId(), id, BinderTodo.class);
    }

    @Override
    public boolean closeTodoDetail() {
        // False when no fragment has been made; otherwise the fragment's own answer is returned.
        return chatFragment != null && chatFragment.closeTodoDetail();
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> listener) {
        copyFileEventListener = listener;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        // Each getter returns null when the host has set nothing, so every reader must handle
        // null.
        return copyFileEventListener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> listener) {
        moveFileEventListener = listener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> listener) {
        // Stored as given. Passing null removes an earlier listener, and the same holds for every
        // setter below.
        memberAvatarClickedActionListener = listener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> listener) {
        memberAvatarLongClickedActionListener = listener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> listener) {
        shareActionListener = listener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> listener) {
        addFilesActionListener = listener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> listener) {
        moreFilesActionListener = listener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodoActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> listener) {
        onChatDeleteEventListener = listener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        // The field name differs from the setter's (Delete vs Deleted), but both refer to this one
        // field.
        return onChatDeleteEventListener;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> listener) {
        onUserStorageExceededEventListener = listener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener) {
        // Stored in the package-private field read directly, not through a getter.
        onMessageHistoryBeyondPermissionEventListener = eventListener;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> listener) {
        joinMeetActionListener = listener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> listener) {
        onMissedCallClickedActionListener = listener;
    }

    public ActionListener<User> getOnMissedCallClickedActionListener() {
        return onMissedCallClickedActionListener;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter filter) {
        chatMessageTextFilter = filter;
    }

    public ChatMessageTextFilter getChatMessageTextFilter() {
        return chatMessageTextFilter;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener) {
        uploadFilesDataEventListener = listener;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    @Override
    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener) {
        onMembersChangedEventListener = listener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        // The listener's argument is itself an ApiCallback of Boolean, so the host answers later
        // through it rather than by return value.
        twoFAActionListener = listener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    @Override
    public void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> listener) {
        onTransactionButtonClickedActionListener = listener;
    }

    public ActionListener<TransactionData> getOnTransactionButtonClickedActionListener() {
        return onTransactionButtonClickedActionListener;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        // Stored only; the listener interface declares no methods, so only whether one is set can
        // matter to the screen.
        customChatContentListener = listener;
    }

    public OnCustomChatContentListener getCustomChatContentListener() {
        return customChatContentListener;
    }
}
