/*
 * Defines the view and presenter contract for a transaction's detail screen, and the presenter
 * that drives it. PresenterImpl relays step changes from a transaction interactor, and updates to
 * the shown transaction from the binder interactor, to the view. It resolves download URLs for
 * single resources or page lists and turns bus event 203 into preDownloadAttachment. Button
 * presses go either to a host listener or to an HTTP callback plus a step submission. initialize
 * must run before subscribeStepList, which uses the interactor it creates, and cleanup releases
 * every interactor this class created.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.FlowDetailsView;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public interface TransactionContract {

    /**
     * Extends the flow details view with step notifications, download hooks, a timer start and the
     * three outcomes TransactionCallbackTask reports.
     */
    interface View extends FlowDetailsView {

        void notifyStepsCreated(List<BinderTransaction.Step> steps);
        void notifyStepsUpdated(List<BinderTransaction.Step> steps);
        void notifyStepsDeleted(List<BinderTransaction.Step> steps);
        void notifyTransactionUpdated();

        void preDownloadAttachment(EntityBase entity);
        void onRequestDownloadUrlSuccess(String url, String fileName);
        void onRequestDownloadUrlFailed(int errorCode, String message);

        void startTimer();

        void onTransactionCallbackSuccess();
        void onTransactionCallbackFailed(String error);
        void onNetWorkError();
    }

    interface Presenter {
        void subscribeStepList();
        void subscribeTransList();
        void requestDownloadUrl(String domainUrl, BinderResource resource);
        void requestDownloadUrl(String domainUrl, List<BinderPage> pages, boolean isOriginal);
        void onTransactionsButtonsCallback(TransactionData transactionData);
        void submitStep(String stepId, String buttonId);
    }

    class PresenterImpl extends AbsFlowDetailsPresenter<View, BinderTransaction>
            implements Presenter, BinderTransactionInteractor.OnBinderTransactionCallback,
            BinderInteractor.OnTransactionCallback, PageElementsDataProvider {

        private static final String tag = PresenterImpl.class.getSimpleName();

        /**
         * Created in initialize but only bound to the transaction in subscribeStepList. It is null
         * after cleanup, which submitStep checks.
         */
        private BinderTransactionInteractor transactionInteractor;

        /**
         * Created lazily by the page-list requestDownloadUrl and reused for later calls until
         * cleanup nulls it.
         */
        protected BinderFileFolderInteractor mFileInteractor;

        /**
         * Shared across calls; holds the element list most recently delivered by the latest
         * page's subscription.
         */
        private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

        /**
         * Holds only the latest page's element subscription, and getPageElements cleans up the
         * previous one before replacing it.
         */
        private PageProfileInteractor mPageInteractor;

        /**
         * Reached from the bus event 203 that TransactionAttachmentsPresenterImpl.download posts.
         */
        private void handleDownloadAttachment(EntityBase entity) {
            if (mView != null) {
                mView.preDownloadAttachment(entity);
            }
        }

        @Override
        public void initialize(BinderFlow obj) {
            super.initialize(obj);

            // init transaction interactor
            transactionInteractor = new BinderTransactionInteractorImpl();
        }

        @Override
        public void subscribeStepList() {
            // Binding happens here rather than in initialize, so calling this before initialize
            // fails on the null interactor. This presenter receives the step callbacks below.
            transactionInteractor.init(mBaseObject, this);
            transactionInteractor.subscribeSteps();
        }

        @Override
        public void subscribeTransList() {
            if (mBinderInteractor != null) {
                // Registers this before subscribing so that transaction callbacks reach
                // onBinderTransactionsUpdated. Without a binder interactor nothing is subscribed.
                mBinderInteractor.setOnTransactionCallback(this);
                mBinderInteractor.subscribeTransactions(null);
            }
        }

        @Override
        public void cleanup() {
            super.cleanup();

            if (transactionInteractor != null) {
                transactionInteractor.cleanup();
                transactionInteractor = null;
            }

            if (mFileInteractor != null) {
                mFileInteractor.cleanup();
                mFileInteractor = null;
            }

            if (mPageInteractor != null) {
                mPageInteractor.cleanup();
                mPageInteractor = null;
            }
        }

        @Override
        public void onTransStepsCreated(List<BinderTransaction.Step> steps) {
            if (mView != null) {
                mView.notifyStepsCreated(steps);
            }
        }

        @Override
        public void onTransStepsUpdated(List<BinderTransaction.Step> steps) {
            if (mView != null) {
                mView.notifyStepsUpdated(steps);
            }
        }

        @Override
        public void onTransStepsDeleted(List<BinderTransaction.Step> steps) {
            if (mView != null) {
                mView.notifyStepsDeleted(steps);
            }
        }

        @Override
        public void onAttachmentsCreated(List<BinderReference> attachments) {

        }

        @Override
        public void onAttachmentsUpdated(List<BinderReference> attachments) {

        }

        @Override
        public void onAttachmentsDeleted(List<BinderReference> attachments) {

        }

        @Override
        public void onBinderTransactionsCreated(List<BinderTransaction> flows) {

        }

        @Override
        public void onBinderTransactionsUpdated(List<BinderTransaction> flows) {
            if (flows == null) {
                return;
            }

            // Only updates to the transaction this screen shows matter, compared with equals. A
            // list that holds it twice notifies the view twice.
            for (BinderTransaction flow : flows) {
                if (mBaseObject != null && mBaseObject.equals(flow)) {
                    if (mView != null) {
                        mView.notifyTransactionUpdated();
                    }
                }
            }
        }

        @Override
        public void onBinderTransactionsDeleted(List<BinderTransaction> flows) {

        }

        @Subscribe
        public void onSubscribeEvent(ActionEvent event) {
            switch (event.getId()) {
                case 203: {
                    // The source is cast without a check, so anything that posts 203 must attach
                    // an EntityBase.
                    EntityBase entityBase = (EntityBase) event.getSource();
                    handleDownloadAttachment(entityBase);
                    break;
                }
            }
        }

        @Override
        public void requestDownloadUrl(String domainUrl, BinderResource resource) {
            // A null resource returns without showing progress or calling the view.
            if (resource == null) {
                return;
            }
            final String fileName = resource.getNameWithExt();

            // Without a binder interactor no request is made and progress is never shown.
            if (mBinderInteractor != null) {
                if (mView != null) {
                    mView.showProgress();
                }
                mBinderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        Log.d(tag, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                                viewUrl, pictureUrl, downloadUrl);

                        // The link is the app domain, "/board/", the binder object id and
                        // domainUrl, followed by the tail of downloadUrl from its last "&t=".
                        // Example: domain D, id B1, domainUrl "/f?x=1" and downloadUrl
                        // "u?a=1&t=tok" give "D/board/B1/f?x=1&t=tok".
                        String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + mBinderObject.getObjectId() + domainUrl;
                        final String cut = "&t=";
                        final int cutStrPos = downloadUrl.lastIndexOf(cut);
                        final int downLoadLength = downloadUrl.length();
                        downloadUrl = downloadUrl.substring(cutStrPos, downLoadLength);
                        url += downloadUrl;

                        if (mView != null) {
                            mView.onRequestDownloadUrlSuccess(url, fileName);
                            mView.hideProgress();
                        }
                    }

                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                        Log.e(tag, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onRequestDownloadUrlFailed(errorCode, message);
                            mView.hideProgress();
                        }
                    }
                });
            }
        }

        @Override
        public void requestDownloadUrl(String domainUrl, List<BinderPage> pages, boolean isOriginal) {
            if (pages == null || pages.isEmpty()) {
                return;
            }
            // Only the first page names the file, while every page in the list is passed to the
            // request.
            BinderPage page = pages.get(0);
            String fileName = page.getFile() == null ? null : page.getFile().getName();
            // Falls back to the page sequence when the file or its name is missing, e.g. sequence
            // 3 gives "3".
            if (TextUtils.isEmpty((fileName))) {
                fileName = String.valueOf(page.getSequence());
            }
            // Type 70 appends ".mp4" to whichever name was chosen, before the PDF rule below may
            // replace it.
            if (page.getType() == 70) {
                fileName += ".mp4";
            }

            // if not original file, always use PDF ext
            if (!isOriginal) {
                // Cuts at the first dot, so "a.b.docx" becomes "a.pdf" and "3.mp4" becomes
                // "3.pdf".
                if (fileName.contains(".")) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                fileName += ".pdf";
            }
            // Copied into a final local so the anonymous callback can capture it.
            final String finalFileName = fileName;
            if (mView != null) {
                mView.showProgress();
            }
            if (mFileInteractor == null) {
                mFileInteractor = new BinderFileFolderInteractorImpl();
                // Bound to the binder object with no general callback, so results for this request
                // come only through the callback passed below.
                mFileInteractor.init(mBinderObject, (Interactor.Callback)null, null);
            }
            mFileInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(tag, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);

                    // Builds the link the same way as the single-resource variant, but hides
                    // progress before it reports the result.
                    String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + mBinderObject.getObjectId() + domainUrl;
                    final String cut = "&t=";
                    final int cutStrPos = downloadUrl.lastIndexOf(cut);
                    final int downLoadLength = downloadUrl.length();
                    downloadUrl = downloadUrl.substring(cutStrPos, downLoadLength);
                    url += downloadUrl;
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlSuccess(url, finalFileName);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(tag, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                    }
                }
            });
        }


        @Override
        public List<BinderPageElement> getPageElements(BinderPage page) {
            // Cancels the previous page's subscription so that only one element subscription stays
            // live.
            if (mPageInteractor != null) {
                mPageInteractor.cleanup();
            }
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            mPageInteractor = interactor;
            // Reset before subscribing, so a page whose elements have not arrived yields an empty
            // list rather than the previous page's list.
            pageElements.set(new ArrayList<BinderPageElement>());
            interactor.init(page, null);
            interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                @Override
                public void onCompleted(List<BinderPageElement> binderPageElements) {
                    pageElements.set(binderPageElements);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(tag, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                }
            });
            // Returns what the reference holds at this moment: the empty list, unless onCompleted
            // has already run. Later deliveries only update the shared reference.
            return pageElements.get();
        }

        @Override
        public void onTransactionsButtonsCallback(TransactionData transactionData) {
            // A host that registered its listener handles the button itself.
            if (mChatController != null && mChatController.getOnTransactionButtonClickedActionListener() != null) {
                mChatController.getOnTransactionButtonClickedActionListener().onAction(null, transactionData);
                // Returning here skips the HTTP callback, the step submission and the timer.
                return;
            }
            // The constructor sends the callback POST at once and reports to mView itself, so the
            // local is not used again. The step submission below runs alongside it.
            TransactionCallbackTask task = new TransactionCallbackTask(transactionData, mView);
            submitStep(transactionData.getStepId(), transactionData.getButtonId());

            if (mView != null) {
                // The timer starts right after both requests are dispatched, without waiting for
                // either result.
                mView.startTimer();
            }
        }

        @Override
        public void submitStep(String stepId, String buttonId) {
            if (transactionInteractor != null) {
                // The outcome is only logged, so nothing reaches the view directly from this call.
                transactionInteractor.submitStep(stepId, buttonId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(tag, "submitStep onCompleted");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.i(tag, "submitStep onError message = " + message);
                    }
                });
            }
        }

    }
}
