package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;

import org.json.JSONArray;

import java.util.List;

/** One page: its elements, its comments, and the signees of the signature file it is in. */
public interface PageProfileInteractor {

    /** listener: none is told anything (the callers pass null). */
    void init(BinderPage page, Object listener);

    /** The elements drawn on the page, signature fields included. */
    void subscribeElements(Interactor.Callback<List<BinderPageElement>> callback);

    /** Draws an element (its SVG) on the page. */
    void createElement(String svg, Interactor.Callback<BinderPageElement> callback);

    /** Redraws an element of the page as the SVG (an element moved). */
    void updateElement(BinderPageElement element, String svg, Interactor.Callback<Void> callback);

    /** Erases an element of the page. */
    void deleteElement(BinderPageElement element, Interactor.Callback<Void> callback);

    /** Adds user (a member, or anyone by e-mail) as the next signee of the page's signature file. */
    void createSignee(UserObject user, Interactor.Callback<BinderSignee> callback);

    void createSignee(String email, Interactor.Callback<BinderSignee> callback);

    /** Adds each of {"user_id": ...} or {"email": ...}; answers the last signee added. */
    void createSignees(JSONArray signees, Interactor.Callback<BinderSignee> callback);

    /** The signed-in user's signee sets its initials (the flag: the core keeps no use for it). */
    void updateSigneeInitials(BinderSignee signee, String initials, boolean flag, Interactor.Callback<Void> callback);

    /** The signed-in user's signee sets its signature and the path of its picture. */
    void updateSigneeSignature(BinderSignee signee, String signature, String signaturePath,
                               Interactor.Callback<Void> callback);

    void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
                       Interactor.Callback<Void> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    /** Pins a comment at (x, y) of the page (page units); the chat shows it. */
    void createPositionComment(String text, float x, float y, List<String> mentionedUserIds,
                               Interactor.Callback<BinderPositionComment> callback);

    void updatePositionComment(BinderPositionComment comment, float x, float y, Interactor.Callback<Void> callback);

    /**
     * Takes the page's editing lock (answers its session id; refused while another member holds
     * it) or gives it back.
     */
    void lockEditor(boolean lock, Interactor.Callback<String> callback);

    /** The web note page now shows the note saved at path. */
    void updateWebNote(String path, Interactor.Callback<Void> callback);

    void cleanup();
}
