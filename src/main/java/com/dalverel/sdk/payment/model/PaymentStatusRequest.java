/*
 * Names a purchase by transaction reference and amount for a status query. Both are strings, null
 * until set.
 */
package com.dalverel.sdk.payment.model;

public class PaymentStatusRequest {

    private String transactionRef;
    /**
     * The amount is kept as text; nothing here checks its format.
     */
    private String amount;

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

}
