package com.belrazo.sdk.chat.model;

/**
 * A button a user pressed in a transaction's step: posted to the transaction's callback URL.
 */
public class TransactionData {
    private final String transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;
    private final String callbackUrl;
    private final long stepTimeout;

    /**
     * @param stepTimeout how long the step waits for the callback, in seconds
     */
    public TransactionData(String transactionId, String stepId, String buttonId, String payload,
                           String callbackUrl, long stepTimeout) {
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.callbackUrl = callbackUrl;
        this.stepTimeout = stepTimeout;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public long getStepTimeout() {
        return stepTimeout;
    }
}
