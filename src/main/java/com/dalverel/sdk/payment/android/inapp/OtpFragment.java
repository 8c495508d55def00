/*
 * Shows an OTP entry dialog and, on submit, sends the OTP with the stored auth data and payment id
 * through PaymentSDK. All inputs travel in the fragment's arguments: newInstance checks and stores
 * them, and onCreateDialog reads them back. The button checks the field and the network, shows a
 * progress dialog and picks card or purchase authorisation by the callback's class. The relay then
 * closes the progress dialog and this dialog before forwarding the answer unchanged.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.PaymentSDK;
import com.dalverel.sdk.payment.android.callback.ValidateCardOtpCallback;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.android.util.Validation;
import com.dalverel.sdk.payment.model.AuthorizeCardRequest;
import com.dalverel.sdk.payment.model.AuthorizePurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.util.Assert;

import java.util.Collections;

/**
 * Asks for the OTP sent to the card holder and authorises with it: the card when the callback is
 * a {@link ValidateCardOtpCallback}, else the purchase. The dialog closes and the callback gets
 * the outcome.
 */
public final class OtpFragment extends DialogFragment {

    public static OtpFragment newInstance(String customerId, String authData, RequestOptions options,
                                          PurchaseResponse response, IswCallback<?> otpCallback) {
        // The options, the response and the callback are required; customerId and authData are
        // stored without a check.
        Assert.notNull(options, "Request options cannot be null");
        Assert.notNull(response, "Response cannot be null");
        Assert.notNull(otpCallback, "Callback cannot be null");
        Bundle args = new Bundle();
        args.putString("customerId", customerId);
        args.putString("authData", authData);
        args.putSerializable("options", options);
        args.putSerializable("response", response);
        // The callback is stored as a Serializable, like the options and the response, and
        // onCreateDialog casts each back.
        args.putSerializable("callback", otpCallback);
        OtpFragment fragment = new OtpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String authData = args.getString("authData");
        final RequestOptions options = (RequestOptions) args.getSerializable("options");
        final PurchaseResponse response = (PurchaseResponse) args.getSerializable("response");
        final IswCallback callback = (IswCallback) args.getSerializable("callback");
        final Activity activity = getActivity();

        final View view = activity.getLayoutInflater().inflate(R.layout.otp, null);
        // When the server sent a message, it replaces the layout's default OTP text.
        if (response.getMessage() != null) {
            ((TextView) view.findViewById(R.id.otp_message)).setText(response.getMessage());
        }
        final EditText otp = (EditText) view.findViewById(R.id.otp);
        view.findViewById(R.id.otp_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or invalid OTP field stops here, before any request is sent.
                if (!Validation.isValidEditboxes(Collections.singletonList(otp))) {
                    return;
                }
                if (!Util.isNetworkAvailable(activity)) {
                    Util.notifyNoNetwork(activity);
                    return;
                }
                Util.hide_keyboard(activity);
                Util.showProgressDialog(activity, "Authorizing");
                // A new PaymentSDK is made on each submit, using the options this dialog was
                // given.
                PaymentSDK sdk = new PaymentSDK(activity, options);
                // Either answer closes this dialog and goes to the callback as it is.
                IswCallback relay = new IswCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        done();
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        done();
                        callback.onError(e);
                    }
                };
                // The callback's class decides the call. A ValidateCardOtpCallback authorises the
                // card validation, which also needs the response's transaction reference; any
                // other callback authorises the purchase.
                if (callback instanceof ValidateCardOtpCallback) {
                    AuthorizeCardRequest request = new AuthorizeCardRequest();
                    request.setTransactionRef(response.getTransactionRef());
                    sdk.authorizeCard(fill(request), relay);
                } else {
                    sdk.authorizePurchase(fill(new AuthorizePurchaseRequest()), relay);
                }
            }

            // Fills the fields both request types share; this works for the card request because
            // it is also an AuthorizePurchaseRequest. It sets the auth data from the arguments,
            // the OTP read at submit time and the payment id from the purchase response.
            private <T extends AuthorizePurchaseRequest> T fill(T request) {
                request.setAuthData(authData);
                request.setOtp(otp.getText().toString());
                request.setPaymentId(response.getPaymentId());
                return request;
            }
        });
        return new AlertDialog.Builder(activity).setView(view).create();
    }

    /**
     * Hides the progress dialog and closes this dialog; the relay calls it before the callback
     * runs.
     */
    private void done() {
        Util.hideProgressDialog();
        dismissAllowingStateLoss();
    }
}
