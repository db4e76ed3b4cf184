package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFeed;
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
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

/**
 * One binder as a whole: loading it, its members and their roles, the owner's capabilities, its
 * transactions, and the binder-wide actions (invites, tags, description, public links, signature
 * files, to-dos). The listener hears the binder's changes from load() until cleanup().
 */
public interface BinderInteractor {

    interface OnBinderCallback {
        /** The binder is loaded; upToDate tells whether it is in step with the server already. */
        void onBinderLoadSuccess(boolean upToDate);

        void onBinderLoadFailed(int errorCode, String message);

        void onBinderLoadError(int errorCode, String message);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errorCode, String message);

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderThumbnailUpdated();

        void onBinderUpdated();

        void onBinderDeleted();

        /** Another member is typing; time is when the member typed. */
        void onBinderMemberTyping(BinderMember member, long time);

        /** Another member opened the binder and so read it up to readStatus.timestamp. */
        void onUserEnterBinder(ReadStatus readStatus);
    }

    interface OnTransactionCallback {
        void onBinderTransactionsCreated(List<BinderTransaction> transactions);

        void onBinderTransactionsUpdated(List<BinderTransaction> transactions);

        void onBinderTransactionsDeleted(List<BinderTransaction> transactions);
    }

    /** How far a member has read: the time of the last read, 0 when the member has not read it. */
    class ReadStatus {
        public BinderMember member;
        public long timestamp;
        /** Whether timestamp is the very time of the read. */
        public boolean exacttime;
    }

    void init(OnBinderCallback callback);

    void init(OnBinderCallback callback, OnTransactionCallback transactionCallback);

    void setOnTransactionCallback(OnTransactionCallback callback);

    void load(String binderId, Interactor.Callback<Void> callback);

    void load(UserBinder binder, Interactor.Callback<Void> callback);

    BinderObject getBinder();

    UserBinder getUserBinder();

    /** Whether the signed-in user may write to the binder (access type 200 and up). */
    boolean canWrite();

    String getBinderEmail();

    void updateDescription(String description, Interactor.Callback<Void> callback);

    void sendTypingIndication(Interactor.Callback<Void> callback);

    /** Whether the messages sent from now on go without notifying the members. */
    void setSendNotificationOff(boolean off);

    /**
     * The owner's capabilities: "has_board_owner_delegate" (Boolean), "tags" (Map of the binder's
     * tags) and the privileges of each role, "board_owner_privileges", "board_editor_privileges",
     * "board_viewer_privileges" (BinderMemberPrivileges).
     */
    void fetchOwnerCap(Interactor.Callback<Map<String, Object>> callback);

    /** The joined members now; the listener then hears the members' changes. */
    void subscribeMembers(Interactor.Callback<List<BinderMember>> callback);

    void retrieveMembers(boolean includeInvited, Interactor.Callback<List<BinderMember>> callback);

    void fetchBots(Interactor.Callback<List<Bot>> callback);

    /** The transactions now; the transaction callback then hears their changes. */
    void subscribeTransactions(Interactor.Callback<List<BinderTransaction>> callback);

    /** The item of the given kind ("feed", "todo", ...; null for any) with that sequence. */
    void fetchEntityBySequence(String type, long sequence, Interactor.Callback<EntityBase> callback);

    void fetchFlow(BinderTodo todo, Interactor.Callback<BinderFlow> callback);

    void fetchFlow(BinderTransaction transaction, Interactor.Callback<BinderFlow> callback);

    /** The flow about item (a page, a file, a comment), made when it has none yet. */
    void fetchOrCreateFlow(EntityBase item, Interactor.Callback<BinderFlow> callback);

    void fetchFeedStatus(BinderFeed feed, Interactor.Callback<List<ReadStatus>> callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);

    void emailPublicViewUrl(BinderResource resource, List<String> emails, String message,
                            Interactor.Callback<Void> callback);

    /** The recording of the binder's meet whose sequence is recordId, or null. */
    BinderResource getMeetRecordResource(long recordId);

    /** Sets each tag name to its value, adding the tags the binder lacks. */
    void createUniqueTags(Map<String, String> tags, Interactor.Callback<Void> callback);

    /**
     * Adds users to the binder with the given access type, by e-mail, user id, team id or unique id
     * per organisation id; they join at once if addDirectly, else they are invited, and the chat
     * tells it unless suppressFeed. When the binder needs the owner's approval for new members, a
     * request goes to the owner instead. The invitation e-mail (message, subject) is the server's.
     */
    void sendInvite(List<String> emails, List<String> userIds, List<String> teamIds,
                    Map<String, List<String>> orgUniqueIds, String message, int accessType,
                    String emailSubject, boolean suppressFeed, boolean suppressEmail, boolean addDirectly,
                    Interactor.Callback<Void> callback);

    void inviteMembers(InviteesVO invitees, int accessType, String message, boolean addDirectly,
                       Interactor.Callback<Void> callback);

    void deleteSignatureFile(BinderFile file, Interactor.Callback<Void> callback);

    void declineSignatureFile(SignatureFile file, String reason, Interactor.Callback<Void> callback);

    /**
     * The signed-in user, whose turn it is, signs: every field of theirs is in signedElementIds. The
     * turn goes to the next signee, or the file is signed when none is left.
     */
    void submitSignatureFile(SignatureFile file, List<String> signedElementIds, Interactor.Callback<Void> callback);

    /** Places a field (element type 60 signature ... 100 checkbox) at (x, y) of the page for the signee to fill. */
    void createSignatureElement(BinderPage page, BinderSignee signee, int elementType, float x, float y,
                                Interactor.Callback<BinderSignatureElement> callback);

    /** Sends the prepared file: it is in progress, its first signee signs, the others wait. */
    void startSignatureFile(SignatureFile file, Interactor.Callback<Void> callback);

    void updateSignatureFile(SignatureFile file, String name, int orderNumber, boolean signByOrder,
                             Interactor.Callback<Void> callback);

    /** Deletes the to-do the flow carries, with the flow. */
    void deleteTodo(BinderFlow flow, Interactor.Callback<Void> callback);

    void cleanup();
}
