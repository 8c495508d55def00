package com.dalverel.sdk.payment.model;

/**
 * The answer to a card validation; the response codes read as for a {@link PurchaseResponse}.
 */
public class ValidateCardResponse extends PurchaseResponse implements AuthorizeCardResponse {
}
