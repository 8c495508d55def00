package com.dalverel.sdk.model;

import java.io.Serializable;

/**
 * The merchant's client credentials and call options, handed to every SDK call.
 */
public class RequestOptions implements Serializable {

    private String clientId;
    private String clientSecret;
    private String splitSettlementInformation;
    private String accessToken;

    public static RequestOptionsBuilder builder() {
        return new RequestOptionsBuilder();
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getSplitSettlementInformation() {
        return splitSettlementInformation;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class RequestOptionsBuilder {
        private final RequestOptions options = new RequestOptions();

        public RequestOptionsBuilder setClientId(String clientId) {
            options.clientId = clientId;
            return this;
        }

        public RequestOptionsBuilder setClientSecret(String clientSecret) {
            options.clientSecret = clientSecret;
            return this;
        }

        public RequestOptionsBuilder setSplitSettlementInformation(String splitSettlementInformation) {
            options.splitSettlementInformation = splitSettlementInformation;
            return this;
        }

        public RequestOptionsBuilder setAccessToken(String accessToken) {
            options.accessToken = accessToken;
            return this;
        }

        public RequestOptions build() {
            return options;
        }
    }
}
