package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An entry of a binder's timeline: an item of type "feed" with "feed_type" (the server feed codes),
 * "status", "sequence", "timestamp", "actor_id" (a member) and, as its type needs, the items it is
 * about under "&lt;getter&gt;_id" ("file_id", "todo_id", "flow_id", "page_comment_id", ...) or
 * "&lt;getter&gt;_ids" ("file_ids", "page_ids", "effected_user_ids", "attached_file_ids", ...), names
 * as they were when it was made ("file_name", "folder_name", "meet_topic", ...), flags and times of
 * what happened; "meet_id" names a meet binder; "local" marks a feed not on the server yet.
 */
public class BinderFeed extends EntityBase {

    public String getBinderId() {
        return mObjectId;
    }

    public BinderObject getBinderObject() {
        return ref(mObjectId, mObjectId, BinderObject.class);
    }

    public String getBinderName() {
        return getBinderObject().getName();
    }

    public int getType() {
        return getInt("feed_type");
    }

    public int getStatus() {
        return getInt("status");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public long getTimestamp() {
        return getLong("timestamp");
    }

    public long getCreatedTime() {
        return getTimestamp();
    }

    public int getTotalProgress() {
        return getInt("total_progress");
    }

    public String getActorId() {
        return getString("actor_id");
    }

    public BinderMember getActor() {
        return getRef("actor_id", BinderMember.class);
    }

    public BinderMember getBotUser() {
        return getRef("bot_user_id", BinderMember.class);
    }

    public BinderMember getDelegate() {
        return getRef("delegate_id", BinderMember.class);
    }

    public BinderMember getEffectedUser() {
        return getRef("effected_user_id", BinderMember.class);
    }

    public List<BinderMember> getEffectedUsers() {
        return getRefs("effected_user_ids", BinderMember.class);
    }

    public String getCurrentUserId() {
        return myUserId();
    }

    public String getCurrentUserToken() {
        return read(MxBinderSdk.USERS, myUserId()).getDatas().stringValueWithKey("token");
    }

    /** The token the binder's bots are reached with; null when the binder has no bot installed. */
    public String getBoardViewTokens() {
        return getBinderObject().getString("board_view_tokens");
    }

    public BinderFile getFile() {
        return getRef("file_id", BinderFile.class);
    }

    public List<BinderFile> getFiles() {
        return getRefs("file_ids", BinderFile.class);
    }

    public int getFileCount() {
        return getIds("file_ids").size();
    }

    public List<BinderPage> getPages() {
        return getRefs("page_ids", BinderPage.class);
    }

    public int getPageCount() {
        return getIds("page_ids").size();
    }

    public BinderPage getFirstPage() {
        List<BinderPage> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    public List<EntityBase> getAttachedFiles() {
        List<EntityBase> files = new ArrayList<>();
        for (String id : getIds("attached_file_ids")) {
            files.add(of(mObjectId, id));
        }
        return files;
    }

    public List<BinderResource> getEmailAttachments() {
        return getRefs("email_attachment_ids", BinderResource.class);
    }

    public SignatureFile getSignatureFile() {
        return getRef("signature_file_id", SignatureFile.class);
    }

    public BinderFile getOriginalSignatureFile() {
        return getRef("original_signature_file_id", BinderFile.class);
    }

    public BinderSignee getSignee() {
        return getRef("signee_id", BinderSignee.class);
    }

    public BinderResource getResource() {
        return getRef("resource_id", BinderResource.class);
    }

    public BinderTodo getTodo() {
        return getRef("todo_id", BinderTodo.class);
    }

    public BinderTodo getActivityTodo() {
        return getRef("activity_todo_id", BinderTodo.class);
    }

    public BinderFlow getFlow() {
        return getRef("flow_id", BinderFlow.class);
    }

    public BinderFlow getActivityFlow() {
        return getRef("activity_flow_id", BinderFlow.class);
    }

    public BinderComment getBinderComment() {
        return getRef("binder_comment_id", BinderComment.class);
    }

    public BinderComment getPageComment() {
        return getRef("page_comment_id", BinderComment.class);
    }

    public BinderPositionComment getPositionComment() {
        return getRef("position_comment_id", BinderPositionComment.class);
    }

    public BinderComment getTodoComment() {
        return getRef("todo_comment_id", BinderComment.class);
    }

    public BinderComment getFlowComment() {
        return getRef("flow_comment_id", BinderComment.class);
    }

    public BinderReference getTodoReference() {
        return getRef("todo_reference_id", BinderReference.class);
    }

    public FlowReference getFlowReference() {
        return getRef("flow_reference_id", FlowReference.class);
    }

    public BinderTransaction getTransaction() {
        return getRef("transaction_id", BinderTransaction.class);
    }

    public List<BinderTransaction.Step> getSteps() {
        BinderTransaction transaction = getTransaction();
        return transaction == null ? Collections.<BinderTransaction.Step>emptyList() : transaction.getSteps();
    }

    public List<BinderTransaction.ActionLog> getStepLogs() {
        return getRefs("step_log_ids", BinderTransaction.ActionLog.class);
    }

    public String getTransactionTitle() {
        return getString("transaction_title");
    }

    /** The transaction's status as it was shown when the feed was made (JSON), or null. */
    public JSONObject getTransactionDisplayStatus() {
        String status = getString("transaction_display_status");
        try {
            return status == null ? null : new JSONObject(status);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isTransactionStatusUpdated() {
        return getBoolean("transaction_status_updated");
    }

    public boolean isOnlyTransactionStatusUpdated() {
        return getBoolean("only_transaction_status_updated");
    }

    public UserBinder getMeet() {
        String meetId = getString("meet_id");
        return meetId == null ? null : UserBinder.of(meetId);
    }

    public String getMeetTopic() {
        return getString("meet_topic");
    }

    public String getMeetRecordName() {
        return getString("meet_record_name");
    }

    public int getLastMeetStatus() {
        return getInt("last_meet_status");
    }

    public long getMeetStartedTime() {
        return getLong("meet_started_time");
    }

    public long getMeetEndedTime() {
        return getLong("meet_ended_time");
    }

    public long getMeetScheduledStartTime() {
        return getLong("meet_scheduled_start_time");
    }

    public long getMeetScheduledEndTime() {
        return getLong("meet_scheduled_end_time");
    }

    public boolean isMeetDeleted() {
        return getBoolean("meet_deleted");
    }

    public String getFileName() {
        return getString("file_name");
    }

    public String getFeedFileName() {
        return getString("feed_file_name");
    }

    public String getFeedSignatureFileName() {
        return getString("feed_signature_file_name");
    }

    public String getFolderName() {
        return getString("folder_name");
    }

    public String getResourceName() {
        return getString("resource_name");
    }

    public String getEmailSubject() {
        return getString("email_subject");
    }

    public String getSenderEmail() {
        return getString("sender_email");
    }

    public String getSenderName() {
        return getString("sender_name");
    }

    public long getDueDate() {
        return getLong("due_date");
    }

    public long getTodoDueDate() {
        return getLong("todo_due_date");
    }

    public int getPinnedFeedContentType() {
        return getInt("pinned_feed_content_type");
    }

    public boolean isPinned() {
        return getBoolean("pinned");
    }

    public boolean isFavorite() {
        return getBoolean("favorite");
    }

    public boolean isFlowReply() {
        return getBoolean("flow_reply");
    }

    /** An entry about a to-do: 600 added, 602 - 609 its changes (see TodoProfileInteractorImpl). */
    public boolean isTodoFeed() {
        int type = getType();
        return type >= 600 && type <= 609;
    }

    public boolean isPositionCommentFeed() {
        return getBoolean("position_comment_feed");
    }

    public boolean isPositionCommentReplyFeed() {
        return getBoolean("position_comment_reply_feed");
    }

    public boolean isSelfSigned() {
        return getBoolean("self_signed");
    }

    /** Whether the flow attachment the feed is about is gone. */
    public boolean isFlowAttachmentDeleted() {
        FlowReference reference = getFlowReference();
        return reference != null && reference.isDeleted();
    }

    /** Whether the to-do attachment the feed is about is gone. */
    public boolean isTodoAttachmentDeleted() {
        BinderReference reference = getTodoReference();
        return reference != null && reference.isDeleted();
    }

    public boolean isServerFeed() {
        return !getBoolean("local");
    }
}
