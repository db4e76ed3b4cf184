package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;

/**
 * A binder as the signed-in user has it: object id = the binder id, item id = the user's own member
 * item there, which holds "status" (0 joined), "favorite", "notification_level" and "accessed_time"
 * (set by markAsRead). The binder's values are read from the binder item: "name", "created_time",
 * "conversation", "external", "org_public_binder", "thumbnail_path", and for a meet "meet",
 * "meet_started", "uc_meet", "session_key", "rrule", "scheduled_start_time", "meet_start_time",
 * "meet_record_resource_id". Tags are its items of type "tag".
 */
public class UserBinder extends EntityBase {

    /** The signed-in user's view of binder binderId. */
    public static UserBinder of(String binderId) {
        // Finds the member item whose "user_id" is the signed-in user; the first match is used
        // when there are several.
        List<UserBinder> mine = list(binderId, UserBinder.class, "type", "member", "user_id", myUserId());
        // With no member item, the fresh UserBinder has no item id, so the per-user getters have
        // no item of their own to read.
        UserBinder userBinder = mine.isEmpty() ? new UserBinder() : mine.get(0);
        // Set on both paths, because the fresh UserBinder has no binder id yet.
        userBinder.setBinderId(binderId);
        return userBinder;
    }

    public String getBinderId() {
        return mObjectId;
    }

    public void setBinderId(String binderId) {
        mObjectId = binderId;
    }

    public InnerBinder getInnerBinder() {
        // The binder itself is stored as the item whose id equals the binder id.
        return ref(mObjectId, mObjectId, InnerBinder.class);
    }

    private JsonResponseData binder() {
        // Every binder-wide getter re-reads this item, so two calls in a row can see different
        // states.
        return read(mObjectId, mObjectId).getDatas();
    }

    public String getName() {
        return binder().stringValueWithKey("name");
    }

    public long getCreatedTime() {
        return binder().longValueWithKey("created_time");
    }

    public boolean isConversation() {
        return binder().booleanValueWithKey("conversation");
    }

    public boolean isExternal() {
        return binder().booleanValueWithKey("external");
    }

    public boolean isOrgPublicBinder() {
        return binder().booleanValueWithKey("org_public_binder");
    }

    public boolean isMeet() {
        return binder().booleanValueWithKey("meet");
    }

    public boolean isMeetStarted() {
        return binder().booleanValueWithKey("meet_started");
    }

    public boolean isUCMeet() {
        return binder().booleanValueWithKey("uc_meet");
    }

    public String getSessionKey() {
        return binder().stringValueWithKey("session_key");
    }

    public String getRRule() {
        return binder().stringValueWithKey("rrule");
    }

    public long getScheduledStartTime() {
        return binder().longValueWithKey("scheduled_start_time");
    }

    public long getMeetStartTime() {
        return binder().longValueWithKey("meet_start_time");
    }

    public long getMeetEndTime() {
        return binder().longValueWithKey("meet_end_time");
    }

    public long getScheduledEndTime() {
        return binder().longValueWithKey("scheduled_end_time");
    }

    public BinderResource getMeetRecordResource() {
        // ref gives null when the binder holds no "meet_record_resource_id".
        return ref(mObjectId, binder().stringValueWithKey("meet_record_resource_id"), BinderResource.class);
    }

    public void downloadThumbnailPath(OnDownloadListener listener) {
        // The listener is called at once, on the caller's thread, with the stored path or an
        // error.
        deliver(binder().stringValueWithKey("thumbnail_path"), listener);
    }

    public List<BinderTag> getTags() {
        return list(mObjectId, BinderTag.class, "type", "tag");
    }

    /** The participants of a meet: its items of type "roster". */
    public List<SessionRoster> getSessionRosters() {
        return list(mObjectId, SessionRoster.class, "type", "roster");
    }

    public int getStatus() {
        return getInt("status");
    }

    public boolean isFavorite() {
        return getBoolean("favorite");
    }

    public int getNotificationLevel() {
        return getInt("notification_level");
    }

    public int getAccessType() {
        return getInnerBinder().getAccessType();
    }

    public boolean canWrite() {
        // Any access type of 200 or more allows writing, so the owner's 300 does too.
        return getAccessType() >= 200;
    }

    public boolean isOwner() {
        return getAccessType() == 300;
    }

    public BinderMember getOwner() {
        return getInnerBinder().getOwner();
    }

    public int getMemberCount() {
        return getInnerBinder().getMemberCount();
    }

    public int getTotalTodoCount() {
        return items(mObjectId, "type", "todo").size();
    }

    public int getOpenedTodoCount() {
        int count = 0;
        for (JsonResponseData todo : items(mObjectId, "type", "todo")) {
            count += todo.booleanValueWithKey("completed") ? 0 : 1;
        }
        return count;
    }

    public int getAssignedToMeTodoCount() {
        int count = 0;
        for (JsonResponseData todo : items(mObjectId, "type", "todo")) {
            String assignee = todo.stringValueWithKey("assignee_id");
            // "assignee_id" holds a member item id, so it is compared with this user's member item
            // id rather than the user id.
            count += !todo.booleanValueWithKey("completed") && assignee != null && assignee.equals(mId) ? 1 : 0;
        }
        return count;
    }

    public long getTotalSignaturesCount() {
        return items(mObjectId, "type", "signature_file").size();
    }

    /** The signature files in progress whose current signee is the signed-in user. */
    public long getWaitingSignaturesCount() {
        long count = 0;
        for (SignatureFile file : list(mObjectId, SignatureFile.class, "type", "signature_file")) {
            // Only files with sign status 20 (in progress) count, and only while their first
            // signee still to sign is the signed-in user.
            BinderSignee signee = file.getSignStatus() == 20 ? file.getCurrentSignee() : null;
            count += signee != null && signee.getActor() != null && signee.getActor().isMyself() ? 1 : 0;
        }
        return count;
    }

    /** The feeds newer than the user's last read. */
    public int getUnreadFeedCount() {
        // Feeds are unread when their timestamp is strictly greater than this: with
        // "accessed_time" 1000 and feeds at 900, 1000 and 1100, the count is 1.
        long read = getLong("accessed_time");
        int count = 0;
        for (JsonResponseData feed : items(mObjectId, "type", "feed")) {
            count += feed.longValueWithKey("timestamp") > read ? 1 : 0;
        }
        return count;
    }

    public long getLastFeedTimestamp() {
        // Stays 0 when the binder has no feeds.
        long last = 0;
        for (JsonResponseData feed : items(mObjectId, "type", "feed")) {
            last = Math.max(last, feed.longValueWithKey("timestamp"));
        }
        return last;
    }

    /** Marks every feed read: the user's "accessed_time" becomes now. */
    public void markAsRead(Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_ITEM");
        request.setObjectId(mObjectId);
        request.addDataItem("item_id", mId);
        // The new read mark is taken from the device clock at the moment of the call.
        request.addDataItem("accessed_time", System.currentTimeMillis());
        // The update is sent even when no callback is given; the callback then runs on the
        // caller's thread once sendRequest returns.
        JsonResponse response = SdkFactory.getBinderSdk().sendRequest(request);
        if (callback == null) {
            return;
        }
        if (response.isSuccess()) {
            callback.onCompleted(null);
        } else {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
