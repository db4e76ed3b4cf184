package com.belrazo.binder.ui.app;

/**
 * Actions of the local broadcasts the SDK sends to its host.
 */
public final class SdkIntent {
    /** Open the chat of a binder; extras "UserBinderVO", "BinderFeedVO", "arg_open_todo_detail". */
    public static final String ACTION_OPEN_CHAT = "com.belrazo.sdk.action.OPEN_CHAT";
    /** An anonymous signer finished signing a file. */
    public static final String ACTION_COMPLETE_SIGN = "com.belrazo.sdk.action.COMPLETE_SIGN";
    /** An anonymous signer declined to sign a file. */
    public static final String ACTION_DECLINE_SIGN = "com.belrazo.sdk.action.DECLINE_SIGN";

    private SdkIntent() {
    }
}
