/*
 * Declares the contract between the page viewer and its presenter, which MvpPresenter binds to a
 * BinderObject. The view calls the has, is and can queries directly to decide what to offer, calls
 * the action methods, and gets results back through PagerView callbacks. The signing methods all
 * work on one current signature file held by the presenter. They therefore depend on an earlier
 * createSignFile, reloadPages, getSigneeElements or initSign having set it.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * The page viewer's presenter, on the binder shown: the user's rights there, the page and file
 * actions (share, rotate, rename, delete, copy, to-do, bookmark, comments, web notes, passwords)
 * and the signing of signature files.
 */
public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject> {
    /**
     * Write access also gates most of the has queries and sign support in the implementation.
     */
    boolean canWrite();

    BinderMemberPrivileges getBinderMemberPrivileges();

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    boolean isPublicConversation();

    boolean hasAddFile();

    boolean hasTodo();

    boolean hasShareOption();

    boolean hasCopyMoveToAnotherBinder();

    /**
     * Takes a file or a page. A file counts if any of its pages has elements, and any other entity
     * gives false.
     */
    boolean hasAnnotationOnFile(EntityBase entity);

    boolean isClipSupported(BinderPage page);

    /** While set, the pager does not follow the binder's changes (a clip is being recorded). */
    void setLocalMode(boolean local);

    void shareFile(BinderFile file);

    void sharePage(BinderPage page);

    /**
     * A true result means the host took the link, so the caller needs no sharing of its own.
     */
    boolean handleShareResource(String url, String summary, String imgUrl);

    /**
     * The implementation shows the message itself and returns true.
     */
    boolean handleShareResourceFailed(int errorCode, String message);

    /**
     * Asks the view to confirm only. The rotation itself is requested by rotatePageConfirmed once
     * the user agrees.
     */
    void rotatePage(BinderPage page);

    void rotatePageConfirmed(BinderPage page);

    void renameFile(BinderFile file, String name);

    void renamePage(BinderPage page, String name);

    void deleteFile(BinderFile file);

    void createTodo(String name, List<String> mentionedIds, BinderFile file);

    void createTodo(String name, List<String> mentionedIds, BinderPage page);

    void setBookmark(EntityBase entity, boolean set);

    void checkBookmarkFlag(EntityBase entity);

    /**
     * Fetches or creates the entity's flow first, then asks the view to navigate with the given
     * arguments. A null entity does nothing.
     */
    void preNavigateToFlow(EntityBase entity, Bundle args, boolean showTopBar);

    void preShowCommentCount(EntityBase entity);

    void createPositionComments(BinderPage page, int x, int y, String text, Object extra, int type,
                                List<String> mentionedIds);

    void updatePositionComment(BinderPage page, BinderPositionComment comment, float x, float y);

    void checkLockedFile(BinderFile file);

    void validatePassword(BinderFile file, String password);

    void editWebNote(BinderPage page);

    void lockWebEditor(BinderPage page, String path, boolean lock);

    void updateWebNote(BinderPage page, String path);

    void selectClipFile();

    boolean isSignSupported(EntityBase entity);

    void startSignWithAnnotation(EntityBase entity, boolean withAnnotation);

    void createSignFile(EntityBase entity);

    SignatureFile getCurrentSignFile();

    /**
     * Makes the given file current and shows its pages; a null file clears the current one.
     */
    void reloadPages(SignatureFile signFile);

    void setSignColors(String[] colors, String[] handlerColors);

    void getSigneeElements(SignatureFile signFile, String[] colors, String[] handlerColors);

    /**
     * The callback completes either after the file is started or at once, depending on its sign
     * status.
     */
    void initSign(SignatureFile signFile, Interactor.Callback<Void> callback);

    /**
     * True only when there is a current sign file with at least one signee, and every signee has
     * at least one element.
     */
    boolean checkCanDoneAssignField();

    void doneAssignField();

    void deleteSignFile();

    String getMyInitials();

    String getMySignature();

    /**
     * Both lookups walk the current user's own elements in order and give null past either end or
     * when no sign file is current.
     */
    BinderSignatureElement getNextSignElement(String elementId);

    BinderSignatureElement getPrevSignElement(String elementId);

    BinderPage getPageByElement(BinderSignatureElement element);

    int getSignedElementCount();

    /**
     * In the implementation, true when every one of the current user's elements is among those
     * signed in this session, which also holds when there are none.
     */
    boolean isAllElementSigned(String signeeId);

    /**
     * Submits the ids signed in this session for the given file.
     */
    void onSignConfirm(BinderFile file);

    void resetSignedElements();

    void sumbitSigneeViewTime();

    void declineSign(SignatureFile signFile, String reason);
}
