// Stand-in for the meeting engine (com.belrazo.meetsdk, not in the project): an error reported by
// a meeting session.
package com.belrazo.meetsdk;

public class SessionError {

    private final int errorCode;
    private final String errorMessage;

    public SessionError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "SessionError{" + errorCode + ", " + errorMessage + "}";
    }
}
