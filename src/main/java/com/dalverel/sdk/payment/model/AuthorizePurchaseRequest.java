/*
 * A plain bean of five string fields that the caller fills one by one before sending. All of them
 * start null, and nothing here checks them.
 */
package com.dalverel.sdk.payment.model;

/**
 * Completes a purchase that asked for an OTP or a 3-D Secure check.
 */
public class AuthorizePurchaseRequest {

    private String authData;
    /**
     * paymentId, transactionId and eciFlag carry the same names as the fields of PurchaseResponse,
     * so they can be copied across from it.
     */
    private String paymentId;
    private String transactionId;
    private String eciFlag;
    private String otp;

    public String getAuthData() {
        return authData;
    }

    public void setAuthData(String authData) {
        this.authData = authData;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getEciFlag() {
        return eciFlag;
    }

    public void setEciFlag(String eciFlag) {
        this.eciFlag = eciFlag;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

}
