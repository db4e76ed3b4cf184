/*
 * Lists, creates and tunes the signed-in user's binders through the send, read, list, create and
 * update helpers of InteractorBase. Lookups start from myBinderIds, which finds binders through
 * the user's member items. Creation goes through newBinder, which adds the owner member and the
 * start feed. A conversation matches when it is a binder flagged as a conversation whose member
 * user ids equal a resolved invitee set. Several paths first check that a user is signed in, and
 * errors go to a callback that may be null.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The binders of the signed-in user are the objects holding a member item of the user; a binder the
 * user makes starts with the user as owner (access type 300) and a feed 100. Besides the user's
 * view of a binder that UserBinder reads, it writes "category_id" there.
 */
public class UserBindersInteractorImpl extends InteractorBase implements UserBindersInteractor {
    /**
     * Access types for the owner that newBinder adds and for invitees added by startConversation.
     * NOTIFICATIONS_OFF is the level mute writes, and 0 turns notifications back on.
     */
    static final int FEED_STARTED = 100;
    static final int ACCESS_OWNER = 300;
    static final int ACCESS_EDITOR = 200;
    static final int NOTIFICATIONS_OFF = 10;

    @Override
    public void retrieveBinders(boolean excludeMeets, Interactor.Callback<Collection<UserBinder>> callback) {
        List<String> binderIds = myBinderIds(callback);
        if (binderIds == null) {
            return;
        }
        List<UserBinder> binders = new ArrayList<>();
        for (String binderId : binderIds) {
            // Short-circuit: a binder's own item is read for its meet flag only when excludeMeets
            // is set.
            if (!excludeMeets || !read(binderId, binderId).booleanValueWithKey("meet")) {
                binders.add(UserBinder.of(binderId));
            }
        }
        done(callback, binders);
    }

    /** The ids of the binders the signed-in user is in; null after telling callback the error. */
    static List<String> myBinderIds(Interactor.Callback<?> callback) {
        if (notSignedIn(callback)) {
            return null;
        }
        // Member items of the user are listed across objects, and object_ids names the objects
        // holding them. Each is read at its own id and kept only if its type is binder, which
        // skips other kinds of object and any that read as null.
        JsonResponse r = send("LIST_OBJECTS", null, "type", "member", "user_id", myUserId());
        if (failed(r, callback)) {
            return null;
        }
        List<String> binderIds = new ArrayList<>();
        for (Object id : (List<?>) r.getDatas().valueWithKey("object_ids")) {
            JsonResponseData object = read(id.toString(), id.toString());
            if (object != null && "binder".equals(object.stringValueWithKey("type"))) {
                binderIds.add(id.toString());
            }
        }
        return binderIds;
    }

    static boolean notSignedIn(Interactor.Callback<?> callback) {
        if (myUserId() != null) {
            return false;
        }
        // callback may be null; true is returned either way, so callers stop.
        if (callback != null) {
            callback.onError(ERROR_NO_PERMISSION, "no user signed in");
        }
        return true;
    }

    @Override
    public void createBinder(String name, Interactor.Callback<UserBinder> callback) {
        String binderId = newBinder(callback, "name", name);
        if (binderId != null) {
            done(callback, UserBinder.of(binderId));
        }
    }

    /** A binder with the props, owned by the signed-in user; null after telling callback the error. */
    private static String newBinder(Interactor.Callback<?> callback, Object... props) {
        if (notSignedIn(callback)) {
            return null;
        }
        // created_time is appended to the caller's pairs, so props ("name", n) become four
        // entries: name, n, created_time and the current time.
        Object[] data = new Object[props.length + 2];
        System.arraycopy(props, 0, data, 0, props.length);
        data[props.length] = "created_time";
        data[props.length + 1] = System.currentTimeMillis();
        JsonResponse r = send("CREATE_BINDER", null, data);
        if (failed(r, callback)) {
            return null;
        }
        String binderId = r.getDatas().stringValueWithKey("item_id");
        // The creator joins as owner with status 0 before the start feed is posted. If that member
        // item cannot be created, null is returned and no feed is posted.
        if (create(binderId, "member", callback, "user_id", myUserId(), "access_type", ACCESS_OWNER, "status", 0) == null) {
            return null;
        }
        postFeed(binderId, FEED_STARTED);
        return binderId;
    }

