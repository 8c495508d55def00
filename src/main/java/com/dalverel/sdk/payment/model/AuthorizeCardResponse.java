package com.dalverel.sdk.payment.model;

/**
 * A validated card: the token to pay with later. A validation that needed no further step
 * already is one (see {@link ValidateCardResponse}).
 */
public interface AuthorizeCardResponse {

    /**
     * ValidateCardResponse gets these from PurchaseResponse's getters, so a name must match on
     * both sides.
     */
    String getTransactionRef();

    String getToken();

    String getTokenExpiryDate();

    String getPanLast4Digits();

    String getCardType();
}
