package com.dalverel.sdk.payment.model;

/**
 * A payment with a card, a card token or a wallet item's token (in the PAN field).
 */
public class PurchaseRequest extends CardRequest {

    /**
     * A token paid with goes in the inherited PAN field, so it travels inside authData like a card
     * number.
     */
    private String amount;
    private String currency;
    private String splitSettlementInformation;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSplitSettlementInformation() {
        return splitSettlementInformation;
    }

    public void setSplitSettlementInformation(String splitSettlementInformation) {
        this.splitSettlementInformation = splitSettlementInformation;
    }
}
