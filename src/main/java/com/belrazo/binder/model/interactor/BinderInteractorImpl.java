/*
 * Loads one binder, keeps a copy of its fields and of each member's fields, and turns the binder's
 * item changes into listener calls that say what kind of change it was. load comes first: it sets
 * the binder id that the binder-wide methods check through notLoaded, records the signed-in user,
 * and registers the ChangeHandler that feeds onBinderChange. The other methods read and write
 * items through the base-class helpers and finish with done or an error on the callback. Signature
 * files move through signee and file status numbers written by startSignatureFile,
 * submitSignatureFile and declineSignatureFile.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Keys it reads and writes besides the entities' own: the binder's "email", "thumbnail_path" and
 * "board_owner_privileges" / "board_editor_privileges" / "board_viewer_privileges" (masks, the
 * defaults when absent); items of type "typing" ("actor_id", "timestamp", one per member); public
 * links as items of type "public_view" ("token", "resource_ids", "emails"; URLs relative to the
 * server); a user's "has_delegate"; users asked for but not approved yet as items of type
 * "invitee" (a member item until approved). Chat entries: 500 joined, 502 invited, 1100 invite
 * request, 1200 sent, signed or declined to sign, 1201 deleted / 1202 renamed a signature file, 603 deleted a to-do.
 */
public class BinderInteractorImpl extends InteractorBase implements BinderInteractor {
    /**
     * fetchOwnerCap reports these masks for a role when the binder stores none under the matching
     * key.
     */
    static final long OWNER_PRIVILEGES = 16380L;
    static final long EDITOR_PRIVILEGES = 16364L;
    static final long VIEWER_PRIVILEGES = 12288L;
    static final int FEED_INVITED = 502;
    static final int FEED_JOINED = 500;
    static final int FEED_INVITE_REQUEST = 1100;
    static final int FEED_SIGNATURE_FILE = 1200;
    static final int FEED_SIGNATURE_FILE_DELETED = 1201;
    static final int FEED_SIGNATURE_FILE_RENAMED = 1202;
    static final int FEED_TODO_DELETED = 603;

    private String mBinderId;
    /** The user who loaded the binder, whose own typing and reading the listener does not hear. */
    private String mUserId;
    private OnBinderCallback mCallback;
    private OnTransactionCallback mTransactionCallback;
    /**
     * Until subscribeTransactions sets this, transaction changes are not relayed even when a
     * listener is set.
     */
    private boolean mTransactionsSubscribed;
    /** Kept for the chat's messages; the core sends members no notifications. */
    private boolean mSendNotificationOff;
    /** The binder's values and its members' as last heard, to tell what an update changed. */
    private Map<String, Object> mBinderProps = Collections.emptyMap();
    /**
     * Maps each member item id to that member's fields as last read. onMemberChange compares
     * against it to tell a read from other edits. It stays empty until load fills it.
     */
    private final Map<String, Map<String, Object>> mMembers = new HashMap<>();

    public BinderInteractorImpl() {
    }

    /**
     * Sets the binder id without loading. Methods that only need an id then work, but no handler
     * is registered, mUserId stays unset and mMembers stays empty until load.
     */
    public BinderInteractorImpl(BinderObject binder) {
        mBinderId = binder == null ? null : binder.getObjectId();
    }

    @Override
    public void init(OnBinderCallback callback) {
        mCallback = callback;
    }

    @Override
    public void init(OnBinderCallback callback, OnTransactionCallback transactionCallback) {
        mCallback = callback;
        mTransactionCallback = transactionCallback;
    }

    @Override
    public void setOnTransactionCallback(OnTransactionCallback callback) {
        mTransactionCallback = callback;
    }

    @Override
    public void load(UserBinder binder, Interactor.Callback<Void> callback) {
        // Delegates by id, so a null binder throws here.
        load(binder.getBinderId(), callback);
    }

    /** Reads the binder and hears its changes from now on; it is then up to date, the core being live. */
    @Override
    public void load(String binderId, Interactor.Callback<Void> callback) {
        // The id is stored before the read succeeds, so after a failed load notLoaded no longer
        // refuses calls.
        mBinderId = binderId;
        JsonResponse r = send("READ_ITEM", binderId, "item_id", binderId);
        // On failure both the load and the up-to-date listener calls fire with the same error, and
        // no handler is registered.
        if (failed(r, callback)) {
            if (mCallback != null) {
                mCallback.onBinderLoadFailed(r.getErrorCode(), r.getErrorDescription());
                mCallback.onBinderUpToDateFailed(r.getErrorCode(), r.getErrorDescription());
            }
            return;
        }
        mUserId = myUserId();
        mBinderProps = r.getDatas().toMap();
        // The member snapshots are rebuilt from scratch, so members from a previously loaded
        // binder do not linger.
        mMembers.clear();
        for (JsonResponseData member : list(binderId, "type", "member")) {
            mMembers.put(member.stringValueWithKey("item_id"), member.toMap());
        }
        // The handler is registered only after the snapshots are taken, so the first change has
        // something to compare against.
        subscribe(binderId, new ChangeHandler() {
            @Override
            public void onChange(String event, String itemId, String kind) {
                onBinderChange(event, itemId, kind);
            }
        });
        if (mCallback != null) {
            // The binder is reported up to date at once, and the upToDate flag passed is true
            // here.
            mCallback.onBinderLoadSuccess(true);
            mCallback.onBinderUpToDate();
        }
        done(callback, null);
    }

