/*
 * Serves a chat's detail operations along two paths. Reads, invitations, sign-file declines, tags
 * and member lists go through a BinderInteractor built on the chat's inner binder, and their
 * results are relayed to the callback. Topic, cover, role changes and member removal first pass
 * mayWrite, then send item requests to the core directly, then post a feed entry where one
 * applies. memberIdOf maps a user id to the chat's member item. duplicateChat creates a new binder
 * and then invites this chat's other members into it.
 */
package com.belrazo.sdk.chat.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The details and membership of a chat, through the model's binder interactor. Changes of the
 * binder and its members take write access (access type 200 and up), as the model's do.
 */
public class ChatDetailImpl implements ChatDetail {
    /** Access types of a member: viewer, editor, owner. */
    private static final int ACCESS_VIEWER = 100;
    /**
     * Passed as the access level of every invitation made here, including those for a duplicated
     * chat.
     */
    private static final int ACCESS_EDITOR = 200;
    private static final int ACCESS_OWNER = 300;
    /** Chat entries: renamed, an invitation canceled, a member removed, a member's role changed. */
    private static final int FEED_RENAMED = 101;
    private static final int FEED_INVITE_CANCELED = 504;
    private static final int FEED_MEMBER_REMOVED = 505;
    private static final int FEED_ROLE_CHANGED = 506;
    /** Tags the host sets are kept with this prefix, which Chat.getTags() strips. */
    private static final String TAG_PREFIX = "API_";

    private final ChatImpl chat;
    /**
     * Bound to this chat's inner binder at construction; the canWrite check and every interactor
     * call use it until cleanup.
     */
    private final BinderInteractor interactor;

    public ChatDetailImpl(ChatImpl chat) {
        this.chat = chat;
        this.interactor = new BinderInteractorImpl(chat.getUserBinder().getInnerBinder());
    }

    private String binderId() {
        return chat.getId();
    }

    /** False after telling callback that the signed-in user may not change the chat. */
    private boolean mayWrite(ApiCallback<?> callback) {
        // Only the interactor's canWrite decides. Without write access the callback gets the
        // no-permission error and no request is sent.
        if (interactor.canWrite()) {
            return true;
        }
        ApiCalls.fail(callback, ApiCalls.ERROR_NO_PERMISSION);
        return false;
    }

    @Override
    public void getChatDescription(ApiCallback<String> callback) {
        // Reads the interactor's loaded binder and completes at once; there is no error path.
        callback.onCompleted(interactor.getBinder().getDescription());
    }

    @Override
    public void getChatEmailAddress(ApiCallback<String> callback) {
        callback.onCompleted(interactor.getBinderEmail());
    }

    @Override
    public void updateChatDescription(String description, ApiCallback<Void> callback) {
        interactor.updateDescription(description, ApiCalls.relay(callback));
    }

    @Override
    public void updateChatTopic(String topic, ApiCallback<Void> callback) {
        // The binder is itself the item, so its id is both object and item id. The rename entry is
        // posted only after the update succeeded.
        if (mayWrite(callback) && ApiCalls.sent(callback, "UPDATE_ITEM", binderId(), "item_id", binderId(), "name", topic)) {
            BinderInteractorImpl.postFeed(binderId(), FEED_RENAMED);
            callback.onCompleted(null);
        }
    }

    /** coverUrl: the local path of the picture. */
    @Override
    public void updateChatCover(String coverUrl, ApiCallback<Void> callback) {
        if (mayWrite(callback)
                && ApiCalls.sent(callback, "UPDATE_ITEM", binderId(), "item_id", binderId(), "thumbnail_path", coverUrl)) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void declineSignFile(SignFile signFile, String declineReason, ApiCallback<Void> callback) {
        // Builds a reference from the chat id and the sign file's id without any lookup.
        SignatureFile file = EntityBase.ref(binderId(), signFile.getId(), SignatureFile.class);
        interactor.declineSignatureFile(file, declineReason, ApiCalls.relay(callback));
    }

    /** The member item of the user, or null after telling callback the user is no member. */
    private String memberIdOf(String userId, ApiCallback<?> callback) {
        // A null user id yields an empty list without a request and ends in not-found, like a user
        // who is no member. Only the first match is used.
        List<JsonResponseData> found = userId == null ? new ArrayList<JsonResponseData>()
                : ApiCalls.send("LIST_ITEMS", binderId(), "type", "member", "user_id", userId)
                .getDatas().datasWithKey("items");
        if (found.isEmpty()) {
            ApiCalls.fail(callback, MxBinderSdk.ERROR_NOT_FOUND);
            return null;
        }
        return found.get(0).stringValueWithKey("item_id");
    }

    @Override
    public void updateUserAccessType(User user, Chat.MemberAccessType accessType, ApiCallback<Void> callback) {
        int access;
        // For example, EDITOR maps to 200. Any other value fails as a bad request before
        // permission or membership is checked, and a null accessType throws NullPointerException
        // in the switch.
        switch (accessType) {
            case OWNER:
                access = ACCESS_OWNER;
                break;
            case EDITOR:
                access = ACCESS_EDITOR;
                break;
            case VIEWER:
                access = ACCESS_VIEWER;
                break;
            default:
                ApiCalls.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST);
                return;
        }
        if (!mayWrite(callback)) {
            return;
        }
        // The cast requires a UserImpl; the chat's member item for that user is looked up next.
        String memberId = memberIdOf(((UserImpl) user).getUserObject().getUserId(), callback);
        if (memberId != null
                && ApiCalls.sent(callback, "UPDATE_ITEM", binderId(), "item_id", memberId, "access_type", access)) {
            // The feed entry carries the member item's id, not the user id, under
            // "effected_user_id".
            BinderInteractorImpl.postFeed(binderId(), FEED_ROLE_CHANGED, "effected_user_id", memberId);
            callback.onCompleted(null);
        }
    }

