/*
 * Lists the signed-in wallet user's payment methods and pays with them, each call running as a
 * WalletTask with the user token. process() is the gate: when AbstractSDK holds neither a user
 * token nor pending credentials, it shows a login dialog. That dialog's callback stores the
 * credentials and calls process again, and this time the call goes through. The task's background
 * step fetches the token through getAccessToken, which exchanges any pending credentials first. A
 * 401 answer clears the shared static token, so the next call asks the user to sign in again.
 */
package com.dalverel.sdk.payment.android;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.HttpJson;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.PurchaseClient;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.model.PaymentMethod;
import com.dalverel.sdk.payment.model.PurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.payment.model.WalletRequest;
import com.dalverel.sdk.payment.model.WalletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.Executor;

/**
 * The signed-in user's wallet: its payment methods and payments with them. When no user has
 * signed in yet, the call first shows the {@link LoginFragment}; the credentials it hands back
 * (see {@link WalletLoginCallback}) are exchanged for the user's token and the call goes on.
 */
public class WalletSDK extends AbstractSDK {

    public WalletSDK(Context context, RequestOptions options) {
        super(context, options, AUTH_METHOD.USER);
    }

    public void getPaymentMethods(WalletRequest request, IswCallback<WalletResponse> callback) {
        // No executor is passed, so the task runs on AsyncTask's thread pool.
        process(paymentMethodsProcessor, request, null, callback);
    }

    public void purchase(PurchaseRequest request, IswCallback<PurchaseResponse> callback) {
        process(purchaseProcessor, request, null, callback);
    }

    @Override
    protected <Q, R> void process(RequestProcessor<Q, R> processor, Q request, Executor executor, IswCallback<R> callback) {
        // Either a stored token or credentials waiting to be exchanged lets the call go straight
        // on. A token the server no longer accepts still passes here, and only the server's 401
        // reveals it.
        if (hasUserCredentials()) {
            super.process(processor, request, executor, callback);
            return;
        }
        // Any progress dialog is hidden before the login dialog opens. The context must be an
        // Activity, or the cast below fails with a ClassCastException.
        Util.hideProgressDialog();
        LoginFragment login = new LoginFragment();
        login.setRequestOptions(options);
        // The pending call travels in the login callback. After a successful login it re-enters
        // process with the same processor, request, executor and callback.
        login.setCallback(new WalletLoginCallback(this, processor, request, executor, callback));
        login.show(((Activity) context).getFragmentManager(), "loginFragment");
    }

    private final RequestProcessor<WalletRequest, WalletResponse> paymentMethodsProcessor = new RequestProcessor<WalletRequest, WalletResponse>() {
        @Override
        public void process(final WalletRequest request, Executor executor, final IswCallback<WalletResponse> callback) {
            executeTask(executor, new WalletTask(callback) {
                @Override
                Object run(String token) throws Exception {
                    // The transaction reference must not be null for the encode. The answer's
                    // "paymentMethods" array is then read item by item.
                    JSONObject json = HttpJson.call("GET", "/api/v2/ewallet/instruments?transactionRef="
                            + URLEncoder.encode(request.getTransactionRef(), "UTF-8"), "Bearer " + token, null, null);
                    WalletResponse response = new WalletResponse();
                    JSONArray items = json.optJSONArray("paymentMethods");
                    // No item leaves the array null, which the wallet dialog reads as "pay with card".
                    if (items != null && items.length() > 0) {
                        // For example, an array of two objects gives a two-element PaymentMethod
                        // array in the same order, each filled from its JSON object.
                        PaymentMethod[] methods = new PaymentMethod[items.length()];
                        for (int i = 0; i < methods.length; i++) {
                            methods[i] = HttpJson.fromJson(items.getJSONObject(i), new PaymentMethod());
                        }
                        response.setPaymentMethods(methods);
                    }
                    return response;
                }
            });
        }
    };

    private final RequestProcessor<PurchaseRequest, PurchaseResponse> purchaseProcessor = new RequestProcessor<PurchaseRequest, PurchaseResponse>() {
        @Override
        public void process(final PurchaseRequest request, Executor executor, final IswCallback<PurchaseResponse> callback) {
            executeTask(executor, new WalletTask(callback) {
                @Override
                Object run(String token) throws Exception {
                    // Purchases go through PurchaseClient with new options built from this SDK's
                    // client id and secret plus the user token. The payment API therefore sees the
                    // wallet user's token, not a client token.
                    return new PurchaseClient(RequestOptions.builder()
                            .setClientId(options.getClientId())
                            .setClientSecret(options.getClientSecret())
                            .setAccessToken(token)
                            .build()).purchase(request);
                }
            });
        }
    };

    /**
     * Runs a wallet call with the user's token; a token the server refuses is forgotten, so the
     * next call asks the user to sign in again.
     */
    private abstract class WalletTask extends AsyncTask<Void, Void, ResponseWrapper> {
        private final IswCallback callback;

        WalletTask(IswCallback callback) {
            this.callback = callback;
        }

        abstract Object run(String token) throws Exception;

        @Override
        protected ResponseWrapper doInBackground(Void... params) {
            try {
                return new ResponseWrapper<>(run(getAccessToken()), null);
            } catch (Exception e) {
                // Only an IswException with code "401" clears the token. That includes the one
                // getAccessToken throws when no user is signed in; every other failure leaves the
                // token in place.
                if (e instanceof IswException && "401".equals(((IswException) e).getCode())) {
                    clearUserToken();
                }
                return new ResponseWrapper<>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ResponseWrapper result) {
            taskPostExecution(result, callback);
        }
    }
}