    private void onBinderChange(String event, String itemId, String kind) {
        // The branches are exclusive and tried in order. The binder item is matched by id before
        // its kind is looked at, and other kinds of item are ignored.
        if (mBinderId.equals(itemId)) {
            onBinderItemChange(event);
        } else if ("member".equals(kind)) {
            onMemberChange(event, itemId);
        } else if ("typing".equals(kind) && mCallback != null) {
            // The "actor_id" is a member item id, turned into a member whose user id is compared
            // with mUserId, so the user's own typing is not echoed. A typing item already gone is
            // not reported.
            JsonResponseData typing = read(mBinderId, itemId);
            BinderMember member = typing == null ? null
                    : EntityBase.ref(mBinderId, typing.stringValueWithKey("actor_id"), BinderMember.class);
            if (member != null && !Objects.equals(member.getUserId(), mUserId)) {
                mCallback.onBinderMemberTyping(member, typing.longValueWithKey("timestamp"));
            }
        } else if ("transaction".equals(kind) && mTransactionsSubscribed && mTransactionCallback != null) {
            // Each change goes out as a one-element list referring to the item by id. Any event
            // other than created and updated is taken as a deletion.
            List<BinderTransaction> changed = Collections.singletonList(
                    EntityBase.ref(mBinderId, itemId, BinderTransaction.class));
            if ("created".equals(event)) {
                mTransactionCallback.onBinderTransactionsCreated(changed);
            } else if ("updated".equals(event)) {
                mTransactionCallback.onBinderTransactionsUpdated(changed);
            } else {
                mTransactionCallback.onBinderTransactionsDeleted(changed);
            }
        }
    }

    private void onBinderItemChange(String event) {
        if ("deleted".equals(event)) {
            if (mCallback != null) {
                mCallback.onBinderDeleted();
            }
            return;
        }
        // On deletion the snapshot is left as it was. Otherwise the snapshot is replaced even with
        // no listener, so it stays current.
        JsonResponseData binder = read(mBinderId, mBinderId);
        if (binder == null) {
            return;
        }
        Map<String, Object> before = mBinderProps;
        mBinderProps = binder.toMap();
        if (mCallback == null) {
            return;
        }
        // A change of "thumbnail_path" is reported only as a thumbnail update. Any other change,
        // including one where nothing compared differs, is reported as a binder update.
        if (!Objects.equals(before.get("thumbnail_path"), mBinderProps.get("thumbnail_path"))) {
            mCallback.onBinderThumbnailUpdated();
        } else {
            mCallback.onBinderUpdated();
        }
    }

    /** A member whose only change is a later "accessed_time" has read the binder; else it changed. */
    private void onMemberChange(String event, String itemId) {
        // The member goes out as a one-element list of references by id, so the listener reads the
        // current values itself.
        List<BinderMember> changed = Collections.singletonList(EntityBase.ref(mBinderId, itemId, BinderMember.class));
        if ("deleted".equals(event)) {
            // Dropping the snapshot keeps mMembers to the members still present.
            mMembers.remove(itemId);
            if (mCallback != null) {
                mCallback.onBinderMembersDeleted(changed);
            }
            return;
        }
        JsonResponseData member = read(mBinderId, itemId);
        if (member == null) {
            return;
        }
        // put returns the previous snapshot, or null for a member not seen before. The new
        // snapshot is stored before the listener check, so the map stays current without a
        // listener.
        Map<String, Object> before = mMembers.put(itemId, member.toMap());
        if (mCallback == null) {
            return;
        }
        if ("created".equals(event)) {
            mCallback.onBinderMembersCreated(changed);
        } else if (onlyReadChanged(before, member.toMap())) {
            if (!Objects.equals(changed.get(0).getUserId(), mUserId)) {
                ReadStatus status = new ReadStatus();
                status.member = changed.get(0);
                status.timestamp = member.longValueWithKey("accessed_time");
                status.exacttime = true;
                mCallback.onUserEnterBinder(status);
            }
        } else {
            mCallback.onBinderMembersUpdated(changed);
        }
    }

