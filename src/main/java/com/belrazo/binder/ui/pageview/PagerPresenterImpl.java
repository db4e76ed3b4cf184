/*
 * Serves the page viewer for one BinderObject. initialize creates the file interactor and
 * registers on the event bus, and cleanup releases both. In between, the view's queries are
 * answered from the binder and the host's ChatConfig, and its actions run through the file
 * interactor or interactors made for a single call. Results return through mView callbacks, and
 * almost every one is guarded against a view that has already gone. Signing is a chain of calls
 * sharing currentSignFile: creating or loading it, clearing the signed ids, stepping through the
 * user's elements, then submitting the collected ids.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page viewer's presenter. Rights come from the user's membership and the host's ChatConfig;
 * file and page actions go through the binder's file interactor, to-dos through its to-do
 * interactor, page elements and signees through the page interactor. The signature file being
 * prepared or signed is kept here, with the signer colours and the elements the user signed.
 */
public class PagerPresenterImpl extends MvpPresenterBase<PagerView, BinderObject> implements PagerPresenter,
        PageElementsDataProvider {
    private static final String TAG = "PagerPresenter";

    /**
     * Created in initialize and nulled in cleanup. The share, rotate, rename, delete, bookmark and
     * sign-file calls use it without a check, so they need initialize first and nothing after
     * cleanup.
     */
    private BinderFileFolderInteractor filesInteractor;
    /**
     * The file every signing call works on. It is set by createSignFile, reloadPages,
     * getSigneeElements and initSign, and cleared by deleteSignFile or by a null passed to
     * reloadPages.
     */
    private SignatureFile currentSignFile;
    /**
     * setSignColors stores the arrays as given, not copies, so later changes by the caller show
     * through.
     */
    private String[] signColors;
    private String[] signHandlerColors;
    /**
     * The ids the user signed in the current session. initSign, resetSignedElements and a
     * successful submit empty it, and its size is the signed count.
     */
    private final List<String> signedElementIds = AnnotationDataMgr.getInstance().getSignedElementIds();
    private boolean localMode;

    @Override
    public void initialize(BinderObject binder) {
        super.initialize(binder);
        filesInteractor = new BinderFileFolderInteractorImpl();
        filesInteractor.init(binder, null, null);
        // Registration lets onSubscribeEvent receive the chooser's result; cleanup unregisters it.
        BusProvider.getInstance().register(this);
    }

    /**
     * The chooser opened by "Copy to" (action 124, module 0) picked a binder (the event's source)
     * and a folder: the file of its "entity" argument is copied there.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        Bundle args = event.getArguments();
        // Any other event, a missing bundle or another module is ignored. The last check keeps an
        // event that arrives after cleanup from reaching a null interactor.
        if (event.getId() != 124 || args == null || args.getInt("action_module") != 0 || filesInteractor == null) {
            return;
        }
        BinderFileVO fileVO = org.parceler.Parcels.unwrap(args.getParcelable("entity"));
        BinderFolderVO folderVO = org.parceler.Parcels.unwrap(args.getParcelable("BinderFolderVO"));
        // The event source must be the chosen UserBinder, or the cast fails. It is final so the
        // callback can report it on success.
        final UserBinder target = (UserBinder) event.getSource();
        // One file is copied. A missing folder argument passes null as the folder, and the list of
        // copies returned is not used: only the target is reported.
        filesInteractor.copyFiles(Collections.singletonList(fileVO.toBinderFile()), target,
                folderVO == null ? null : folderVO.toBinderFolder(), false, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> copies) {
                        if (mView != null) {
                            mView.onBinderFileCopyRequestSuccess(target);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (mView != null) {
                            mView.onBinderFileCopyRequestFailed(errorCode, message);
                        }
                    }
                });
    }

    /**
     * Each call builds a fresh interactor on the given page, so uses never share state; the caller
     * decides when to clean it up.
     */
    private static PageProfileInteractor pageInteractor(BinderPage page) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        return interactor;
    }

    /** The to-do and comment boxes mention the chat's members. */
    @Override
    public void onViewCreate(PagerView view) {
        super.onViewCreate(view);
        // The members are pushed once, when the view attaches, so the mention lists reflect the
        // binder at that moment.
        view.reloadBinderMembers(mTarget.getMembers());
    }

    @Override
    public void cleanup() {
        // The null check makes a repeated cleanup skip the interactor instead of failing on it.
        if (filesInteractor != null) {
            filesInteractor.cleanup();
            filesInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
        super.cleanup();
    }

    /** The host's controller of this chat, or null. */
    private ChatControllerImpl chatController() {
        // Looks up the host object registered under this binder's id and the key ChatController.
        // Anything of another type, or nothing, gives null, and the feature checks below treat a
        // null config as allowing the feature.
        Object controller = ActionListenerManager.getInstance().getObject(mTarget.getUserBinder().getBinderId(),
                "ChatController");
        return controller instanceof ChatControllerImpl ? (ChatControllerImpl) controller : null;
    }

    private ChatConfig chatConfig() {
        ChatControllerImpl controller = chatController();
        return controller == null ? null : controller.getChatConfig();
    }

    @Override
    public boolean canWrite() {
        return mTarget.canWrite();
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        // Writers get both ANNOTATE and SIGN_FILE; anyone else gets no privilege bits at all.
        return new BinderMemberPrivileges(canWrite() ? BinderMemberPrivileges.ANNOTATE | BinderMemberPrivileges.SIGN_FILE : 0);
    }

    @Override
    public boolean isDelegateOrOwner() {
        BinderMember me = mTarget.getMyselfInBinder();
        return me != null && (me.isOwner() || me.isDelegate());
    }

    @Override
    public boolean ownerHasDelegate() {
        // Any one delegate among the members is enough. The owner's own flag is not looked at, and
        // an empty member list gives false.
        for (BinderMember member : mTarget.getMembers()) {
            if (member.isDelegate()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPublicConversation() {
        // Both must hold: the binder is a conversation and it is anonymous.
        return mTarget.isConversation() && mTarget.isAnonymousBinder();
    }

    @Override
    public boolean hasAddFile() {
        ChatConfig config = chatConfig();
        // Without a host config the option follows write access alone; with one, both must allow
        // it. hasTodo below works the same way.
        return canWrite() && (config == null || config.isAddFileEnabled());
    }

    @Override
    public boolean hasTodo() {
        ChatConfig config = chatConfig();
        return canWrite() && (config == null || config.isTodoEnabled());
    }

    @Override
    public boolean hasShareOption() {
        ChatConfig config = chatConfig();
        // Sharing does not depend on write access; only a host config can turn it off.
        return config == null || config.isShareFileEnabled();
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        return canWrite();
    }

    @Override
    public boolean hasAnnotationOnFile(EntityBase entity) {
        // A file checks all its pages, a page checks only itself, and any other entity has no
        // pages and so gives false. For example, a file of three pages where only the third has
        // elements returns true after three lookups.
        List<BinderPage> pages = entity instanceof BinderFile ? ((BinderFile) entity).getPages()
                : entity instanceof BinderPage ? Collections.singletonList((BinderPage) entity)
                : Collections.<BinderPage>emptyList();
        for (BinderPage page : pages) {
            if (!getPageElements(page).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // The list is final so the callback can fill it. What is returned is whatever the callback
        // added before this method returns. An error leaves it empty after logging.
        final List<BinderPageElement> elements = new ArrayList<>();
        PageProfileInteractor interactor = pageInteractor(page);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> result) {
                elements.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "getPageElements: code={}, message={}", errorCode, message);
            }
        });
        // The interactor is released right after the subscribe call returns.
        interactor.cleanup();
        return elements;
    }

    @Override
    public boolean isClipSupported(BinderPage page) {
        // A null page never supports clips, even for a writer.
        return canWrite() && page != null;
    }

    @Override
    public void setLocalMode(boolean local) {
        localMode = local;
    }

    @Override
    public void shareFile(final BinderFile file) {
        // On success the view gets the file's own name as title, along with the view and picture
        // URLs.
        filesInteractor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.onResourcePublicViewUrlRequestSuccess(file, viewUrl, file.getName(), pictureUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.onResourcePublicViewUrlRequestFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void sharePage(final BinderPage page) {
        // A page is shared through the multi-item request, with an empty file list and a list of
        // one page.
        filesInteractor.requestPublicViewUrl(Collections.<BinderFile>emptyList(), Collections.singletonList(page),
                new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        if (mView != null) {
                            mView.onPagePublicViewUrlRequestSuccess(page, viewUrl, page.getName(), pictureUrl);
                        }
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                        if (mView != null) {
                            mView.onPagePublicViewUrlRequestFailed(errorCode, message);
                        }
                    }
                });
    }

    /** @return whether the host's share listener took the link */
    @Override
    public boolean handleShareResource(String url, String summary, String imgUrl) {
        ChatControllerImpl controller = chatController();
        if (controller != null && controller.getShareActionListener() != null) {
            // The URL and image URL go to the host's share listener. Returning true tells the
            // caller the share is handled there.
            controller.getShareActionListener().onAction(null,
                    new com.belrazo.sdk.chat.model.ShareData(url, imgUrl));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String message) {
        // Always true: the error is shown here, so the caller has nothing more to show.
        showError(message);
        return true;
    }

    @Override
    public void rotatePage(BinderPage page) {
        if (mView != null) {
            mView.showRotatePageConfirm(page);
        }
    }

    @Override
    public void rotatePageConfirmed(BinderPage page) {
        filesInteractor.rotatePages(Collections.singletonList(page), 90);
    }

    @Override
    public void renameFile(BinderFile file, String name) {
        filesInteractor.renameFile(file, name, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    /** A page is named by its file. */
    @Override
    public void renamePage(BinderPage page, String name) {
        // A page with no file is not renamed, and nothing is reported.
        if (page.getFile() != null) {
            renameFile(page.getFile(), name);
        }
    }

    @Override
    public void deleteFile(BinderFile file) {
        filesInteractor.deleteFiles(Collections.singletonList(file), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (mView != null) {
                    // On success the viewer closes, since the file it showed is gone; a failure
                    // shows the message and keeps it open.
                    mView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void createTodo(String name, List<String> mentionedIds, BinderFile file) {
        // The cast selects the private EntityBase overload. Without it, the call would resolve to
        // this same method and recurse. The page overload below relies on the same cast.
        createTodo(name, mentionedIds, (EntityBase) file);
    }

    @Override
    public void createTodo(String name, List<String> mentionedIds, BinderPage page) {
        createTodo(name, mentionedIds, (EntityBase) page);
    }

    /** The to-do has the file or page as its attachment. */
    private void createTodo(String name, List<String> mentionedIds, final EntityBase fileOrPage) {
        final BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
        interactor.init(mTarget, null);
        // The to-do must exist before anything can be attached to it, so the attachment is made
        // inside onCompleted.
        interactor.createTodo(name, null, mentionedIds, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo todo) {
                // The list interactor is released in both branches once its one request ends.
                interactor.cleanup();
                TodoProfileInteractor attachments = new TodoProfileInteractorImpl();
                attachments.init(todo, null);
                attachments.createReferences(Collections.singletonList(fileOrPage),
                        getCallbackWithHideProgressOnly(Void.class, TAG));
                // The attachment interactor is released right after its request is made. The view
                // is told of success without waiting for the attachment result.
                attachments.cleanup();
                if (mView != null) {
                    mView.onBinderTodoRequestSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                interactor.cleanup();
                if (mView != null) {
                    mView.onBinderTodoRequestFailed(errorCode, message);
                }
            }
        });
    }

    /** The page or file is bookmarked; the button shows what was kept. */
    @Override
    public void setBookmark(final EntityBase entity, boolean set) {
        filesInteractor.setBookmarked(entity, set, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Both branches refresh the button from the entity's flag; a failure also shows
                // the error.
                checkBookmarkFlag(entity);
            }

            @Override
            public void onError(int errorCode, String message) {
                checkBookmarkFlag(entity);
                showError(message);
            }
        });
    }

    @Override
    public void checkBookmarkFlag(EntityBase entity) {
        if (mView != null) {
            // A page or file shows its own flag; any other entity shows the bookmark as off.
            mView.setBookmarkActivated(entity instanceof BinderPage ? ((BinderPage) entity).isBookmarked()
                    : entity instanceof BinderFile && ((BinderFile) entity).isBookmarked());
        }
    }

    @Override
    public void preNavigateToFlow(EntityBase entity, final Bundle args, final boolean showTopBar) {
        // Nothing is fetched without an entity and a view. The view is checked again when the flow
        // arrives, since it may be gone by then.
        if (entity == null || mView == null) {
            return;
        }
        new BinderInteractorImpl().fetchOrCreateFlow(entity, new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow flow) {
                if (mView != null) {
                    mView.navigateToFlow(flow, args, showTopBar);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed fetch is only logged; the view is not told.
                Log.e(TAG, "preNavigateToFlow: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void preShowCommentCount(EntityBase entity) {
        if (mView != null) {
            // Only pages carry a count here; a file or any other entity shows 0.
            mView.setCommentCount(entity instanceof BinderPage ? ((BinderPage) entity).getCommentCount() : 0);
        }
    }

    /** extra and type: the core keeps no use for them. */
    @Override
    public void createPositionComments(BinderPage page, int x, int y, String text, Object extra, int type,
                                       List<String> mentionedIds) {
        // The interactor is final so each callback can release it once the single request ends.
        final PageProfileInteractor interactor = pageInteractor(page);
        interactor.createPositionComment(text, x, y, mentionedIds, new Interactor.Callback<BinderPositionComment>() {
            @Override
            public void onCompleted(BinderPositionComment comment) {
                interactor.cleanup();
                Log.i(TAG, "createPositionComments: {} on {}", comment, page);
            }

            @Override
            public void onError(int errorCode, String message) {
                interactor.cleanup();
                showError(message);
            }
        });
    }

    @Override
    public void updatePositionComment(BinderPage page, BinderPositionComment comment, float x, float y) {
        // Here the interactor is released right after the request is made, not from a callback.
        PageProfileInteractor interactor = pageInteractor(page);
        interactor.updatePositionComment(comment, x, y, getCallbackWithHideProgressOnly(Void.class, TAG));
        interactor.cleanup();
    }

    @Override
    public void checkLockedFile(BinderFile file) {
    }

    /** The file's PDF is opened with the password; the viewer is the one to refuse a wrong one. */
    @Override
    public void validatePassword(final BinderFile file, final String password) {
        if (mView != null) {
            mView.showValidatingPassword(file);
        }
        // A file with no original resource has nothing to open, which is reported the same way as
        // a wrong password.
        BinderResource resource = file.getOriginalResource();
        if (resource == null) {
            if (mView != null) {
                mView.showInvalidPassword(file);
            }
            return;
        }
        // A download error is also shown as an invalid password. Progress updates are ignored.
        resource.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                if (mView != null) {
                    mView.openPdf(file, path, password);
                }
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                if (mView != null) {
                    mView.showInvalidPassword(file);
                }
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        });
    }

    @Override
    public void editWebNote(BinderPage page) {
        if (mView != null) {
            // The editor opens on the page's own URL.
            mView.openWebEditor(page, page.getUrl());
        }
    }

    /** Takes the page's editing lock to open the editor, or gives it back (page null: none). */
    @Override
    public void lockWebEditor(final BinderPage page, String path, final boolean lock) {
        // A null page does nothing, not even a callback to the view.
        if (page == null) {
            return;
        }
        final PageProfileInteractor interactor = pageInteractor(page);
        interactor.lockEditor(lock, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String sessionId) {
                interactor.cleanup();
                // Only taking the lock reports back. Giving it back is silent whether it succeeds
                // or fails.
                if (lock && mView != null) {
                    mView.onLockWebEditorSuccess(page, sessionId);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                interactor.cleanup();
                if (lock && mView != null) {
                    mView.onLockWebEditorFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void updateWebNote(BinderPage page, String path) {
        if (page == null) {
            return;
        }
        PageProfileInteractor interactor = pageInteractor(page);
        // Success is silent; only an error is shown.
        interactor.updateWebNote(path, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void selectClipFile() {
        if (mView != null) {
            // The file selector is opened with an empty bundle, so it gets no arguments.
            mView.navigateToFileSelector(new Bundle());
        }
    }

    @Override
    public boolean isSignSupported(EntityBase entity) {
        ChatConfig config = chatConfig();
        // Signing needs a file or a page, write access and, when a host config exists, e-sign
        // enabled there.
        return (entity instanceof BinderFile || entity instanceof BinderPage) && canWrite()
                && (config == null || config.isESignEnabled());
    }

    @Override
    public void startSignWithAnnotation(EntityBase entity, boolean withAnnotation) {
        // Both values of withAnnotation lead to the same path: a sign file is created first.
        createSignFile(entity);
    }

    @Override
    public void createSignFile(EntityBase entity) {
        // A page signs its file, and any entity other than a page is cast to BinderFile. Callers
        // must therefore pass only files or pages, which isSignSupported checks.
        BinderFile file = entity instanceof BinderPage ? ((BinderPage) entity).getFile() : (BinderFile) entity;
        if (file == null) {
            return;
        }
        showProgress();
        filesInteractor.createSignatureFile(file, new Interactor.Callback<SignatureFile>() {
            @Override
            public void onCompleted(SignatureFile signFile) {
                hideProgress();
                // The new file becomes current before the view moves on to choosing signees, so
                // the later signing calls see it.
                currentSignFile = signFile;
                if (mView != null) {
                    mView.toChooseSignee(signFile);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public SignatureFile getCurrentSignFile() {
        return currentSignFile;
    }

    @Override
    public void reloadPages(SignatureFile signFile) {
        currentSignFile = signFile;
        if (mView != null && signFile != null) {
            // The pages go to the view as a new list of EntityBase. A null file clears the current
            // one without updating the view.
            mView.showPagesForSign(new ArrayList<EntityBase>(signFile.getPages()));
        }
    }

    @Override
    public void setSignColors(String[] colors, String[] handlerColors) {
        signColors = colors;
        signHandlerColors = handlerColors;
    }

    @Override
    public void getSigneeElements(SignatureFile signFile, String[] colors, String[] handlerColors) {
        // The colours are stored and the file made current before the view is asked to refresh the
        // signer.
        setSignColors(colors, handlerColors);
        currentSignFile = signFile;
        if (mView != null) {
            mView.updateSigner();
        }
    }

    /** A void file (one just made to sign now) is started first. */
    @Override
    public void initSign(SignatureFile signFile, Interactor.Callback<Void> callback) {
        currentSignFile = signFile;
        // Ids left from an earlier session are dropped before this one starts.
        signedElementIds.clear();
        // A file with status 0 is started, and the callback waits for that request. Any other
        // status completes the callback at once with null.
        if (signFile.getSignStatus() == 0) {
            new BinderInteractorImpl().startSignatureFile(signFile, callback);
        } else {
            callback.onCompleted(null);
        }
    }

    @Override
    public boolean checkCanDoneAssignField() {
        if (currentSignFile == null) {
            return false;
        }
        // A signee with no elements blocks completion.
        for (BinderSignee signee : currentSignFile.getOrderedSignees()) {
            if (signee.getElementCount() == 0) {
                return false;
            }
        }
        // An empty signee list passes the loop unchanged, so it is refused here.
        return !currentSignFile.getOrderedSignees().isEmpty();
    }

    @Override
    public void doneAssignField() {
        if (currentSignFile == null) {
            return;
        }
        showProgress();
        new BinderInteractorImpl().startSignatureFile(currentSignFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                // currentSignFile is checked again because deleteSignFile may have cleared it
                // while the request ran.
                if (mView != null && currentSignFile != null) {
                    mView.navigateToViewSignFileAfterAssignField(currentSignFile, true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void deleteSignFile() {
        if (currentSignFile != null) {
            new BinderInteractorImpl().deleteSignatureFile(currentSignFile, getCallbackWithHideProgressOnly(Void.class, TAG));
            // The field is cleared at once, without waiting for the delete to finish.
            currentSignFile = null;
        }
    }

    @Override
    public String getMyInitials() {
        return com.belrazo.binder.model.interactor.MyProfileInteractorImpl.getInstance().getInitialsText();
    }

    @Override
    public String getMySignature() {
        return com.belrazo.binder.model.interactor.MyProfileInteractorImpl.getInstance().getSignature();
    }

    private List<BinderSignatureElement> myElements() {
        // No current file, or no signee for this user, gives an empty list. The lookups below then
        // return null, and isAllElementSigned returns true.
        BinderSignee me = currentSignFile == null ? null : currentSignFile.mySignee();
        return me == null ? Collections.<BinderSignatureElement>emptyList() : me.getElements();
    }

    @Override
    public BinderSignatureElement getNextSignElement(String elementId) {
        List<BinderSignatureElement> elements = myElements();
        // An unknown id gives -1, so the next element is the first. For example, with three
        // elements and an unknown id the index is -1 and element 0 is returned. With the last id
        // the index is 2, 3 < 3 fails, and null is returned.
        int index = indexOf(elements, elementId);
        return index + 1 < elements.size() ? elements.get(index + 1) : null;
    }

    @Override
    public BinderSignatureElement getPrevSignElement(String elementId) {
        List<BinderSignatureElement> elements = myElements();
        int index = indexOf(elements, elementId);
        // index > 0 covers both the first element and an unknown id, and each gives null.
        return index > 0 ? elements.get(index - 1) : null;
    }

    private static int indexOf(List<BinderSignatureElement> elements, String elementId) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getId().equals(elementId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public BinderPage getPageByElement(BinderSignatureElement element) {
        return element.getPage();
    }

    @Override
    public int getSignedElementCount() {
        return signedElementIds.size();
    }

    @Override
    public boolean isAllElementSigned(String signeeId) {
        for (BinderSignatureElement element : myElements()) {
            // Each of the user's elements must be among the signed ids; extra ids for other
            // elements do not matter.
            if (!signedElementIds.contains(element.getId())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSignConfirm(BinderFile file) {
        showProgress();
        // The ids gathered in this session go with the submit and are cleared only after it
        // succeeds, so a failed submit keeps them for another try.
        new BinderInteractorImpl().submitSignatureFile((SignatureFile) file.toSignatureFile(), signedElementIds,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        hideProgress();
                        signedElementIds.clear();
                        if (mView != null) {
                            // The view first switches to its signed state, then finishes signing.
                            mView.updateUIForSign(true);
                            mView.doneSign();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideProgress();
                        showError(message);
                    }
                });
    }

    @Override
    public void resetSignedElements() {
        signedElementIds.clear();
    }

    @Override
    public void sumbitSigneeViewTime() {
        Log.i(TAG, "sumbitSigneeViewTime: {}", currentSignFile);
    }

    @Override
    public void declineSign(SignatureFile signFile, String reason) {
        new BinderInteractorImpl().declineSignatureFile(signFile, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // A declined file closes the viewer; an error leaves it open and shows the
                // message.
                if (mView != null) {
                    mView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }
}
