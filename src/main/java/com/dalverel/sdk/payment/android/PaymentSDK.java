package com.dalverel.sdk.payment.android;

import android.content.Context;
import android.os.AsyncTask;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.PurchaseClient;
import com.dalverel.sdk.payment.model.AuthorizeCardRequest;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.AuthorizePurchaseRequest;
import com.dalverel.sdk.payment.model.AuthorizePurchaseResponse;
import com.dalverel.sdk.payment.model.PaymentStatusRequest;
import com.dalverel.sdk.payment.model.PaymentStatusResponse;
import com.dalverel.sdk.payment.model.PurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.payment.model.ValidateCardRequest;
import com.dalverel.sdk.payment.model.ValidateCardResponse;

import java.util.concurrent.Executor;

/**
 * Client-authenticated payment calls. Each call runs on an AsyncTask: the token and network
 * request run in the background, and the result or exception goes to the callback through
 * taskPostExecution.
 */
public class PaymentSDK extends AbstractSDK {

    /**
     * Public response codes that callers compare against purchase results.
     */
    public static final String CARDINAL_RESPONSE_CODE = "S0";
    public static final String SAFE_TOKEN_RESPONSE_CODE = "T0";

    public PaymentSDK(Context context, RequestOptions options) {
        super(context, options, AUTH_METHOD.CLIENT);
    }

    /**
     * Performs a purchase request.
     *
     * @param request  the purchase request
     * @param callback the callback for handling the response
     * @see #purchase(PurchaseRequest, Executor, IswCallback)
     */
    public void purchase(PurchaseRequest request, IswCallback<PurchaseResponse> callback) {
        // A null executor is passed on to executeTask, which picks how the task runs.
        process(purchaseProcessor, request, null, callback);
    }

    /**
     * Initiates a purchase request.
     *
     * @param request  the purchase request
     * @param executor the thread executor for executing the request
     * @param callback the callback for handling the response
     */
    public void purchase(PurchaseRequest request, Executor executor, IswCallback<PurchaseResponse> callback) {
        process(purchaseProcessor, request, executor, callback);
    }

    /**
     * Checks the status of a purchase request sent for processing.
     *
     * @param request  the PaymentStatusRequest request
     * @param callback the callback for handling the {@link PaymentStatusResponse} response
     * @see #paymentStatus(PaymentStatusRequest, Executor, IswCallback)
     */
    public void paymentStatus(PaymentStatusRequest request, IswCallback<PaymentStatusResponse> callback) {
        process(paymentStatusProcessor, request, null, callback);
    }

    /**
     * Checks the status of a purchase request sent for processing.
     *
     * @param request  the PaymentStatusRequest request
     * @param executor the thread executor for executing the request
     * @param callback the callback for handling the {@link PaymentStatusResponse} response
     */
    public void paymentStatus(PaymentStatusRequest request, Executor executor, IswCallback<PaymentStatusResponse> callback) {
        process(paymentStatusProcessor, request, executor, callback);
    }

    /**
     * Initiates a card validation request.
     *
     * @param request      the card validation request
     * @param callback the callback for handling the response
     * @see {@link #validateCard(ValidateCardRequest, Executor, IswCallback)}
     */
    public void validateCard(ValidateCardRequest request, IswCallback<ValidateCardResponse> callback) {
        process(validateCardProcessor, request, null, callback);
    }

    /**
     * Initiates a card validation request.
     *
     * @param request      the card validation request
     * @param executor the thread executor for executing the request
     * @param callback the callback for handling the response
     */
    public void validateCard(ValidateCardRequest request, Executor executor, IswCallback<ValidateCardResponse> callback) {
        process(validateCardProcessor, request, executor, callback);
    }

    /**
     * Authorises a purchase request with an OTP
     *
     * @param request  the authorize purchase request
     * @param callback the callback for handling the response
     * @see #authorizeOtp(AuthorizePurchaseRequest, Executor, IswCallback)
     */
    public void authorizePurchase(AuthorizePurchaseRequest request, IswCallback<AuthorizePurchaseResponse> callback) {
        // Both authorizePurchase and authorizeOtp use the same processor; only whether an executor
        // is given differs.
        process(authorizePurchaseProcessor, request, null, callback);
    }

