/*
 * A dialog asking for a username and password that, once both fields pass validation, looks up the
 * user through PassportSDK and decides whether login can finish now or must first go through
 * mobile OTP verification. The callback and request options must be set before the dialog is
 * shown, and both are handed on to the signup and OTP-verification dialogs it opens. A user with a
 * verified mobile number completes at once with the entered credentials. A user without one has an
 * OTP sent and gets the verify dialog whether or not sending succeeded. Cancelling also closes a
 * dialog tagged "payWithWalletFragment" if one exists.
 */
package com.dalverel.sdk.payment.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.model.User;
import com.dalverel.sdk.model.UserInfoRequest;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.inapp.LoginCredentials;
import com.dalverel.sdk.payment.android.inapp.SignupFragment;
import com.dalverel.sdk.payment.android.inapp.VerifyOtpFragment;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.android.util.Validation;

import java.util.ArrayList;
import java.util.List;

public final class LoginFragment extends DialogFragment {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private TextView signUp;

    private RequestOptions options;
    /**
     * Receives the credentials directly only on the verified-mobile path; on the signup and OTP
     * paths it is passed to the next dialog instead.
     */
    private IswCallback<LoginCredentials> callback;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both come from the setters below; if either is missing the dialog is dismissed, though
        // building the view still runs.
        if (callback == null || options == null) {
            dismissAllowingStateLoss();
        }

        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = inflater.inflate(R.layout.login_layout, null);
        builder.setView(view);

        signUp = (TextView) view.findViewById(R.id.signUp_new_user);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogFragment signUpFragment = SignupFragment.newInstance(options, callback);
                signUpFragment.show(activity.getFragmentManager(), "signUp");

                // Clears any progress dialog still showing once signup takes over.
                Util.hideProgressDialog();
            }
        });

        usernameEditText = (EditText) view.findViewById(R.id.username);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        loginButton = (Button) view.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<EditText> editTextList = new ArrayList<>();
                editTextList.add(usernameEditText);
                editTextList.add(passwordEditText);
                // The lookup runs only when Validation accepts both boxes; otherwise the click
                // ends here.
                if (Validation.isValidEditboxes(editTextList)) {
                    final LoginCredentials credentials = new LoginCredentials();
                    credentials.setUsername(usernameEditText.getText().toString());
                    credentials.setPassword(passwordEditText.getText().toString());
                    UserInfoRequest userInfoRequest = new UserInfoRequest();
                    userInfoRequest.setUsername(credentials.getUsername());
                    // Any earlier progress dialog is hidden before the new one is shown.
                    Util.hideProgressDialog();
                    Util.showProgressDialog(activity, "Loading Wallet");

                    new PassportSDK(activity, options).getUserInfo(userInfoRequest, new IswCallback<User>() {
                        @Override
                        public void onError(Exception e) {
                            Util.hideProgressDialog();
                            // A failed lookup ends the flow: the error goes to the caller and the
                            // dialog closes.
                            callback.onError(e);
                            dismiss();
                        }

                        @Override
                        public void onSuccess(final User response) {
                            // No verified mobile number means an OTP must be confirmed before
                            // login can complete.
                            if (response.getVerifiedMobileNo() == null) {
                                // The entered password is copied onto the fetched user, because
                                // this User object is what the verify dialog receives.
                                response.setPassword(credentials.getPassword());
                                new PassportSDK(activity, options).sendMobileOtp(response, new IswCallback<Object>() {
                                    @Override
                                    public void onError(Exception e) {
                                        Util.hideProgressDialog();
                                        // A send failure is only shown as a notice; the verify
                                        // dialog still opens, as on success.
                                        Util.notify(activity, "Error", e.getMessage(), "Close", false);
                                        final DialogFragment verifyOtpFragment = VerifyOtpFragment.newInstance(response, options, callback);
                                        verifyOtpFragment.show(activity.getFragmentManager(), "verifyOtpFragment");
                                        dismiss();
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        Util.hideProgressDialog();
                                        final DialogFragment verifyOtpFragment = VerifyOtpFragment.newInstance(response, options, callback);
                                        verifyOtpFragment.show(activity.getFragmentManager(), "verifyOtpFragment");
                                        dismiss();
                                    }
                                });
                            } else {
                                Util.hideProgressDialog();
                                // A fresh progress dialog is left showing after this dialog
                                // closes.
                                Util.showProgressDialog(activity, "Loading Wallet");
                                callback.onSuccess(credentials);
                                dismiss();
                            }
                        }
                    });
                }
            }
        });
        return builder.create();
    }

    /**
     * Protected in a final class, so only code in this package can set it.
     */
    protected void setCallback(IswCallback<LoginCredentials> callback) {
        this.callback = callback;
    }

    public void setRequestOptions(RequestOptions options) {
        this.options = options;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Util.hideProgressDialog();
        // The lookup yields null when no wallet dialog is attached, hence the check before
        // dismissing.
        DialogFragment wallet = (DialogFragment) getFragmentManager().findFragmentByTag("payWithWalletFragment");
        if (wallet != null) {
            wallet.dismiss();
        }
    }
}
