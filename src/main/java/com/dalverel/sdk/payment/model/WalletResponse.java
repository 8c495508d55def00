package com.dalverel.sdk.payment.model;

public class WalletResponse {

    /**
     * Null until set; the getter returns this same array, so callers must allow for null and for
     * an empty wallet.
     */
    private PaymentMethod[] paymentMethods;

    public PaymentMethod[] getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(PaymentMethod[] paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

}
