package com.dalverel.sdk.payment.model;

/**
 * A typed card; its brand comes from the PAN's leading digits.
 */
public class Card {

    private final String pan;

    /**
     * Only the PAN matters for the brand; the other details are not kept.
     */
    public Card(String pan, String cvv2, String expiryDate, String pin) {
        // cvv2, expiryDate and pin are ignored.
        this.pan = pan;
    }

    /**
     * @return "Verve" (5060-5061, 5078-5079, 6500), "Visa" (4), "MasterCard" (51-55, 2221-2720)
     * or "Unknown"
     */
    public String getType() {
        // Non-digits are stripped, so a spaced PAN still matches. A null PAN gives "Unknown".
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        if (digits.matches("(506[01]|507[89]|6500).*")) {
            return "Verve";
        }
        if (digits.startsWith("4")) {
            return "Visa";
        }
        if (digits.matches("5[1-5].*")) {
            return "MasterCard";
        }
        // Four digits always fit in an int. For example, 2221 and 2720 are MasterCard, 2721 is
        // not, and a shorter number is "Unknown".
        if (digits.length() >= 4) {
            int prefix = Integer.parseInt(digits.substring(0, 4));
            if (prefix >= 2221 && prefix <= 2720) {
                return "MasterCard";
            }
        }
        return "Unknown";
    }
}
