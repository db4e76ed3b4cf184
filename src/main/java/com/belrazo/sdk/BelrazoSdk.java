package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.impl.CategoryRepoImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.FileRepoImpl;
import com.belrazo.sdk.chat.impl.FolderRepoImpl;
import com.belrazo.sdk.chat.impl.MyTodoRepoImpl;
import com.belrazo.sdk.chat.impl.TodoRepoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;

import app.call.controller.CallManager;

/**
 * The SDK's start. A host app calls {@link #start(Context)} once, signs its user in, then takes the
 * repos and chat controllers it needs (each a new one; its cleanup() releases it).
 */
public final class BelrazoSdk {
    private static BelrazoSdk sInstance;
    /** The host's application the SDK was set up with (a test host may bring a new one). */
    private static Context sApplication;

    private BelrazoSdk() {
    }

    /**
     * Sets the SDK up with the host's Context and its core, and connects the core; a second call
     * gives the SDK already started (connected again if it was not); a Context of another
     * application starts it anew.
     */
    public static synchronized BelrazoSdk start(Context context) {
        if (sApplication != context.getApplicationContext()) {
            sApplication = context.getApplicationContext();
            ApplicationDelegate.init(context);
            Flaggr.getInstance().initialize(ApplicationDelegate.getContext());
            MXAlertDialog.register((Application) sApplication);
            // A new application is a new process of the host: the SDK starts anew in it.
            sInstance = null;
        }
        if (sInstance == null) {
            SdkFactory.setBinderSdk(new MxBinderSdk());
            sInstance = new BelrazoSdk();
        }
        if (SdkFactory.getBinderSdk().getConnectionState() != MxBinderSdk.ConnectionState.CONNECTED) {
            SdkFactory.getBinderSdk().connect();
        }
        return sInstance;
    }

    /** @return the started SDK, or null before {@link #start(Context)} */
    public static BelrazoSdk getInstance() {
        return sInstance;
    }

    /**
     * Signs the user in; a user new to the server is made with the name and e-mail address. The
     * name is also kept as first name (up to its first space) and last name (the rest), where the
     * screens read a person's name.
     */
    public void signIn(String userId, String name, String email, ApiCallback<Void> callback) {
        JsonRequest request = new JsonRequest("SIGN_IN");
        request.addDataItem("user_id", userId);
        request.addDataItem("name", name);
        String[] names = name == null ? new String[]{null} : name.trim().split("\\s+", 2);
        request.addDataItem("first_name", names[0]);
        request.addDataItem("last_name", names.length > 1 ? names[1] : null);
        request.addDataItem("email", email);
        JsonResponse response = SdkFactory.getBinderSdk().sendRequest(request);
        if (!response.isSuccess()) {
            ApiCalls.fail(callback, response.getErrorCode());
            return;
        }
        ApplicationDelegate.getInstance().setLastUserId(userId);
        // Calls: the user's calls now reach PBXCallManager (the previous user's no longer do).
        CallManager.getInstance().setCallListener(null);
        CallManager.getInstance().setCallListener(PBXCallManager.getInstance());
        callback.onCompleted(null);
    }

    public void signOut(ApiCallback<Void> callback) {
        CallManager.getInstance().setCallListener(null);
        JsonResponse response = SdkFactory.getBinderSdk().sendRequest(new JsonRequest("SIGN_OUT"));
        if (response.isSuccess()) {
            callback.onCompleted(null);
        } else {
            ApiCalls.fail(callback, response.getErrorCode());
        }
    }

    public ChatRepo createChatRepo() {
        return new ChatRepoImpl();
    }

    public CategoryRepo createCategoryRepo() {
        return new CategoryRepoImpl();
    }

    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepoImpl();
    }

    public TodoRepo createTodoRepo(Chat chat) {
        return new TodoRepoImpl(chat);
    }

    public FileRepo createFileRepo(Chat chat) {
        return new FileRepoImpl(chat);
    }

    public FolderRepo createFolderRepo(Chat chat) {
        return new FolderRepoImpl(chat);
    }

    /**
     * A controller for the chat's screen; the chat's screens find it until its cleanup().
     */
    public ChatController createChatController(Chat chat) {
        return new ChatControllerImpl(chat);
    }
}
