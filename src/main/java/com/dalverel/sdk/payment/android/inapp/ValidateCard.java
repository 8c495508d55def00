package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.FragmentManager;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;

/**
 * A thin wrapper that builds a ValidateCardFragment at construction time and shows it on start().
 * The fragment's arguments are fixed when the wrapper is created.
 */
public class ValidateCard {

    private Activity activity;
    private ValidateCardFragment dialogFragment;

    /**
     * Create new card validator
     *
     * @param activity      activity
     * @param paymentId     id for alias
     * @param token         token got from payment
     * @param requestObject request options
     * @param callback      callback response handler
     */
    public ValidateCard(Activity activity, String paymentId, String token, RequestOptions requestObject,
                        IswCallback<AuthorizeCardResponse> callback) {
        // Without a continueShopping argument, constructors default it to false, which means no
        // continue-shopping option after success.
        this.activity = activity;
        this.dialogFragment = ValidateCardFragment
                .newInstance(paymentId, token, requestObject, callback, false);
    }

    /**
     * Create new card validator
     *
     * @param activity      activity
     * @param paymentId     id for alias
     * @param requestObject request options
     * @param callback      callback response handler
     */
    public ValidateCard(Activity activity, String paymentId, RequestOptions requestObject,
                        IswCallback<AuthorizeCardResponse> callback) {
        this.activity = activity;
        this.dialogFragment = ValidateCardFragment
                .newInstance(paymentId, requestObject, callback, false);
    }

    /**
     * Create new card validator
     *
     * @param activity      activity
     * @param paymentId     id for alias
     * @param requestObject request options
     * @param callback      callback response handler
     */
    public ValidateCard(Activity activity, String paymentId, RequestOptions requestObject,
                        IswCallback<AuthorizeCardResponse> callback, boolean continueShopping) {
        this.activity = activity;
        this.dialogFragment = ValidateCardFragment
                .newInstance(paymentId, requestObject, callback, continueShopping);
    }

    /**
     * Create new card validator
     *
     * @param activity        activity
     * @param paymentId       id for alias
     * @param token           token got from payment
     * @param requestObject   request options
     * @param callback        callback response handler
     * @param continueShopping show continue shopping when transaction succeeds
     */
    public ValidateCard(Activity activity, String paymentId, String token, RequestOptions requestObject,
                        IswCallback<AuthorizeCardResponse> callback, boolean continueShopping) {
        this.activity = activity;
        this.dialogFragment = ValidateCardFragment
                .newInstance(paymentId, token, requestObject, callback, continueShopping);
    }

    /**
     * Start the card authorization process
     */
    public void start() {
        // Uses the framework FragmentManager, not the support library one, because
        // ValidateCardFragment is shown with it. Calling start() again while the dialog is still
        // up does nothing; once it has closed, the same fragment instance is shown again under the
        // "validateCard" tag.
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (!dialogFragment.isAdded())
            dialogFragment.show(fragmentManager, "validateCard");
    }
}
