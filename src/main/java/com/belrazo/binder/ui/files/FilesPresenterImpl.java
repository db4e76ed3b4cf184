/*
 * Drives a binder's file browser: it opens folders by subscribing to their contents, relays change
 * events for the open folder to the view, and runs file actions such as rename, delete, rotate,
 * share, copy, move and download-link requests. The lifecycle is initialize, then onViewCreate,
 * which loads the binder through BinderLoadCallback and ends in openFolder, then cleanup;
 * onViewDestroy only detaches the view. The long-lived file-folder interactor reports changes into
 * the onBinder* and onSignatureFiles* methods, while most one-off actions build their own
 * interactor from binderInteractor's binder. Copy, move and email-link requests are two-step:
 * state staged here is consumed by a later bus ActionEvent.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Acts as its own file-folder and signature-file listener; initialize registers it for both.
 */
public class FilesPresenterImpl extends MvpPresenterBase<FilesView, BinderObject> implements FilesPresenter, PageElementsDataProvider, FilesDataProvider, BinderFileFolderInteractor.OnBinderFileFolderCallback, BinderFileFolderInteractor.OnSignatureFileCallback {

    private final static String LOG_TAG = FilesPresenterImpl.class.getSimpleName();

    /**
     * Package-private so BinderLoadCallback and its child callbacks can read the view and
     * interactor and set ownerHasDelegate. view is null whenever no view is attached, so every
     * callback checks it before use.
     */
    FilesView view;
    BinderInteractor binderInteractor;
    /**
     * Folder whose contents are listed. A null value is its own level: openFolder computes the
     * signature summary only there, and backToParentFolder does nothing from it.
     */
    BinderFolder currentFolder;
    boolean ownerHasDelegate;

    /**
     * Long-lived interactor built in initialize with this presenter as both listeners; it holds
     * the folder subscriptions. cleanup sets it to null, after which createFolder and
     * cancelUploadingFile do nothing.
     */
    private BinderFileFolderInteractor fileFolderInteractor;
    private String binderId;
    /**
     * Binder given to initialize; canWrite, isDelegateOrOwner, hasTodo and the link-type-3 email
     * read it, while most actions use binderInteractor.getBinder().
     */
    private BinderObject binder;

    /**
     * Selections staged by setCopiedFiles and setMovedFiles and consumed by the next copy (125) or
     * move (126) event; each is reset to null after one attempt, whatever its outcome.
     */
    private List<BinderFile> copiedFiles;
    private List<BinderFile> movedFiles;

    /**
     * Resource from getConvertedPdf of the last shared signature file; an email event with link
     * type 2 sends it and clears it.
     */
    private BinderResource pendingResource;

    /**
     * Written from interactor callbacks and read in openFolder and getPageElements; openFolder
     * resets subFolders and subFiles to null before each new subscription.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();
    /**
     * Items from the most recent successful share request. Every successful share call replaces
     * all three lists, and an email event with link type 3 sends them and then clears them;
     * cleanup sets them to null.
     */
    private List<BinderFolder> sharedFolders = new ArrayList<>();
    private List<BinderFile> sharedFiles = new ArrayList<>();
    private List<BinderPage> sharedPages = new ArrayList<>();
    /**
     * Written by OwnerCapCallback after the binder loads; while it is null the has* permission
     * checks allow everything.
     */
    Map<String, String> binderTags;

    /**
     * Signature summary handed to setListItems; openFolder resets it each time and fills it only
     * when the opened folder is null.
     */
    private boolean hasUnfinishedSignatures;
    private boolean hasMySignatureTurn;
    private long latestSignatureUpdateTime;

    @Override
    public BinderFolder getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Must run before onViewCreate, which uses binderInteractor; the binder interactor is only
     * constructed here and receives its callback and load call when the view is created.
     */
    @Override
    public void initialize(BinderObject binderObject) {
        // Bus registration routes ActionEvents to onSubscribeEvent until cleanup unregisters.
        BusProvider.getInstance().register(this);

        this.binder = binderObject;
        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        // Passing this twice delivers both file/folder changes and signature-file changes to this
        // presenter.
        this.fileFolderInteractor.init(binderObject, this, this);
        this.binderInteractor = new BinderInteractorImpl();

        this.binderId = binderObject.getObjectId();
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        this.copiedFiles = files;
    }

