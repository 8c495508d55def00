/*
 * Runs wallet-account requests against the passport API in the background and reports to the
 * caller's callback on the main thread. Each public method wraps its HTTP request in a Call.
 * call() runs that Call on an AsyncTask that first fetches a fresh client-credentials token
 * through getAccessToken and then hands the token to the Call, so every operation makes two
 * requests. Any exception from either step, including a failed token request, goes to onError.
 */
package com.dalverel.sdk.payment.android;

import android.content.Context;
import android.os.AsyncTask;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.model.User;
import com.dalverel.sdk.model.UserInfoRequest;
import com.dalverel.sdk.payment.HttpJson;
import com.dalverel.sdk.payment.IswCallback;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Wallet user accounts on the passport API, with the merchant's client token: look-up, sign-up
 * and the mobile number's OTP check. An unknown user answers an IswException with code "10404".
 */
public class PassportSDK extends AbstractSDK {

    public PassportSDK(Context context, RequestOptions options) {
        // With CLIENT, getAccessToken asks for a client-credentials token on each call; no user
        // sign-in is involved.
        super(context, options, AUTH_METHOD.CLIENT);
    }

    public void getUserInfo(final UserInfoRequest request, IswCallback<User> callback) {
        call(callback, new Call<User>() {
            @Override
            User run(String token) throws Exception {
                // The username must not be null for the encode. That exception is raised on the
                // background thread, so it reaches onError like a server error.
                String path = "/passport/api/v1/users?username=" + URLEncoder.encode(request.getUsername(), "UTF-8");
                return HttpJson.fromJson(HttpJson.call("GET", path, "Bearer " + token, null, null), new User());
            }
        });
    }

    public void createUser(User user, IswCallback<User> callback) {
        post("/passport/api/v1/users", HttpJson.toJson(user), callback);
    }

    /**
     * Sends a one-time password by SMS to the user's mobile number.
     */
    public void sendMobileOtp(User user, IswCallback<Object> callback) {
        post("/passport/api/v1/users/otp", HttpJson.toJson(user), callback);
    }

    /**
     * Checks the OTP sent to the user's mobile number; the answer is the user with its verified
     * mobile number.
     */
    public void verifyMobileOtp(User user, String otp, IswCallback<User> callback) {
        JSONObject body = HttpJson.toJson(user);
        try {
            // The OTP goes into the user's JSON as an extra "otp" field. A JSON failure is thrown
            // unchecked right here on the caller's thread and never reaches the callback.
            body.put("otp", otp);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        post("/passport/api/v1/users/otp/verify", body, callback);
    }

    private <T> void post(final String path, final JSONObject body, IswCallback<T> callback) {
        call(callback, new Call<T>() {
            @Override
            @SuppressWarnings("unchecked")
            T run(String token) throws Exception {
                // Every answer on these paths is read into a new User, whatever the callback's
                // type, so sendMobileOtp's callback also gets a User.
                return (T) HttpJson.fromJson(HttpJson.call("POST", path, "Bearer " + token, "application/json",
                        body.toString()), new User());
            }
        });
    }

    private <T> void call(final IswCallback<T> callback, final Call<T> call) {
        executeTask(null, new AsyncTask<Void, Void, ResponseWrapper>() {
            @Override
            protected ResponseWrapper doInBackground(Void... params) {
                try {
                    // The token request and then the call itself both run here, off the main
                    // thread and in that order.
                    return new ResponseWrapper<>(call.run(getAccessToken()), null);
                } catch (Exception e) {
                    return new ResponseWrapper<>(null, e);
                }
            }

            @Override
            protected void onPostExecute(ResponseWrapper result) {
                taskPostExecution(result, callback);
            }
        });
    }

    private abstract static class Call<T> {
        abstract T run(String token) throws Exception;
    }
}