    /**
     * Authorises a purchase request with an OTP
     *
     * @param request  the authorize purchase request
     * @param executor the thread executor for executing the request
     * @param callback the callback for handling the response
     */
    public void authorizeOtp(AuthorizePurchaseRequest request, Executor executor, IswCallback<AuthorizePurchaseResponse> callback) {
        process(authorizePurchaseProcessor, request, executor, callback);
    }

    /**
     * Authorises a card validation request with an OTP
     *
     * @param request  the authorize card purchase request
     * @param callback the callback for handling the response
     * @see #authorizeCard(AuthorizeCardRequest, Executor, IswCallback)
     */
    public void authorizeCard(AuthorizeCardRequest request, IswCallback<AuthorizeCardResponse> callback) {
        process(authorizeValidateCardProcessor, request, null, callback);
    }

    /**
     * Authorises a card validation request with an OTP
     *
     * @param request  the authorize card purchase request
     * @param executor the thread executor for executing the request
     * @param callback the callback for handling the response
     */
    public void authorizeCard(AuthorizeCardRequest request, Executor executor, IswCallback<AuthorizeCardResponse> callback) {
        process(authorizeValidateCardProcessor, request, executor, callback);
    }

    /**
     * Each processor builds a fresh PurchaseClient per request with the current access token
     * instead of reusing one client.
     */
    private RequestProcessor purchaseProcessor = new RequestProcessor<PurchaseRequest, PurchaseResponse>() {
        @Override
        public void process(final PurchaseRequest request, Executor executor, final IswCallback<PurchaseResponse> callback) {
            AsyncTask<Void, Void, ResponseWrapper> purchaseTask = new AsyncTask<Void, Void, ResponseWrapper>() {
                @Override
                protected ResponseWrapper doInBackground(Void... params) {
                    try {
                        // Runs for every request, off the main thread, since fetching a token can
                        // block.
                        String token = getAccessToken();
                        PurchaseClient client;
                        // With split settlement configured, it goes both into the client options
                        // and onto the request itself.
                        if(options.getSplitSettlementInformation()!=null) {
                            client = new PurchaseClient(RequestOptions.builder()
                                    .setClientId(options.getClientId())
                                    .setClientSecret(options.getClientSecret())
                                    .setSplitSettlementInformation(options.getSplitSettlementInformation())
                                    .setAccessToken(token)
                                    .build());

                            // This mutates the caller's request object, so a reused request keeps
                            // the split settlement information.
                            request.setSplitSettlementInformation(options.getSplitSettlementInformation());
                        } else {
                            client = new PurchaseClient(RequestOptions.builder()
                                    .setClientId(options.getClientId())
                                    .setClientSecret(options.getClientSecret())
                                    .setAccessToken(token)
                                    .build());
                        }
                        return new ResponseWrapper<>(client.purchase(request), null);
                    } catch (Exception e) {
                        return new ResponseWrapper<>(null, e);
                    }
                }

                @Override
                protected void onPostExecute(ResponseWrapper result) {
                    // Runs on the main thread, so the callback can touch the UI.
                    taskPostExecution(result, callback);
                }
            };

            executeTask(executor, purchaseTask);
        }
    };

    private RequestProcessor authorizePurchaseProcessor = new RequestProcessor<AuthorizePurchaseRequest, AuthorizePurchaseResponse>() {
        @Override
        public void process(final AuthorizePurchaseRequest request, Executor executor, final IswCallback<AuthorizePurchaseResponse> callback) {
            AsyncTask<Void, Void, ResponseWrapper> authorizePurchaseTask = new AsyncTask<Void, Void, ResponseWrapper>() {
                @Override
                protected ResponseWrapper doInBackground(Void... params) {
                    try {
                        String token = getAccessToken();
                        PurchaseClient client = new PurchaseClient(RequestOptions.builder()
                                .setClientId(options.getClientId())
                                .setClientSecret(options.getClientSecret())
                                .setAccessToken(token)
                                .build());

                        return new ResponseWrapper<>(client.authorizePurchase(request), null);
                    } catch (Exception e) {
                        return new ResponseWrapper<>(null, e);
                    }
                }

                @Override
                protected void onPostExecute(ResponseWrapper result) {
                    taskPostExecution(result, callback);
                }
            };

            executeTask(executor, authorizePurchaseTask);
        }
    };

