// Stand-in for the core client's response of the Belrazo core library (not served): a code, its
// data, and an error code and text when it failed.
package com.belrazo.isdk.protocol;

import java.util.Collections;
import java.util.Map;

public class JsonResponse {
    public enum ResponseCodeType {
        SUCCESS, PENDING, ERROR
    }

    private final ResponseCodeType codeType;
    private final JsonResponseData datas;
    private final int errorCode;
    private final String errorDescription;
    private final String requestId;

    private JsonResponse(String requestId, ResponseCodeType codeType, Map<String, Object> data, int errorCode,
                         String errorDescription) {
        this.requestId = requestId;
        this.codeType = codeType;
        this.datas = new JsonResponseData(data == null ? Collections.<String, Object>emptyMap() : data);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public static JsonResponse success(String requestId, Map<String, Object> data) {
        return new JsonResponse(requestId, ResponseCodeType.SUCCESS, data, 0, null);
    }

    public static JsonResponse pending(String requestId, Map<String, Object> data) {
        return new JsonResponse(requestId, ResponseCodeType.PENDING, data, 0, null);
    }

    public static JsonResponse error(String requestId, int errorCode, String errorDescription) {
        return error(requestId, errorCode, errorDescription, null);
    }

    /** An error that still carries data (a deleted item's last values). */
    public static JsonResponse error(String requestId, int errorCode, String errorDescription, Map<String, Object> data) {
        return new JsonResponse(requestId, ResponseCodeType.ERROR, data, errorCode, errorDescription);
    }

    public ResponseCodeType getCodeType() {
        return codeType;
    }

    public boolean isSuccess() {
        return codeType != ResponseCodeType.ERROR;
    }

    public JsonResponseData getDatas() {
        return datas;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return codeType + (errorCode != 0 ? " " + errorCode + " " + errorDescription : " " + datas);
    }
}
