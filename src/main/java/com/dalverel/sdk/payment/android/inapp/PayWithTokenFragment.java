/*
 * Shows a payment dialog for a stored card token and runs the purchase to its end. The factory
 * methods check the inputs and pack them into an argument Bundle; onCreateDialog reads them back,
 * checks them again, asks for location updates, and shows the card's scheme logo with the input
 * group for that scheme. The pay button validates the shown fields and builds a PurchaseRequest
 * for PaymentSDK.purchase. The response code then decides the next step: an OTP dialog, a web
 * authorization page followed by authorizePurchase, an error, or success. deviceLocation, written
 * by onLocationChanged, and isVerveOrMCShowing, set while the dialog is built, are read when the
 * request is built, and finish closes the dialogs before the caller's callback is called.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.AuthorizeWebView;
import com.dalverel.sdk.payment.android.PaymentSDK;
import com.dalverel.sdk.payment.android.callback.OtpCallback;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.android.util.Validation;
import com.dalverel.sdk.payment.model.AuthorizePurchaseRequest;
import com.dalverel.sdk.payment.model.AuthorizePurchaseResponse;
import com.dalverel.sdk.payment.model.PurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.util.Assert;
import com.dalverel.sdk.util.RandomString;
import com.dalverel.sdk.util.StringUtils;
import com.iovation.mobile.android.DevicePrint;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents dialog fragment for pay with token payment option of the interswitch sdk
 */
public final class PayWithTokenFragment extends CardFragment implements LocationListener {

    /**
     * Set in handleCardinal to the authorization page, so that the web dialog's back handler can
     * destroy it.
     */
    protected WebView webView;
    /**
     * True once one of the two input groups has been put into the dynamic container.
     */
    private boolean isViewGroupAdded;
    /**
     * True when the CVV and PIN group is shown; the pay button reads it to choose which fields to
     * validate and which values to send.
     */
    private boolean isVerveOrMCShowing;
    /**
     * Holds "longitude|latitude" from the latest location update; stays null until a fix arrives,
     * and only a non-null value is put on the request.
     */
    private String deviceLocation;
    /**
     * Holds the latest purchase response; the branch with no response code hands it to the
     * caller's callback.
     */
    private PurchaseResponse purchaseResponse;

    /**
     * Creates a new instance of {@link PayWithTokenFragment payWithTokenFragment}
     *
     * @param customerId     A unique customer identifier
     * @param amount         Total amount of the transaction
     * @param token          Customer card token
     * @param expiryDate     This is the MMyy format of the customer card expiry date.
     * @param currency       This is the three digit ISO currency code.
     * @param transactionRef This is your unique request identifier for this request
     * @param cardType       The card scheme e.g Visa, MasterCard etc.
     * @param last4Digits    The last four digits of the card pan.
     * @param description    This is the description of the item being paid for
     * @param options        Additional options to initialize the sdk
     * @param callback       An iswcallback class that will by called with the response
     * @return PayWithToken dialog
     */
    protected static PayWithTokenFragment newInstance(String customerId, String amount, String token, String expiryDate, String currency,
                                                      String transactionRef, String cardType, String last4Digits, String description, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        // Only this factory requires a reference; with the other factory the pay button makes a
        // new one at payment time.
        Assert.hasText(transactionRef, "TransactionRef cannot be empty");
        // Runs the checks shared by both factories and packs the values, then adds the reference
        // under its own key.
        final Bundle args = getBundle(customerId, amount, token, expiryDate, currency, cardType, last4Digits, description, options, callback);
        args.putString("transactionRef", transactionRef);

        PayWithTokenFragment payWithTokenFragment = new PayWithTokenFragment();
        payWithTokenFragment.setArguments(args);
        return payWithTokenFragment;
    }

