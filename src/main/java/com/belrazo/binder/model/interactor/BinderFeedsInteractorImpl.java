/*
 * Implements the binder timeline over items kept per binder: feeds, comments, files, pages,
 * resources and to-dos are read, listed, created, updated and deleted through the base class
 * helpers, and each result reaches the caller through done or an error on its callback. init must
 * run first, because every query of this binder uses mBinderId and the change handler reports to
 * mCallback. subscribeAllFeeds or subscribePendingInvites registers the change handler; mAllFeeds
 * and mRequestIds decide which feed changes it passes on, and cleanup drops the callback. A
 * message is written as a comment item first, then as a feed that points at it by
 * "binder_comment_id".
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message is a feed of type 102 ("binder_comment_id") whose comment (type "comment") holds
 * "text", "rich_text", "commenter_id", "updated_time", "modified", "mentioned_user_ids" (the users
 * its text mentions) and, for voice, "has_media", "media_duration" and "path"; a reply in a flow
 * also has "flow_id" on both and "flow_reply" on the feed, and the host's "custom_data" when given;
 * a reply in a page's flow is the page's comment ("page_id"; chat entry 260 with "page_comment_id").
 * A voice message waits as a "local" feed while it is recorded. Bot web app tokens are items of
 * type "web_app_token" ("token", "feed_id", "user_id"). Chat entries: 102 message, 200 copied
 * files, 600 added a to-do, 900 pinned a message or file (its "pinned_feed_content_type" the pinned
 * feed's type, with that feed's content keys; the pinned feed has "pinned").
 */
public class BinderFeedsInteractorImpl extends InteractorBase implements BinderFeedsInteractor {
    /**
     * Values of a feed's "feed_type"; they match the chat entries named in the class comment.
     */
    static final int FEED_MESSAGE = 102;
    static final int FEED_FILES_ADDED = 200;
    static final int FEED_TODO_ADDED = 600;
    static final int FEED_PIN = 900;
    /**
     * The two member request types; isRequest accepts exactly these two.
     */
    static final int FEED_INVITE_REQUEST = 1100;
    static final int FEED_REMOVE_REQUEST = 1110;
    /**
     * Values of a request's "status": subscribePendingInvites returns only status 10, and
     * setFeedStatus carries a request out only on the way to 20.
     */
    static final int REQUEST_PENDING = 10;
    static final int REQUEST_APPROVED = 20;

    /**
     * Set by init from the binder's object id and used for every list, read and post on this
     * binder; null until init.
     */
    private String mBinderId;
    /**
     * Null before init and after cleanup; onFeedChange returns at once while it is null.
     */
    private OnBinderFeedCallback mCallback;
    private OnCustomChatContentListener mCustomChatContentListener;
    /**
     * True from subscribeAllFeeds until cleanup; while false the handler passes on only member
     * request feeds and ignores comment changes.
     */
    private boolean mAllFeeds;
    /** The member requests the listener has heard of, to tell their deletion. */
    private final Set<String> mRequestIds = new HashSet<>();

    @Override
    public void init(BinderObject binder, OnBinderFeedCallback callback) {
        mBinderId = binder.getObjectId();
        mCallback = callback;
    }

    @Override
    public void setCustomChatContentListener(OnCustomChatContentListener listener) {
        mCustomChatContentListener = listener;
    }

