package com.dalverel.sdk.payment.android.inapp;

import java.io.Serializable;

/**
 * The username and password a user signs in to the wallet with.
 */
public class LoginCredentials implements Serializable {

    /**
     * A null username reads as no credentials to WalletSDK, so the login dialog would show again.
     */
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