    /**
     * Creates a new instance of {@link PayWithTokenFragment payWithTokenFragment} but without a transaction reference.
     *
     * @param customerId  A unique customer identifier
     * @param amount      Total amount of the transaction
     * @param token       Customer card token
     * @param expiryDate  This is the MMyy format of the customer card expiry date.
     * @param currency    This is the three digit ISO currency code.
     * @param cardType    The card scheme e.g Visa, MasterCard etc.
     * @param last4Digits The last four digits of the card pan.
     * @param description This is the description of the item being paid for
     * @param options     Additional options to initialize the sdk
     * @param callback    An iswcallback class that will by called with the response
     * @return PayWithToken dialog
     */
    protected static PayWithTokenFragment newInstance(String customerId, String amount, String token, String expiryDate, String currency,
                                                      String cardType, String last4Digits, String description, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        // No "transactionRef" key is stored here, so onCreateDialog reads null and each pay click
        // generates a random 12 digit reference.
        final Bundle args = getBundle(customerId, amount, token, expiryDate, currency, cardType, last4Digits, description, options, callback);

        PayWithTokenFragment payWithTokenFragment = new PayWithTokenFragment();
        payWithTokenFragment.setArguments(args);
        return payWithTokenFragment;
    }

    @NonNull
    private static Bundle getBundle(String customerId, String amount, String token, String expiryDate, String currency,
                                    String cardType, String last4Digits, String description, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        // The callback goes into the Bundle as a Serializable value, so it cannot be null.
        Assert.notNull(callback, "Callback options cannot be null");
        final String callbackClassName = callback.getClass().getName();
        // Java gives nested and anonymous classes names that contain "$", for example Outer$1 or
        // Outer$Inner, so both kinds are rejected here, not only anonymous ones.
        if (callbackClassName.contains("$")) {
            // Passing null makes the not-null check fail, with the message below.
            Assert.notNull(null, "You must pass in a concrete callback not an anonymous callback");
        }

        // Each check must pass before any Bundle is built, so a bad value stops the factory and no
        // fragment is created.
        Assert.hasText(customerId, "CustomerId cannot be empty");
        Assert.hasText(amount, "Amount cannot be empty");
        Assert.hasText(token, "Token cannot be empty");
        Assert.hasText(expiryDate, "Expiry Date cannot be empty");
        Assert.hasText(currency, "Currency cannot be empty");
        Assert.hasText(cardType, "CardType cannot be empty");
        Assert.hasText(last4Digits, "Last4Digits cannot be empty");
        Assert.hasText(description, "Description cannot be empty");
        Assert.notNull(options, "Request options cannot be null");

        final Bundle args = new Bundle();
        args.putString("customerId", customerId);
        args.putString("amount", amount);
        args.putString("token", token);
        args.putString("expiryDate", expiryDate);
        args.putString("currency", currency);
        args.putString("cardType", cardType);
        args.putString("last4Digits", last4Digits);
        args.putString("description", description);
        // The options and the callback are stored as Serializable values next to the strings, so
        // they are carried with the fragment's arguments.
        args.putSerializable("options", options);
        args.putSerializable("callback", callback);
        return args;
    }



