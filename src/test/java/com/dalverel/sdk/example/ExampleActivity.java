/*
 * Starts the three payment dialogs with one shared set of request options. Each method creates an
 * ExampleCallback named after its flow, starts the dialog with it, and returns it at once, so the
 * caller can wait on it and read its value when the flow ends.
 */
package com.dalverel.sdk.example;

import android.app.Activity;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.android.inapp.PayWithToken;
import com.dalverel.sdk.payment.android.inapp.PayWithWallet;
import com.dalverel.sdk.payment.android.inapp.ValidateCard;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.PurchaseResponse;

/** How an app starts the payment library's dialogs: client id and secret, and a top-level callback. */
public class ExampleActivity extends Activity {

    /**
     * Built once per activity and passed to every flow, so all three use the same client id and
     * secret.
     */
    private final RequestOptions options = RequestOptions.builder()
            .setClientId("example-client").setClientSecret("example-secret").build();

    public ExampleCallback<AuthorizeCardResponse> validateCard(String customerId) {
        ExampleCallback<AuthorizeCardResponse> callback = new ExampleCallback<>("ValidateCard");
        new ValidateCard(this, customerId, options, callback).start();
        return callback;
    }

    public ExampleCallback<PurchaseResponse> payWithToken(String customerId, AuthorizeCardResponse card) {
        ExampleCallback<PurchaseResponse> callback = new ExampleCallback<>("PayWithToken");
        // Token, expiry, card type and last four digits all come from a prior ValidateCard result,
        // so a card must be validated first; amount and currency are passed as strings.
        new PayWithToken(this, customerId, "2500", card.getToken(), card.getTokenExpiryDate(), "NGN",
                card.getCardType(), card.getPanLast4Digits(), "Monthly plan", options, callback).start();
        return callback;
    }

    public ExampleCallback<PurchaseResponse> payWithWallet(String customerId) {
        ExampleCallback<PurchaseResponse> callback = new ExampleCallback<>("PayWithWallet");
        new PayWithWallet(this, customerId, "1500", "NGN", "Gold plan", options, callback).start();
        return callback;
    }
}