    /** Invites the addresses in emails, and email_id too when given, as editors. */
    @Override
    public void inviteMembers(String email_id, List<String> emails, ApiCallback<Void> callback) {
        // email_id comes first, then emails. Either may be null, duplicates are kept, and an empty
        // list is still sent.
        List<String> all = new ArrayList<>();
        if (email_id != null) {
            all.add(email_id);
        }
        if (emails != null) {
            all.addAll(emails);
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(all);
        interactor.inviteMembers(invitees, ACCESS_EDITOR, null, false, ApiCalls.relay(callback));
    }

    @Override
    public void inviteMembers(List<User> members, @NonNull ApiCallback<Void> callback) {
        List<String> userIds = new ArrayList<>();
        // A null members list throws NullPointerException; each element must be a UserImpl.
        for (User member : members) {
            userIds.add(((UserImpl) member).getUserObject().getUserId());
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(userIds);
        interactor.inviteMembers(invitees, ACCESS_EDITOR, null, false, ApiCalls.relay(callback));
    }

    /** memberId: the member's user id; else the member with the address memberEmail. */
    @Override
    public void removeMember(String memberId, String memberEmail, ApiCallback<Void> callback) {
        if (!mayWrite(callback)) {
            return;
        }
        String userId = memberId;
        // The email is used only when no id is given. An unknown email leaves userId null, which
        // memberIdOf reports as not found.
        if (userId == null && memberEmail != null) {
            List<JsonResponseData> users = ApiCalls.send("LIST_ITEMS", MxBinderSdk.USERS, "type", "user",
                    "email", memberEmail).getDatas().datasWithKey("items");
            userId = users.isEmpty() ? null : users.get(0).stringValueWithKey("item_id");
        }
        String item = memberIdOf(userId, callback);
        if (item == null) {
            return;
        }
        // A member still invited (status 10) has the invitation canceled.
        boolean invited = ApiCalls.send("READ_ITEM", binderId(), "item_id", item).getDatas().longValueWithKey("status") == 10;
        if (ApiCalls.sent(callback, "DELETE_ITEM", binderId(), "item_id", item)) {
            // For example, a member with status 10 produces entry 504, and any other status 505.
            BinderInteractorImpl.postFeed(binderId(), invited ? FEED_INVITE_CANCELED : FEED_MEMBER_REMOVED,
                    "effected_user_id", item);
            callback.onCompleted(null);
        }
    }

    /** The members, the invited ones too. */
    @Override
    public void getMembers(ApiCallback<List<ChatMember>> callback) {
        interactor.retrieveMembers(true, new ApiCalls.Relay<List<BinderMember>, List<ChatMember>>(callback) {
            @Override
            protected List<ChatMember> convert(List<BinderMember> response) {
                List<ChatMember> members = new ArrayList<>();
                // Each BinderMember is wrapped one to one, keeping the interactor's order.
                for (BinderMember member : response) {
                    members.add(new ChatMemberImpl(member));
                }
                return members;
            }
        });
    }

    @Override
    public void setTags(Map<String, String> tags, @NonNull ApiCallback<Void> callback) {
        Map<String, String> prefixed = new HashMap<>();
        // For example, {"team":"a"} is sent as {"API_team":"a"}. A null map throws, and a null
        // value is passed through.
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            prefixed.put(TAG_PREFIX + tag.getKey(), tag.getValue());
        }
        interactor.createUniqueTags(prefixed, ApiCalls.relay(callback));
    }

    /**
     * A new chat named topic, owned by the signed-in user, to which the other members of this one
     * (the invited ones too) are invited.
     */
    @Override
    public void duplicateChat(String topic, final ApiCallback<Chat> callback) {
        final List<String> userIds = new ArrayList<>();
        // Collected before the create, from the binder as loaded now; the signed-in user and team
        // entries are left out.
        for (BinderMember member : interactor.getBinder().getMembers(true)) {
            if (!member.isMyself() && !member.isTeam()) {
                userIds.add(member.getUserId());
            }
        }
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder copy) {
                InviteesVO invitees = new InviteesVO();
                invitees.setUserIds(userIds);
                // Invitees get editor access, and the callback receives a ChatImpl of the copy
                // only after the invitations succeed.
                new BinderInteractorImpl(copy.getInnerBinder()).inviteMembers(invitees, ACCESS_EDITOR, null, false,
                        new ApiCalls.Relay<Void, Chat>(callback) {
                            @Override
                            protected Chat convert(Void response) {
                                return new ChatImpl(copy);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                // A create failure reaches the callback with its error code; the message is not
                // passed on.
                ApiCalls.fail(callback, errorCode);
            }
        });
    }

    @Override
    public void cleanup() {
        // Releases the interactor made in the constructor, the only resource this object holds.
        interactor.cleanup();
    }
}