    @Override
    public void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback) {
        // Set before listen so that any change the handler hears is judged in all-feeds mode.
        mAllFeeds = true;
        listen();
        // The caller gets the current feeds sorted by ascending sequence; later changes arrive
        // through mCallback.
        done(callback, refs(sortedFeeds()));
    }

    @Override
    public void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback) {
        listen();
        List<JsonResponseData> pending = new ArrayList<>();
        for (JsonResponseData feed : sortedFeeds()) {
            // Only requests still at status 10 are returned; their ids are kept because the
            // deletion path in onFeedChange checks this set, not the item's type.
            if (isRequest(feed) && feed.longValueWithKey("status") == REQUEST_PENDING) {
                pending.add(feed);
                mRequestIds.add(feed.stringValueWithKey("item_id"));
            }
        }
        done(callback, refs(pending));
    }

    private void listen() {
        // Feed changes go to onFeedChange; comment changes other than creation, in all-feeds mode
        // only, are reported as updates of the feeds whose "binder_comment_id" is that comment.
        // updateTextMessage and deleteComment touch only the comment item, so without this no feed
        // showing the edit would be reported. Creation is skipped because postMessage creates the
        // comment before its feed, and the feed's own creation is reported.
        subscribe(mBinderId, new ChangeHandler() {
            @Override
            public void onChange(String event, String itemId, String kind) {
                if ("feed".equals(kind)) {
                    onFeedChange(event, itemId);
                } else if ("comment".equals(kind) && mAllFeeds && !"created".equals(event)) {
                    // A message whose comment changed or went shows the change.
                    List<BinderFeed> feeds = refs(list(mBinderId, "type", "feed", "binder_comment_id", itemId));
                    // Nothing is sent when no feed points at the comment.
                    if (!feeds.isEmpty() && mCallback != null) {
                        mCallback.onBinderFeedsUpdated(feeds);
                    }
                }
            }
        });
    }

    private void onFeedChange(String event, String itemId) {
        if (mCallback == null) {
            return;
        }
        // The reference is built from the id alone, without reading the item, so it also serves
        // the deletion case.
        List<BinderFeed> feed = Collections.singletonList(EntityBase.ref(mBinderId, itemId, BinderFeed.class));
        if ("deleted".equals(event)) {
            // In request mode a deletion is reported only for an id in mRequestIds; remove also
            // drops it, so a second deletion of the same id is not reported.
            if (mAllFeeds || mRequestIds.remove(itemId)) {
                mCallback.onBinderFeedsDeleted(feed);
            }
            return;
        }
        // For any other event the item is read; if it is already gone, nothing is reported.
        JsonResponseData item = read(mBinderId, itemId);
        if (item == null) {
            return;
        }
        // In request mode a non-request feed is dropped, and a request's id is recorded so its
        // later deletion is reported.
        if (!mAllFeeds) {
            if (!isRequest(item)) {
                return;
            }
            mRequestIds.add(itemId);
        }
        // Any event other than "created" and "deleted" is reported as an update.
        if ("created".equals(event)) {
            mCallback.onBinderFeedsCreated(feed);
        } else {
            mCallback.onBinderFeedsUpdated(feed);
        }
    }

    private static boolean isRequest(JsonResponseData feed) {
        long type = feed.longValueWithKey("feed_type");
        return type == FEED_INVITE_REQUEST || type == FEED_REMOVE_REQUEST;
    }

    private List<JsonResponseData> sortedFeeds() {
        // The listed feeds are copied into a new list, and only that copy is sorted.
        List<JsonResponseData> feeds = new ArrayList<>(list(mBinderId, "type", "feed"));
        Collections.sort(feeds, new Comparator<JsonResponseData>() {
            @Override
            public int compare(JsonResponseData a, JsonResponseData b) {
                // Long.compare orders by "sequence" without the overflow a subtraction of longs
                // could give; Collections.sort is stable, so equal sequences keep their listed
                // order.
                return Long.compare(a.longValueWithKey("sequence"), b.longValueWithKey("sequence"));
            }
        });
        return feeds;
    }

    private List<BinderFeed> refs(List<JsonResponseData> feeds) {
        List<BinderFeed> refs = new ArrayList<>();
        for (JsonResponseData feed : feeds) {
            refs.add(EntityBase.ref(mBinderId, feed.stringValueWithKey("item_id"), BinderFeed.class));
        }
        return refs;
    }

    @Override
    public void retrieveFeeds(Long baseSequence, Integer backwardCount, Integer forwardCount,
                              Interactor.Callback<Collection<BinderFeed>> callback) {
        // The binder is read with READ_ITEM first; when failed reports an error, no feeds are
        // returned.
        if (failed(send("READ_ITEM", mBinderId, "item_id", mBinderId), callback)) {
            return;
        }
        List<JsonResponseData> feeds = sortedFeeds();
        List<JsonResponseData> window = new ArrayList<>();
        // Without a base the newest backwardCount feeds are taken. Example: 10 feeds and
        // backwardCount 3 give subList(7, 10), the last three; a null count becomes 0 and gives
        // none; a count above 10 is clamped by max to all 10.
        if (baseSequence == null) {
            int n = backwardCount == null ? 0 : backwardCount;
            window.addAll(feeds.subList(Math.max(0, feeds.size() - n), feeds.size()));
        } else {
            // Feeds are split around baseSequence; since they arrive sorted, before and after stay
            // in ascending order.
            List<JsonResponseData> before = new ArrayList<>();
            List<JsonResponseData> after = new ArrayList<>();
            JsonResponseData base = null;
            for (JsonResponseData feed : feeds) {
                long sequence = feed.longValueWithKey("sequence");
                if (sequence < baseSequence) {
                    before.add(feed);
                } else if (sequence > baseSequence) {
                    after.add(feed);
                } else {
                    base = feed;
                }
            }
            if (backwardCount != null) {
                // The tail of before is the feeds closest to the base. Example: 5 before and
                // backwardCount 2 give indices 3 and 4.
                window.addAll(before.subList(Math.max(0, before.size() - backwardCount), before.size()));
            }
            // The base is added only when both counts are given, even as 0: backward 0 and forward
            // 0 return just the base feed, and a null count on either side leaves it out.
            if (base != null && backwardCount != null && forwardCount != null) {
                window.add(base);
            }
            if (forwardCount != null) {
                // The head of after is capped by min. Example: 3 feeds after and forwardCount 5
                // give all 3.
                window.addAll(after.subList(0, Math.min(forwardCount, after.size())));
            }
        }
        done(callback, refs(window));
    }

    /** Only the owner or a delegate decides on a member request; approving it carries it out. */
    @Override
    public void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> callback) {
        // The feed is read in its own binder, not mBinderId.
        JsonResponseData item = read(feed.getObjectId(), feed.getId());
        if (item == null) {
            BinderInteractorImpl.notFound(callback, "no feed " + feed.getId());
            return;
        }
        // The caller's member in the feed's binder must be the owner or a delegate; with no member
        // the request is refused.
        BinderMember me = feed.getBinderObject().getMyselfInBinder();
        if (me == null || !(me.isOwner() || me.isDelegate())) {
            if (callback != null) {
                callback.onError(ERROR_NO_PERMISSION, "only the owner or a delegate decides on requests");
            }
            return;
        }
        // A request is carried out only when it is set to 20, is a request type, and is not
        // already at 20, so approving twice does not repeat the work. For an invite, each entry of
        // "effected_user_ids" is used as an item id and that item is set to type "member"; for a
        // removal that item is deleted.
        if (status == REQUEST_APPROVED && item.longValueWithKey("status") != REQUEST_APPROVED && isRequest(item)) {
            boolean invite = item.longValueWithKey("feed_type") == FEED_INVITE_REQUEST;
            Object effected = item.valueWithKey("effected_user_ids");
            // When "effected_user_ids" is not a list, nothing is carried out, yet the status below
            // is still written.
            for (Object id : effected instanceof List ? (List<?>) effected : Collections.emptyList()) {
                boolean ok = invite ? update(feed.getObjectId(), id.toString(), callback, "type", "member")
                        : delete(feed.getObjectId(), id.toString(), callback);
                // The loop stops at the first failure without writing the status, so the stored
                // status stays below 20 and a later approval tries the request again.
                if (!ok) {
                    return;
                }
            }
        }
        // The status is written for any value, 20, 30 or other, together with "delegate_id", the
        // caller's member id.
        if (update(feed.getObjectId(), feed.getId(), callback, "status", status, "delegate_id", me.getId())) {
            done(callback, null);
        }
    }

    @Override
    public void sendTextMessage(String text, String richText, List<String> atIds, Interactor.Callback<Void> callback) {
        // A plain message: no flow and no custom data.
        sendTextMessage(text, richText, atIds, null, null, callback);
    }

    @Override
    public void sendTextMessage(String text, String richText, List<String> atIds, EntityBase baseObject,
                                String customData, Interactor.Callback<Void> callback) {
        // atIds are stored on the comment as "mentioned_user_ids".
        postMessage(null, baseObject, customData, callback, "text", text, "rich_text", richText,
                "mentioned_user_ids", atIds);
    }

    @Override
    public void forwardTextMessage(String text, String richText, String customData, Interactor.Callback<Void> callback) {
        // A forwarded message carries no mentions and no flow.
        postMessage(null, null, customData, callback, "text", text, "rich_text", richText);
    }

    /**
     * Posts a message in the binder with the comment values, in the flow of baseObject if given;
     * into the local feed when there is one.
     */
    private void postMessage(BinderFeed localFeed, EntityBase baseObject, String customData,
                             Interactor.Callback<Void> callback, Object... comment) {
        // refused gates posting in this binder; when it returns true nothing is written.
        if (refused(mBinderId, callback)) {
            return;
        }
        String flowId = null;
        if (baseObject != null) {
            // The base is read in its own binder; its id and its "flow_id" go to
            // BinderInteractorImpl.flowOf to choose the flow.
            JsonResponseData base = read(baseObject.getObjectId(), baseObject.getId());
            if (base == null) {
                BinderInteractorImpl.notFound(callback, "no item " + baseObject.getId());
                return;
            }
            flowId = BinderInteractorImpl.flowOf(mBinderId, baseObject.getId(), base.stringValueWithKey("flow_id"));
        }
        // A reply in the flow of a page is the page's comment (chat entry 260).
        String pageId = baseObject instanceof BinderPage ? baseObject.getId() : null;
        // The comment values get four more key and value pairs. Example: text, rich text and
        // mentions are 6 entries, so props has 14, with "commenter_id" at index 6; null flow and
        // page ids are still passed as pairs.
        Object[] props = new Object[comment.length + 8];
        System.arraycopy(comment, 0, props, 0, comment.length);
        props[comment.length] = "commenter_id";
        // The commenter is the caller's member item id in this binder.
        props[comment.length + 1] = myMember(mBinderId).stringValueWithKey("item_id");
        props[comment.length + 2] = "updated_time";
        props[comment.length + 3] = System.currentTimeMillis();
        props[comment.length + 4] = "flow_id";
        props[comment.length + 5] = flowId;
        props[comment.length + 6] = "page_id";
        props[comment.length + 7] = pageId;
        // The comment is created first so the feed can hold its id; when create gives null nothing
        // more is written.
        String commentId = create(mBinderId, "comment", callback, props);
        if (commentId == null) {
            return;
        }
        // "flow_reply" is TRUE only for a reply and null otherwise.
        Boolean reply = flowId == null ? null : Boolean.TRUE;
        // A voice message's local feed, if it still exists, is turned into the message in place:
        // "local" is cleared, the timestamp set and the comment linked. If it is gone, a new feed
        // is posted instead.
        if (localFeed != null && read(mBinderId, localFeed.getId()) != null) {
            if (!update(mBinderId, localFeed.getId(), callback, "local", null, "timestamp", System.currentTimeMillis(),
                    "binder_comment_id", commentId, "flow_id", flowId, "flow_reply", reply, "custom_data", customData)) {
                return;
            }
        } else if (postFeed(mBinderId, pageId == null ? FEED_MESSAGE : PageProfileInteractorImpl.FEED_PAGE_COMMENT,
                "binder_comment_id", commentId, "page_comment_id", pageId == null ? null : commentId, "flow_id", flowId,
                "flow_reply", reply, "custom_data", customData) == null) {
            // A page reply posts a page comment feed with "page_comment_id" set to the comment; a
            // null id from postFeed is reported as a missing binder.
            BinderInteractorImpl.notFound(callback, "no binder " + mBinderId);
            return;
        }
        done(callback, null);
    }

    @Override
    public void updateTextMessage(BinderFeed feed, String text, String richText, List<String> atIds,
                                  String customData, Interactor.Callback<Void> callback) {
        // Editing is checked against the feed's own binder.
        if (refused(feed.getObjectId(), callback)) {
            return;
        }
        BinderComment comment = feed.getBinderComment();
        // The feed must name a comment and that comment must still exist.
        if (comment == null || read(feed.getObjectId(), comment.getId()) == null) {
            BinderInteractorImpl.notFound(callback, "no message in feed " + feed.getId());
            return;
        }
        // A comment with no commenter counts as not the caller's, so editing is refused.
        if (!isMine(comment.getCommenter())) {
            if (callback != null) {
                callback.onError(ERROR_NO_PERMISSION, "only its author edits a message");
            }
            return;
        }
        // An empty rich text is stored as null; "modified" marks the edit and "updated_time" is
        // refreshed.
        if (update(feed.getObjectId(), comment.getId(), callback, "text", text,
                "rich_text", richText == null || richText.isEmpty() ? null : richText, "modified", true,
                "updated_time", System.currentTimeMillis(), "mentioned_user_ids", atIds)) {
            done(callback, null);
        }
    }

    private static boolean isMine(BinderMember member) {
        return member != null && member.isMyself();
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String filePath) {
        // The feed is posted with type 102 and "local" true but no comment yet; postMessage fills
        // it in later. A failed post gives null.
        String id = postFeed(mBinderId, FEED_MESSAGE, "local", true);
        return id == null ? null : EntityBase.ref(mBinderId, id, BinderFeed.class);
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String label,
                                 Interactor.Callback<Void> callback) {
        sendVoiceMessage(feed, filePath, duration, label, null, null, callback);
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String label,
                                 EntityBase baseObject, String customData, Interactor.Callback<Void> callback) {
        // The label becomes the message text and the recording's path and duration go on the
        // comment.
        postMessage(feed, baseObject, customData, callback, "text", label, "has_media", true,
                "media_duration", duration, "path", filePath);
    }

    /** Marks the feed a favourite of the signed-in user, a member of the binder. */
    @Override
    public void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback) {
        // Only membership is checked here; the "favorite" value is written on the feed item
        // itself.
        if (notMember(feed.getObjectId(), callback)) {
            return;
        }
        if (update(feed.getObjectId(), feed.getId(), callback, "favorite", favorite)) {
            done(callback, null);
        }
    }

    /** Who may write to the binder pins; pinning a feed not pinned yet posts the pin feed that shows it. */
    @Override
    public void setPinned(BinderFeed feed, boolean pinned, Interactor.Callback<Void> callback) {
        String binderId = feed.getObjectId();
        if (refused(binderId, callback)) {
            return;
        }
        // The feed is read before the update so its earlier "pinned" value is known.
        JsonResponseData item = read(binderId, feed.getId());
        if (item == null) {
            BinderInteractorImpl.notFound(callback, "no feed " + feed.getId());
            return;
        }
        if (!update(binderId, feed.getId(), callback, "pinned", pinned)) {
            return;
        }
        // A pin feed is posted only when pinning a feed not pinned before, so pinning again adds
        // no second pin feed; unpinning posts nothing. The pinned feed's content keys are copied,
        // null where the feed has none.
        if (pinned && !item.booleanValueWithKey("pinned")) {
            postFeed(binderId, FEED_PIN, "pinned_feed_content_type", item.valueWithKey("feed_type"),
                    "binder_comment_id", item.valueWithKey("binder_comment_id"), "file_id", item.valueWithKey("file_id"),
                    "file_ids", item.valueWithKey("file_ids"), "page_ids", item.valueWithKey("page_ids"),
                    "resource_id", item.valueWithKey("resource_id"), "file_name", item.valueWithKey("file_name"));
        }
        done(callback, null);
    }

    private static boolean notMember(String binderId, Interactor.Callback<?> callback) {
        // The binder is read with READ_ITEM before looking up the caller's member, so a failed
        // read ends the check as a refusal.
        if (failed(send("READ_ITEM", binderId, "item_id", binderId), callback)) {
            return true;
        }
        if (myMember(binderId) != null) {
            return false;
        }
        if (callback != null) {
            callback.onError(ERROR_NO_PERMISSION, "not a member of " + binderId);
        }
        return true;
    }

    /** Adds a to-do by the signed-in user, as the to-do list does; the feed that tells it is its original feed. */
    @Override
    public void createTodo(String message, String subject, List<String> atIds, Interactor.Callback<BinderTodo> callback) {
        if (refused(mBinderId, callback)) {
            return;
        }
        // Example: subject "Call" and message "ring at 5" give name "Call" and note "ring at 5";
        // with subject null the name is the message and the note null.
        String todoId = BinderTodoListInteractorImpl.newTodo(mBinderId, callback, "name", subject != null ? subject : message,
                "note", subject != null ? message : null);
        if (todoId == null) {
            return;
        }
        String feedId = postFeed(mBinderId, FEED_TODO_ADDED, "todo_id", todoId, "activity_todo_id", todoId);
        if (update(mBinderId, todoId, callback, "original_feed_id", feedId)) {
            // On success the callback gets a reference to the new to-do.
            done(callback, EntityBase.ref(mBinderId, todoId, BinderTodo.class));
        }
    }

    @Override
    public void deleteFeed(BinderFeed feed, boolean serverDelete, Interactor.Callback<Void> callback) {
        String binderId = feed.getObjectId();
        JsonResponseData item = read(binderId, feed.getId());
        if (item == null) {
            BinderInteractorImpl.notFound(callback, "no feed " + feed.getId());
            return;
        }
        // With serverDelete the caller must pass refused; otherwise only a feed whose "local" is
        // true may go, since notLocal reports an error and returns true for any other.
        if (serverDelete ? refused(binderId, callback) : !item.booleanValueWithKey("local") && notLocal(callback)) {
            return;
        }
        if (!delete(binderId, feed.getId(), callback)) {
            return;
        }
        // A pin feed shares "binder_comment_id" with the pinned message, so its comment is kept;
        // deleting it would remove the pinned message's text.
        String commentId = item.longValueWithKey("feed_type") == FEED_PIN ? null : item.stringValueWithKey("binder_comment_id");
        // A comment already gone counts as deleted and the call still succeeds.
        if (commentId == null || read(binderId, commentId) == null || delete(binderId, commentId, callback)) {
            done(callback, null);
        }
    }

    /**
     * Always reports an error and returns true, so it can end the condition in deleteFeed.
     */
    private static boolean notLocal(Interactor.Callback<?> callback) {
        if (callback != null) {
            callback.onError(MxBinderSdk.ERROR_BAD_REQUEST, "the feed is on the server");
        }
        return true;
    }

    @Override
    public void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback) {
        String binderId = feed.getObjectId();
        if (read(binderId, feed.getId()) == null) {
            BinderInteractorImpl.notFound(callback, "no feed " + feed.getId());
            return;
        }
        // A feed with no file list falls back to its single file.
        List<BinderFile> files = new ArrayList<>(feed.getFiles());
        if (files.isEmpty() && feed.getFile() != null) {
            files.add(feed.getFile());
        }
        List<BinderFile> uploading = new ArrayList<>();
        for (BinderFile file : files) {
            // A file counts as uploading when it still exists and either is not a server file or
            // has convert status 10.
            if (read(binderId, file.getId()) != null && (!file.isServerFile() || file.getConvertStatus() == 10)) {
                uploading.add(file);
            }
        }
        if (uploading.isEmpty()) {
            if (callback != null) {
                callback.onError(MxBinderSdk.ERROR_BAD_REQUEST, "nothing is uploading in feed " + feed.getId());
            }
            return;
        }
        for (BinderFile file : uploading) {
            // Pages are deleted before their file, and the first failure stops the loop with the
            // feed still in place.
            for (BinderPage page : file.getPages()) {
                if (!delete(binderId, page.getId(), callback)) {
                    return;
                }
            }
            if (!delete(binderId, file.getId(), callback)) {
                return;
            }
        }
        // The feed goes last, only after all its uploading files are gone.
        if (delete(binderId, feed.getId(), callback)) {
            done(callback, null);
        }
    }

    /** Copies the feed's files (or the files of its resource or pages) with their pages and contents. */
    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder folder, Interactor.Callback<Void> callback) {
        // Files are copied from the feed's binder into the target binder.
        String from = feed.getObjectId();
        String to = target.getBinderId();
        if (read(from, feed.getId()) == null) {
            BinderInteractorImpl.notFound(callback, "no feed " + feed.getId());
            return;
        }
        // Write permission is checked on the target binder only.
        if (refused(to, callback)) {
            return;
        }
        List<String> fileIds = new ArrayList<>();
        // Every file in the list is taken as is; addFileId then adds the single file, the
        // resource's file and the pages' files, skipping nulls and ids already present.
        for (BinderFile file : feed.getFiles()) {
            fileIds.add(file.getId());
        }
        BinderResource resource = feed.getResource();
        addFileId(fileIds, feed.getFile());
        addFileId(fileIds, resource == null ? null : resource.getFile());
        for (BinderPage page : feed.getPages()) {
            addFileId(fileIds, page.getFile());
        }
        if (fileIds.isEmpty()) {
            BinderInteractorImpl.notFound(callback, "no file in feed " + feed.getId());
            return;
        }
        List<String> copies = new ArrayList<>();
        List<String> pageCopies = new ArrayList<>();
        for (String fileId : fileIds) {
            // A null folder gives a null "folder_id", the top of the target.
            String copy = copyFile(from, fileId, to, folder == null ? null : folder.getId(), pageCopies, callback);
            if (copy == null) {
                return;
            }
            copies.add(copy);
        }
        // "file_name" is the name of the first copy, read back from the target; "page_ids" holds
        // the page copies of all files.
        postFeed(to, FEED_FILES_ADDED, "file_ids", copies, "page_ids", pageCopies,
                "file_name", read(to, copies.get(0)).stringValueWithKey("name"));
        done(callback, null);
    }

    private static void addFileId(List<String> fileIds, BinderFile file) {
        if (file != null && !fileIds.contains(file.getId())) {
            fileIds.add(file.getId());
        }
    }

    /** Copies a file of binder from into folderId of binder to, with its pages and the contents they name. */
    private static String copyFile(String from, String fileId, String to, String folderId, List<String> pageCopies,
                                   Interactor.Callback<?> callback) {
        JsonResponseData file = read(from, fileId);
        if (file == null) {
            BinderInteractorImpl.notFound(callback, "no file " + fileId);
            return null;
        }
        Map<String, Object> props = copyProps(from, file, to, callback);
        if (props == null) {
            return null;
        }
        props.put("folder_id", folderId);
        props.put("created_time", System.currentTimeMillis());
        // The copy is created with the original's "type".
        String copy = create(to, String.valueOf(file.valueWithKey("type")), callback, pairs(props));
        if (copy == null) {
            return null;
        }
        // The original file's pages are found by "file_id" and each copy points at the new file.
        for (JsonResponseData page : list(from, "type", "page", "file_id", fileId)) {
            Map<String, Object> pageProps = copyProps(from, page, to, callback);
            if (pageProps == null) {
                return null;
            }
            pageProps.put("file_id", copy);
            String pageCopy = create(to, "page", callback, pairs(pageProps));
            if (pageCopy == null) {
                return null;
            }
            pageCopies.add(pageCopy);
        }
        return copy;
    }

    /** An item's values for a copy in binder to, with a copy of the content it names there. */
    private static Map<String, Object> copyProps(String from, JsonResponseData item, String to, Interactor.Callback<?> callback) {
        // All values are copied except "item_id", "type" and "flow_id", so the copy has its own id
        // and belongs to no flow in the source.
        Map<String, Object> props = new LinkedHashMap<>(item.toMap());
        props.remove("item_id");
        props.remove("type");
        props.remove("flow_id");
        String resourceId = item.stringValueWithKey("original_resource_id");
        JsonResponseData resource = resourceId == null ? null : read(from, resourceId);
        // A named resource is copied into the target without its "file_id", and the copy's id
        // replaces "original_resource_id".
        if (resource != null) {
            Map<String, Object> resourceProps = new LinkedHashMap<>(resource.toMap());
            resourceProps.remove("item_id");
            resourceProps.remove("type");
            resourceProps.remove("file_id");
            String copy = create(to, "resource", callback, pairs(resourceProps));
            if (copy == null) {
                return null;
            }
            props.put("original_resource_id", copy);
        }
        return props;
    }

    private static Object[] pairs(Map<String, Object> props) {
        // Flattens the map into alternating keys and values in the map's order. Example: {"name":
        // "a", "size": 3} gives ["name", "a", "size", 3].
        Object[] pairs = new Object[props.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> e : props.entrySet()) {
            pairs[i++] = e.getKey();
            pairs[i++] = e.getValue();
        }
        return pairs;
    }

    @Override
    public void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback) {
        if (notMember(feed.getObjectId(), callback)) {
            return;
        }
        // The web app is the address of the message's bot button that is a link.
        Matcher app = read(feed.getObjectId(), feed.getId()) == null || feed.getBinderComment() == null ? null
                : Pattern.compile("\\[button=(https?://[^\\]]+)\\]", Pattern.CASE_INSENSITIVE)
                        .matcher(String.valueOf(feed.getBinderComment().getText()));
        // The match is null when the feed is gone or has no comment; find takes the first
        // "[button=...]" tag whose address starts with http or https, in any letter case.
        if (app == null || !app.find()) {
            BinderInteractorImpl.notFound(callback, "no web app in feed " + feed.getId());
            return;
        }
        // A random UUID without dashes, 32 hex digits, is the token stored for this feed and user.
        String token = UUID.randomUUID().toString().replace("-", "");
        if (create(feed.getObjectId(), "web_app_token", callback, "token", token, "feed_id", feed.getId(),
                "user_id", myUserId(), "created_time", System.currentTimeMillis()) != null) {
            // The token is appended with "&" when the address already has "?", else with "?".
            done(callback, app.group(1) + (app.group(1).contains("?") ? "&" : "?") + "token=" + token);
        }
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> callback) {
        String binderId = comment.getObjectId();
        if (refused(binderId, callback)) {
            return;
        }
        if (read(binderId, comment.getId()) == null) {
            BinderInteractorImpl.notFound(callback, "no comment " + comment.getId());
            return;
        }
        // Ownership is looked up in the comment's own binder.
        BinderMember me = EntityBase.ref(binderId, binderId, BinderObject.class).getMyselfInBinder();
        // The author or the owner may delete; a delegate who is neither may not.
        if (!isMine(comment.getCommenter()) && !me.isOwner()) {
            if (callback != null) {
                callback.onError(ERROR_NO_PERMISSION, "only its author or the owner deletes a message");
            }
            return;
        }
        // Only the comment is deleted; a feed pointing at it stays, and in all-feeds mode the
        // handler reports that feed as updated.
        if (delete(binderId, comment.getId(), callback)) {
            done(callback, null);
        }
    }

    @Override
    public void cleanup() {
        // Clearing mCallback makes onFeedChange drop later changes, and mAllFeeds returns to
        // request mode; mRequestIds keeps its ids.
        super.cleanup();
        mCallback = null;
        mAllFeeds = false;
    }
}
