package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * The ChatController is the controller to control the behavior of Chat Fragment. Like set the
 * different listeners for events, configure the Chat Fragment's UI items and etc.
 */
public interface ChatController extends BaseController {

    /**
     * The chat fragment tabs list to show, which be created before the {@link #createChatFragment()}
     * is called. {@link #switchTab(int)} can be used to switch to the corresponding fragment.
     */
    class ChatTab {
        /**
         * The string resource id for the tab title
         */
        private int titleResId;
        /**
         * The drawable resource id for the tab icon
         */
        private int tabIconResId;
        /**
         * The fragment for this tab.
         */
        private Fragment fragment;

        /**
         * ChatTab is a plain holder with no checks. The ids start at 0 and the fragment at null,
         * so a tab whose setters were never called has no title, no icon and no page.
         */
        public int getTitleResId() {
            return titleResId;
        }

        /**
         * This is a string resource id. 0, the default, is never a valid Android resource id, so
         * it stands for no title.
         */
        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }

        /**
         * Returns the instance given to setFragment, or null if setFragment was never called. No
         * Fragment is ever created here.
         */
        public Fragment getFragment() {
            return fragment;
        }

        /**
         * Only the reference is stored. Whatever state the caller gives the Fragment before or
         * after this call is the state the tab holds.
         */
        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * This is a drawable resource id, left at 0 until setTabIconResId is called, and 0 never
         * names a resource.
         */
        public int getTabIconResId() {
            return tabIconResId;
        }

