package com.dalverel.sdk.payment.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.HttpJson;
import com.dalverel.sdk.payment.IswCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.Executor;

/**
 * Shared plumbing of the SDKs: the access token (the merchant's client token, or the signed-in
 * wallet user's token) and the background task that delivers to the callback on the main thread.
 */
public abstract class AbstractSDK {

    /**
     * CLIENT: the merchant's client-credentials token. USER: the token of the wallet user who
     * signed in through the login dialog.
     */
    public enum AUTH_METHOD {
        CLIENT, USER
    }

    /**
     * The signed-in wallet user's token, kept for this run of the app.
     */
    private static String userToken;

    protected final Context context;
    protected final RequestOptions options;
    private final AUTH_METHOD authMethod;
    private String username;
    private String password;

    protected AbstractSDK(Context context, RequestOptions options, AUTH_METHOD authMethod) {
        this.context = context;
        this.options = options;
        this.authMethod = authMethod;
    }

    /**
     * Fetches a token from the passport API; blocks, so call it off the main thread. For USER,
     * credentials given by {@link #setCredentials} are exchanged first.
     */
    protected String getAccessToken() throws IOException, IswException {
        // CLIENT needs no user: each call gets a new client-credentials token.
        if (authMethod == AUTH_METHOD.CLIENT) {
            return requestToken("grant_type=client_credentials");
        }
        // Fresh credentials win over a kept token. The old token is cleared first, so if the
        // exchange throws, the token stays null and the credentials are kept for the next try.
        if (username != null) {
            userToken = null;
            userToken = requestToken("grant_type=password&username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8"));
            // Credentials are exchanged once; after that the token stands in for them.
            username = null;
            password = null;
        }
        // WalletTask forgets the token on code "401"; here there is none to forget.
        if (userToken == null) {
            throw new IswException("Please sign in to your wallet", "401", null);
        }
        return userToken;
    }

    /**
     * Basic auth of "clientId:clientSecret", Base64 with no line breaks, with the form as the
     * body. An answer without access_token gives "", not null, and that is kept as a token.
     */
    private String requestToken(String form) throws IOException, IswException {
        String client = options.getClientId() + ":" + options.getClientSecret();
        String basic = "Basic " + Base64.encodeToString(client.getBytes("UTF-8"), Base64.NO_WRAP);
        return HttpJson.call("POST", "/passport/oauth/token", basic, "application/x-www-form-urlencoded", form)
                .optString("access_token");
    }

    /**
     * The wallet user's username and password, exchanged for a user token on the next call.
     */
    void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * @return whether a USER call can get a token without asking the user to sign in
     */
    boolean hasUserCredentials() {
        return userToken != null || username != null;
    }

    /**
     * Forgets the wallet user's token, e.g. when the server no longer accepts it.
     */
    static void clearUserToken() {
        userToken = null;
    }

    /**
     * Subclasses override this to hold a call back, as WalletSDK does until a user signs in.
     */
    protected <Q, R> void process(RequestProcessor<Q, R> processor, Q request, Executor executor, IswCallback<R> callback) {
        processor.process(request, executor, callback);
    }

    /**
     * Hands the task's result to the callback; called from onPostExecute, on the main thread.
     */
    @SuppressWarnings("unchecked")
    protected void taskPostExecution(ResponseWrapper result, IswCallback callback) {
        // Exactly one field of the wrapper is set by the tasks; an error is checked first.
        if (result.error != null) {
            callback.onError(result.error);
        } else {
            callback.onSuccess(result.response);
        }
    }

    /**
     * Runs the task on the given executor, or on AsyncTask's thread pool when none is given.
     */
    protected void executeTask(Executor executor, AsyncTask<Void, Void, ResponseWrapper> task) {
        task.executeOnExecutor(executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One kind of call: it starts the request on the executor and reports to the callback.
     * WalletSDK keeps it to replay the call after sign-in.
     */
    protected interface RequestProcessor<Q, R> {
        void process(Q request, Executor executor, IswCallback<R> callback);
    }

    /**
     * A task's outcome: the response, or the exception that stopped it.
     */
    protected static class ResponseWrapper<T> {
        final T response;
        final Exception error;

        ResponseWrapper(T response, Exception error) {
            this.response = response;
            this.error = error;
        }
    }
}