    private static boolean onlyReadChanged(Map<String, Object> before, Map<String, Object> after) {
        // Returns false when there is no earlier snapshot or "accessed_time" did not change, so an
        // unseen member or an unchanged read time counts as an ordinary update. Otherwise both
        // maps are copied, so the stored snapshots stay intact, and compared without the read
        // time.
        if (before == null || Objects.equals(before.get("accessed_time"), after.get("accessed_time"))) {
            return false;
        }
        Map<String, Object> a = new HashMap<>(before);
        Map<String, Object> b = new HashMap<>(after);
        a.remove("accessed_time");
        b.remove("accessed_time");
        // The members listed at load carry their "item_id", which a member read alone does not.
        a.remove("item_id");
        return a.equals(b);
    }

    @Override
    public BinderObject getBinder() {
        // Returns a new reference built from the id on each call. Nothing is read here.
        return mBinderId == null ? null : EntityBase.ref(mBinderId, mBinderId, BinderObject.class);
    }

    @Override
    public UserBinder getUserBinder() {
        return mBinderId == null ? null : UserBinder.of(mBinderId);
    }

    @Override
    public boolean canWrite() {
        // Without a loaded id this answers false instead of failing.
        return mBinderId != null && getBinder().canWrite();
    }

    @Override
    public String getBinderEmail() {
        // Read from the stored binder item each time, not from the snapshot.
        JsonResponseData binder = mBinderId == null ? null : read(mBinderId, mBinderId);
        return binder == null ? null : binder.stringValueWithKey("email");
    }

    @Override
    public void updateDescription(String description, Interactor.Callback<Void> callback) {
        if (notLoaded(callback) || refused(mBinderId, callback)) {
            return;
        }
        if (update(mBinderId, mBinderId, callback, "description", description)) {
            done(callback, null);
        }
    }

    @Override
    public void sendTypingIndication(Interactor.Callback<Void> callback) {
        if (notLoaded(callback) || refused(mBinderId, callback)) {
            return;
        }
        // The typing item's id is derived from the member item id; member "m7" would write
        // "typing-m7". Each member therefore has one typing item, carrying the current time under
        // "timestamp".
        String memberId = myMember(mBinderId).stringValueWithKey("item_id");
        if (create(mBinderId, "typing", callback, "item_id", "typing-" + memberId, "actor_id", memberId,
                "timestamp", System.currentTimeMillis()) != null) {
            done(callback, null);
        }
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        mSendNotificationOff = off;
    }

    @Override
    public void fetchOwnerCap(Interactor.Callback<Map<String, Object>> callback) {
        if (notLoaded(callback)) {
            return;
        }
        // The binder is read again rather than taken from the snapshot, so the masks are the
        // stored ones now.
        JsonResponse r = send("READ_ITEM", mBinderId, "item_id", mBinderId);
        if (failed(r, callback)) {
            return;
        }
        JsonResponseData binder = r.getDatas();
        Map<String, Object> cap = new HashMap<>();
        // The delegate flag is false when the binder has no owner or the owner's user item cannot
        // be read.
        BinderMember owner = getBinder().getOwner();
        JsonResponseData ownerUser = owner == null ? null : read(MxBinderSdk.USERS, owner.getUserId());
        cap.put("has_board_owner_delegate", ownerUser != null && ownerUser.booleanValueWithKey("has_delegate"));
        // Tags sharing a name overwrite each other in the map, so the last one listed wins.
        Map<String, String> tags = new HashMap<>();
        for (JsonResponseData tag : list(mBinderId, "type", "tag")) {
            tags.put(tag.stringValueWithKey("name"), tag.stringValueWithKey("value"));
        }
        cap.put("tags", tags);
        cap.put("board_owner_privileges", privileges(binder, "board_owner_privileges", OWNER_PRIVILEGES));
        cap.put("board_editor_privileges", privileges(binder, "board_editor_privileges", EDITOR_PRIVILEGES));
        cap.put("board_viewer_privileges", privileges(binder, "board_viewer_privileges", VIEWER_PRIVILEGES));
        done(callback, cap);
    }

    private static BinderMemberPrivileges privileges(JsonResponseData binder, String key, long defaultMask) {
        // An absent key falls back to the default mask. A stored value, zero included, is used as
        // it is.
        return new BinderMemberPrivileges(binder.valueWithKey(key) == null ? defaultMask : binder.longValueWithKey(key));
    }

