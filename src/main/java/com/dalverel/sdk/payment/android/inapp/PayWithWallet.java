package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.FragmentManager;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.model.PurchaseResponse;

/**
 * Helper facade class for streamlining the process of a Paying with an Interswitch Wallet
 * in an Android application.
 */
public final class PayWithWallet {

    private Activity activity;
    private PayWithWalletFragment payWithWalletFragment;


    /**
     * @param activity The current caller activity instance
     * @param customerId The customer Identifier
     * @param amount The amount to be charged
     * @param currency The transaction currency represented by a three letter currency code, e.g NGN for naira
     * @param transactionRef This is your unique request identifier for this request
     * @param description This is the description of the item being paid for
     * @param options Additional options to initialize the sdk
     * @param callback An isw callback class whose methods are called with the reponse on pay or exception thrown
     */
    public PayWithWallet(Activity activity, String customerId, String amount, String currency, String transactionRef, String description, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        // Only used later by start() to get the fragment manager.
        this.activity = activity;
        // The fragment is created here, so argument checks run when this object is constructed,
        // not when start() is called.
        payWithWalletFragment = PayWithWalletFragment.newInstance(customerId, description, amount, currency, transactionRef, options, callback);
    }

    /**
     *
     * @param activity The current caller activity instance
     * @param customerId The customer Identifier
     * @param amount The amount to be charged
     * @param currency The transaction currency represented by a three letter currency code, e.g NGN for naira
     * @param description This is the description of the item being paid for
     * @param options Additional options to initialize the sdk
     * @param callback An isw callback class whose methods are called with the reponse on pay or exception thrown
     */
    public PayWithWallet(Activity activity, String customerId, String amount, String currency, String description, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        this.activity = activity;
        // This overload passes no transaction reference, leaving it to the wallet fragment to
        // handle its absence.
        payWithWalletFragment = PayWithWalletFragment.newInstance(customerId, description, amount, currency, options, callback);
    }

    /**
     * Start the Isw sdk
     */
    public void start() {
        // Uses the platform fragment manager, which the android.app dialog fragment needs.
        final FragmentManager fragmentManager = activity.getFragmentManager();
        // Shows the wallet dialog under the tag "payWithWalletFragment"; a second start() call
        // shows the same fragment instance again once it has closed, and does nothing before.
        if (!payWithWalletFragment.isAdded())
            payWithWalletFragment.show(fragmentManager, "payWithWalletFragment");
    }
}
