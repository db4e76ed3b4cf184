/*
 * Creates files in a binder from a URL or from an image and announces each new file on the shared
 * event bus. initialize registers with the bus and then, given a binder, wraps its id in a
 * BinderObject. It sets up a file import interactor with that object and attaches the chat
 * listener of any ChatController stored under that id. createUrlFile and createImageFile hand
 * their input to the interactor and send each created file to notifyFileCreated, while errors are
 * only logged. cleanup unregisters from the bus, which pairs with the registration in initialize.
 */
package com.belrazo.binder.ui.webclip;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

public class WebClipPresenterImpl extends MvpPresenterBase<WebClipView, UserBinder> implements
        WebClipPresenter {

    private final static String LOG_TAG = "WebClipPresenterImpl";
    private BinderObject binderObject;
    private FileImportInteractor fileImportInteractor;
    private ChatControllerImpl chatController;

    public WebClipPresenterImpl() {
    }

    @Override
    public void initialize(UserBinder binder) {
        // Registration comes before the null check, so the unregister in cleanup has a matching
        // register even when no binder was given.
        BusProvider.getInstance().register(this);
        if (binder == null)
            return;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        FileImportInteractor interactor = new FileImportInteractorImpl();
        fileImportInteractor = interactor;
        fileImportInteractor.init(binderObject);
        // The lookup is keyed by binder id and the string "ChatController", and its result is cast
        // to ChatControllerImpl; when nothing is stored there the result is null and the listener
        // step below is skipped.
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
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(WebClipView view) {
        super.onViewCreate(view);
    }

    @Override
    public void createUrlFile(final String url, BinderFolder folder, String title) {
        // The interactor stays null when initialize got a null binder, so the call becomes a
        // logged no-op.
        if (fileImportInteractor == null) {
            Log.e(LOG_TAG, "createUrlFile mInteractor is null");
            return;
        }
        // isEmpty rejects null and "", but a string of only spaces passes on to the interactor.
        if (StringUtils.isEmpty(url)) {
            Log.w(LOG_TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }
        // On success the file goes out on the bus; on failure the error is only logged and the
        // view is not told.
        fileImportInteractor.createUrlFile(folder, url, title, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                notifyFileCreated(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void createImageFile(BinderFolder folder, @NonNull String fileName, String filePath, long width, long height,
                                String fileSize, String fileType) {

        // Same guard as createUrlFile; no check is made on the path or the size values here.
        if (fileImportInteractor == null) {
            Log.e(LOG_TAG, "createImageFile mInteractor is null");
            return;
        }

        fileImportInteractor.createImageFile(folder, filePath, fileName, width, height, fileSize, fileType, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                notifyFileCreated(binderFile);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "createImageFile errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Posts an ActionEvent with code 122 that carries the created file as its tag, so bus
     * subscribers receive the file rather than this presenter's view.
     */
    private void notifyFileCreated(BinderFile file) {
        ActionEvent ae = new ActionEvent(122);
        ae.setTag(file);
        BusProvider.getInstance().post(ae);
    }
}