    /**
     * The suppression covers the JavaScript switch on the authorization page set up in
     * handleCardinal.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog that super returns is discarded; the AlertDialog built below is the one this
        // method returns.
        super.onCreateDialog(savedInstanceState);

        final Bundle args = getArguments();

        // get data from arguments
        customerId = args.getString("customerId");
        amount =  args.getString("amount");
        token =  args.getString("token");
        expiryDate =  args.getString("expiryDate");
        currency =  args.getString("currency");
        // Not checked below: with the factory that takes no reference this is null, and the pay
        // button then makes one.
        transactionRef =  args.getString("transactionRef");
        cardType =  args.getString("cardType");
        last4Digits =  args.getString("last4Digits");
        description =  args.getString("description");
        options = (RequestOptions)  args.getSerializable("options");
        // Unchecked cast; the value was stored by getBundle as the caller's IswCallback.
        callback = (IswCallback<PurchaseResponse>) args.getSerializable("callback");
        // Repeats the factory checks on the values read back from the arguments.
        Assert.hasText(customerId, "CustomerId cannot be empty");
        Assert.hasText(amount, "Amount cannot be empty");
        Assert.hasText(token, "Token cannot be empty");
        Assert.hasText(expiryDate, "Expiry Date cannot be empty");
        Assert.hasText(currency, "Currency cannot be empty");
        Assert.hasText(cardType, "CardType cannot be empty");
        Assert.hasText(last4Digits, "Last4Digits cannot be empty");
        Assert.hasText(description, "Description cannot be empty");
        Assert.notNull(options, "Request options cannot be null");
        Assert.notNull(callback, "Callback options cannot be null");


        //Get current location
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with true returns only an enabled provider that fits the fine-accuracy
        // criteria, or null when there is none, and then no updates are requested.
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);

        final String provider = locationManager.getBestProvider(c, true);
        if (provider != null) {
            // Both permissions have to be granted; if either is missing, deviceLocation stays null
            // and the request goes out without a location.
            if ((ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Updates arrive at most every 5000 ms or after 10 metres of movement, and are
                // delivered to onLocationChanged below until onDestroy removes them.
                locationManager.requestLocationUpdates(provider, 5000, 10, this);
            }
        }

        //Build and create Dialog
        final Activity activity = getActivity();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View view = inflater.inflate(R.layout.pay_with_token, null);
        builder.setView(view);

        // Container that receives exactly one of the two input groups, chosen by card type below.
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dynamic_layout_here);
        // Both input groups come from this separate layout, inflated with no parent.
        View linearLayoutView1 = inflater.inflate(R.layout.dynamic_layouts, null);

        //Input fields
        final EditText cvv = (EditText) linearLayoutView1.findViewById(R.id.cardCvv3);
        final EditText cvv2 = (EditText) linearLayoutView1.findViewById(R.id.cardCvv4);
        final EditText pin = (EditText) linearLayoutView1.findViewById(R.id.cardPin3);

        //Dynamic views
        final LinearLayout payWithTokenLayout = (LinearLayout) linearLayoutView1.findViewById(R.id.payWithToken_layout);
        // A view that still has a parent cannot be added to another ViewGroup (addView throws), so
        // each group is detached from the inflated layout first.
        if (payWithTokenLayout.getParent() != null) {
            ((ViewGroup) payWithTokenLayout.getParent()).removeView(payWithTokenLayout);
        }
        final LinearLayout payWithTokenLayout1 = (LinearLayout) linearLayoutView1.findViewById(R.id.payWithToken_layout1);

        if (payWithTokenLayout1.getParent() != null) {
            ((ViewGroup) payWithTokenLayout1.getParent()).removeView(payWithTokenLayout1);
        }

        // Both flags start false each time the dialog is built, so in each switch case below only
        // the else branch, which adds a group, runs.
        isViewGroupAdded = false;
        isVerveOrMCShowing = false;

        TextView customerIdText = (TextView) view.findViewById(R.id.customerId);
        customerIdText.setText(customerId);

        TextView descriptionText = (TextView) view.findViewById(R.id.description);
        descriptionText.setText(description);

        final TextView amountText = (TextView) view.findViewById(R.id.amount);
        // The amount must parse as a double; non-numeric text passes hasText but throws
        // NumberFormatException here.
        amountText.setText(Util.getFormattedCurrencyString(currency, Double.parseDouble(amount)));

        final ImageView cardImageView = (ImageView) view.findViewById(R.id.token_card_type);
        // Matches the exact, case-sensitive strings below. Any other card type sets no image and
        // adds no group, and both flags stay false, so the pay button takes the Visa path.
        switch (cardType) {
            case "Verve":
                Drawable drawable = getActivity().getResources().getDrawable(R.mipmap.verve);
                // Sets the logo bounds to 75 by 60 pixels.
                drawable.setBounds(0, 0, 75, 60);
                cardImageView.setImageDrawable(drawable);

                // If the Visa group is in place, it is swapped for the CVV and PIN group; if a CVV
                // and PIN group is already showing, nothing changes.
                if (isViewGroupAdded == true) {
                    if (isVerveOrMCShowing == false) {
                        linearLayout.removeView(payWithTokenLayout1);
                        isViewGroupAdded = false;

                        linearLayout.addView(payWithTokenLayout);
                        isViewGroupAdded = true;
                        isVerveOrMCShowing = true;
                    }

                } else {
                    // Verve gets the CVV and PIN group, and the flag makes the pay button read cvv
                    // and pin.
                    linearLayout.addView(payWithTokenLayout);
                    isViewGroupAdded = true;
                    isVerveOrMCShowing = true;
                }
                break;
            case "Visa":
                Drawable drawable1 = getActivity().getResources().getDrawable(R.mipmap.visa);
                drawable1.setBounds(0, 0, 75, 60);
                cardImageView.setImageDrawable(drawable1);

                // If the CVV and PIN group is in place, it is swapped for the Visa group.
                if (isViewGroupAdded == true) {
                    if (isVerveOrMCShowing == true) {

                        linearLayout.removeView(payWithTokenLayout);
                        isViewGroupAdded = false;

                        linearLayout.addView(payWithTokenLayout1);
                        isViewGroupAdded = true;
                        isVerveOrMCShowing = false;
                    }

                } else {
                    // Visa gets the group with only cvv2, and isVerveOrMCShowing stays false.
                    linearLayout.addView(payWithTokenLayout1);
                    isViewGroupAdded = true;
                }
                break;

            // MasterCard takes the same group and flags as Verve.
            case "MasterCard":
                Drawable drawable2 = getActivity().getResources().getDrawable(R.mipmap.mastercard);
                drawable2.setBounds(0, 0, 75, 60);
                cardImageView.setImageDrawable(drawable2);
                if(isViewGroupAdded ==  true){
                    if(isVerveOrMCShowing ==  false){
                        linearLayout.removeView(payWithTokenLayout1);
                        isViewGroupAdded = false;

                        linearLayout.addView(payWithTokenLayout);
                        isViewGroupAdded = true;
                        isVerveOrMCShowing = true;
                    }

                }else{
                    linearLayout.addView(payWithTokenLayout);
                    isViewGroupAdded = true;
                    isVerveOrMCShowing = true;
                }
                break;
        }

        final TextView cardLast4DigitsText = (TextView) view.findViewById(R.id.token_last4Digits);
        // Masks the card number; for example, last4Digits "1234" shows as "XXXX-1234".
        cardLast4DigitsText.setText("XXXX-" + last4Digits);

        Button payBtn = (Button) view.findViewById(R.id.tokenPay);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects only the fields of the group that is shown, so hidden fields do not
                // block validation.
                final List<EditText> editTextList = new ArrayList<EditText>();

                if (isVerveOrMCShowing)  // Verve Or MasterCard: validate CVV and PIN
                {
                    editTextList.add(cvv);
                    editTextList.add(pin);
                } else                  // Visa: validate CVV only
                {
                    editTextList.add(cvv2);
                }


                // Validate the required fields
                if (Validation.isValidEditboxes(editTextList)) {
                    //Check If Network Is Available
                    if (Util.isNetworkAvailable(getActivity())) {

                        // The token is sent in the pan field together with the expiry date,
                        // currency and amount given at creation.
                        final PurchaseRequest request = new PurchaseRequest();
                        request.setCustomerId(customerId);
                        request.setExpiryDate(expiryDate);
                        request.setCurrency(currency);
                        request.setAmount(amount);
                        request.setPan(token);

                        // A reference given at creation is reused on every click; otherwise each
                        // click makes a new 12 digit numeric one, so a retry goes out under a
                        // different reference.
                        if(StringUtils.hasText(transactionRef)) {
                            request.setTransactionRef(transactionRef);
                        } else {
                            request.setTransactionRef(RandomString.numeric(12));
                        }

                        // The same flag that chose the validated fields chooses which CVV box to
                        // read.
                        if (isVerveOrMCShowing) {
                            request.setCvv2(cvv.getText().toString());
                        } else {
                            request.setCvv2(cvv2.getText().toString());
                        }

                        if (isVerveOrMCShowing)  // Verve Or MasterCard also require a PIN
                        {
                            request.setPinData(pin.getText().toString());
                        }

                        // The device id is the platform's ANDROID_ID for this app.
                        request.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                        if (deviceLocation != null) request.setDeviceLocation(deviceLocation);

                        // Hide Keyboard
                        Util.hide_keyboard(getActivity());
                        // The progress dialog opened here is hidden on every path through the
                        // callback below.
                        Util.showProgressDialog(activity, "Making Payment");
                        // Read from the iovation DevicePrint library; set on the request only when
                        // it is not null.
                        final String redId = DevicePrint.getBlackbox(getActivity().getApplicationContext());
                        if (redId != null) request.setRedId(redId);

                        // Each click builds a new PaymentSDK with the activity and the options
                        // from the arguments.
                        PaymentSDK sdk = new PaymentSDK(activity, options);
                        sdk.purchase(request, new IswCallback<PurchaseResponse>() {
                            @Override
                            public void onError(Exception e) {
                                // On failure the progress dialog and the payment dialog are closed
                                // before the error reaches the caller.
                                Util.hideProgressDialog();
                                finish();
                                callback.onError(e);
                            }

                            @Override
                            public void onSuccess(final PurchaseResponse response) {

                                Util.hideProgressDialog();
                                purchaseResponse = response;
                                // A response code means the purchase needs a further step or has
                                // failed; a response with no code is treated as success.
                                if (StringUtils.hasText(response.getResponseCode())) {
                                    // The OTP dialog opens on top of the payment dialog under the
                                    // tag "otpFragment", which finish also closes; OtpCallback
                                    // gets this fragment and the caller's callback to end the
                                    // flow.
                                    if (PaymentSDK.SAFE_TOKEN_RESPONSE_CODE.equals(response.getResponseCode())) {

                                        final OtpCallback otpCallback = new OtpCallback(PayWithTokenFragment.this, callback);
                                        OtpFragment otpFragment = OtpFragment.newInstance(customerId, request.getAuthData(), options, response, otpCallback);
                                        otpFragment.show(activity.getFragmentManager(), "otpFragment");

                                    } else if (PaymentSDK.CARDINAL_RESPONSE_CODE.equals(response.getResponseCode())) {
                                        // This code calls for authorization on a web page before
                                        // the purchase can be completed.
                                        handleCardinal(response);
                                    } else {
                                        // Any other code is reported as an IswException carrying
                                        // the response's message, code and transaction reference.
                                        finish();
                                        callback.onError(new IswException(response.getMessage(), response.getResponseCode(), response.getTransactionRef()));

                                    }
                                } else {
                                    // The progress dialog was already hidden above; the response
                                    // stored in purchaseResponse goes to the caller.
                                    finish();
                                    Util.hideProgressDialog();
                                    callback.onSuccess(purchaseResponse);
                                }
                            }

                            // Shows the authorization page in a full-screen dialog; when the page
                            // finishes, authorizePurchase is sent, and a page error is reported to
                            // the user and the caller.
                            private void handleCardinal(final PurchaseResponse response) {
                                final Context context = activity;
                                // Pressing back on the web dialog closes it and this payment, and
                                // reports a cancellation to the caller's callback; the page is
                                // destroyed so that it can no longer complete.
                                final Dialog cardinalDialog = new Dialog(activity) {
                                    @Override
                                    public void onBackPressed() {
                                        super.onBackPressed();
                                        dismiss();
                                        webView.destroy();
                                        finish();
                                        callback.onError(new RuntimeException("User cancelled operation"));
                                    }
                                };

                                // Stored in the field so that the dialog's back handler, declared
                                // above, can destroy this page.
                                webView = new AuthorizeWebView(context, response) {
                                    @Override
                                    public void onPageDone() {
                                        // The web dialog closes and a progress dialog covers the
                                        // authorization call.
                                        cardinalDialog.dismiss();
                                        Util.showProgressDialog(context, "Processing...");
                                        AuthorizePurchaseRequest authorizeRequest = new AuthorizePurchaseRequest();
                                        // The auth data comes from the original purchase request;
                                        // the payment id, transaction id and ECI flag come from
                                        // the purchase response.
                                        authorizeRequest.setAuthData(request.getAuthData());
                                        authorizeRequest.setPaymentId(response.getPaymentId());
                                        authorizeRequest.setTransactionId(response.getTransactionId());
                                        authorizeRequest.setEciFlag(response.getEciFlag());

                                        PaymentSDK paymentSDK = new PaymentSDK(context, options);
                                        paymentSDK.authorizePurchase(authorizeRequest, new IswCallback<AuthorizePurchaseResponse>() {
                                            @Override
                                            public void onError(Exception e) {
                                                finish();
                                                Util.hideProgressDialog();
                                                // Authorization errors are shown to the user in a
                                                // notice and passed to the caller's callback.
                                                Util.notify(context, "Error", e.getMessage(), "Close", false);
                                                callback.onError(e);
                                            }

                                            @Override
                                            public void onSuccess(AuthorizePurchaseResponse response) {
                                                // The authorization result goes to the same callback
                                                // the caller gave for the purchase.
                                                finish();
                                                Util.hideProgressDialog();
                                                callback.onSuccess(response);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onPageError(Exception ex) {
                                        // Closes the payment dialog and the web dialog, then shows
                                        // the error and passes it to the caller.
                                        finish();
                                        Util.hideProgressDialog();
                                        cardinalDialog.dismiss();
                                        Util.notify(context, "Error", ex.getMessage(), "Close", false);
                                        callback.onError(ex);
                                    }
                                };

                                // The page is set as the dialog's content before show, and
                                // cancellation is turned off after it.
                                cardinalDialog.setContentView(webView);
                                cardinalDialog.show();
                                // Cancellation is turned off, so only the overridden onBackPressed
                                // above closes the page on back, and reports a cancel.
                                cardinalDialog.setCancelable(false);

                                webView.requestFocus(View.FOCUS_DOWN);
                                final WebSettings settings = webView.getSettings();
                                // The authorization page needs JavaScript to run.
                                settings.setJavaScriptEnabled(true);
                                webView.setVerticalScrollBarEnabled(true);

                                // Stretches the dialog window to the full display size in pixels;
                                // a 1080 by 1920 display gives a 1080 by 1920 window.
                                final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                                Display display = wm.getDefaultDisplay();
                                final Point size = new Point();
                                display.getSize(size);
                                int width = size.x;
                                int height = size.y;
                                cardinalDialog.getWindow().setLayout(width, height);
                            }
                        });

                    } else {
                        Util.notifyNoNetwork(getActivity());
                    }
                }

            }
        });

        return builder.create();
    }

    /**
     * Closes the payment dialog and any OTP dialog by their tags; every ending branch above calls
     * it before calling the caller's callback.
     */
    private void finish() {
        dismiss("payWithToken");
        dismiss("otpFragment");
    }

    /**
     * Drops the location listener registered in onCreateDialog, so updates stop when the fragment
     * goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Longitude comes first; longitude 3.38 and latitude 6.52 give "3.38|6.52". A null
            // location leaves the previous value.
            deviceLocation = String.format("%s|%s", location.getLongitude(), location.getLatitude());
        }
    }

    /**
     * Required by LocationListener; status changes are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Required by LocationListener; no action when a provider is enabled.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Required by LocationListener; a disabled provider leaves the last stored location unchanged.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }
}
