package com.dalverel.sdk.model;

import java.io.Serializable;

/**
 * A passport (wallet) user, as the sign-up and login dialogs fill and read it.
 */
public class User implements Serializable {

    private String username;
    private String firstName;
    private String lastName;
    private String email;
    private String mobileNo;
    private String verifiedMobileNo;
    private String password;
    private String deviceId;
    private String deviceLocation;
    private String redId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getVerifiedMobileNo() {
        return verifiedMobileNo;
    }

    public void setVerifiedMobileNo(String verifiedMobileNo) {
        this.verifiedMobileNo = verifiedMobileNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

}
