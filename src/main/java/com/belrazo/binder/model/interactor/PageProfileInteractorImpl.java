/*
 * Acts on the one page given to init: lists and edits its drawn elements, adds signees to the
 * signature file the page belongs to, edits and deletes comments, pins position comments and holds
 * the web-note editing lock. init must run first, because every method reads mPage and mBinderId.
 * Most writes first pass refused and, where the page itself is needed, ItemChanges.missing;
 * results reach the callback through done, and the checks' failures through ItemChanges.fail. Both
 * createSignee methods and createSignees go through addSignee, which finds the file from the
 * page's "file_id".
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A page's elements are its items of type "element" and "signature_element" ("page_id"). Signees
 * are items of type "signee" of the page's signature file (see BinderSignee); one added by e-mail
 * that is no member's is an "anonymous_signee" with its "email", whose actor is a member item
 * (status 10, invited viewer) made for the user of that e-mail as an invite makes one. A signee's
 * "initials", "signature" and "signature_path" are set by its own user only. A position comment (see
 * BinderPositionComment) is posted in the chat as feed 260 with "position_comment_feed". The member
 * editing a web note holds its lock: "editor_id" and "editor_session" on the page.
 */
public class PageProfileInteractorImpl extends InteractorBase implements PageProfileInteractor {
    static final int FEED_PAGE_COMMENT = 260;

    private BinderPage mPage;
    private String mBinderId;

    @Override
    public void init(BinderPage page, Object listener) {
        // The binder id is the page's object id; listener is not kept.
        mPage = page;
        mBinderId = page.getObjectId();
    }

    @Override
    public void subscribeElements(Interactor.Callback<List<BinderPageElement>> callback) {
        // Answers once with the current items carrying this page_id; no listener is registered.
        // Items of other types with the same page_id, such as position comments, are skipped by
        // the kind test.
        List<BinderPageElement> elements = new ArrayList<>();
        for (JsonResponseData item : list(mBinderId, "page_id", mPage.getId())) {
            String kind = item.stringValueWithKey("type");
            String id = item.stringValueWithKey("item_id");
            if ("element".equals(kind)) {
                elements.add(EntityBase.ref(mBinderId, id, BinderPageElement.class));
            } else if ("signature_element".equals(kind)) {
                elements.add(EntityBase.ref(mBinderId, id, BinderSignatureElement.class));
            }
        }
        done(callback, elements);
    }

    @Override
    public void createElement(String svg, Interactor.Callback<BinderPageElement> callback) {
        // missing sends a READ_ITEM for the page, so a page that is gone or unreachable is
        // reported before anything is created.
        if (refused(mBinderId, callback) || ItemChanges.missing(mPage, callback)) {
            return;
        }
        // create returns the new id, or null, in which case done is not called.
        String id = create(mBinderId, "element", callback, "page_id", mPage.getId(), "svg", svg);
        if (id != null) {
            done(callback, EntityBase.ref(mBinderId, id, BinderPageElement.class));
        }
    }

    @Override
    public void updateElement(BinderPageElement element, String svg, Interactor.Callback<Void> callback) {
        if (!refused(mBinderId, callback) && update(mBinderId, element.getId(), callback, "svg", svg)) {
            done(callback, null);
        }
    }

    @Override
    public void deleteElement(BinderPageElement element, Interactor.Callback<Void> callback) {
        if (!refused(mBinderId, callback) && delete(mBinderId, element.getId(), callback)) {
            done(callback, null);
        }
    }

