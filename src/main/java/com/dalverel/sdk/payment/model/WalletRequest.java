/*
 * Carries only the transaction reference for a wallet lookup; it is null until set.
 */
package com.dalverel.sdk.payment.model;

public class WalletRequest {

    private String transactionRef;

    public String getTransactionRef() {
        return transactionRef;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

}
