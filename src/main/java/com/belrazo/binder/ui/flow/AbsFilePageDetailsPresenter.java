/*
 * Base presenter for file and page flow detail screens that turns share, download, email and
 * delete actions into interactor calls and reports the outcome to a FileFlowDetailsView. The file
 * interactor exists only after the binder has loaded, so sharePage, the page-list download, the
 * email event and deleteFile need that load to have happened. Sharing a page fetches its public
 * view URL and remembers the page as pending. A later ActionEvent with id 112 and link type 1
 * emails that pending page to the chosen contacts. cleanup releases both interactors and drops the
 * cached page elements.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbsFilePageDetailsPresenter<T extends EntityBase> extends AbsFlowDetailsPresenter<FileFlowDetailsView, T>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback, PageElementsDataProvider {
    private final static String TAG = AbsFilePageDetailsPresenter.class.getSimpleName();

    /**
     * Set by subscribeFileCallback; it is null before the binder load succeeds and again after
     * cleanup.
     */
    protected BinderFileFolderInteractor mFileInteractor;

    /**
     * Written both by getPageElements and by its subscription callback.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    /**
     * Only the latest page interactor is kept; getPageElements cleans up the previous one before
     * replacing it.
     */
    private PageProfileInteractor mPageInteractor;

    /**
     * Pages whose public link came from the last successful sharePage; onSubscribeEvent emails
     * them and resets this to null whether the email succeeds or fails.
     */
    private List<BinderPage> pendingSharePages = null;

    /**
     * The file interactor is bound only once the binder has loaded, because its init takes
     * mBinderObject.
     */
    @Override
    public void onBinderLoadSuccess(boolean pagingEnabled) {
        super.onBinderLoadSuccess(pagingEnabled);
        subscribeFileCallback();
    }

    public void subscribeFileCallback() {
        mFileInteractor = new BinderFileFolderInteractorImpl();
        // Registers this presenter as the callback for file and folder changes in the loaded
        // binder.
        mFileInteractor.init(mBinderObject, this, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Each interactor is cleaned up and nulled, so a second cleanup call skips it.
        if (mFileInteractor != null) {
            mFileInteractor.cleanup();
            mFileInteractor = null;
        }
        if (mPageInteractor != null) {
            mPageInteractor.cleanup();
            mPageInteractor = null;
        }
        pageElements.set(null);
    }

    public abstract void share(T item);

    /**
     * Share a page
     */
    public void sharePage(final BinderPage page) {
        if (mView != null) {
            mView.showProgress();
        }
        // A GIF page is shared through its underlying file and any other page as a page, so
        // exactly one of the two lists passed on is non-null.
        List<BinderFile> fileList = null;
        List<BinderPage> pageList = null;
        if (page.isGif()) {
            BinderFile file = page.getFile();
            fileList = Arrays.asList(file);
        } else {
            pageList = Arrays.asList(page);
        }
        mFileInteractor.requestPublicViewUrl(fileList, pageList, new OnRequestPublicViewUrlCallback() {

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestSuccess(page, viewUrl, pictureUrl, downloadUrl);
                }
                // Stored only on success, which is what lets a following email event send this
                // page.
                pendingSharePages = Arrays.asList(page);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Here it always returns false.
     */
    public boolean handleShareResource(String fileUrl, String fileExt, String filename) {
        return false;
    }

    /**
     * Returns true only when a ShareResourceCallback is registered and has been handed the
     * failure; false tells the caller nothing handled it.
     */
    public boolean handleShareResourceFailed(int errorCode, String message) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, message);
            return true;
        }
        return false;
    }

    /**
     * Returns as soon as the subscription is set up. The caller gets the delivered elements only
     * if the callback ran before the return; otherwise it gets the fresh empty list, and later
     * deliveries replace only the field.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        if (mPageInteractor != null) {
            mPageInteractor.cleanup();
        }
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        mPageInteractor = interactor;
        pageElements.set(new ArrayList<BinderPageElement>());
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                pageElements.set(elements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });

        return pageElements.get();
    }

    public void requestDownloadUrl(final String downloadSuffix, final BinderResource file) {
        // Nothing happens, not even the progress indicator, when the file or mBinderInteractor is
        // null.
        if (file == null) {
            return;
        }
        final String fileName = file.getNameWithExt();
        if (mBinderInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }
            mBinderInteractor.fetchPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl,
                                                          String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
                            pictureUrl, downloadUrl);

                    // The URL is domain + "/board/" + binder object id + downloadSuffix, followed
                    // by everything from the last "&t=" in the returned download URL. For example,
                    // a download URL ending "?a=1&t=abc" adds "&t=abc". If "&t=" is absent,
                    // lastIndexOf gives -1 and substring throws StringIndexOutOfBoundsException.
                    String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/"
                            + mBinderObject.getObjectId() + downloadSuffix;
                    String downloadParams = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    url += downloadParams;
                    if (mView != null) {
                        mView.onRequestDownloadUrlSuccess(url, fileName);
                        mView.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * The first page supplies the file name: its file's name, or the page sequence number when
     * that is empty. Type 70 appends ".mp4". When isOriginal is false, everything from the first
     * dot is replaced by ".pdf". For example, "report.v2.docx" becomes "report.pdf", and a
     * nameless type 70 page with sequence 3 goes "3" to "3.mp4" to "3.pdf".
     */
    public void requestDownloadUrl(final String downloadSuffix, final List<BinderPage> pageList, final boolean isOriginal) {
        if (pageList == null || pageList.isEmpty()) {
            return;
        }
        BinderPage page = pageList.get(0);
        BinderFile file = page.getFile();
        String name = file != null ? file.getName() : null;
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }
        if (page.getType() == 70) {
            name += ".mp4";
        }
        if (!isOriginal) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }
        if (mView != null) {
            mView.showProgress();
        }
        final String finalName = name;
        // All pages are requested, although only the first one names the file.
        mFileInteractor.requestPublicViewUrl(null, pageList, new OnRequestPublicViewUrlCallback() {

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl,
                        pictureUrl, downloadUrl);

                // Builds the same URL as the single-resource overload, with the same dependence on
                // "&t=" being present.
                String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/"
                        + mBinderObject.getObjectId() + downloadSuffix;
                String downloadParams = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                url += downloadParams;
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(url, finalName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Acts only on event id 112. The event source is read as the chosen contacts and turned into
     * their email addresses, with a null source giving an empty list.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getId() == 112) {
            int type = event.getArguments().getInt("email_public_link_type");
            List<ContactInfo> contactList =
                    (List<ContactInfo>)event.getSource();
            event.getArguments().getString("email_public_link_url");
            List<String> emailList = new ArrayList<>();
            if (contactList != null) {
                for (ContactInfo contact : contactList) {
                    emailList.add(contact.getEmail());
                }
            }
            // Only link type 1 sends anything, and only when a page is waiting from sharePage.
            if (type == 1) {
                if (pendingSharePages == null) {
                    return;
                }
                // pendingSharePages is cleared on either outcome, so emailing again needs a new
                // successful sharePage.
                mFileInteractor.emailPublicViewUrl(null, null, pendingSharePages, emailList, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "emailPublicViewUrl onCompleted");
                        pendingSharePages = null;
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        pendingSharePages = null;
                    }

                });
            }
        }
    }

    public void deleteFile(BinderFile file){
        // A null file only logs a warning. Otherwise the deletion is sent, and its result is
        // logged without telling the view.
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        mFileInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(final Void result) {
                Log.e(TAG, "deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    // File and folder changes that neither the file nor the page flow screen shows.

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }
}