        /**
         * The value is stored as given, with no check that it names an existing drawable.
         */
        public void setTabIconResId(int tabIconResId) {
            this.tabIconResId = tabIconResId;
        }
    }

    /**
     * The pre-defined tabs index constants
     */
    interface TabConstants {
        /**
         * The index of Chat Tab page, which listens to all of messages in this chat.
         */
        int CHAT = 0;
        /**
         * The index of File Tab page, which lists all of files in this chat.
         */
        int FILE = 1;
        /**
         * The index of Todo Tab page, which lists all of todos in this chat.
         */
        int TODO = 2;
    }

    /**
     * Defines the message text filter call back interface.
     */
    interface ChatMessageTextFilter {
        /**
         * The interface for filtering the message text.
         *
         * @param inputText the text to be fitered.
         * @return the output of filtered text.
         */
        String filter(String inputText);
    }

    /**
     * Sets the ChatConfig object to configure the ChatFragment.
     *
     * @param chatConfig The ChatConfig object.
     */
    void setChatConfig(ChatConfig chatConfig);

    /**
     * Create ChatFragment for displaying ChatFragment UI.
     *
     * @return the instance of ChatFragment object.
     */
    Fragment createChatFragment();

    /**
     * Configure the extra tabs for the chat fragment page. The view page contains <i>Chat</i>,
     * <i>File</i> and <i>Todo</i> three default tabs, which are invisible by default and can be
     * configure to be visible. It is able to add extra customized tabs. The view page tab
     * order defined as below:
     * [Extra custom tabs<br>
     * [Optional invisible default tabs]<br>
     * [Optional visible default tabs].
     *
     * @param tabs The list of {@link ChatTab} to be added to the view page.
     */
    void setExtraTabs(List<ChatTab> tabs);

    /**
     * Switches the view page to a tab page.
     *
     * @param tabIndex the tab index which defined in {@link TabConstants} or the custom tab index
     *                 which defined in {@link #setExtraTabs(List)}
     * @see ChatTab
     */
    void switchTab(int tabIndex);

    /**
     * Scrolls the current tab list view to a feed item specified by the feedId.
     *
     * @param feedId The feedId of the feed item.
     */
    void scrollToFeed(String feedId);

    /**
     * Opens a specified page for current chat.
     *
     * @param pageId The page ID for the page to be opened.
     */
    void openPage(String pageId);

    /**
     * Opens a chat and the corresponding todoID automatically, the todo detail page is opened
     * after the chat is loaded.
     *
     * @param todoID The id of the todo to be opened.
     * @see #closeTodoDetail()
     */
    void openTodo(String todoID);

    /**
     * Closes the todo detail page and displays the todo list.
     * Note: Has no operation if the todo page not displays.
     *
     * @return <code>false</code> if there is no todo detail opens,
     * <code>true</code> for closing the todo detail page.
     * @see #openTodo(String)
     */
    boolean closeTodoDetail();

    /**
     * Sets a event listener to be notified when a file in the chat is copied.
     * Note: this <code>listener</code> is only called on client side.
     *
     * @param listener {@link EventListener} The listener will be notified.
     */
    void setCopyFileEventListener(EventListener<Chat> listener);

    /**
     * Sets a event listener to be notified when a file in the chat is moved.
     * Note: this <code>listener</code> is only called on client side.
     *
     * @param listener {@link EventListener} The listener will be notified.
     */
    void setMoveFileEventListener(EventListener<Chat> listener);

    /**
     * Sets a action listener to be notified when the avatar of the chat member is clicked.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setMemberAvatarClickedActionListener(ActionListener<User> listener);

    /**
     * Sets a action listener to be notified when the avatar of the chat member is long clicked.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setMemberAvatarLongClickedActionListener(ActionListener<User> listener);

    /**
     * Sets a listener to listen the share action in the chat. The listener will be invoked
     * when a user send a link to and import action to other chat, please refer {@link ShareData}.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setShareActionListener(ActionListener<ShareData> listener);

    /**
     * Sets a listener to listen the "Add A Files" action in the chat. By default, the listener
     * will be called when the "Add A Files" button is clicked and open client File Picker UI
     * for selecting files directly.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setAddFilesActionListener(ActionListener<Void> listener);

    /**
     * Sets a listener to listen the "More..." action in the chat. By default, the listener will
     * be called when "More..." button is clicked and open client File Picker UI for selecting
     * files directly.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setMoreFilesActionListener(ActionListener<Void> listener);

    /**
     * Sets a listener to listen the todo opening action in the chat. By default, the SDK will
     * open the UI for displaying todo details, but if this action listener is invoked, these will
     * not happen.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setOpenTodoActionListener(ActionListener<Todo> listener);

    /**
     * Sets a event listener to be notified when the current chat is deleted.
     *
     * @param listener {@link EventListener} The listener will be notified.
     */
    void setOnChatDeletedEventListener(EventListener<Void> listener);

    /**
     * Sets a event listener to be notified when the storage space is exceeded.
     *
     * @param listener {@link EventListener} The listener will be notified.
     */
    void setOnUserStorageExceededEventListener(EventListener<Void> listener);

    /**
     * Sets a event listener to be notified when the retart time to load history exceeds the
     * limitation according to the current user's quote.
     *
     * @param eventListener {@link EventListener} The listener will be notified.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);

    /**
     * Sets a listener to listen the joining meet button clicked event.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setJoinMeetActionListener(ActionListener<Meet> listener);

    /**
     * Sets a missed call click listener, it will be invoked whenever the <i>Missed Call</i> message
     * clicked.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setOnMissedCallClickedActionListener(ActionListener<User> listener);

    /**
     * Sets a message text filter, this filter will be called every time when a outgoing message
     * is sent.
     *
     * @param filter {@link ChatMessageTextFilter} The filter will be notified.
     */
    void setChatMessageTextFilter(ChatMessageTextFilter filter);

    /**
     * Sets a listener to listen the action for uploading files to server, a SDK embedded UI will be
     * displayed after this listener be invoked.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener);

    /**
     * Sets a event listener to be notified when a chat member is added or removed.
     *
     * @param listener {@link EventListener} The listener will be notified.
     */
    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener);

    /**
     * Sets a listener to listen the 2FA action in the eSign page. By default, the SDK will open the
     * UI to display 2FA method list and allow users to select one to verify, but if this action
     * listener is registered and invoked, these will not happen.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener);

    /**
     * Sets a listener to be called when user taps the transaction button.
     * By default, the SDK will open the corresponding eSign document according to the transaction
     * id. If this listener has been registered, the SDK will not open the eSign document and user
     * has to handle it by himself.
     *
     * @param listener {@link ActionListener} The listener will be notified.
     */
    void setOnTransactionButtonClickedActionListener(
            ActionListener<TransactionData> listener);

    /**
     * Sets the OnCustomChatContentListener to listen the event from the custom UI.
     * By default, the SDK will open the folder picker to select PDF file and open folder when
     * user taps the custom content.
     * If the OnCustomChatContentListener has been registered, the SDK will not allow to open the
     * folder picker, and user has to handle the action in returned callback.
     *
     * @param listener {@link OnCustomChatContentListener} The listener will be notified.
     */
    void setCustomChatContentListener(OnCustomChatContentListener listener);

}
