package com.dalverel.sdk.payment.model;

/**
 * Completes a card validation that asked for an OTP or a 3-D Secure check.
 */
public class AuthorizeCardRequest extends AuthorizePurchaseRequest {

    /**
     * Sent alongside the inherited purchase fields to name the validation being completed.
     */
    private String transactionRef;

    public String getTransactionRef() {
        return transactionRef;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }
}