    @Override
    public void subscribeMembers(Interactor.Callback<List<BinderMember>> callback) {
        if (!notLoaded(callback)) {
            // Returns the members now. Later changes arrive through the handler load registered;
            // members need no extra flag.
            done(callback, getBinder().getMembers());
        }
    }

    @Override
    public void retrieveMembers(boolean includeInvited, Interactor.Callback<List<BinderMember>> callback) {
        if (!notLoaded(callback)) {
            done(callback, getBinder().getMembers(includeInvited));
        }
    }

    @Override
    public void fetchBots(Interactor.Callback<List<Bot>> callback) {
        if (notLoaded(callback)) {
            return;
        }
        List<Bot> bots = new ArrayList<>();
        for (JsonResponseData bot : list(mBinderId, "type", "bot")) {
            bots.add(EntityBase.ref(mBinderId, bot.stringValueWithKey("item_id"), Bot.class));
        }
        done(callback, bots);
    }

    @Override
    public void subscribeTransactions(Interactor.Callback<List<BinderTransaction>> callback) {
        if (notLoaded(callback)) {
            return;
        }
        // The flag is set only when a binder is loaded. From then on, transaction changes reach
        // the transaction listener.
        mTransactionsSubscribed = true;
        List<BinderTransaction> transactions = new ArrayList<>();
        for (JsonResponseData t : list(mBinderId, "type", "transaction")) {
            transactions.add(EntityBase.ref(mBinderId, t.stringValueWithKey("item_id"), BinderTransaction.class));
        }
        done(callback, transactions);
    }

    @Override
    public void fetchEntityBySequence(String type, long sequence, Interactor.Callback<EntityBase> callback) {
        if (notLoaded(callback)) {
            return;
        }
        // A null type scans every item in the binder. The first item whose "sequence" matches
        // wins, and items without one are skipped. Example: type "feed" and sequence 12 lists only
        // feeds and fails with "feed of sequence 12" when none matches.
        List<JsonResponseData> items = type == null ? list(mBinderId) : list(mBinderId, "type", type);
        for (JsonResponseData item : items) {
            if (item.valueWithKey("sequence") != null && item.longValueWithKey("sequence") == sequence) {
                done(callback, EntityBase.of(mBinderId, item.stringValueWithKey("item_id")));
                return;
            }
        }
        notFound(callback, (type == null ? "item" : type) + " of sequence " + sequence);
    }

    @Override
    public void fetchFlow(BinderTodo todo, Interactor.Callback<BinderFlow> callback) {
        fetchFlow((EntityBase) todo, callback);
    }

    @Override
    public void fetchFlow(BinderTransaction transaction, Interactor.Callback<BinderFlow> callback) {
        fetchFlow((EntityBase) transaction, callback);
    }

    private void fetchFlow(EntityBase item, Interactor.Callback<BinderFlow> callback) {
        fetchFlow(item, false, callback);
    }

    @Override
    public void fetchOrCreateFlow(EntityBase item, Interactor.Callback<BinderFlow> callback) {
        fetchFlow(item, true, callback);
    }

    /**
     * The item's flow; with none, a new one when create is set (its "base_object_type": 20 a page,
     * 50 a signature file, 70 a file, 10 a comment), else not found.
     */
    private void fetchFlow(EntityBase item, boolean create, Interactor.Callback<BinderFlow> callback) {
        // Works on the item's own binder rather than mBinderId, so it needs no load.
        String binderId = item.getObjectId();
        JsonResponse r = send("GET_FLOW_FROM_ITEMOBJECT", binderId, "item_id", item.getId());
        if (failed(r, callback)) {
            return;
        }
        // The server may name the flow. Failing that, flowOf looks one up among the binder's
        // items.
        String flowId = flowOf(binderId, item.getId(), r.getDatas().stringValueWithKey("flow_id"));
        if (flowId == null && !create) {
            notFound(callback, "no flow of " + item.getId());
            return;
        }
        if (flowId == null) {
            // A message's flow keeps the chat entry that posted it, which its screen edits and answers.
            List<JsonResponseData> feeds = list(binderId, "type", "feed", "binder_comment_id", item.getId());
            // The type checks run in order and the first match wins; a signature file is tested
            // before a file. Example: a BinderPage gives 20, and anything that is not a page,
            // signature file or file gives 10.
            flowId = create(binderId, "flow", callback, "base_object_id", item.getId(), "base_object_type",
                    item instanceof BinderPage ? 20 : item instanceof SignatureFile ? 50 : item instanceof BinderFile ? 70 : 10,
                    "original_feed_id", feeds.isEmpty() ? null : feeds.get(0).stringValueWithKey("item_id"));
        }
        // A null here means create failed, and the method returns without calling done.
        if (flowId != null) {
            done(callback, EntityBase.ref(binderId, flowId, BinderFlow.class));
        }
    }

