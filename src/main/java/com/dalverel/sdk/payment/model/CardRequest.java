/*
 * An abstract base for purchase and card-validation requests. It holds the customer, transaction
 * and device fields plus the raw card details. The four card fields are transient, so Java
 * serialization and any serializer that honours transient skip them; they leave only through
 * getAuthData, which packs them into one Base64 string. Subclasses add their own fields on top.
 */
package com.dalverel.sdk.payment.model;

import android.util.Base64;

/**
 * The card fields shared by purchases and card validations. The card details travel only inside authData.
 */
public abstract class CardRequest {

    private String customerId;
    private String transactionRef;
    /**
     * Keep these four transient; dropping the modifier would let the raw PAN, PIN, expiry and CVV
     * be serialized as plain fields.
     */
    private transient String pan;
    private transient String pinData;
    private transient String expiryDate;
    private transient String cvv2;
    private String deviceId;
    private String deviceLocation;
    private String redId;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getTransactionRef() {
        return transactionRef;
    }

    public void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(String deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public String getRedId() {
        return redId;
    }

    public void setRedId(String redId) {
        this.redId = redId;
    }

    /**
     * @return the card details (PAN, PIN, expiry date as MMyy, CVV) in one field for the API:
     * "pan|pin|expiry|cvv2" in Base64, empty parts for the details not given
     */
    public String getAuthData() {
        // nn turns null into an empty part, so the string always has four parts and three bars,
        // e.g. pan "4111111111111111", pin null, expiry "0426", cvv2 "123" gives
        // "4111111111111111||0426|123".
        String plain = String.format("%s|%s|%s|%s", nn(pan), nn(pinData), nn(expiryDate), nn(cvv2));
        // NO_WRAP keeps the output on one line; the default flag would insert line breaks.
        // getBytes uses the platform default charset.
        return Base64.encodeToString(plain.getBytes(), Base64.NO_WRAP);
    }

    private static String nn(String value) {
        return value == null ? "" : value;
    }

}
