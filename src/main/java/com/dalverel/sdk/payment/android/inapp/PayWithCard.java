package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.model.PurchaseResponse;

/**
 * Helper facade for paying with a card the customer types in.
 */
public final class PayWithCard {

    private Activity activity;
    private PayWithCardFragment payWithCardFragment;

    /**
     * @param activity       The current caller activity instance
     * @param customerId     A unique customer identifier
     * @param description    This is the description of the item being paid for
     * @param amount         Total amount of the transaction
     * @param currency       This is the three letter ISO currency code.
     * @param transactionRef Your unique request identifier, or null for a random one
     * @param options        Additional options to initialize the sdk
     * @param callback       An iswcallback class that will by called with the response or an exception
     */
    public PayWithCard(Activity activity, String customerId, String description, String amount, String currency,
                       String transactionRef, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        this.activity = activity;
        // The dialog is built once here; start only shows it.
        payWithCardFragment = PayWithCardFragment.newInstance(customerId, description, amount, currency, transactionRef, options, callback);
    }

    public void start() {
        // Showing a fragment that is already added throws, so a repeated start while the dialog is
        // up does nothing.
        if (!payWithCardFragment.isAdded())
            payWithCardFragment.show(activity.getFragmentManager(), "payWithCard");
    }
}