    /** The flow of an item: the one it names, else the one about it. */
    static String flowOf(String binderId, String itemId, String namedFlowId) {
        if (namedFlowId != null) {
            return namedFlowId;
        }
        List<JsonResponseData> flows = list(binderId, "type", "flow", "base_object_id", itemId);
        if (flows.isEmpty()) {
            flows = list(binderId, "type", "flow", "todo_id", itemId);
        }
        return flows.isEmpty() ? null : flows.get(0).stringValueWithKey("item_id");
    }

    /** Each joined member but the feed's author, with the time it last read the binder if after the feed. */
    @Override
    public void fetchFeedStatus(BinderFeed feed, Interactor.Callback<List<ReadStatus>> callback) {
        // Uses the feed's own binder and needs no load. Example: for a feed posted at 1000, a
        // member who last read at 900 gets 0 (not read yet), and one who read at 1200 gets 1200.
        if (read(feed.getObjectId(), feed.getId()) == null) {
            notFound(callback, "no feed " + feed.getId());
            return;
        }
        long posted = feed.getTimestamp();
        List<ReadStatus> statuses = new ArrayList<>();
        for (BinderMember member : feed.getBinderObject().getMembers()) {
            // The author is skipped by comparing each member's item id with the feed's actor id.
            if (member.getId().equals(feed.getActorId())) {
                continue;
            }
            ReadStatus status = new ReadStatus();
            status.member = member;
            long accessed = member.getAccessedTime();
            status.timestamp = accessed >= posted ? accessed : 0;
            status.exacttime = true;
            statuses.add(status);
        }
        done(callback, statuses);
    }

