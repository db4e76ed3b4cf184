package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.SDKErrorsCodes;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Loads a chat's binder for the SDK's repos.
 */
public final class UserBinderUtils {
    private UserBinderUtils() {
    }

    /**
     * Loads the binder through the repo's binder interactor (which keeps it up to date until the
     * repo's cleanup) and hands it to callback; a binder the core does not hold is
     * {@link SDKErrorsCodes#ErrorChatOpenFailed_BinderNotExist}.
     */
    public static void loadBinder(final BinderInteractor agent, String binderId, final ApiCallback<BinderObject> callback) {
        agent.load(binderId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(agent.getBinder());
            }

            @Override
            public void onError(int errorCode, String message) {
                if (errorCode == MxBinderSdk.ERROR_NOT_FOUND) {
                    int code = SDKErrorsCodes.ErrorChatOpenFailed_BinderNotExist;
                    callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
                } else {
                    ApiCalls.fail(callback, errorCode);
                }
            }
        });
    }
}
