/*
 * Subclasses Result and calls the base class's handler before printing each outcome, prefixed with
 * the flow name.
 */
package com.dalverel.sdk.example;

import com.dalverel.sdk.payment.android.Result;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.PurchaseResponse;

/** A caller's callback: prints what the library hands back. */
public class ExampleCallback<T> extends Result<T> {

    private final String flow;

    public ExampleCallback(String flow) {
        this.flow = flow;
    }

    @Override
    public void onSuccess(T value) {
        // The base Result's handling runs first, so whatever it records is in place before the
        // printout.
        super.onSuccess(value);
        // Token and card type are printed only when the value is also an AuthorizeCardResponse;
        // values that are not PurchaseResponse print through toString.
        if (value instanceof PurchaseResponse) {
            PurchaseResponse r = (PurchaseResponse) value;
            System.out.println(flow + " onSuccess: " + r.getMessage() + ", ref " + r.getTransactionRef()
                    + ", amount " + r.getAmount() + ", id " + r.getTransactionIdentifier()
                    + (value instanceof AuthorizeCardResponse ? ", token " + r.getToken() + " (" + r.getCardType() + ")" : ""));
        } else {
            System.out.println(flow + " onSuccess: " + value);
        }
    }

    @Override
    public void onError(Exception error) {
        super.onError(error);
        System.out.println(flow + " onError: " + error);
    }
}
