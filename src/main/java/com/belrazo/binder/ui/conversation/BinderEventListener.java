/*
 * Subscribes once to the Otto event bus and routes each ActionEvent by its numeric id. For id 121
 * it copies the selected files into another binder itself. For the other handled ids it forwards
 * the event to whichever presenter was last passed to setActivePresenter. start() must be called
 * to create the instance, because registration with the bus happens in the constructor. Events
 * whose arguments carry REQUEST_FROM "MEET" are ignored before any routing.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderEventListener {

    private static final String LOG_TAG = "BinderEventListener";

    private static BinderEventListener instance;

    /**
     * Held weakly so that a presenter whose screen is gone can still be garbage-collected. It
     * stays null until the first setActivePresenter call, and get() returns null once the
     * presenter has been collected. Every forwarding case checks both conditions and otherwise
     * drops the event.
     */
    private static WeakReference<BinderPresenter> activePresenter;

    private BinderEventListener() {
        registerToBus();
    }

    /**
     * Repeated calls reuse the existing instance, so this object subscribes to the bus only once.
     */
    public static void start() {
        if (instance == null) instance = new BinderEventListener();
    }

    private void registerToBus() {
        BusProvider.getInstance().register(this);
    }

    public static void setActivePresenter(BinderPresenter presenter) {
        activePresenter = new WeakReference<BinderPresenter>(presenter);
    }

    /**
     * Otto calls this method for every ActionEvent posted on the bus after registerToBus has run.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getArguments() != null && "MEET"
                .equals(event.getArguments().getString("REQUEST_FROM"))) {
            // If this event is from meet controller. just return.
            return;
        }

        switch (event.getId()) {
            case 121: {
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                // The tag must be a Bundle, or this cast throws ClassCastException. It carries
                // binder_id (the target binder), an optional BinderFolderVO, and sourceBoardId.
                String binderId = ((Bundle) event.getTag()).getString("binder_id", null);
                if (files == null || binderId == null) {
                    Log.e(LOG_TAG, "Error, files or binder is null when import pages from binder.");
                    break;
                }

                // Get all selected files.
                List<BinderFile> sourceFiles = new ArrayList<>();
                for (DecoratedFile file : files) {
                    // Each DecoratedFile must wrap a BinderFile, because its source is cast
                    // directly.
                    BinderFile srcFile = (BinderFile) file.getSource();
                    sourceFiles.add(srcFile);
                }

                final BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
                BinderObject binderObj = new BinderObject();
                binderObj.setObjectId(binderId);
                // Copy these files to target binder by binder object.
                BinderFolderVO folderVO = Parcels.unwrap(((Bundle) event.getTag()).getParcelable("BinderFolderVO"));
                // When no folder VO is supplied, null is passed to copyFiles as the folder.
                BinderFolder folder = folderVO != null ? folderVO.toBinderFolder() : null;

                // Get source board Id.
                String sourceBoardId = ((Bundle) event.getTag()).getString("sourceBoardId", null);
                // The source binder is identified only by its id, which is null if sourceBoardId
                // is absent from the Bundle.
                UserBinder srcUserBinder = new UserBinder();
                srcUserBinder.setBinderId(sourceBoardId);

                boolean bNeedClearToken = false;

                // The feature-flag value is passed straight through as copyFiles' clear-token
                // argument.
                bNeedClearToken = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                // The interactor is bound to the target binder before the listener is attached and
                // the copy is started.
                fileInteractor.init(binderObj, null, null);


                // If a chat controller is registered for the target binder under "ChatController",
                // its custom chat content listener is attached before the copy starts.
                ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
                if (chatController != null)
                    fileInteractor.setCustomChatContentListener(chatController.getCustomChatContentListener());

                // The copied files passed to onCompleted are not used. cleanup runs on both
                // success and error, so the interactor is released either way.
                fileInteractor.copyFiles(sourceFiles, srcUserBinder, folder, false, bNeedClearToken, null, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> result) {
                        if (fileInteractor != null)
                            fileInteractor.cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        if (fileInteractor != null)
                            fileInteractor.cleanup();
                    }
                });
                break;
            }
            case 123:
                // Unlike the other forwarding cases, id 123 also requires event arguments before
                // it reaches the presenter.
                if (event.getArguments() == null || activePresenter == null)
                    break;

                BinderPresenter presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onUploadResource(event);

                break;

            case 129:
                if (activePresenter == null)
                    break;

                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onSwitchToTodo(event);
                break;

            case 132:
                if (activePresenter == null)
                    break;
                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onDeleteBinderSuccess(event);

                break;
            case 136:
                // From here on, a missing presenter returns instead of breaking. The effect is the
                // same, because nothing runs after the switch.
                if (activePresenter == null)
                    return;

                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onRenameBinderSuccess(event);
                break;

            case 165:
                if (activePresenter == null)
                    return;

                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onBinderCoverChangeSuccess(event);
                break;
            case 128:
                if (activePresenter == null)
                    return;

                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onScrollToFeed(event);
                break;
            case 145:
                if (activePresenter == null)
                    return;
                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onImportAgentFile(event);
                break;
            case 162:
                if (activePresenter == null)
                    return;
                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onChatVoiceButtonHold(event);
                break;
            case 198:
                if (activePresenter == null)
                    return;
                presenter = activePresenter.get();
                if (presenter != null)
                    presenter.onBinderInitiateAudioCall(event);
                break;
            // Any id not listed above is ignored.
            default:
                break;
        }
    }

}
