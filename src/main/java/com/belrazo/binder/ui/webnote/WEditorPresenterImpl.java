/*
 * Saves an edited web note as a file in a binder and reports the result straight back to the view.
 * initialize wraps the binder id in a BinderObject and sets up a file import interactor with it.
 * It also attaches the chat listener of any ChatController stored under that id. It never
 * registers with the event bus, so a created file is delivered through onWebFileCreated, and
 * errors go to the log and to showError.
 */
package com.belrazo.binder.ui.webnote;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements
        WEditorPresenter {

    private final static String LOG_TAG = "WEditorPresenterImpl";
    private BinderObject binderObject;
    private FileImportInteractor fileImportInteractor;
    private ChatControllerImpl chatController;

    public WEditorPresenterImpl() {
    }

    @Override
    public void initialize(UserBinder binder) {
         // Returning here leaves the interactor, binder object and chat controller fields all
         // null.
         if (binder == null)
            return;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        FileImportInteractor interactor = new FileImportInteractorImpl();
        fileImportInteractor = interactor;
        fileImportInteractor.init(binderObject);
        // Keyed by binder id and "ChatController"; a null result simply skips attaching the chat
        // content listener.
        ChatControllerImpl chatControllerImpl = ((ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(binder.getBinderId(), "ChatController"));
        chatController = chatControllerImpl;
        if (null != chatController) {
            fileImportInteractor.setCustomChatContentListener(chatController.getCustomChatContentListener());
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(WEditorView view) {
        super.onViewCreate(view);
    }


    @Override
    public void createWebFile(BinderFolder folder, @NonNull String fileName, String filePath, int width, int height, String fileType) {
        // Precondition: initialize() must have run with a non-null binder, as the interactor is
        // used without a check. The view hears the file made, or the error.
        fileImportInteractor.createWebFile(folder, fileName, filePath, width, height, fileType, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                // The view can be gone by the time the callback runs; in that case the created
                // file is not reported anywhere.
                if (mView != null) {
                    mView.onWebFileCreated(binderFile);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "onError(), errorCode={}, message={}", errorCode, message);
                // The interactor's message is shown to the user as it stands, with no local
                // wording.
                showError(message);
            }
        });
    }
}
