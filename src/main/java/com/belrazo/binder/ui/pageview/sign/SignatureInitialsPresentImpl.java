/*
 * Carries out the signing screen's saves against the user profile and the signature file's first
 * page. Accept runs createInitials; for a profile signer this first updates the user's initials.
 * Next, saveInitials sets the signee's initials, updateSigneeSignature sets the signee's
 * signature, and success ends in the view's gotoSign; a failure at any step hides progress and
 * shows an error. initialize must run first, since it sets the file, signee, creator name and
 * profile interactor that the rest use. Every view callback checks mView, which onViewCreate sets
 * and onViewDestroy clears, and the presenter also warns the view when this file is deleted.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.util.Log;

import java.util.List;

public class SignatureInitialsPresentImpl extends MvpPresenterBase<SignatureInitialsView, SignatureFile> implements
        SignatureInitialsPresenter, BinderFileFolderInteractor.OnSignatureFileCallback {

    public static final String TAG = SignatureInitialsPresentImpl.class.getSimpleName();
    /**
     * The creator's display name, computed once in initialize and shown in the deletion alert.
     */
    private String creatorName;
    private SignatureFile signatureFile;
    /**
     * The file's current signee at initialize time. Both page updates act on this signee.
     */
    private BinderSignee signee;
    private BinderFileFolderInteractorImpl fileFolderInteractor;
    MyProfileInteractor profileInteractor;


    /**
     * A new PageProfileInteractor is built for each save and bound to the file's first page. On
     * success the shared initials are stored first. The signature source is then the shared path
     * for an anonymous signer, and the profile's signature otherwise.
     */
    private void saveInitials(final String initials, final boolean anonymous) {
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        pageProfileInteractor.updateSigneeInitials(signee, initials, false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                AnnotationDataMgr.getInstance().setInitialsText(initials);
                String path;
                if (anonymous) path = AnnotationDataMgr.getInstance().getMySignaturePath();
                else path = profileInteractor.getSignature();
                //update signature
                updateSigneeSignature(path);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showSomeError();
                }
            }
        });
    }

    /**
     * Returns the shared profile interactor singleton, which initialize stores in
     * profileInteractor.
     */
    MyProfileInteractor getProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public String getInitials() {
        // Reads the profile's stored initials. initialize must have run first, or
        // profileInteractor is still null.
        return profileInteractor.getInitialsText();
    }

    @Override
    public void createInitials(final String initials, final boolean anonymous) {
        if (mView != null) {
            mView.showProgress();
        }

        // An anonymous signer skips the profile update and goes straight to the signee's initials.
        // showProgress comes first so that each failure branch can hide it.
        if (anonymous) {
            saveInitials(initials, anonymous);
        } else {
            profileInteractor.updateUserInitials(initials, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    saveInitials(initials, anonymous);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSomeError();
                    }
                }
            });
        }
    }

    @Override
    public void getSignaturePath() {
        // A cached profile signature is shown at once. An empty one starts a download, and its
        // completion shows the downloaded path. Download errors and progress are ignored, so the
        // view keeps its current signature.
        String path = profileInteractor.getSignature();
        if (!StringUtils.isEmpty(path)) {
            if (mView != null) {
                mView.showSignature(path);
            }
        } else {
            profileInteractor.downloadUserSignature(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String s, long l, long l1) {
                }

                @Override
                public void onComplete(String s, String path) {
                    if (mView != null) {
                        mView.showSignature(path);
                    }
                }

                @Override
                public void onError(String s, int i, String s1) {

                }
            });
        }
    }

    @Override
    public void createSignature(String signature) {
        // After a successful upload the signature is downloaded again. That download only logs its
        // outcome, so this chain never refreshes the view, and upload errors are dropped.
        profileInteractor.updateUserSignature(signature, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                downloadMySignature();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void initialize(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
        // signatureFile must be non-null, since its creator and current signee are read straight
        // away.
        creatorName = UserNameUtil.getDisplayName(signatureFile.getCreator());
        signee = signatureFile.getCurrentSignee();
        profileInteractor = getProfileInteractor();
    }

    @Override
    public void setsSignatureFileCallback(BinderObject binderObject) {
        // The interactor reports the binder's signature-file changes back to this presenter;
        // cleanup releases it.
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, this);
        fileFolderInteractor.subscribeSignatureFiles(null);
    }

    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(SignatureInitialsView ui) {
        mView = ui;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    /**
     * Calls the singleton directly rather than profileInteractor. The outcome is only logged.
     */
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String s, long l, long l1) {

            }

            @Override
            public void onComplete(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", new Object[]{requestId, result});
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", new Object[]{requestId, errorCode, errorMessage});
            }


        });
    }

    @Override
    public void clearSignature() {
        if (mView != null) {
            mView.showProgress();
        }

        // On success the shared path is cleared before the view is told, so the view's Accept
        // check finds no signature.
        profileInteractor.clearUserSignature(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                AnnotationDataMgr.getInstance().setMySignaturePath(null);
                if (mView != null) {
                    mView.hideProgress();
                    mView.clearSignatureResult(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.clearSignatureResult(false);
                }
            }
        });
    }

    @Override
    public void updateSigneeSignature(String signature) {
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        // The same path goes into both signature arguments of the page update. gotoSign happens
        // only if the view is still attached when the update completes.
        pageProfileInteractor.updateSigneeSignature(signee, signature, signature, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.gotoSign();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showSomeError();
                }
            }
        });
    }

    /**
     * Creations and updates need no reaction here; only deletions are handled.
     */
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> list) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        // A null list is ignored. Each entry equal to this file raises the alert, so a duplicate
        // entry shows it twice.
        if (signatureFiles != null) {
            for (SignatureFile signatureFile1 : signatureFiles) {
                if (signatureFile.equals(signatureFile1) && mView != null) {
                    mView.showFileWasDeletedError(creatorName);
                }
            }
        }
    }
}
