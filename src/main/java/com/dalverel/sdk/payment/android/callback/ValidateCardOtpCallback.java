package com.dalverel.sdk.payment.android.callback;

import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.inapp.CardFragment;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;

/**
 * Receives the outcome of a card validation's OTP authorisation: closes the validation dialog and
 * hands the result to the caller's callback.
 */
public class ValidateCardOtpCallback extends IswCallback<AuthorizeCardResponse> {

    /**
     * Transient as in OtpCallback: only the caller's callback is written into the OTP dialog's
     * arguments.
     */
    private final transient CardFragment fragment;
    private final IswCallback<AuthorizeCardResponse> callback;

    /**
     * When it gets this class, OtpFragment authorises the card and not a purchase.
     */
    public ValidateCardOtpCallback(CardFragment fragment, IswCallback<AuthorizeCardResponse> callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AuthorizeCardResponse response) {
        // Closes the validation dialog first; state loss is allowed for an answer that comes late.
        fragment.dismissAllowingStateLoss();
        callback.onSuccess(response);
    }

    @Override
    public void onError(Exception e) {
        fragment.dismissAllowingStateLoss();
        callback.onError(e);
    }
}
