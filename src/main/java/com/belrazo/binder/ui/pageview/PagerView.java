/*
 * Declares what the page viewer's presenter can ask of its screen. It can close or refresh the
 * screen, jump between pages, and open files, PDFs, audio and video. It can also drive comments,
 * annotation tools and undo/redo, and walk a signature file through choosing signees, assigning
 * fields and signing. Outcomes of requests come back as Success and Failed pairs, each failure
 * carrying an integer code and a message. Only three methods return a value, letting the presenter
 * read the branding colour and two path strings from the view; every other call tells the view
 * what to show.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The page viewer as its presenter and its pages see it.
 */
public interface PagerView extends MvpView {
    void closeView();

    void notifyPagerEmpty();

    void refreshTitle();

    void updateViewsAfterRoleChange();

    void showBinderMemberPrivileges();

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void jumpToPage(BinderPage page);

    void showFile(List<BinderFile> files);

    void showPagesForSign(List<EntityBase> allPageContents);

    void showGenericError();

    void showRotatePageConfirm(BinderPage page);

    void sharePage(EntityBase page);

    /**
     * Besides the URL, passes a summary text and an image URL; the resource variant below does the
     * same for a file.
     */
    void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String summary, String imgUrl);

    void onPagePublicViewUrlRequestFailed(int errCode, String errorMsg);

    void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String summary, String imgUrl);

    void onResourcePublicViewUrlRequestFailed(int errCode, String errorMsg);

    void onRequestDownloadUrlSuccess(String downloadUrl, String uri);

    void onRequestDownloadUrlFailed(int errorCode, String errorMsg);

    void onBinderPageCopyRequestSuccess(UserBinder dstBinder);

    void onBinderPageCopyRequestFailed(int errorCode, String errorMsg);

    void onBinderFileCopyRequestSuccess(UserBinder binder);

    void onBinderFileCopyRequestFailed(int errorCode, String errorMsg);

    void onBinderTodoRequestSuccess();

    void onBinderTodoRequestFailed(int errorCode, String errorMsg);

    void setCommentCount(int count);

    void hideCommentsView();

    void doneCreatePositionComments();

    void navigateToFlow(BinderFlow flow, Bundle bundle, boolean showTopBar);

    void navigateToFileSelector(Bundle args);

    void setBookmarkActivated(boolean isActivated);

    void onEnterPassword(BinderFile binderFile);

    void showValidatingPassword(BinderFile file);

    void showInvalidPassword(BinderFile file);

    void openPdf(BinderFile binderFile, String pdfPath, String pdfPwd);

    void openWebEditor(BinderPage page, String filepath);

    void onLockWebEditorSuccess(BinderPage binderPage, String sessionId);

    void onLockWebEditorFailed(int errorCode, String errMsg);

    void onPlayAudio(String url);

    void onPlayVideo(String url, String fileName);

    void setUndoEnabled(boolean enable);

    void setRedoEnabled(boolean enable);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    int getBrandingColor();

    /**
     * Returns a path string the presenter reads from the view, as does getInitialsPath below;
     * neither takes a parameter, so the view is where these values are kept.
     */
    String getSignaturePath();

    String getInitialsPath();

    void showSignOptionMenu();

    void toChooseSignee(SignatureFile signFile);

    void startAssignFields(SignatureFile doc);

    void startSignNow(SignatureFile doc);

    void updateSigner();

    void updateUIForSign(boolean isMySignDone);

    void setSignFileName(SignatureFile signFile);

    void doneAssignFieldsConfirmed();

    void doneSign();

    /**
     * The flag tells the view whether this was the last signature of the file.
     */
    void navigateToViewSignFileAfterAssignField(SignatureFile file, boolean isLastSign);

    void showFileWasDeletedError(SignatureFile doc);
}
