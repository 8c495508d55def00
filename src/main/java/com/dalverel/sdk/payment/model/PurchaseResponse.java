/*
 * Holds every field a purchase or validation reply may carry: the result code and message,
 * identifiers, the inputs for a later AuthorizePurchaseRequest, the OTP and 3-D Secure data, and
 * the card token details. Which fields are filled depends on the response code. It is
 * Serializable, so it can be put in a Bundle. ValidateCardResponse fulfils AuthorizeCardResponse
 * only through the getters here, so renaming them breaks that interface.
 */
package com.dalverel.sdk.payment.model;

import java.io.Serializable;

/**
 * The answer to a purchase. An empty response code is a completed payment; "T0" asks for an OTP
 * (otpTransactionIdentifier), "S0" for 3-D Secure (acsUrl, termUrl, MD, paReq); other codes are declines.
 */
public class PurchaseResponse implements Serializable {

    private String responseCode;
    private String message;
    private String transactionRef;
    private String transactionIdentifier;
    private String amount;
    /**
     * paymentId, transactionId and eciFlag match the setters of AuthorizePurchaseRequest, which
     * sends them back to complete an OTP or 3-D Secure step.
     */
    private String paymentId;
    private String transactionId;
    private String eciFlag;
    /**
     * Filled for the OTP ("T0") case.
     */
    private String otpTransactionIdentifier;
    /**
     * termUrl, md, paReq and acsUrl are filled for the 3-D Secure ("S0") case.
     */
    private String termUrl;
    private String md;
    private String paReq;
    private String acsUrl;
    private String cardType;
    private String panLast4Digits;
    private String token;
    private String tokenExpiryDate;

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

    public String getTransactionRef() {
        return transactionRef;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public String getOtpTransactionIdentifier() {
        return otpTransactionIdentifier;
    }

    public void setOtpTransactionIdentifier(String otpTransactionIdentifier) {
        this.otpTransactionIdentifier = otpTransactionIdentifier;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    /**
     * The accessors are spelled MD and ACSUrl while the fields are md and acsUrl, so mapping by
     * field name and mapping by accessor name see different keys; rename with care.
     */
    public String getMD() {
        return md;
    }

    public void setMD(String md) {
        this.md = md;
    }

    public String getPaReq() {
        return paReq;
    }

    public void setPaReq(String paReq) {
        this.paReq = paReq;
    }

    public String getACSUrl() {
        return acsUrl;
    }

    public void setACSUrl(String acsUrl) {
        this.acsUrl = acsUrl;
    }

    /**
     * cardType, panLast4Digits, token and tokenExpiryDate, together with getTransactionRef, are
     * the getters AuthorizeCardResponse asks for.
     */
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPanLast4Digits() {
        return panLast4Digits;
    }

    public void setPanLast4Digits(String panLast4Digits) {
        this.panLast4Digits = panLast4Digits;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpiryDate() {
        return tokenExpiryDate;
    }

    public void setTokenExpiryDate(String tokenExpiryDate) {
        this.tokenExpiryDate = tokenExpiryDate;
    }

}
