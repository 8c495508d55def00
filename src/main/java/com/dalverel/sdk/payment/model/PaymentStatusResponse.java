/*
 * A plain bean filled from a status reply. It has the same two fields as PaymentStatusRequest,
 * plus the response code and message that callers branch on and display.
 */
package com.dalverel.sdk.payment.model;

/**
 * The state of a purchase: an empty response code is paid, "T0"/"S0" still pending, others declined.
 */
public class PaymentStatusResponse {

    private String transactionRef;
    private String amount;
    /**
     * Compared as text; nothing here maps null to empty, so a caller testing for the empty "paid"
     * code must handle null itself.
     */
    private String responseCode;
    private String message;

    public String getTransactionRef() {
        return transactionRef;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
