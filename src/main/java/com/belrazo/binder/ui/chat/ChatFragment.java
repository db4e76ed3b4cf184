/*
 * Shows one chat as a list fragment driven by a ChatPresenterImpl that onCreate builds from the
 * chat passed in the arguments. The presenter calls back through the ChatView methods to replace,
 * add, update or delete rows in the local items list, and showItems copies that list into the
 * adapter after each change. Scrolling to either end of the list asks the presenter for older or
 * newer messages, with loadingHistory guarding the backward load. Input arrives from
 * InputBoxHelper (text, add-file, voice recording) and from the adapter's row taps, and each goes
 * to the presenter, to a listener on the chat's controller, or to a navigation. A long press opens
 * ChatPopupMenu with buttons chosen from the message's type, its sender and the presenter's
 * checks, and the choice comes back through onButtonClick.
 */
package com.belrazo.binder.ui.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.InputBoxHelper;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;

/**
 * The chat tab: the chat's messages (newest at the bottom, older ones loaded when the list is
 * scrolled to its top), the input box (text with @mentions, voice), and the actions of a message
 * (its popup menu, taps on its parts). Arguments: "UserBinderVO", the chat.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView,
        ChatListViewAdapter.ChatListViewAdapterNotification, InputBoxHelper.OnInputBoxListener,
        ChatPopupMenu.OnPopupButtonsListener, AbsListView.OnScrollListener, View.OnClickListener,
        VoiceFeedHelper.OnVoiceCommentListener {

    /**
     * The chat, rebuilt in onCreate from the parcelled UserBinderVO argument. Its binder id is the
     * key for the controller lookup, the add-file menu and the copy chooser.
     */
    private UserBinder binder;
    private ListView listView;
    private ChatListViewAdapter adapter;
    /**
     * The fragment's own copy of the rows in list order, with older messages first. Every change
     * is made here first and then pushed whole into the adapter by showItems, and indexOf searches
     * this list by original feed.
     */
    private final List<DecoratedFeed> items = new ArrayList<>();
    /**
     * A spinner shown as a non-selectable list footer while at least one load is pending.
     */
    private View loadingFooter;
    /**
     * Counts addLoadingFootView calls not yet matched by removeLoadingFootView. The footer is
     * added when the count goes from 0 to 1 and removed when it goes from 1 to 0.
     */
    private int footerRequests;
    private TextView newMessageBadge;
    private TextView typingView;
    private TextView pendingInvites;
    private TextView pendingDocuments;
    private TextView pendingTransactions;
    private InputBoxHelper inputBoxHelper;
    private LinearLayout inputLayout;
    private LinearLayout editLayout;
    private EmojiconAutoMentionedTextView editor;
    private MentionedPeopleAdapter<Object> mentionedPeopleAdapter;
    /**
     * The last member list from the presenter, replaced by an empty list when null arrives.
     */
    private List<BinderMember> members = new ArrayList<>();
    /**
     * The message whose text is being edited in editLayout. The Edit popup button sets it and
     * closeEditor clears it.
     */
    private BinderFeed editingFeed;
    /**
     * The feed handed over through startRecording while a voice message is recorded. onSendVoice
     * sends it and onDiscardRecording deletes it, and both then drop the reference.
     */
    private BinderFeed recordingFeed;
    /**
     * The message to select once the next setListItems delivers it. It is cleared only after it
     * has been found and selected.
     */
    private BinderFeed targetFeed;
    /**
     * True from a backward load request in onScroll until onLoadMoreData arrives. While it is true
     * onScroll asks for nothing, so repeated scroll callbacks at the top do not pile up requests.
     */
    private boolean loadingHistory;
    /**
     * The add-file bottom dialog while it shows. addPageButtonClicked dismisses it and clears the
     * field.
     */
    private FileImportFragment addFileMenu;
    /**
     * Created on the first audio tap and reused for later taps, then cleaned up together with the
     * view.
     */
    private VoiceFeedHelper voiceFeedHelper;

    /**
     * Copies the chat into a UserBinderVO so it can travel as a Parceler-wrapped argument under
     * the key that onCreate and the other screens read back.
     */
    public static ChatFragment newInstance(UserBinder binder) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chat is rebuilt from the argument set by newInstance, and fragment arguments survive
        // the fragment being recreated.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        binder = vo.toUserBinder();
        // The presenter exists before any view, so onViewCreated can query it for hasAddFile and
        // cast it to BinderChatProvider.
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(binder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.chat_list);
        // One spinner instance is reused each time the loading footer is added.
        loadingFooter = new ProgressBar(getActivity());
        // The presenter doubles as the adapter's data provider, so it must implement
        // BinderChatProvider or this cast throws.
        adapter = new ChatListViewAdapter(getActivity(), (BinderChatProvider) mPresenter);
        adapter.registerNotification(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        newMessageBadge = (TextView) view.findViewById(R.id.tv_new_message_badge);
        newMessageBadge.setOnClickListener(this);
        typingView = (TextView) view.findViewById(R.id.tv_typing);
        ((TextView) view.findViewById(R.id.et_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change that leaves text in the box sends a typing indication, while emptying
                // the box sends none.
                if (s.length() > 0) {
                    mPresenter.sendTypeIndication();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pendingInvites = (TextView) view.findViewById(R.id.tv_pending_invites);
        pendingInvites.setOnClickListener(this);
        pendingDocuments = (TextView) view.findViewById(R.id.tv_pending_documents);
        pendingTransactions = (TextView) view.findViewById(R.id.tv_pending_transactions);
        view.findViewById(R.id.tv_binder_email).setOnClickListener(this);
        view.findViewById(R.id.tv_edit_description).setOnClickListener(this);

        // The chat controller and its config may both be absent, and with no config the voice
        // button stays enabled.
        ChatConfig config = getChatConfig();
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<Object>());
        inputBoxHelper = InputBoxHelper.Builder().init(getActivity(), view)
                .setAddButtonEnable(mPresenter.hasAddFile())
                .setVoiceButtonEnable(config == null || config.isVoiceMessageEnabled())
                .setListener(this);
        inputBoxHelper.setMentionedPeopleAdapter(mentionedPeopleAdapter);
        inputLayout = (LinearLayout) view.findViewById(R.id.layout_input_box);

        editLayout = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        editor = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);

        // Called last so the presenter's first callbacks find every view and the adapter ready.
        mPresenter.onViewCreate(this);
    }

    /** While it shows, the chat is the open one: its pushes are skipped and files handed in come to it. */
    @Override
    public void onResume() {
        super.onResume();
        ApplicationDelegate.getInstance().setOpenedBinder(binder);
        // Runs on every resume, so files handed in while the chat was in the background are
        // uploaded once it shows again.
        mPresenter.uploadOpenInFiles(binder);
    }

    @Override
    public void onPause() {
        // Cleared on pause so the chat counts as open only while it is in front.
        ApplicationDelegate.getInstance().setOpenedBinder(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Both helpers need guarding: inputBoxHelper exists only once onViewCreated has run, and
        // voiceFeedHelper only after an audio tap.
        if (inputBoxHelper != null) {
            inputBoxHelper.stop();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.cleanup();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter is made in onViewCreated, so it is null when no view was ever created.
        if (adapter != null) {
            adapter.unregisterNotification();
            adapter.cleanup();
        }
        super.onDestroy();
    }

    /**
     * Looks up the controller registered for this chat's binder id under ChatControllerImpl.TYPE,
     * and returns null when none is registered.
     */
    private ChatControllerImpl getChatController() {
        return (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), ChatControllerImpl.TYPE);
    }

    private ChatConfig getChatConfig() {
        ChatControllerImpl controller = getChatController();
        return controller == null ? null : controller.getChatConfig();
    }

    // ---- the list ----

    /** Shows the items, with the row flags (day lines, groups) the adapter reads, then the list. */
    private void showItems() {
        // The adapter is rebuilt from items on each change rather than edited in place, so items
        // is the only list that the other methods change.
        adapter.clear();
        adapter.addAll(items);
        // Called after addAll so the day and group flags are computed over the complete list.
        adapter.updateTimeStamp();
        adapter.notifyDataSetChanged();
    }

    /**
     * A linear search comparing with equals against each row's original feed, returning -1 when
     * the feed is absent. The update loops call it once per feed, so a batch of n feeds over m
     * rows costs up to n×m comparisons.
     */
    private int indexOf(EntityBase feed) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getOriginalFeed().equals(feed)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps each feed in order, so the result lines up index for index with the input.
     */
    private static List<DecoratedFeed> wrap(List<BinderFeed> feeds) {
        List<DecoratedFeed> wrapped = new ArrayList<>();
        for (BinderFeed feed : feeds) {
            wrapped.add(DecoratedFeed.wrap(feed));
        }
        return wrapped;
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        // The whole window is replaced, which drops rows that earlier additions had appended.
        items.clear();
        items.addAll(wrap(feeds));
        // a window that stops short of the newest message must not stick to its bottom
        listView.setTranscriptMode(mPresenter.isLoadNewest() ? AbsListView.TRANSCRIPT_MODE_NORMAL
                : AbsListView.TRANSCRIPT_MODE_DISABLED);
        showItems();
        // A pending target found in the new window is selected and then dropped. Otherwise,
        // including when the target is still absent and so kept for a later load, the list jumps
        // to its bottom and the badge is hidden.
        if (targetFeed != null && indexOf(targetFeed) >= 0) {
            listView.setSelection(indexOf(targetFeed));
            targetFeed = null;
        } else {
            scrollToBottom();
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> list, boolean toEnd) {
        // Only a list that reaches the newest message takes new ones; else the badge tells them.
        if (!toEnd) {
            return;
        }
        // Checked before the rows change, so the list follows new messages only when the user was
        // already at the bottom. For example, a user reading older rows keeps their position.
        boolean atBottom = isLastPosition();
        for (BinderFeed feed : list) {
            // Feeds already held are skipped, so a feed delivered twice adds one row.
            if (indexOf(feed) < 0) {
                items.add(DecoratedFeed.wrap(feed));
            }
        }
        showItems();
        if (atBottom) {
            scrollToBottom();
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> list) {
        for (BinderFeed feed : list) {
            // Feeds not held in the window are ignored, and a held one is replaced in place by a
            // fresh wrap.
            int index = indexOf(feed);
            if (index >= 0) {
                items.set(index, DecoratedFeed.wrap(feed));
            }
        }
        showItems();
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> list) {
        for (BinderFeed feed : list) {
            // Each removal shifts the later indexes, which is why indexOf runs again for every
            // feed.
            int index = indexOf(feed);
            if (index >= 0) {
                items.remove(index);
            }
        }
        showItems();
    }

    @Override
    public void onLoadMoreData(List<BinderFeed> list, boolean backward, boolean refresh) {
        // Cleared for both directions, which lets onScroll ask for older messages again.
        loadingHistory = false;
        if (backward) {
            // Older rows go in front. Selecting position list.size() then keeps the former top row
            // in view; for example, 20 older rows move the old first row to position 20.
            items.addAll(0, wrap(list));
            showItems();
            listView.setSelection(list.size());
        } else {
            items.addAll(wrap(list));
            showItems();
        }
    }

    @Override
    public void notifyListDataChanged() {
        // Redraws the rows without rebuilding them from items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateListUI() {
        showItems();
    }

    @Override
    public void setTargetFeed(BinderFeed feed) {
        // Read by the next setListItems, which selects this feed if it is in the new window.
        targetFeed = feed;
    }

    @Override
    public void scrollToFeed(EntityBase feed, boolean isNewFeed) {
        int index = indexOf(feed);
        if (index >= 0) {
            // A row already held is selected at once.
            listView.setSelection(index);
        } else if (feed instanceof BinderFeed) {
            // not in the window held: load the window around it
            mPresenter.setEntityBase(null, ((BinderFeed) feed).getSequence());
            targetFeed = (BinderFeed) feed;
            mPresenter.reloadFeeds();
        }
    }

    @Override
    public void scrollToBottom() {
        // With no rows only the badge is hidden. Otherwise the last row is selected and the badge
        // is hidden as well.
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
        showNewMessageBadge(false, 0);
    }

    @Override
    public boolean isLastPosition() {
        // True with no rows, when the last row is visible, or when the list reports a negative
        // last position, as it can before layout.
        return adapter.getCount() == 0 || listView.getLastVisiblePosition() >= adapter.getCount() - 1
                || listView.getLastVisiblePosition() < 0;
    }

    @Override
    public void showNewMessageBadge(boolean show, int count) {
        // The text is set even when hiding. scrollToBottom passes show false with count 0.
        newMessageBadge.setText(getString(R.string.chat_new_messages, count));
        newMessageBadge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addLoadingFootView() {
        // The post-increment means only the first of overlapping requests adds the view. For
        // example, two adds then one remove leave the spinner shown, and the second remove takes
        // it off.
        if (footerRequests++ == 0) {
            listView.addFooterView(loadingFooter, null, false);
        }
    }

    @Override
    public void removeLoadingFootView() {
        // A remove at zero does nothing, so the count never goes below zero.
        if (footerRequests > 0 && --footerRequests == 0) {
            listView.removeFooterView(loadingFooter);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reaching the top loads older messages; reaching the bottom of a window that stops short of
     * the newest message loads newer ones.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is asked before the adapter exists, on an empty list, or while a backward load
        // is pending.
        if (mPresenter == null || adapter == null || adapter.getCount() == 0 || loadingHistory) {
            return;
        }
        // The top is reached when the first visible row is 0 and at least one row is shown.
        if (firstVisibleItem == 0 && visibleItemCount > 0) {
            // Set before the request so the next scroll callbacks do not repeat it.
            loadingHistory = true;
            mPresenter.loadMoreFeeds(true);
        } else if (firstVisibleItem + visibleItemCount >= totalItemCount && !mPresenter.isLoadNewest()) {
            mPresenter.loadMoreFeeds(false);
        }
    }

    // ---- members, typing, badges ----

    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        // A null list becomes empty, and the mention suggestions are rebuilt from scratch.
        members = binderMembers == null ? new ArrayList<BinderMember>() : binderMembers;
        mentionedPeopleAdapter.clear();
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        // Bots are appended without clearing, so a later reloadBinderMembers clears them along
        // with the members.
        if (bots != null) {
            MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
        }
    }

    @Override
    public void refreshSendChatUI(boolean canSend) {
        // Hides the whole input box when the user may not send.
        inputLayout.setVisibility(canSend ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTypingIndicator(BinderMember member, long ts) {
        // the interactor tells only others' typing
        if (member == null) {
            // A null member means there is nothing to show, and the current line stays as it is.
            return;
        }
        typingView.setText(getString(R.string.chat_typing, member.getName()));
        typingView.setVisibility(View.VISIBLE);
        // Any earlier hide is cancelled, so each typing event restarts the timer. For example, an
        // event from 2000 ms ago hides the line after 3000 ms, while one from 6000 ms ago clamps
        // the delay to 0 and hides it at once.
        typingView.removeCallbacks(hideTyping);
        // ts is when the member typed: the line goes TYPING_SHOWN_MS after it
        typingView.postDelayed(hideTyping, Math.max(ts + TYPING_SHOWN_MS - System.currentTimeMillis(), 0));
    }

    /**
     * How long the typing line stays after a typing event, in milliseconds.
     */
    private static final long TYPING_SHOWN_MS = 5000;

    /**
     * One shared instance, so removeCallbacks can find and cancel the pending hide.
     */
    private final Runnable hideTyping = new Runnable() {
        @Override
        public void run() {
            typingView.setVisibility(View.GONE);
        }
    };

    /**
     * Formats the count into the string resource and shows the view only for a positive count; a
     * count of 0 hides it.
     */
    private static void showCount(TextView view, int format, int count) {
        view.setText(view.getContext().getString(format, count));
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPendingInvites(int count) {
        showCount(pendingInvites, R.string.chat_pending_invites, count);
    }

    @Override
    public void showPendingDocuments(int count) {
        showCount(pendingDocuments, R.string.chat_pending_documents, count);
    }

    @Override
    public void showPendingTransactions(int count) {
        showCount(pendingTransactions, R.string.chat_pending_transactions, count);
    }

    @Override
    public void showBinderMemberPrivileges() {
        // The rows are redrawn so they reflect the changed privileges.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        // Read status is passed straight to the adapter.
        adapter.onUserEnterBinder(readStatus);
    }

    // ---- the input box ----

    private List<String> mentionsIn(String text) {
        // Returns the ids of the suggestion entries that the text mentions, matched against the
        // adapter's original values.
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    @Override
    public void onSendText(String text) {
        // The comment is created offline with no attachment arguments and the mentions found in
        // the text. The list is then moved to the newest message.
        mPresenter.createCommentOffline(text, null, 0, null, mentionsIn(text));
        mPresenter.preScrollToNewMessage();
    }

    @Override
    public void onAddButtonClicked(View view) {
        ChatControllerImpl controller = getChatController();
        // When handleAddButtonClick returns true, the click goes to the controller's add-files
        // listener instead of the built-in menu.
        if (mPresenter.handleAddButtonClick()) {
            controller.getAddFilesActionListener().onAction(view, null);
        } else {
            // The add-file menu, as a bottom dialog; the chat's screen hears the entries picked.
            Fragment screen = getParentFragment();
            // A parent that does not implement the listener gets null, so the entries picked from
            // the menu reach no screen.
            addFileMenu = FileImportFragment.newInstance(screen instanceof FileImportFragment.OnFileImportEntryListener
                    ? (FileImportFragment.OnFileImportEntryListener) screen : null, binder.getBinderId(), true);
            // Marks the menu's requests as coming from the chat.
            addFileMenu.getArguments().putString("REQUEST_FROM", "CHAT");
            addFileMenu.show(getChildFragmentManager(), "add_file_menu");
            // Stays checked while the menu shows, and addPageButtonClicked unchecks it.
            inputBoxHelper.setAddButtonChecked(true);
        }
    }

    @Override
    public void onCreateAudioFeed(String path) {
        // Asks the presenter for a voice-message feed for the recorded file at path.
        mPresenter.createVoiceMessageFeed(path);
    }

    @Override
    public void startRecording(BinderFeed feed) {
        // Kept until the recording is sent or discarded.
        recordingFeed = feed;
    }

    @Override
    public void onSendVoice(String path, long duration) {
        // Sends with the feed from startRecording, which is null if none arrived, and the
        // localized Audio label. The feed is then forgotten.
        mPresenter.sendVoiceMessage(recordingFeed, path, duration, getString(R.string.Audio));
        recordingFeed = null;
    }

    @Override
    public void onStartRecording() {
        // The presenter tracks whether the voice button is held, from press to stop or discard.
        mPresenter.setVoiceButtonHold(true);
    }

    @Override
    public void onStopRecording() {
        mPresenter.setVoiceButtonHold(false);
    }

    @Override
    public void onDiscardRecording() {
        mPresenter.setVoiceButtonHold(false);
        // Only a feed that was already created is deleted. false is passed where a popup delete
        // passes isServerFeed().
        if (recordingFeed != null) {
            mPresenter.deleteFeed(recordingFeed, false);
            recordingFeed = null;
        }
    }

    @Override
    public boolean onCheckAudioRecordPermission() {
        // Returns true at once when recording audio is allowed. Otherwise it starts the permission
        // request and returns false for this press.
        if (PermissionHelper.hasPermissions(getActivity(), "android.permission.RECORD_AUDIO")) {
            return true;
        }
        mPermissionHelper.checkAndRequestPermissions(getActivity(), 20190, null);
        return false;
    }

    @Override
    public void hideBottomPanel() {
    }

    // ---- taps on the rows ----

    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType type, DecoratedFeed decoratedFeed,
                            View anchorView, Object data) {
        // Null when the tap comes without a decorated feed. showPopupMenu checks for that itself.
        BinderFeed feed = decoratedFeed == null ? null : decoratedFeed.getOriginalFeed();
        switch (type) {
            case CONTAINER_LONG:
                showPopupMenu(decoratedFeed, anchorView);
                break;
            case AVATAR:
                mPresenter.handleUserProfile(feed.getActor());
                break;
            case AVATAR_LONG:
                // A long press on an avatar acts only when the controller has a listener; there is
                // no built-in fallback.
                if (getChatController() != null && getChatController().getMemberAvatarLongClickedActionListener() != null) {
                    getChatController().getMemberAvatarLongClickedActionListener().onAction(anchorView, new UserImpl(feed.getActor()));
                }
                break;
            case JOIN_MEET:
                UserBinder meet = feed.getMeet();
                // The controller's listener comes first. Otherwise a started meet is joined and
                // any other meet is started as scheduled, while a message without a meet does
                // nothing.
                if (meet != null && getChatController() != null && getChatController().getJoinMeetActionListener() != null) {
                    getChatController().getJoinMeetActionListener().onAction(anchorView, new MeetImpl(meet));
                } else if (meet != null && meet.isMeetStarted()) {
                    mPresenter.joinMeet(meet);
                } else if (meet != null) {
                    mPresenter.startScheduledMeet(meet);
                }
                break;
            case INITIATE_AUDIO_CALL:
                // The same pattern: the controller's missed-call listener when set, otherwise the
                // presenter calls the message's actor.
                if (getChatController() != null && getChatController().getOnMissedCallClickedActionListener() != null) {
                    getChatController().getOnMissedCallClickedActionListener().onAction(anchorView, new UserImpl(feed.getActor()));
                } else {
                    mPresenter.initateVoiceCall(feed.getActor());
                }
                break;
            case BEGINNING_ADD_MEMBERS:
                // Acts only when embedded in a BinderFragment, and any other parent ignores the
                // tap.
                if (getParentFragment() instanceof BinderFragment) {
                    ((BinderFragment) getParentFragment()).showInviteDialog();
                }
                break;
            case CANCEL_UPLOADING:
                mPresenter.cancelUploading(feed);
                break;
            case MXBUTTON:
                // a bot's button: a web address opens the bot's web app, any other value goes back to the bot
                String value = (String) anchorView.getTag();
                if (value != null && (value.startsWith("http://") || value.startsWith("https://"))) {
                    mPresenter.createWebAppToken(feed);
                    break;
                }
                // The postback carries the button label, its value, the actor's user id (null when
                // there is no actor) and the app's domain URL.
                mPresenter.botPostBack(feed, ((Button) anchorView).getText().toString(), value,
                        feed.getActor() == null ? null : feed.getActor().getUserId(),
                        ApplicationDelegate.getInstance().getDomainUrl());
                break;
            case PAGE:
                // Opens the page viewer at the message's first page, and a message without pages
                // does nothing.
                if (feed.getFirstPage() != null) {
                    Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), feed.getFirstPage());
                }
                break;
            case FLOW:
            case FLOW_SHOW_KEYBOARD:
                // The keyboard flag is true only for FLOW_SHOW_KEYBOARD.
                openFlow(feed, type == ChatListViewAdapter.ChatListViewAdapterNotificationType.FLOW_SHOW_KEYBOARD);
                break;
            case TODO:
                if (getParentFragment() instanceof BinderFragment) {
                    ((BinderFragment) getParentFragment()).showTodoDetail((BinderTodo) data);
                }
                break;
            case SAVE_CONTACT:
                // The card is read from the tapped view's tag_key_2 tag.
                saveContact((VCard) anchorView.getTag(R.id.tag_key_2));
                break;
            case SHOW_CONTACT_DETAILS:
                showContact(decoratedFeed.getContactVCard());
                break;
            case AUDIO:
                // Created lazily with this fragment as its listener, then reused for every later
                // audio tap.
                if (voiceFeedHelper == null) {
                    voiceFeedHelper = new VoiceFeedHelper(this);
                }
                voiceFeedHelper.play(decoratedFeed);
                break;
            case FLOW_ATTACHMENT:
            case TODO_ATTACHMENT:
                List<EntityBase> attached = feed.getAttachedFiles();
                if (!attached.isEmpty() && (attached.get(0) instanceof BinderFile || attached.get(0) instanceof BinderPage)) {
                    Navigator.navigateToAttachmentsPageView(getActivity(), feed.getBinderObject(),
                            type == ChatListViewAdapter.ChatListViewAdapterNotificationType.TODO_ATTACHMENT
                                    ? feed.getTodo() : feed.getFlow(), attached.get(0));
                }
                break;
            case FLOW_BASE_OBJECT_PAGE:
                // Prefers the flow's base object when it is a file or a page, and otherwise falls
                // back to the first page. Nothing opens when both are missing.
                EntityBase base = feed.getFlow() == null ? null : feed.getFlow().getBaseObject();
                if (!(base instanceof BinderFile || base instanceof BinderPage)) {
                    base = feed.getFirstPage();
                }
                if (base != null) {
                    Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), base);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressbarUpdate(ProgressBar progressBar, TextView textView, boolean isForImage) {
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        // Redraws the rows so the playing row shows its new state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        adapter.notifyDataSetChanged();
    }

    /** Opens the message's flow; a message that has none gets a new one, as in the page viewer. */
    private void openFlow(BinderFeed feed, final boolean showKeyboard) {
        // An existing flow opens at once.
        if (feed.getFlow() != null) {
            Navigator.navigateToFlow(getActivity(), feed.getFlow(), showKeyboard);
            return;
        }
        // With neither a flow nor a comment there is nothing to open from.
        if (feed.getBinderComment() == null) {
            return;
        }
        // Otherwise the interactor fetches or creates the comment's flow and answers through the
        // callback.
        new BinderInteractorImpl().fetchOrCreateFlow(feed.getBinderComment(), new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow flow) {
                // The answer may arrive after the fragment has left its activity, and isAdded
                // keeps navigation from running then.
                if (isAdded()) {
                    Navigator.navigateToFlow(getActivity(), flow, showKeyboard);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors are shown with the interactor's message.
                showError(message);
            }
        });
    }

    /** The contacts app's insert screen, filled from the card. */
    private void saveContact(VCard card) {
        if (card == null) {
            return;
        }
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // The name is left null when the card has none. Only the first phone number, the first
        // e-mail and the first organization value go into the intent.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, card.getFormattedName() == null ? null
                : card.getFormattedName().getValue());
        if (!card.getTelephoneNumbers().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, card.getTelephoneNumbers().get(0).getText());
        }
        if (!card.getEmails().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, card.getEmails().get(0).getValue());
        }
        // Both the organization list and its first value list must be non-empty before the company
        // is read.
        if (!card.getOrganizations().isEmpty() && !card.getOrganizations().get(0).getValues().isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, card.getOrganizations().get(0).getValues().get(0));
        }
        // The user completes or cancels the insert in the contacts app's own screen.
        startActivity(intent);
    }

    /** The card's details (its organization, numbers and e-mail addresses), with Save Contact. */
    private void showContact(final VCard card) {
        if (card == null) {
            return;
        }
        // Builds one line per organization (its values joined by commas), per number and per
        // e-mail. For example, a card with one company and two numbers gives three lines.
        StringBuilder details = new StringBuilder();
        for (Organization organization : card.getOrganizations()) {
            details.append(TextUtils.join(", ", organization.getValues())).append('\n');
        }
        for (Telephone telephone : card.getTelephoneNumbers()) {
            details.append(telephone.getText()).append('\n');
        }
        for (Email email : card.getEmails()) {
            details.append(email.getValue()).append('\n');
        }
        // trim drops the final newline, and a card with no details gives an empty message. The
        // positive button runs saveContact with the same card.
        new AlertDialog.Builder(getActivity())
                .setTitle(card.getFormattedName() == null ? null : card.getFormattedName().getValue())
                .setMessage(details.toString().trim())
                .setPositiveButton(R.string.Save_Contact, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveContact(card);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    /** Whether the feed shows a file (its pages or its stored content). */
    private static boolean hasFile(DecoratedFeed feed) {
        // True only for the six feed type codes listed. onButtonClick and copyToChat use it to
        // choose file handling over text handling.
        switch (feed.getFeedType()) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 28:
                return true;
            default:
                return false;
        }
    }

    private void showPopupMenu(DecoratedFeed feed, View anchor) {
        if (feed == null) {
            return;
        }
        // Buttons are bit flags OR-ed into one int, and favourite is offered for every message.
        int buttons = ChatPopupMenu.BTN_FAVORITE;
        if (feed.getFeedType() == 1) {
            buttons |= ChatPopupMenu.BTN_COPY;
            if (mPresenter.hasTodo()) {
                buttons |= ChatPopupMenu.BTN_TODO;
            }
            if (feed.isMyself()) {
                buttons |= ChatPopupMenu.BTN_EDIT | ChatPopupMenu.BTN_DELETE;
            }
        } else if (hasFile(feed)) {
            if (mPresenter.hasShareOption()) {
                buttons |= ChatPopupMenu.BTN_SHARE;
            }
            if (mPresenter.hasCopyMoveToAnotherBinder()) {
                buttons |= ChatPopupMenu.BTN_COPY;
            }
            if (mPresenter.hasTodo()) {
                buttons |= ChatPopupMenu.BTN_TODO;
            }
            buttons |= ChatPopupMenu.BTN_DOWNLOAD;
            if (feed.isMyself()) {
                buttons |= ChatPopupMenu.BTN_DELETE;
            }
        } else if (feed.getFeedType() == 0 && feed.isMyself()) {
            // Type 0 offers only delete, and only on the user's own messages.
            buttons |= ChatPopupMenu.BTN_DELETE;
        }
        // a pin row shows a pinned message (102) or file (200)
        if (mPresenter.canWrite() && (feed.isChatFeed() || feed.getOriginalFeedType() == 200)) {
            buttons |= ChatPopupMenu.BTN_PIN;
        }
        ChatPopupMenu menu = new ChatPopupMenu(anchor);
        // The decorated feed travels as the menu's tag and comes back in onButtonClick.
        menu.setTag(feed);
        menu.addButtons(buttons);
        menu.setListener(this);
        menu.show();
    }

    private static String textOf(BinderFeed feed) {
        BinderComment comment = feed.getBinderComment();
        // Null when the message has no comment.
        return comment == null ? null : comment.getText();
    }

    @Override
    public void onButtonClick(int id, Object tag) {
        // The tag is the DecoratedFeed set in showPopupMenu.
        final BinderFeed feed = ((DecoratedFeed) tag).getOriginalFeed();
        switch (id) {
            case ChatPopupMenu.BTN_FAVORITE:
                // Favourite and pin each flip the current state.
                mPresenter.setFavorite(feed, !feed.isFavorite());
                break;
            case ChatPopupMenu.BTN_PIN:
                mPresenter.setPinned(feed, !feed.isPinned());
                break;
            case ChatPopupMenu.BTN_COPY:
                copyToChat(feed);
                break;
            case ChatPopupMenu.BTN_SHARE:
                // A resource message shares its resource, otherwise a file message shares all its
                // pages, and a message with neither does nothing. The URL arrives later in the
                // public-view callbacks, which call share.
                if (feed.getResource() != null) {
                    mPresenter.fetchPublicViewUrlForShare(feed, feed.getResource());
                } else if (feed.getFile() != null) {
                    mPresenter.requestFilePublicViewUrlForShare(feed.getFile(), feed.getFile().getPages());
                }
                break;
            case ChatPopupMenu.BTN_TODO:
                if (feed.getResource() != null || feed.getFirstPage() != null) {
                    String name = feed.getFile() != null ? feed.getFile().getName() : feed.getResourceName();
                    mPresenter.addToDoWithFeedResource(feed, name, null);
                } else {
                    String text = textOf(feed);
                    mPresenter.createBinderTodoWithMessage(text, mentionsIn(text));
                }
                break;
            case ChatPopupMenu.BTN_DOWNLOAD:
                // The presenter also acts as the PageElementsDataProvider. Either download
                // callback asks it for a URL, which is answered in onRequestDownloadUrlSuccess or
                // onRequestDownloadUrlFailed.
                DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, feed.getFile(),
                        new DownloadUtils.OnDownloadCallback() {
                            @Override
                            public void onDownloadResource(String path, BinderResource resource) {
                                mPresenter.requestDownloadUrl(path, resource);
                            }

                            @Override
                            public void onDownloadPages(String path, List<BinderPage> pages, boolean original) {
                                mPresenter.requestDownloadUrl(path, pages, original);
                            }
                        });
                break;
            case ChatPopupMenu.BTN_EDIT:
                // Swaps the input box for the edit box, filled with the message's text, until
                // tv_save or tv_cancel swaps it back.
                editingFeed = feed;
                editor.setText(textOf(feed));
                inputLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                break;
            case ChatPopupMenu.BTN_DELETE:
                // Messages that show a file are deleted as page feeds, and others are deleted with
                // isServerFeed as the second argument.
                if (hasFile((DecoratedFeed) tag)) {
                    mPresenter.deletePageFeed(feed);
                } else {
                    mPresenter.deleteFeed(feed, feed.isServerFeed());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the chat chooser: the chat picked gets the message's text (event 114), or the folder
     * picked in a chat gets its files (event 119).
     */
    private void copyToChat(BinderFeed feed) {
        Bundle args = new Bundle();
        // The chooser gets the same chat argument this fragment was made with, plus the source
        // binder id.
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        args.putString("sourceBoardId", binder.getBinderId());
        // A file message is stored in the presenter for the later copy and opens a folder chooser
        // that includes this chat. A text message is forwarded with its text as the data.
        if (hasFile(DecoratedFeed.wrap(feed))) {
            mPresenter.setCopiedFeed(feed);
            args.putInt("action_id", 119);
            args.putInt("action_module", 2);
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_current_binder", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    "com.belrazo.binder.ui.chooser.binder.SelectBinderFragment", args, "select_binder_fragment");
        } else {
            args.putInt("action_id", 114);
            args.putString("data", textOf(feed));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    "com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment", args);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save) {
            String text = editor.getText().toString();
            // Updates only while an edit is active and the text is not blank. The editor closes
            // either way, so a blank save acts like cancel.
            if (editingFeed != null && !TextUtils.isEmpty(text.trim())) {
                mPresenter.updateCommentOffline(editingFeed, text, mentionsIn(text));
            }
            closeEditor();
        } else if (id == R.id.tv_cancel) {
            closeEditor();
        } else if (id == R.id.tv_new_message_badge) {
            // Moves to the newest message, as sending does.
            mPresenter.preScrollToNewMessage();
        } else if (id == R.id.tv_pending_invites) {
            Bundle args = new Bundle();
            // The member requests screen gets the same chat argument.
            args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), MemberRequestsFragment.class.getName(), args);
        } else if (id == R.id.tv_binder_email) {
            mPresenter.requestBinderEmailAddress();
        } else if (id == R.id.tv_edit_description) {
            // The description editor gets the current description and the presenter, which it uses
            // to save.
            BinderDescriptionEditorFragment editorFragment =
                    BinderDescriptionEditorFragment.newInstance(binder.getInnerBinder().getDescription());
            editorFragment.setChatPresenter(mPresenter);
            editorFragment.show(getChildFragmentManager(), "binder_description_editor");
        }
    }

    private void closeEditor() {
        // Clears the edit and shows the input box again only when the presenter says the user may
        // write.
        editingFeed = null;
        editLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(mPresenter.canWrite() ? View.VISIBLE : View.GONE);
    }

    // ---- answers of the presenter ----

    @Override
    public void showBinderEmail(String emailAddress) {
        Bundle args = new Bundle();
        // The chat's e-mail address is shown on its own screen.
        args.putString("binder_email", emailAddress);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), BinderEmailFragment.class.getName(), args);
    }

    private void share(String viewUrl, String pictureUrl, String downloadUrl) {
        // The presenter may handle the share itself. When it returns false, a plain-text send
        // chooser carrying the view URL is shown.
        if (!mPresenter.handleShareResource(viewUrl, pictureUrl, downloadUrl)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, viewUrl);
            startActivity(Intent.createChooser(intent, getString(R.string.Share)));
        }
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile binderFile, List<BinderPage> selectedPages, String url,
                                                  String pin, String pic) {
        share(url, pin, pic);
    }

    @Override
    public void onPageRequestPublicViewUrlFailed(int errorCode, String errMsg) {
        // The presenter sees the failure first, and only an unhandled failure shows its message.
        if (!mPresenter.handleShareResourceFailed(errorCode, errMsg)) {
            showError(errMsg);
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String pin, String pic) {
        share(url, pin, pic);
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int errorCode, String errMsg) {
        // Resource failures take the same path as page failures.
        onPageRequestPublicViewUrlFailed(errorCode, errMsg);
    }

    @Override
    public void onCopyFeedResourceSuccess(UserBinder target, boolean sameBinder) {
        UIDevice.showLongToast(getActivity(), R.string.Copied_Successfully);
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showLongToast(getActivity(), R.string.Failed);
    }

    @Override
    public void addPageButtonClicked() {
        // Called when a page is added: the add button is unchecked and the menu is dismissed if it
        // is still attached to a fragment manager.
        inputBoxHelper.setAddButtonChecked(false);
        if (addFileMenu != null && addFileMenu.getFragmentManager() != null) {
            addFileMenu.dismiss();
        }
        addFileMenu = null;
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String filename) {
        // A false result from download shows the failure toast.
        if (!DownloadUtils.download(getActivity(), url, filename)) {
            UIDevice.showLongToast(getActivity(), R.string.Failed);
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
        showError(errorMsg);
    }

    @Override
    public void navigateToMeet(String meetId) {
        Bundle args = new Bundle();
        args.putString("meet_id", meetId);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), "com.belrazo.binder.ui.meet.LiveMeetFragment", args);
    }

    @Override
    public void navigateToBotAutoLink(String url) {
        // Opens the URL with the platform's view intent.
        startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }
}