    @Override
    public void fetchPublicViewUrl(BinderResource resource, final OnRequestPublicViewUrlCallback callback) {
        // The callback only forwards errors. Success shows in the returned token, which is
        // non-null only when share created the link.
        String token = share(resource, null, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onRequestPublicViewUrlFailed(errorCode, message);
            }
        });
        if (token != null) {
            answerPublicViewUrl(token, callback);
        }
    }

    /** Makes a public link to the resource (sent to emails when given); its token, or null after an error. */
    private static String share(BinderResource resource, List<String> emails, Interactor.Callback<?> callback) {
        String binderId = resource.getObjectId();
        if (read(binderId, resource.getId()) == null) {
            notFound(callback, "no resource " + resource.getId());
            return null;
        }
        JsonResponseData me = myMember(binderId);
        // The token is a random UUID with its dashes removed, 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        // The creator id is null when the user has no member item. The token is returned only if
        // the link item was created.
        return create(binderId, "public_view", callback, "token", token,
                "resource_ids", Collections.singletonList(resource.getId()),
                "emails", emails == null ? null : new ArrayList<>(emails),
                "creator_id", me == null ? null : me.stringValueWithKey("item_id"),
                "created_time", System.currentTimeMillis()) == null ? null : token;
    }

    /** Makes a public link to the resource for the emails; the server mails it. */
    @Override
    public void emailPublicViewUrl(BinderResource resource, List<String> emails, String message,
                                   Interactor.Callback<Void> callback) {
        // Succeeds when share creates the link item, with the emails stored on it.
        if (share(resource, emails, callback) != null) {
            done(callback, null);
        }
    }

    @Override
    public BinderResource getMeetRecordResource(long recordId) {
        if (mBinderId == null) {
            return null;
        }
        // The first resource whose "sequence" matches is returned. The result is null when none
        // matches or no binder is loaded.
        for (JsonResponseData resource : list(mBinderId, "type", "resource")) {
            if (resource.longValueWithKey("sequence") == recordId) {
                return EntityBase.ref(mBinderId, resource.stringValueWithKey("item_id"), BinderResource.class);
            }
        }
        return null;
    }

    @Override
    public void createUniqueTags(Map<String, String> tags, Interactor.Callback<Void> callback) {
        if (notLoaded(callback) || refused(mBinderId, callback)) {
            return;
        }
        // Each tag is looked up by name: absent ones are created, and the first existing match
        // gets the new value. A failure stops the loop, leaving the tags already written.
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            List<JsonResponseData> existing = list(mBinderId, "type", "tag", "name", tag.getKey());
            boolean ok = existing.isEmpty()
                    ? create(mBinderId, "tag", callback, "name", tag.getKey(), "value", tag.getValue()) != null
                    : update(mBinderId, existing.get(0).stringValueWithKey("item_id"), callback, "value", tag.getValue());
            if (!ok) {
                return;
            }
        }
        done(callback, null);
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String message, boolean addDirectly,
                              Interactor.Callback<Void> callback) {
        // Passes no teams, no subject, and false for both suppress flags. An invite from here
        // therefore posts its chat entry whenever anyone is added.
        sendInvite(invitees.getEmails(), invitees.getUserIds(), null, invitees.getOrgIds(), message, accessType,
                null, false, false, addDirectly, callback);
    }

    @Override
    public void sendInvite(List<String> emails, List<String> userIds, List<String> teamIds,
                           Map<String, List<String>> orgUniqueIds, String message, int accessType,
                           String emailSubject, boolean suppressFeed, boolean suppressEmail, boolean addDirectly,
                           Interactor.Callback<Void> callback) {
        if (notLoaded(callback) || refused(mBinderId, callback)) {
            return;
        }
        // Users are resolved and filtered before anything is written, so an unknown user, e-mail
        // or unique id fails the call with no member created.
        List<String> users = resolveUsers(emails, userIds, orgUniqueIds, callback);
        if (users == null) {
            return;
        }
        List<String> teams = new ArrayList<>();
        if (teamIds != null) {
            // An unknown team fails the call. A team already present as a member is dropped
            // without error.
            for (String teamId : teamIds) {
                if (read(teamId, teamId) == null) {
                    notFound(callback, "no team " + teamId);
                    return;
                }
                if (list(mBinderId, "type", "member", "team_id", teamId).isEmpty()) {
                    teams.add(teamId);
                }
            }
        }
        BinderObject binder = getBinder();
        BinderMember me = binder.getMyselfInBinder();
        // Approval is needed when the binder requires it and the caller is not its owner or has no
        // member item. Invitee items are then created instead of member items.
        boolean needsApproval = binder.isMemberApproveEnabled() && (me == null || !me.isOwner());
        String kind = needsApproval ? "invitee" : "member";
        // Status 0 when added directly, 10 otherwise; users and teams get the same value.
        int status = addDirectly ? 0 : 10;
        List<String> added = new ArrayList<>();
        // Users are created before teams. A failed create returns at once, leaving the earlier
        // items and posting no entry.
        for (String userId : users) {
            String id = create(mBinderId, kind, callback, "user_id", userId, "access_type", accessType, "status", status);
            if (id == null) {
                return;
            }
            added.add(id);
        }
        for (String teamId : teams) {
            String id = create(mBinderId, kind, callback, "team_id", teamId, "access_type", accessType, "status", status);
            if (id == null) {
                return;
            }
            added.add(id);
        }
        // An approval request always posts 1100, even with suppressFeed set or nobody added.
        // Otherwise 500 or 502 is posted only when something was added and suppressFeed is off.
        // Example: two users added directly give entry 500, naming the first new item under
        // "effected_user_id" and both under "effected_user_ids".
        if (needsApproval) {
            postFeed(mBinderId, FEED_INVITE_REQUEST, "status", 10, "effected_user_ids", added);
        } else if (!suppressFeed && !added.isEmpty()) {
            postFeed(mBinderId, addDirectly ? FEED_JOINED : FEED_INVITED, "effected_user_id", added.get(0),
                    "effected_user_ids", added);
        }
        done(callback, null);
    }

    /** The user ids of the invitees that are not in the binder yet; null after an unknown one. */
    private List<String> resolveUsers(List<String> emails, List<String> userIds,
                                      Map<String, List<String>> orgUniqueIds, Interactor.Callback<?> callback) {
        // Ids are collected in the order user ids, e-mails, organisation unique ids, and the first
        // unknown one ends the call with null. Example: user id u1 plus an e-mail that resolves to
        // u1 yields u1 once. Duplicates are dropped, along with users who already have a member
        // item.
        List<String> users = new ArrayList<>();
        if (userIds != null) {
            for (String userId : userIds) {
                if (read(MxBinderSdk.USERS, userId) == null) {
                    notFound(callback, "no user " + userId);
                    return null;
                }
                users.add(userId);
            }
        }
        if (emails != null) {
            for (String email : emails) {
                String userId = userOfEmail(email, callback);
                if (userId == null) {
                    return null;
                }
                users.add(userId);
            }
        }
        if (orgUniqueIds != null) {
            for (Map.Entry<String, List<String>> org : orgUniqueIds.entrySet()) {
                for (String uniqueId : org.getValue()) {
                    // A unique id is looked up within its organisation, the map key, and the first
                    // match is taken.
                    List<JsonResponseData> found = list(MxBinderSdk.USERS, "type", "user", "org_id", org.getKey(),
                            "unique_id", uniqueId);
                    if (found.isEmpty()) {
                        notFound(callback, "no user " + uniqueId + " in " + org.getKey());
                        return null;
                    }
                    users.add(found.get(0).stringValueWithKey("item_id"));
                }
            }
        }
        List<String> newcomers = new ArrayList<>();
        for (String userId : users) {
            if (!newcomers.contains(userId) && list(mBinderId, "type", "member", "user_id", userId).isEmpty()) {
                newcomers.add(userId);
            }
        }
        return newcomers;
    }

    @Override
    public void deleteSignatureFile(BinderFile file, Interactor.Callback<Void> callback) {
        String binderId = file.getObjectId();
        if (refused(binderId, callback)) {
            return;
        }
        // The item is read first so its name can still go in the 1201 entry after the delete.
        JsonResponseData item = read(binderId, file.getId());
        if (item == null) {
            notFound(callback, "no signature file " + file.getId());
            return;
        }
        // Signees are deleted before the file. A failed delete stops there, with the file kept.
        for (JsonResponseData signee : list(binderId, "type", "signee", "signature_file_id", file.getId())) {
            if (!delete(binderId, signee.stringValueWithKey("item_id"), callback)) {
                return;
            }
        }
        if (delete(binderId, file.getId(), callback)) {
            postFeed(binderId, FEED_SIGNATURE_FILE_DELETED, "signature_file_id", file.getId(),
                    "feed_signature_file_name", item.stringValueWithKey("name"));
            done(callback, null);
        }
    }

    /** The signed-in user declines to sign: the signee is declined and the file void. */
    @Override
    public void declineSignatureFile(SignatureFile file, String reason, Interactor.Callback<Void> callback) {
        String binderId = file.getObjectId();
        // A missing file is reported here as a bad request rather than as not found.
        if (read(binderId, file.getId()) == null) {
            if (callback != null) {
                callback.onError(MxBinderSdk.ERROR_BAD_REQUEST, "item object not found");
            }
            return;
        }
        BinderSignee signee = file.mySignee();
        // Only a signee who is waiting (1) or signing now (2) may decline. The signee becomes 3
        // with the reason, and the file's "sign_status" becomes 40.
        if (signee == null || (signee.getStatus() != 1 && signee.getStatus() != 2)) {
            if (callback != null) {
                callback.onError(ERROR_NO_PERMISSION, "not a signee to sign " + file.getId());
            }
            return;
        }
        long now = System.currentTimeMillis();
        // The signee is updated before the file. If the file update fails, the signee stays
        // declined and no entry is posted.
        if (update(binderId, signee.getId(), callback, "status", 3, "decline_reason", reason, "updated_time", now)
                && update(binderId, file.getId(), callback, "sign_status", 40, "updated_time", now)) {
            postFeed(binderId, FEED_SIGNATURE_FILE, "signature_file_id", file.getId(), "signee_id", signee.getId());
            done(callback, null);
        }
    }

    /** The signee signs its fields ("signed") and is done (4); the next waiting one signs (2), or the file is signed (30). */
    @Override
    public void submitSignatureFile(SignatureFile file, List<String> signedElementIds, Interactor.Callback<Void> callback) {
        String binderId = file.getObjectId();
        if (ItemChanges.missing(file, callback)) {
            return;
        }
        BinderSignee signee = file.mySignee();
        // Only the signee whose turn it is (status 2) may submit.
        if (signee == null || signee.getStatus() != 2) {
            ItemChanges.fail(callback, ERROR_NO_PERMISSION, "not the signee to sign " + file.getId());
            return;
        }
        // All fields are checked before any is written, so an unfilled one fails the call with
        // nothing changed. Extra ids in signedElementIds are ignored.
        for (BinderSignatureElement element : signee.getElements()) {
            if (!signedElementIds.contains(element.getId())) {
                ItemChanges.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "field " + element.getId() + " is not filled");
                return;
            }
        }
        long now = System.currentTimeMillis();
        for (BinderSignatureElement element : signee.getElements()) {
            if (!update(binderId, element.getId(), callback, "signed", true, "updated_time", now)) {
                return;
            }
        }
        if (!update(binderId, signee.getId(), callback, "status", 4, "updated_time", now)) {
            return;
        }
        // Whatever signee getCurrentSignee returns is set to 2, and when it returns null the file
        // is set to 30. Example: with signees A then B, A's submit turns A to 4 and, when B is
        // returned, B to 2. B's submit then turns B to 4 and the file to 30.
        BinderSignee next = file.getCurrentSignee();
        if (next != null ? update(binderId, next.getId(), callback, "status", 2, "updated_time", now)
                : update(binderId, file.getId(), callback, "sign_status", 30, "updated_time", now)) {
            postFeed(binderId, FEED_SIGNATURE_FILE, "signature_file_id", file.getId(), "signee_id", signee.getId());
            done(callback, null);
        }
    }

    /** A field is an item of type "signature_element" with "page_id", "signee_id", "signature_element_type", "x" and "y". */
    @Override
    public void createSignatureElement(BinderPage page, BinderSignee signee, int elementType, float x, float y,
                                       Interactor.Callback<BinderSignatureElement> callback) {
        String binderId = page.getObjectId();
        if (refused(binderId, callback) || ItemChanges.missing(page, callback) || ItemChanges.missing(signee, callback)) {
            return;
        }
        // The element type and coordinates are stored as given, with no range check here.
        String id = create(binderId, "signature_element", callback, "page_id", page.getId(), "signee_id", signee.getId(),
                "signature_element_type", elementType, "x", x, "y", y);
        if (id != null) {
            done(callback, EntityBase.ref(binderId, id, BinderSignatureElement.class));
        }
    }

    /** A void file (0) goes in progress (20): its first signee signs (2), the others wait (1). */
    @Override
    public void startSignatureFile(SignatureFile file, Interactor.Callback<Void> callback) {
        String binderId = file.getObjectId();
        if (refused(binderId, callback) || ItemChanges.missing(file, callback)) {
            return;
        }
        List<BinderSignee> signees = file.getOrderedSignees();
        // Only a file whose "sign_status" is 0 and that has at least one signee can be sent.
        if (file.getSignStatus() != 0 || signees.isEmpty()) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "signature file " + file.getId() + " cannot be sent");
            return;
        }
        long now = System.currentTimeMillis();
        // The order follows getOrderedSignees: index 0 signs (2) and all others wait (1), so three
        // signees get 2, 1, 1. A failure midway leaves the earlier signees updated and the file at
        // 0.
        for (int i = 0; i < signees.size(); i++) {
            if (!update(binderId, signees.get(i).getId(), callback, "status", i == 0 ? 2 : 1, "updated_time", now)) {
                return;
            }
        }
        if (update(binderId, file.getId(), callback, "sign_status", 20, "updated_time", now)) {
            postFeed(binderId, FEED_SIGNATURE_FILE, "signature_file_id", file.getId(), "signee_id", signees.get(0).getId());
            done(callback, null);
        }
    }

    @Override
    public void updateSignatureFile(SignatureFile file, String name, int orderNumber, boolean signByOrder,
                                    Interactor.Callback<Void> callback) {
        String binderId = file.getObjectId();
        if (refused(binderId, callback)) {
            return;
        }
        JsonResponseData item = read(binderId, file.getId());
        if (item == null) {
            notFound(callback, "no signature file " + file.getId());
            return;
        }
        // Name, order and "sign_by_order" are written together. The 1202 entry is posted only when
        // the name differs from the stored one, and Objects.equals also handles a null name.
        if (update(binderId, file.getId(), callback, "name", name, "order_number", orderNumber,
                "sign_by_order", signByOrder, "updated_time", System.currentTimeMillis())) {
            if (!Objects.equals(name, item.stringValueWithKey("name"))) {
                postFeed(binderId, FEED_SIGNATURE_FILE_RENAMED, "signature_file_id", file.getId(),
                        "feed_signature_file_name", name);
            }
            done(callback, null);
        }
    }

    @Override
    public void deleteTodo(BinderFlow flow, Interactor.Callback<Void> callback) {
        String binderId = flow.getObjectId();
        if (refused(binderId, callback)) {
            return;
        }
        if (read(binderId, flow.getId()) == null) {
            notFound(callback, "no flow " + flow.getId());
            return;
        }
        BinderTodo todo = flow.getTodo();
        if (todo != null && read(binderId, todo.getId()) != null && !delete(binderId, todo.getId(), callback)) {
            return;
        }
        if (delete(binderId, flow.getId(), callback)) {
            postFeed(binderId, FEED_TODO_DELETED, "todo_id", todo == null ? null : todo.getId(), "flow_id", flow.getId());
            done(callback, null);
        }
    }

    /**
     * Reports a bad request when neither load nor the binder constructor has set an id. A null
     * callback only skips the report.
     */
    private boolean notLoaded(Interactor.Callback<?> callback) {
        if (mBinderId != null) {
            return false;
        }
        if (callback != null) {
            callback.onError(MxBinderSdk.ERROR_BAD_REQUEST, "no binder loaded");
        }
        return true;
    }

    /**
     * Also used elsewhere in the package. With a null callback it does nothing.
     */
    static void notFound(Interactor.Callback<?> callback, String message) {
        if (callback != null) {
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, message);
        }
    }

    @Override
    public void cleanup() {
        // Drops both listeners but keeps mBinderId, the snapshots and the transaction flag, so
        // methods that need no listener still work.
        super.cleanup();
        mCallback = null;
        mTransactionCallback = null;
    }
}