    private RequestProcessor validateCardProcessor = new RequestProcessor<ValidateCardRequest, ValidateCardResponse>() {

        @Override
        public void process(final ValidateCardRequest request, Executor executor, final IswCallback<ValidateCardResponse> callback) {
            // Validates the card with the same token-then-client steps as the purchase path,
            // without split settlement.
            AsyncTask<Void, Void, ResponseWrapper> validateCardTask = new AsyncTask<Void, Void, ResponseWrapper>() {
                @Override
                protected ResponseWrapper doInBackground(Void... params) {
                    try {
                        String token = getAccessToken();
                        PurchaseClient client = new PurchaseClient(RequestOptions.builder()
                                .setClientId(options.getClientId())
                                .setClientSecret(options.getClientSecret())
                                .setAccessToken(token)
                                .build());
                        return new ResponseWrapper<>(client.validateCard(request), null);
                    } catch (Exception e) {
                        return new ResponseWrapper<>(null, e);
                    }
                }

                @Override
                protected void onPostExecute(ResponseWrapper result) {
                    taskPostExecution(result, callback);
                }
            };

            executeTask(executor, validateCardTask);
        }
    };

    private RequestProcessor authorizeValidateCardProcessor = new RequestProcessor<AuthorizeCardRequest, AuthorizeCardResponse>() {
        @Override
        public void process(final AuthorizeCardRequest request, Executor executor, final IswCallback<AuthorizeCardResponse> callback) {
            // The card OTP authorization runs on the shared task path; only the client method
            // differs.
            AsyncTask<Void, Void, ResponseWrapper> authorizeCardTask = new AsyncTask<Void, Void, ResponseWrapper>() {
                @Override
                protected ResponseWrapper doInBackground(Void... params) {
                    try {
                        String token = getAccessToken();
                        PurchaseClient client = new PurchaseClient(RequestOptions.builder()
                                .setClientId(options.getClientId())
                                .setClientSecret(options.getClientSecret())
                                .setAccessToken(token)
                                .build());

                        return new ResponseWrapper<>(client.authorizeCard(request), null);
                    } catch (Exception e) {
                        return new ResponseWrapper<>(null, e);
                    }
                }

                @Override
                protected void onPostExecute(ResponseWrapper result) {
                    taskPostExecution(result, callback);
                }
            };

            executeTask(executor, authorizeCardTask);
        }
    };

    private RequestProcessor paymentStatusProcessor = new RequestProcessor<PaymentStatusRequest, PaymentStatusResponse>() {
        @Override
        public void process(final PaymentStatusRequest request, Executor executor, final IswCallback<PaymentStatusResponse> callback) {
            // Status checks use the same per-call token and fresh client as purchases.
            AsyncTask<Void, Void, ResponseWrapper> paymentStatusTask = new AsyncTask<Void, Void, ResponseWrapper>() {
                @Override
                protected ResponseWrapper doInBackground(Void... params) {
                    try {
                        String token = getAccessToken();
                        PurchaseClient client = new PurchaseClient(RequestOptions.builder()
                                .setClientId(options.getClientId())
                                .setClientSecret(options.getClientSecret())
                                .setAccessToken(token)
                                .build());

                        return new ResponseWrapper<>(client.getPaymentStatus(request), null);
                    } catch (Exception e) {
                        return new ResponseWrapper<>(null, e);
                    }
                }

                @Override
                protected void onPostExecute(ResponseWrapper result) {
                    taskPostExecution(result, callback);
                }
            };

            executeTask(executor, paymentStatusTask);
        }
    };
}
