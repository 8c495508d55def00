/*
 * Sends the payment API's purchase, card-validation, authorisation and status requests over HTTP
 * on the calling thread, and fills a new response object from each JSON answer. Each method builds
 * a JSON body, or a query for the status look-up, and sends it through HttpJson with a "Bearer"
 * header made from the options' access token. Purchase and card-validation bodies get an extra
 * "authData" field taken from the request. The two authorisation calls send the request's fields
 * only as HttpJson maps them.
 */
package com.dalverel.sdk.payment;

import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.model.AuthorizeCardRequest;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.AuthorizePurchaseRequest;
import com.dalverel.sdk.payment.model.AuthorizePurchaseResponse;
import com.dalverel.sdk.payment.model.CardRequest;
import com.dalverel.sdk.payment.model.PaymentStatusRequest;
import com.dalverel.sdk.payment.model.PaymentStatusResponse;
import com.dalverel.sdk.payment.model.PurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.payment.model.ValidateCardRequest;
import com.dalverel.sdk.payment.model.ValidateCardResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Blocking calls to the payment API with the access token of the options. Run it off the main
 * thread. An error answer is thrown as an {@link IswException} with the server's code.
 */
public class PurchaseClient {

    /**
     * bearer() reads the access token from these options for each request; no other option is used
     * in this class.
     */
    private final RequestOptions options;

    public PurchaseClient(RequestOptions options) {
        this.options = options;
    }

    public PurchaseResponse purchase(PurchaseRequest request) throws IOException, IswException {
        return HttpJson.fromJson(post("/api/v2/purchases", withAuthData(request)), new PurchaseResponse());
    }

    public AuthorizePurchaseResponse authorizePurchase(AuthorizePurchaseRequest request) throws IOException, IswException {
        return HttpJson.fromJson(post("/api/v2/purchases/auths", HttpJson.toJson(request)), new AuthorizePurchaseResponse());
    }

    public ValidateCardResponse validateCard(ValidateCardRequest request) throws IOException, IswException {
        return HttpJson.fromJson(post("/api/v2/purchases/validations", withAuthData(request)), new ValidateCardResponse());
    }

    public AuthorizeCardResponse authorizeCard(AuthorizeCardRequest request) throws IOException, IswException {
        return HttpJson.fromJson(post("/api/v2/purchases/validations/auths", HttpJson.toJson(request)), new ValidateCardResponse());
    }

    public PaymentStatusResponse getPaymentStatus(PaymentStatusRequest request) throws IOException, IswException {
        // Both values are URL-encoded as UTF-8, so a reference "A B" goes out as "A+B". A null
        // amount is sent as an empty value, but the transaction reference must not be null,
        // because URLEncoder.encode throws on null.
        String query = "?transactionRef=" + URLEncoder.encode(request.getTransactionRef(), "UTF-8")
                + "&amount=" + URLEncoder.encode(request.getAmount() == null ? "" : request.getAmount(), "UTF-8");
        // A GET with no content type and no body; the answer fills a new status object.
        return HttpJson.fromJson(HttpJson.call("GET", "/api/v2/purchases" + query, bearer(), null, null),
                new PaymentStatusResponse());
    }

    /**
     * Maps the request to JSON and adds its auth data under "authData". The JSON library's checked
     * exception is rethrown unchecked, so callers of the public methods only see IOException or
     * IswException.
     */
    private JSONObject withAuthData(CardRequest request) {
        JSONObject json = HttpJson.toJson(request);
        try {
            json.put("authData", request.getAuthData());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private JSONObject post(String path, JSONObject body) throws IOException, IswException {
        // Every POST in this class sends the body as a JSON string under the application/json
        // content type.
        return HttpJson.call("POST", path, bearer(), "application/json", body.toString());
    }

    private String bearer() {
        return "Bearer " + options.getAccessToken();
    }
}