    @Override
    public void lockEditor(boolean lock, Interactor.Callback<String> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mPage, callback)) {
            return;
        }
        // A lock held by another member blocks both locking and unlocking. For example, with
        // editor_id "m2" and me "m1" the call fails with ERROR_NO_PERMISSION; with no editor, or
        // editor equal to me, it goes on.
        String me = ItemChanges.myMemberId(mBinderId);
        String editor = read(mBinderId, mPage.getId()).stringValueWithKey("editor_id");
        if (editor != null && !editor.equals(me)) {
            ItemChanges.fail(callback, ERROR_NO_PERMISSION, "page " + mPage.getId() + " is being edited by " + editor);
            return;
        }
        // Each lock gets a fresh random session, so locking again replaces the session; unlocking
        // clears both fields and answers a null session.
        String session = lock ? UUID.randomUUID().toString() : null;
        if (update(mBinderId, mPage.getId(), callback, "editor_id", lock ? me : null, "editor_session", session)) {
            done(callback, session);
        }
    }

    @Override
    public void updateWebNote(String path, Interactor.Callback<Void> callback) {
        // The note's path is stored under the page's "url".
        if (!refused(mBinderId, callback) && !ItemChanges.missing(mPage, callback)
                && update(mBinderId, mPage.getId(), callback, "url", path)) {
            done(callback, null);
        }
    }

    @Override
    public void createSignee(UserObject user, Interactor.Callback<BinderSignee> callback) {
        // An anonymous e-mail comes first; otherwise the user's member item in this binder is
        // used. Only a user with no member item here falls back to the user's e-mail, which
        // addSignee resolves.
        String email = user.getAnonymousEmail();
        String memberId = email == null ? ItemChanges.memberIdOf(mBinderId, user) : null;
        if (email == null && memberId == null) {
            email = user.getEmail();
        }
        String id = addSignee(memberId, email, callback);
        if (id != null) {
            done(callback, EntityBase.ref(mBinderId, id, BinderSignee.class));
        }
    }

    @Override
    public void createSignee(String email, Interactor.Callback<BinderSignee> callback) {
        String id = addSignee(null, email, callback);
        if (id != null) {
            done(callback, EntityBase.ref(mBinderId, id, BinderSignee.class));
        }
    }

    @Override
    public void createSignees(JSONArray signees, Interactor.Callback<BinderSignee> callback) {
        // Entries are added in order and the loop stops at the first failure; signees already
        // created stay. An empty array answers done with null.
        String id = null;
        for (int i = 0; i < signees.length(); i++) {
            JSONObject signee = signees.optJSONObject(i);
            String userId = signee == null ? null : signee.optString("user_id", null);
            String memberId = null;
            // When an entry has both "user_id" and "email", the member found here wins, because
            // addSignee uses email only when memberId is null.
            if (userId != null) {
                List<JsonResponseData> members = list(mBinderId, "type", "member", "user_id", userId);
                if (members.isEmpty()) {
                    ItemChanges.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "user " + userId + " is not in " + mBinderId);
                    return;
                }
                memberId = members.get(0).stringValueWithKey("item_id");
            }
            // An entry that is not an object passes null for both, and addSignee then fails with
            // ERROR_BAD_REQUEST.
            id = addSignee(memberId, signee == null ? null : signee.optString("email", null), callback);
            if (id == null) {
                return;
            }
        }
        done(callback, id == null ? null : EntityBase.ref(mBinderId, id, BinderSignee.class));
    }

    /**
     * Adds the member (or, with none, the member or else anonymous signee of email) last to the
     * page's signature file; its id, or null after telling callback the error.
     */
    private String addSignee(String memberId, String email, Interactor.Callback<?> callback) {
        if (refused(mBinderId, callback)) {
            return null;
        }
        // The page must point through "file_id" to an item of type "signature_file"; otherwise the
        // call fails with ERROR_NOT_FOUND.
        JsonResponseData page = read(mBinderId, mPage.getId());
        String fileId = page == null ? null : page.stringValueWithKey("file_id");
        JsonResponseData file = fileId == null ? null : read(mBinderId, fileId);
        if (file == null || !"signature_file".equals(file.stringValueWithKey("type"))) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "no signature file of page " + mPage.getId());
            return null;
        }
        if (memberId == null && email == null) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST, "no signee");
            return null;
        }
        boolean anonymous = false;
        // Resolves the e-mail to a user; an existing member item is reused, and otherwise a new
        // member item is made with access_type 100 and status 10, and the signee is marked
        // anonymous.
        if (memberId == null) {
            String userId = userOfEmail(email, callback);
            if (userId == null) {
                return null;
            }
            List<JsonResponseData> members = list(mBinderId, "type", "member", "user_id", userId);
            anonymous = members.isEmpty();
            memberId = anonymous ? create(mBinderId, "member", callback, "user_id", userId, "access_type", 100,
                    "status", 10) : members.get(0).stringValueWithKey("item_id");
            if (memberId == null) {
                return null;
            }
        }
        // The new signee is ordered after the file's existing signees; with two already present it
        // gets 3.
        int order = list(mBinderId, "type", "signee", "signature_file_id", fileId).size() + 1;
        // "anonymous_signee" and "email" carry values only for an anonymous signee and are null
        // otherwise.
        return create(mBinderId, "signee", callback, "signature_file_id", fileId, "actor_id", memberId,
                "order_number", order, "status", 0, "updated_time", System.currentTimeMillis(),
                "anonymous_signee", anonymous ? true : null, "email", anonymous ? email : null);
    }

    @Override
    public void updateSigneeInitials(BinderSignee signee, String initials, boolean flag,
                                     Interactor.Callback<Void> callback) {
        setOwn(signee, callback, "initials", initials);
    }

    @Override
    public void updateSigneeSignature(BinderSignee signee, String signature, String signaturePath,
                                      Interactor.Callback<Void> callback) {
        setOwn(signee, callback, "signature", signature, "signature_path", signaturePath);
    }

    /** Sets the values on the signee when it is the signed-in user's. */
    private void setOwn(BinderSignee signee, Interactor.Callback<Void> callback, Object... props) {
        // A signee that is gone is reported before the ownership check.
        if (ItemChanges.missing(signee, callback)) {
            return;
        }
        if (signee.getActor() == null || !signee.getActor().isMyself()) {
            ItemChanges.fail(callback, ERROR_NO_PERMISSION, "signee " + signee.getId() + " is someone else's");
            return;
        }
        // Appends an "updated_time" pair to props; for four props entries, data has six, with the
        // pair at indices 4 and 5.
        Object[] data = new Object[props.length + 2];
        System.arraycopy(props, 0, data, 0, props.length);
        data[props.length] = "updated_time";
        data[props.length + 1] = System.currentTimeMillis();
        if (update(mBinderId, signee.getId(), callback, data)) {
            done(callback, null);
        }
    }

    @Override
    public void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
                              Interactor.Callback<Void> callback) {
        // ownerMay is false, so only the commenter may edit; the edit also sets "modified" to
        // true.
        if (!ItemChanges.notMine(comment, false, callback) && update(mBinderId, comment.getId(), callback,
                "text", text, "modified", true, "updated_time", System.currentTimeMillis(),
                "mentioned_user_ids", mentionedUserIds)) {
            done(callback, null);
        }
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> callback) {
        // ownerMay is true, so a member whose access_type is at least ACCESS_OWNER may also
        // delete.
        if (!ItemChanges.notMine(comment, true, callback) && delete(mBinderId, comment.getId(), callback)) {
            done(callback, null);
        }
    }

    @Override
    public void createPositionComment(String text, float x, float y, List<String> mentionedUserIds,
                                      Interactor.Callback<BinderPositionComment> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mPage, callback)) {
            return;
        }
        // page_position is the page's index among its file's pages, so the third page gives 2; it
        // is 0 when the page has no file or is not in the list, since indexOf's -1 is raised to 0.
        BinderFile file = mPage.getFile();
        String id = create(mBinderId, "position_comment", callback, "page_id", mPage.getId(), "text", text,
                "x", x, "y", y, "page_position", file == null ? 0 : Math.max(file.getPages().indexOf(mPage), 0),
                "commenter_id", ItemChanges.myMemberId(mBinderId), "updated_time", System.currentTimeMillis(),
                "mentioned_user_ids", mentionedUserIds);
        if (id != null) {
            // The chat feed is posted only after the comment is created; its result is not checked
            // before done.
            postFeed(mBinderId, FEED_PAGE_COMMENT, "position_comment_id", id, "position_comment_feed", true,
                    "page_ids", Collections.singletonList(mPage.getId()));
            done(callback, EntityBase.ref(mBinderId, id, BinderPositionComment.class));
        }
    }

    @Override
    public void updatePositionComment(BinderPositionComment comment, float x, float y,
                                      Interactor.Callback<Void> callback) {
        // ownerMay is false: only the commenter may move the pin.
        if (!ItemChanges.notMine(comment, false, callback) && update(mBinderId, comment.getId(), callback,
                "x", x, "y", y, "updated_time", System.currentTimeMillis())) {
            done(callback, null);
        }
    }
}
