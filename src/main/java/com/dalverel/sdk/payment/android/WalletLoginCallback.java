package com.dalverel.sdk.payment.android;

import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.inapp.LoginCredentials;

import java.util.concurrent.Executor;

/**
 * Receives the credentials from the login dialog (or, after a sign-up, from the success dialog)
 * and resumes the wallet call that was waiting for them. A top-level class because the dialogs
 * refuse anonymous callbacks; what it resumes is not kept across a saved state.
 */
final class WalletLoginCallback extends IswCallback<LoginCredentials> {

    /**
     * Transient: once the dialog's arguments are restored from saved state these fields are null,
     * and the waiting call is dropped.
     */
    private final transient WalletSDK sdk;
    private final transient AbstractSDK.RequestProcessor processor;
    private final transient Object request;
    private final transient Executor executor;
    private final transient IswCallback callback;

    WalletLoginCallback(WalletSDK sdk, AbstractSDK.RequestProcessor processor, Object request, Executor executor, IswCallback callback) {
        this.sdk = sdk;
        this.processor = processor;
        this.request = request;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(LoginCredentials credentials) {
        // Null only after a restore; there is nothing to resume then.
        if (sdk == null) {
            return;
        }
        // Credentials are set before the replay, so hasUserCredentials is true and the call runs
        // instead of showing the login again.
        sdk.setCredentials(credentials.getUsername(), credentials.getPassword());
        sdk.process(processor, request, executor, callback);
    }

    @Override
    public void onError(Exception error) {
        // Null after a restore, and the error then goes nowhere.
        if (callback != null) {
            callback.onError(error);
        }
    }
}
