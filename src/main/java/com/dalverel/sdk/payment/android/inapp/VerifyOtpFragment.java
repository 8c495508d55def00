/*
 * Collects the OTP for a user's mobile number and verifies it. newInstance stores the user,
 * request options and callback in the arguments Bundle, and onCreateDialog reads them back and
 * wires the button. A tap checks the box and the network, shows a progress dialog and calls
 * PassportSDK.verifyMobileOtp. Success hides the progress, opens SignupSuccessFragment and
 * dismisses this dialog. Failure puts the message on the OTP box and leaves the dialog open for
 * another try.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.model.User;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.PassportSDK;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.android.util.Validation;
import com.dalverel.sdk.util.Assert;

import java.util.Collections;

/**
 * Asks for the OTP sent to the user's mobile number and verifies it; a verified number opens
 * SignupSuccessFragment, which hands the user's credentials to the callback.
 */
public final class VerifyOtpFragment extends DialogFragment {

    /**
     * The Assert checks fail at creation, not later in onCreateDialog. All three values live only
     * in the arguments Bundle, so the framework can rebuild the fragment from it; putSerializable
     * needs each of them to be Serializable, including the callback.
     */
    public static VerifyOtpFragment newInstance(User user, RequestOptions options, IswCallback<LoginCredentials> callback) {
        Assert.notNull(user, "User cannot be null");
        Assert.notNull(options, "Request options cannot be null");
        Assert.notNull(callback, "Callback cannot be null");
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        args.putSerializable("options", options);
        args.putSerializable("callback", callback);
        VerifyOtpFragment fragment = new VerifyOtpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final User user = (User) args.getSerializable("user");
        final RequestOptions options = (RequestOptions) args.getSerializable("options");
        // Unchecked cast: the Bundle keeps no generic type, so the stored callback's type is
        // trusted to be IswCallback<LoginCredentials>.
        final IswCallback<LoginCredentials> callback = (IswCallback<LoginCredentials>) args.getSerializable("callback");
        final Activity activity = getActivity();

        // The root is null because the AlertDialog built below supplies the container for this
        // view.
        final View view = activity.getLayoutInflater().inflate(R.layout.otp, null);
        final EditText otp = (EditText) view.findViewById(R.id.otp);
        view.findViewById(R.id.otp_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation puts "This field is required" on a blank or whitespace-only box, so
                // returning here is enough feedback.
                if (!Validation.isValidEditboxes(Collections.singletonList(otp))) {
                    return;
                }
                // When offline, only the notice is shown and no request is made.
                if (!Util.isNetworkAvailable(activity)) {
                    Util.notifyNoNetwork(activity);
                    return;
                }
                Util.hide_keyboard(activity);
                // showProgressDialog first closes any earlier one and makes this one
                // non-cancelable, so both callback paths below must call hideProgressDialog.
                Util.showProgressDialog(activity, "Verifying");
                // The OTP is sent as typed, untrimmed; the trim in Validation applies only to the
                // emptiness check.
                new PassportSDK(activity, options).verifyMobileOtp(user, otp.getText().toString(), new IswCallback<User>() {
                    @Override
                    public void onSuccess(User result) {
                        Util.hideProgressDialog();
                        // The user from the arguments is handed on, not the result returned by the
                        // verify call.
                        SignupSuccessFragment.newInstance(user, callback).show(activity.getFragmentManager(), "signupSuccessful");
                        // The callback can arrive after the activity has saved its state;
                        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss
                        // would throw then.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Exception e) {
                        Util.hideProgressDialog();
                        // The dialog stays open with the error on the box, so the user can correct
                        // the code and tap again.
                        otp.setError(e.getMessage());
                    }
                });
            }
        });
        // The dialog has no built-in buttons; the inflated view's own button drives the flow.
        return new AlertDialog.Builder(activity).setView(view).create();
    }
}
