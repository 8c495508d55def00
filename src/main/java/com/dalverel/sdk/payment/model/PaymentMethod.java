package com.dalverel.sdk.payment.model;

import java.io.Serializable;

/**
 * A wallet item: its card product, the token to pay with and the card's last digits.
 */
public class PaymentMethod implements Serializable {

    private String cardProduct;
    private String token;
    private String panLast4Digits;

    public String getCardProduct() {
        return cardProduct;
    }

    public String getToken() {
        return token;
    }

    /**
     * @return the spinner's text, e.g. "Verve XXXX-1234"
     */
    @Override
    public String toString() {
        // Only the last four digits are shown. A missing field prints as "null".
        return cardProduct + " XXXX-" + panLast4Digits;
    }
}
