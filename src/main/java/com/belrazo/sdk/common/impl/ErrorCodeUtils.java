package com.belrazo.sdk.common.impl;

import com.belrazo.binder.sdk.SDKErrorsCodes;

/**
 * Turns the core's error codes into the SDK's ({@link SDKErrorsCodes}) and gives their texts. An
 * SDK code stays as it is, so converting twice gives the same code.
 */
public final class ErrorCodeUtils {
    /** The core's codes: a bad request, and no connection. */
    private static final int CORE_BAD_REQUEST = 400;
    private static final int CORE_OFFLINE = 3000;

    private ErrorCodeUtils() {
    }

    public static int convertToSDKErrorCode(int errorCode) {
        switch (errorCode) {
            case CORE_OFFLINE:
            case SDKErrorsCodes.ErrorNetworkError:
                return SDKErrorsCodes.ErrorNetworkError;
            case CORE_BAD_REQUEST:
            case SDKErrorsCodes.ErrorParameter:
                return SDKErrorsCodes.ErrorParameter;
            case SDKErrorsCodes.ErrorChatOpenFailed_BinderNotExist:
                return SDKErrorsCodes.ErrorChatOpenFailed_BinderNotExist;
            default:
                return SDKErrorsCodes.ErrorUnknownStatusCode;
        }
    }

    public static String convertToSDKErrorMessage(int sdkErrorCode) {
        switch (sdkErrorCode) {
            case SDKErrorsCodes.ErrorNetworkError:
                return "Network error";
            case SDKErrorsCodes.ErrorParameter:
                return "Invalid parameter";
            case SDKErrorsCodes.ErrorChatOpenFailed_BinderNotExist:
                return "The chat does not exist";
            default:
                return "Unknown error";
        }
    }
}
