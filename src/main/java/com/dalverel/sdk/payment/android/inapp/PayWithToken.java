package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.FragmentManager;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.model.PurchaseResponse;

/**
 * Helper facade class for streamlining the process of a Paying with a card token in an
 * Android application.
 */
public final class PayWithToken {

    private Activity activity;
    private PayWithTokenFragment payWithTokenFragment;

    /**
     * @param activity        This current caller activity instance
     * @param customerId      A unique customer identifier
     * @param amount          Total amount of the transaction
     * @param token           Customer card token
     * @param expiryDate      This is the MMyy format of the customer card expiry date.
     * @param currency        This is the three digit ISO currency code.
     * @param transactionRef  This is your unique request identifier for this request
     * @param cardType        The card scheme e.g Visa, MasterCard etc.
     * @param last4Digits     The last four digits of the card pan.
     * @param description     This is the description of the item being paid for
     * @param options         Additional options to initialize the sdk
     * @param callback        An iswcallback class that will by called with the response or an exception is thrown
     */
    public PayWithToken(Activity activity, String customerId, String amount, String token, String expiryDate, String currency,
                        String transactionRef, String cardType, String last4Digits, String description, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        // The activity is kept only so start() can reach its fragment manager; the fragment itself
        // gets the payment data through its arguments bundle.
        this.activity = activity;
        // Building the fragment here runs every argument check in the constructor, so empty fields
        // or an anonymous callback fail before start() is ever called.
        payWithTokenFragment = PayWithTokenFragment.newInstance(customerId, amount, token, expiryDate, currency, transactionRef, cardType,
                last4Digits, description, options, callback);
    }

    /**
     * @param activity   This current caller activity instance
     * @param customerId A unique customer identifier
     * @param amount     Total amount of the transaction
     * @param token      Customer card token
     * @param expiryDate This is the MMyy format of the customer card expiry date.
     * @param currency   This is the three digit ISO currency code.
     * @param cardType The card scheme e.g Visa, MasterCard etc.
     * @param last4Digits The last four digits of the card pan.
     * @param description This is the description of the item being paid for
     * @param options    Additional options to initialize the sdk
     * @param callback   An iswcallback class that will by called with the response or an exception is thrown
     */

    public PayWithToken(Activity activity, String customerId, String amount, String token, String expiryDate, String currency,
                        String cardType, String last4Digits, String description, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        // This constructor passes no transaction reference, so a random 12-digit numeric reference
        // is generated when the user pays.
        this.activity = activity;
        payWithTokenFragment = PayWithTokenFragment.newInstance(customerId, amount, token, expiryDate, currency, cardType,
                last4Digits, description, options, callback);
    }

    /**
     * Start the interswitch sdk
     */
    public void start() {
        // The platform fragment manager is used, matching the android.app DialogFragment the card
        // fragments extend.
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag "payWithToken" is the one the fragment's finish() dismisses, so the two must
        // stay identical. While the dialog is still up, a second start() does nothing.
        if (!payWithTokenFragment.isAdded())
            payWithTokenFragment.show(fragmentManager, "payWithToken");
    }
}
