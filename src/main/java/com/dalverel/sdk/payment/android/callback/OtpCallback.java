package com.dalverel.sdk.payment.android.callback;

import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.inapp.CardFragment;
import com.dalverel.sdk.payment.model.AuthorizePurchaseResponse;
import com.dalverel.sdk.payment.model.PurchaseResponse;

/**
 * Receives the outcome of a purchase's OTP authorisation: closes the payment dialog and hands the
 * result to the caller's callback.
 */
public class OtpCallback extends IswCallback<AuthorizePurchaseResponse> {

    /**
     * Transient, so the dialog is never written into the OTP dialog's arguments; only the caller's
     * callback is.
     */
    private final transient CardFragment fragment;
    private final IswCallback<PurchaseResponse> callback;

    public OtpCallback(CardFragment fragment, IswCallback<PurchaseResponse> callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AuthorizePurchaseResponse response) {
        // The payment dialog closes before the caller hears the outcome. State loss is allowed
        // because the answer may come after the activity saved its state.
        fragment.dismissAllowingStateLoss();
        // The authorisation answer is handed on as a PurchaseResponse.
        callback.onSuccess(response);
    }

    @Override
    public void onError(Exception e) {
        fragment.dismissAllowingStateLoss();
        callback.onError(e);
    }
}
