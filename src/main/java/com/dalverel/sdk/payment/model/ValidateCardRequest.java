package com.dalverel.sdk.payment.model;

/**
 * Checks a card and, once authorised, gives back a token for later payments.
 */
public class ValidateCardRequest extends CardRequest {

    /**
     * false until set.
     */
    private boolean recurrent;

    public boolean isRecurrent() {
        return recurrent;
    }

    public void setRecurrent(boolean recurrent) {
        this.recurrent = recurrent;
    }
}