    @Override
    public void setMovedFiles(List<BinderFile> files) {
        this.movedFiles = files;
    }

    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        currentFolder = null;

        binderId = null;
        subFolders.set(null);
        subFiles.set(null);
        copiedFiles = null;
        movedFiles = null;
        sharedFiles = null;
        sharedPages = null;
        sharedFolders = null;
        pageElements.set(null);

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(FilesView view) {
        super.onViewCreate(view);
        this.view = view;
        view.showProgress();
        binderInteractor.init(new BinderLoadCallback(this));
        binderInteractor.load(binderId, null);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void createFolder(String folderName) {
        if (fileFolderInteractor == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        fileFolderInteractor.createFolder(folderName, currentFolder, new Interactor.Callback<BinderFolder>() {
            @Override
            public void onCompleted(BinderFolder result) {
                if (view != null) {
                    view.hideProgress();
                }
                openFolder(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The previous folder goes to notifyFolderChanged so the view can compare the old folder
        // with the new one.
        BinderFolder oldFolder = currentFolder;
        currentFolder = folder;

        if (view != null) {
            view.navigateTo(folder);
            view.notifyFolderChanged(oldFolder, folder);
        }

        // Cleared before subscribing so a list left from the previous folder is never shown under
        // the new one.
        subFolders.set(null);
        subFiles.set(null);

        // A signature folder lists signature files instead of subfolders and files, and hides the
        // footer.
        if (folder != null && folder.isSignFolder()) {
            if (view != null) {
                view.showFooter(false);
                view.beforeFolderOpened(folder);
            }
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> result) {
                    List<BinderFile> mFiles = new ArrayList<>();

                    for (SignatureFile file : result) {
                        // Only files whose sign status is not 10 are listed; the result is stored
                        // in subFiles, not pushed to the view.
                        if (file.getSignStatus() != 10) {
                            mFiles.add(file);
                        }
                    }

                    subFiles.set(mFiles);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            if (view != null) {
                view.showFooter(true);
                view.beforeFolderOpened(null);
            }
            // Both subscriptions use currentFolder, which already equals folder at this point.
            fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
                @Override
                public void onCompleted(List<BinderFolder> result) {
                    subFolders.set(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
                }
            });


            fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> result) {
                    subFiles.set(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                }
            });
        }

        // Reset for every folder, so only a null folder carries non-default summary values into
        // setListItems.
        hasUnfinishedSignatures = false;
        hasMySignatureTurn = false;
        latestSignatureUpdateTime = 0;
        if (folder == null) {
            // Example: two signature files updated at 5 and 9, one with status 10 and one with
            // status 20 whose current signee is myself, give latestSignatureUpdateTime 9,
            // hasUnfinishedSignatures true and hasMySignatureTurn true.
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> result) {
                    if (result != null && !result.isEmpty()) {
                        for (SignatureFile signatureFile : result) {
                            if (signatureFile.getUpdatedTime() > latestSignatureUpdateTime) {
                                latestSignatureUpdateTime = signatureFile.getUpdatedTime();
                            }
                            if (signatureFile.getSignStatus() != 10) {
                                hasUnfinishedSignatures = true;
                            }
                            // A status 20 file whose current signee is myself sets
                            // hasMySignatureTurn. Every file still counts toward
                            // latestSignatureUpdateTime.
                            if (signatureFile.getSignStatus() == 20 && signatureFile.getCurrentSignee() != null && signatureFile.getCurrentSignee().getActor().isMyself()) {
                                hasMySignatureTurn = true;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
        // setListItems reads the fields as they stand now; a subscription result delivered after
        // this point only updates the fields.
        if (view != null) {
            view.hideProgress();
            if (currentFolder != null && currentFolder.isSignFolder() && (subFiles.get() == null || subFiles.get().isEmpty())) {
                // An empty signature folder falls back to openFolder(null); with a null folder
                // this branch cannot be taken again, so the recursion stops after one step.
                openFolder(null);
            } else {
                view.setListItems(subFolders.get(), subFiles.get(), hasUnfinishedSignatures, hasMySignatureTurn, latestSignatureUpdateTime);
            }
        }
    }

    @Override
    public void addTodoItem(String todoContent, List<String> userIDs, final Interactor.Callback<BinderTodo> callback) {
        BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
        todoListInteractor.init(binderInteractor.getBinder(), null);
        todoListInteractor.createTodo(todoContent, null, userIDs, callback);
    }

    @Override
    public void addTodoAttachments(final BinderTodo todo, List<EntityBase> objList) {
        final TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
        todoProfileInteractor.init(todo, null);
        todoProfileInteractor.createReferences(objList, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                todoProfileInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "createReferences(), errorCode={}, message={}", errorCode, message);
                todoProfileInteractor.cleanup();
            }
        });
    }

    @Override
    public void deleteFolder(BinderFolder folder) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.deleteFolder(folder, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFolder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void deleteFiles(List<BinderFile> files) {
        if (files != null && files.get(0) instanceof SignatureFile) {
            binderInteractor.deleteSignatureFile(files.get(0), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });

            return;
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void backToParentFolder() {
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
        }
    }

    @Override
    public void renameFile(BinderFile file, String newName) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);

        if (!StringUtils.isEmpty(file.getExtension())) {
            newName = newName + "." + file.getExtension();
        }

        interactor.renameFile(file, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "renameFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void renameFolder(BinderFolder folder, String newName) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.renameFolder(folder, newName, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "renameFolder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void shareFolder(final BinderFolder folder) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(folder, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFolders.add(folder);
                    view.onFileFolderRequestPublicViewUrlSuccess(folder, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(folder, code, message);
                }
            }
        });

    }

    @Override
    public void shareFile(final BinderFile file) {
        // A signature file shares the resource from getConvertedPdf through binderInteractor,
        // keeps it in pendingResource for an email event with link type 2, shows no progress and
        // leaves the shared lists untouched.
        if (file instanceof SignatureFile) {
            pendingResource = ((SignatureFile) file).getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(pendingResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.onFileFolderRequestPublicViewUrlSuccess(file, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String message) {
                    Log.e(LOG_TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", code, message);
                }
            });

            return;
        }

        // Other files follow the same path as shareFolder, leaving only this file in sharedFiles.
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.add(file);
                    view.onFileFolderRequestPublicViewUrlSuccess(file, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(file, code, message);
                }
            }
        });
    }

    @Override
    public void shareFiles(final List<BinderFile> files) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(files, null, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.addAll(files);
                    view.onFileFolderRequestPublicViewUrlSuccess(files, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(files, code, message);
                }
            }
        });
    }

    @Override
    public void sharePages(final List<BinderPage> pages) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedPages.addAll(pages);
                    view.onFileFolderRequestPublicViewUrlSuccess(pages, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(pages, code, message);
                }
            }
        });
    }

    @Override
    public void rotateFile(BinderFile file) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.rotateFile(file, 90L);
    }

    @Override
    public void rotatePages(List<BinderPage> pages) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.rotatePages(pages, 90L);
    }

    @Override
    public void rotateFiles(List<BinderFile> files) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        if (files != null) {
            for (BinderFile file : files) {
                interactor.rotateFile(file, 90L);
            }
        }
    }

    /**
     * Requires setCopiedFiles first; a null target binder or no staged files only clears the
     * staging. Feed suppression follows the enable_suppress_feed_for_copy_file flag.
     */
    private void copyFilesTo(UserBinder targetUserBinder, BinderFolder targetFolder) {
        if (targetUserBinder == null || copiedFiles == null) {
            copiedFiles = null;
            return;
        }

        showProgress();

        final BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        final UserBinder userBinder = targetUserBinder;
        boolean enableSuppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);

        // When a ChatControllerImpl is registered for this binder under "ChatController", its
        // custom chat content listener is handed to the copy.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderInteractor.getBinder().getObjectId(), "ChatController");
        if (chatController != null) {
            fileFolderInteractor.setCustomChatContentListener(chatController.getCustomChatContentListener());
        }

        // copiedFiles is cleared in both outcomes so a later copy event cannot reuse the same
        // selection.
        fileFolderInteractor.copyFiles(copiedFiles, targetUserBinder, targetFolder, enableSuppressFeed, false, null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                copiedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileCopySuccess(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                copiedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileCopyFailed();
                }
                Log.e(LOG_TAG, "Error when copyFiles: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Same staging rule as copyFilesTo with movedFiles, which is cleared in every outcome; the
     * view's cancelButtonPressed runs before the request starts.
     */
    private void moveFilesTo(UserBinder targetUserBinder, BinderFolder targetFolder) {
        if (targetUserBinder == null || movedFiles == null) {
            movedFiles = null;
            return;
        }

        if (view != null) {
            view.cancelButtonPressed();
        }

        showProgress();

        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        final UserBinder userBinder = targetUserBinder;
        ((BinderFileFolderInteractorImpl) fileFolderInteractor).init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.moveFiles(movedFiles, targetFolder, targetUserBinder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                movedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileMoveSuccess(userBinder);
                }


            }

            @Override
            public void onError(int errorCode, String message) {
                movedFiles = null;
                hideProgress();
                if (view != null) {
                    view.onFileMoveFailed();
                }
                Log.e(LOG_TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Filters the incoming list in place, keeping files whose parent is the current folder, so the
     * caller's list is shortened; the view is notified even when nothing remains.
     */
    public void onBinderFilesCreated(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        Iterator<BinderFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            BinderFile file = iterator.next();
            if (isFileInCurrentFolder(file)) {
                continue;
            }
            iterator.remove();
        }
        if (view != null) {
            view.notifyFilesItemsAdded(files);
        }
    }

    /** A file moved out of the open folder leaves its list. */
    public void onBinderFilesUpdated(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }

        // Example: of three updated files, two still in the open folder go to
        // notifyFilesItemsUpdated, and the third, now parented elsewhere, is removed from the list
        // and sent to notifyFilesItemsDeleted.
        List<BinderFile> movedOut = new ArrayList<>();
        Iterator<BinderFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            BinderFile file = iterator.next();
            if (isFileInCurrentFolder(file)) {
                continue;
            }
            movedOut.add(file);
            iterator.remove();
        }
        if (view != null) {
            view.notifyFilesItemsUpdated(files);
            view.notifyFilesItemsDeleted(movedOut);
        }
    }

    public void onBinderFilesDeleted(List<BinderFile> files) {
        // Deletions go to the view unfiltered, including files that were never in the open folder.
        if (files == null || files.isEmpty()) {
            return;
        }

        if (view != null) {
            view.notifyFilesItemsDeleted(files);
        }
    }

    /**
     * Only a reorder of the open folder reaches the view.
     */
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (folder != null && folder.equals(currentFolder)) {
            if (view != null) {
                view.notifyFilesOrderUpdated();
            }
        }
    }

    /**
     * Same in-place filter as onBinderFilesCreated, using each folder's parent.
     */
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }

        Iterator<BinderFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (isFolderInCurrentFolder(folder)) {
                continue;
            }
            iterator.remove();
        }
        if (view != null) {
            view.notifyFolderItemsAdded(folders);
        }
    }

    /**
     * Unlike file updates, folders that moved out of the open folder are only dropped from the
     * list, not reported as deleted.
     */
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }

        Iterator<BinderFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (isFolderInCurrentFolder(folder)) {
                continue;
            }
            iterator.remove();
        }
        if (view != null) {
            view.notifyFolderItemsUpdated(folders);
        }
    }

    /**
     * If the open folder itself is among the deleted ones, the presenter moves to its parent
     * instead of notifying; otherwise the whole, unfiltered list goes to notifyFolderItemsDeleted.
     */
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }

        boolean foundCurrentFolder = false;
        for (BinderFolder folder : folders) {
            if (folder != null && folder.equals(currentFolder)) {
                foundCurrentFolder = true;
                break;
            } else if (isFolderInCurrentFolder(folder)) {

            }
        }
        if (foundCurrentFolder) {
            if (currentFolder != null) {
                openFolder(currentFolder.getParent());
            }
        } else {
            if (view != null) {
                view.notifyFolderItemsDeleted(folders);
            }
        }
    }

    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    /**
     * Maps each updated page to its file and reuses onBinderFilesUpdated; a file with several
     * updated pages appears once per page, and pages without a file are skipped.
     */
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        List<BinderFile> files = new ArrayList<BinderFile>();
        for (BinderPage page : pages) {
            if (page != null) {
                BinderFile file = page.getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }
        onBinderFilesUpdated(files);
    }

    /**
     * The list reaches the view as given, with no null or empty check.
     */
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (view != null) {
            view.notifyPagesItemsDeleted(pages);
        }
    }

    public void onBinderPageOrderUpdated() {

    }

    /**
     * Bus handler, active between initialize and cleanup. Id 120 forwards an add-page click, 125
     * and 126 run the staged copy or move into the event's UserBinder source and optional folder,
     * and 112 emails a public link to the source's contacts.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 120: {
                Bundle bundle = event.getArguments();
                String source = "";
                if (bundle != null) {
                    source = bundle.getString("REQUEST_FROM");
                }
                // Comparing with "FILES".equals lets a missing bundle or key fall through without
                // acting.
                if ("FILES".equals(source)) {
                    if (view != null) {
                        view.addPageButtonClicked();
                    }
                }
                break;
            }
            case 125: {
                BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                // A missing BinderFolderVO gives a null target folder; the copy still runs when
                // the target binder is set.
                BinderFolder targetFolder = binderFolderVO == null ? null : binderFolderVO.toBinderFolder();
                copyFilesTo((UserBinder) event.getSource(), targetFolder);
                break;
            }
            case 126: {
                BinderFolderVO binderFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = binderFolderVO == null ? null : binderFolderVO.toBinderFolder();
                moveFilesTo((UserBinder) event.getSource(), targetFolder);
                break;
            }
            case 112: {
                int publicLinkType = event.getArguments().getInt("email_public_link_type");
                // The source is cast to a contact list; only the email of each contact is used.
                List<ContactInfo> contactInfoList = (List<ContactInfo>) event.getSource();
                List<String> emails = new ArrayList<String>();
                if (contactInfoList != null) {
                    for (ContactInfo contactInfo : contactInfoList) {
                        emails.add(contactInfo.getEmail());
                    }
                }

                if (view != null) {
                    view.cancelButtonPressed();
                }

                // Link type 3 sends whatever the last successful share call stored, and returns
                // early when nothing is stored.
                if (publicLinkType == 3) {
                    if (sharedFolders.size() == 0 && sharedFiles.size() == 0 && sharedPages.size() == 0) {
                        return;
                    }
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binder, null, null);
                    interactor.emailPublicViewUrl(sharedFolders, sharedFiles, sharedPages, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                            // Checked because cleanup may have set the lists to null before this
                            // callback arrives.
                            if (sharedFiles != null) {
                                sharedFiles.clear();
                                sharedFolders.clear();
                                sharedPages.clear();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (sharedFiles != null) {
                                sharedFiles.clear();
                                sharedFolders.clear();
                                sharedPages.clear();
                            }
                            Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                } else if (publicLinkType == 2) {
                    // Link type 2 sends the pending resource from shareFile and clears it on
                    // either outcome; other link types do nothing after the view's cancel.
                    if (pendingResource != null) {
                        binderInteractor.emailPublicViewUrl(pendingResource, emails, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                                pendingResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String s) {
                                Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, s);
                                pendingResource = null;
                            }
                        });
                    }
                }


                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the list delivered for this page before return, or null. A result delivered after
     * return is only stored in pageElements.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        final PageProfileInteractor interactor = new PageProfileInteractorImpl();
        // Reset first so an earlier page's elements are never returned for this page.
        pageElements.set(null);
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> result) {
                pageElements.set(result);
                // The interactor is released after its first delivery or its error.
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });

        return pageElements.get();
    }

    @Override
    public void requestDownloadUrl(String viewUrl, final BinderResource binderResource) {
        if (binderResource == null) {
            return;
        }
        final String fileName = binderResource.getNameWithExt();
        if (binderInteractor != null) {
            final String viewUrlPath = viewUrl;
            showProgress();
            binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);

                    // build the download url from the binder path and the token of the public download url
                    String url = ApplicationDelegate.getInstance().getDomainUrl() +
                            "/board/" + binderId + viewUrlPath;
                    // Everything from the last "&t=" on is kept. Example: a downloadUrl ending in
                    // "?x=1&t=abc" contributes "&t=abc", appended to the domain url + "/board/" +
                    // binderId + viewUrl.
                    String downloadUrlPath = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    url = url + downloadUrlPath;
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(url, fileName);
                    }
                    // Progress is hidden even when no view is attached.
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String message) {
                    Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", code, message);
                    if (view != null) {
                        // fall back to the resource's own url if it has one
                        String url;
                        if (TextUtils.isEmpty((url = binderResource.getUrl()))) {
                            view.onRequestDownloadUrlFailed(code, message);
                        } else {
                            view.onRequestDownloadUrlSuccess(url, fileName);
                        }
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(String viewUrl, List<BinderPage> pages, boolean isStaticPicture) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        BinderPage binderPage = pages.get(0);
        BinderFile binderFile = binderPage.getFile();
        String fileName = null;
        if (binderFile != null) {
            fileName = binderFile.getName();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(binderPage.getSequence());
        }
        if (binderPage.getType() == 70) {
            fileName = fileName + ".mp4";
        }
        if (!isStaticPicture) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName = fileName + ".pdf";
        }
        final String viewUrlPath = viewUrl;
        final String url_file_name = fileName;
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(LOG_TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderId + viewUrlPath;
                // Same token suffix as the single-resource request, appended to the same binder
                // path.
                String downloadUrlPath = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                url = url + downloadUrlPath;
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(url, url_file_name);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(code, message);
                }
            }
        });
    }

    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String message) {
        boolean handled = false;
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, message);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean canWrite() {
        if (binder == null) {
            return false;
        }
        return binder.getAccessType() >= 200;
    }

    @Override
    public void cancelUploadingFile(BinderFile file) {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cancelUploadingFile(file, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(LOG_TAG, "cancelUploadingFile(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "cancelUploadingFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void reloadCurrentFolder() {
        openFolder(currentFolder);
    }

    /**
     * The identity test also matches when both the parent and the current folder are null, which
     * equals alone cannot; otherwise equality decides. A null file never matches.
     */
    private boolean isFileInCurrentFolder(BinderFile file) {
        if (file == null) {
            return false;
        }

        BinderFolder folder = file.getParent();
        if (currentFolder == folder) {
            return true;
        } else return folder != null && folder.equals(currentFolder);
    }

    /**
     * Same rule as isFileInCurrentFolder, applied to the folder's parent.
     */
    private boolean isFolderInCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }

        BinderFolder parent = folder.getParent();
        if (currentFolder == parent) {
            return true;
        } else return parent != null && parent.equals(currentFolder);
    }

    public void onSignatureFilesCreated(List<SignatureFile> filesCreated) {
        // Signature changes matter at the null level, where the summary is computed, and inside a
        // signature folder, where these files are listed; both cases reopen the folder to rebuild
        // from scratch.
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    public void onSignatureFilesUpdated(List<SignatureFile> filesUpdated) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    public void onSignatureFilesDeleted(List<SignatureFile> filesDeleted) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
        // The view hears of deletions even when no reopen happened.
        if (view != null) {
            view.onSignatureFilesDeleted(filesDeleted);
        }
    }

    @Override
    public void declineSign(SignatureFile signatureFile, final String declineReason) {
        Log.i(LOG_TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, declineReason);
        showProgress();
        binderInteractor.declineSignatureFile(signatureFile, declineReason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(LOG_TAG, "declineSignatureFile - onCompleted() called with: response = {}", result);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                if (view != null) {
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        view.showFileWasDeletedError();
                    } else {
                        view.showGenericError();
                    }
                }
            }
        });
    }

    @Override
    public boolean isDelegateOrOwner() {
        if (binder != null) {
            if (binder.getMyselfInBinder() != null) {
                if (binder.getMyselfInBinder().isDelegate() || binder.getMyselfInBinder().isOwner()) {
                    return true;
                }
            }
            if (binder.getMyselfInTeam() != null) {
                if (binder.getMyselfInTeam().isDelegate() || binder.getMyselfInTeam().isOwner()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        return ownerHasDelegate;
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        if (binderTags == null ) {
            return true;
        }
        return !(binderTags.containsKey("Allow_CopyMove_AnotherBinder") && !binderTags.get("Allow_CopyMove_AnotherBinder").equals("1"));
    }

    @Override
    public boolean hasShareOption() {
        if (binderTags == null) {
            return true;
        }
        return !(binderTags.containsKey("Show_Share") && !binderTags.get("Show_Share").equals("1"));
    }

    @Override
    public boolean hasTodo() {
        if (binderTags != null && binderTags.containsKey("Show_Todo") && !binderTags.get("Show_Todo").equals("1")) {
            return false;
        }
        if (binder.getUserBinder().isOrgPublicBinder()) {
            return false;
        }
        return true;
    }

}