    @Override
    public void retrieveConversations(InviteesVO invitees, Interactor.Callback<List<UserBinder>> callback) {
        List<String> binderIds = myBinderIds(callback);
        if (binderIds == null) {
            return;
        }
        Set<String> wanted = knownUsers(invitees);
        List<UserBinder> conversations = new ArrayList<>();
        // An invitee who resolves to no user means no conversation can match, so an empty list is
        // reported without scanning.
        if (wanted == null) {
            done(callback, conversations);
            return;
        }
        // A conversation's members include the user, so the user's id joins the wanted set before
        // comparing. The sets must be equal: invitees {A, B} match only a conversation whose
        // members are exactly the user, A and B, not one that also has C.
        wanted.add(myUserId());
        for (String binderId : binderIds) {
            BinderObject binder = EntityBase.ref(binderId, binderId, BinderObject.class);
            if (!binder.isConversation()) {
                continue;
            }
            Set<String> users = new HashSet<>();
            for (BinderMember member : binder.getMembers(true)) {
                users.add(member.getUserId());
            }
            if (users.equals(wanted)) {
                conversations.add(UserBinder.of(binderId));
            }
        }
        done(callback, conversations);
    }

    /** The user ids of the invitees; null when one of them is no known user. */
    private static Set<String> knownUsers(InviteesVO invitees) {
        // Ids, emails and org entries merge into one set, so a person named twice counts once.
        // Each email or org and unique-id pair takes the first matching user.
        Set<String> users = new HashSet<>();
        if (invitees.getUserIds() != null) {
            users.addAll(invitees.getUserIds());
        }
        if (invitees.getEmails() != null) {
            for (String email : invitees.getEmails()) {
                if (!addFirst(users, list(MxBinderSdk.USERS, "type", "user", "email", email))) {
                    return null;
                }
            }
        }
        if (invitees.getOrgIds() != null) {
            // The map key is the org id, and its list holds the unique ids within that org.
            for (Map.Entry<String, List<String>> org : invitees.getOrgIds().entrySet()) {
                for (String uniqueId : org.getValue()) {
                    if (!addFirst(users, list(MxBinderSdk.USERS, "type", "user", "org_id", org.getKey(),
                            "unique_id", uniqueId))) {
                        return null;
                    }
                }
            }
        }
        return users;
    }

    private static boolean addFirst(Set<String> users, List<JsonResponseData> found) {
        if (found.isEmpty()) {
            return false;
        }
        users.add(found.get(0).stringValueWithKey("item_id"));
        return true;
    }

    @Override
    public void startConversation(InviteesVO invitees, boolean addDirectly, final Interactor.Callback<UserBinder> callback) {
        // The conversation binder is created before the invitations. Invitees get editor access,
        // and the caller hears success only after inviteMembers completes.
        final String binderId = newBinder(callback, "conversation", true);
        if (binderId == null) {
            return;
        }
        BinderInteractorImpl binder = new BinderInteractorImpl(EntityBase.ref(binderId, binderId, BinderObject.class));
        binder.inviteMembers(invitees, ACCESS_EDITOR, null, addDirectly, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                done(callback, UserBinder.of(binderId));
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void queryMeet(String meetId, Interactor.Callback<UserBinder> callback) {
        JsonResponse r = send("LIST_OBJECTS", null, "type", "binder", "session_key", meetId);
        if (failed(r, callback)) {
            return;
        }
        // Binders are matched on session_key. With several matches the first id is taken; with
        // none the callback gets not-found.
        List<?> ids = (List<?>) r.getDatas().valueWithKey("object_ids");
        if (ids.isEmpty()) {
            BinderInteractorImpl.notFound(callback, "no meet " + meetId);
        } else {
            done(callback, UserBinder.of(ids.get(0).toString()));
        }
    }

    @Override
    public void markBinderAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> callback) {
        setMine(binder, callback, "favorite", favorite);
    }

    @Override
    public void mute(UserBinder binder, boolean mute, Interactor.Callback<Void> callback) {
        setMine(binder, callback, "notification_level", mute ? NOTIFICATIONS_OFF : 0);
    }

    /** Sets values of the signed-in user's own view of the binder. */
    static void setMine(UserBinder binder, Interactor.Callback<Void> callback, Object... props) {
        String binderId = binder.getBinderId();
        // The binder's item is read first, so a failure there is reported before the user's own
        // item is looked up.
        if (failed(send("READ_ITEM", binderId, "item_id", binderId), callback)) {
            return;
        }
        // The props go onto the user's own item in the binder, whose id UserBinder.of gives. A
        // null id means the user has no such item and is reported as no permission.
        String mine = UserBinder.of(binderId).getId();
        if (mine == null) {
            if (callback != null) {
                callback.onError(ERROR_NO_PERMISSION, "not a member of " + binderId);
            }
            return;
        }
        if (update(binderId, mine, callback, props)) {
            done(callback, null);
        }
    }
}
