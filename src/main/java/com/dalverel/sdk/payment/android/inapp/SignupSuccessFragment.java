/*
 * Shows a success dialog whose button turns the stored user's username and password into
 * LoginCredentials and passes them to the caller's callback. The user and callback go into the
 * arguments bundle in newInstance and are read back each time onCreateDialog builds the dialog.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.model.User;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.util.Assert;

public class SignupSuccessFragment extends DialogFragment {

    private static final String USER = "user";
    private static final String CALLBACK = "callback";
    private Activity activity;
    private User user;
    private Button continueButton;
    private IswCallback<LoginCredentials> callback;

    public static SignupSuccessFragment newInstance(User user, IswCallback<LoginCredentials> callback) {
        // An anonymous class gets a "$" in its name and would capture its enclosing instance,
        // which breaks serialization into the bundle. Passing null to Assert.notNull is used here
        // to force the failure. A null callback is refused first, with its own message.
        Assert.notNull(callback, "Callback cannot be null");
        if(callback.getClass().getName().contains("$"))
            Assert.notNull(null, "You must pass in a concrete callback not an anonymous callback");
        Assert.notNull(user, "Request Options cannot be null");

        Bundle args = new Bundle();
        args.putSerializable(USER, user);
        args.putSerializable(CALLBACK, callback);
        SignupSuccessFragment fragment = new SignupSuccessFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // Both values come from the arguments set in newInstance, and the asserts stop dialog
        // creation if either is missing.
        user = (User) args.getSerializable(USER);
        callback = (IswCallback<LoginCredentials>) args.getSerializable(CALLBACK);

        Assert.notNull(user, "User object cannot be null");
        Assert.notNull(callback, "Callback cannot be null");

        activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View success = inflater.inflate(R.layout.transaction_successful, null);
        alertDialogBuilder.setView(success);

        // The button with id continue_shopping in the transaction_successful layout is used as the
        // login trigger.
        continueButton = (Button) success.findViewById(R.id.continue_shopping);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.showProgressDialog(activity, "Logging you in");

                LoginCredentials loginCredentials = new LoginCredentials();
                // The credentials are the username and password stored on the user passed to
                // newInstance.
                loginCredentials.setUsername(user.getUsername());
                loginCredentials.setPassword(user.getPassword());

                // The callback runs before dismissal; dismissAllowingStateLoss lets the dismiss go
                // through even if the activity state has already been saved.
                callback.onSuccess(loginCredentials);
                dismissAllowingStateLoss();
            }
        });


        return alertDialogBuilder.create();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys as the arguments, though onCreateDialog reads only
        // getArguments().
        outState.putSerializable(USER, user);
        outState.putSerializable(CALLBACK, callback);
        super.onSaveInstanceState(outState);
    }
}
