package com.dalverel.sdk.payment.model;

/**
 * The answer to an authorised purchase.
 */
public class AuthorizePurchaseResponse extends PurchaseResponse {
}
