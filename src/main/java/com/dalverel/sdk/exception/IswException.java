package com.dalverel.sdk.exception;

/**
 * An error answer from the payment or passport API: its message, its code and the transaction it
 * concerns.
 */
public class IswException extends Exception {

    private final String code;
    private final String transactionRef;

    public IswException(String message, String code, String transactionRef) {
        super(message);
        this.code = code;
        this.transactionRef = transactionRef;
    }

    public String getCode() {
        return code;
    }

    public String getTransactionRef() {
        return transactionRef;
    }
}
