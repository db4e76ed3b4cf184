package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.common.ApiCallback;

/**
 * What the API's implementations share: handing the model's answers to an {@link ApiCallback}
 * with SDK error codes, and the few requests to the core that no interactor makes.
 */
public final class ApiCalls {
    /** The core's code for an action the signed-in user may not take. */
    public static final int ERROR_NO_PERMISSION = 403;

    private ApiCalls() {
    }

    /**
     * Hands an interactor's answer to an API callback: the result as {@link #convert} makes it,
     * an error as the SDK's code and text.
     */
    public abstract static class Relay<M, T> implements Interactor.Callback<M> {
        private final ApiCallback<T> callback;

        protected Relay(ApiCallback<T> callback) {
            this.callback = callback;
        }

        protected abstract T convert(M response);

        @Override
        public void onCompleted(M response) {
            if (callback != null) {
                callback.onCompleted(convert(response));
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            fail(callback, errorCode);
        }
    }

    /** A relay that hands the result on as it is. */
    public static <T> Interactor.Callback<T> relay(ApiCallback<T> callback) {
        return new Relay<T, T>(callback) {
            @Override
            protected T convert(T response) {
                return response;
            }
        };
    }

    /** Tells callback the SDK's error for the core's code. */
    public static void fail(ApiCallback<?> callback, int coreErrorCode) {
        int code = ErrorCodeUtils.convertToSDKErrorCode(coreErrorCode);
        if (callback != null) {
            callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
        }
    }

    /** Sends a request of type about objectId with the key, value pairs of data. */
    public static JsonResponse send(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return SdkFactory.getBinderSdk().sendRequest(request);
    }

    /** Sends the request; false after telling callback its error. */
    public static boolean sent(ApiCallback<?> callback, String type, String objectId, Object... data) {
        JsonResponse response = send(type, objectId, data);
        if (response.isSuccess()) {
            return true;
        }
        fail(callback, response.getErrorCode());
        return false;
    }
}
