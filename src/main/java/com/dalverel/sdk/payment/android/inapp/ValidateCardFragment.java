/*
 * Collects a payment card in a dialog, validates it through PaymentSDK.validateCard, and reports
 * the outcome to the IswCallback stored in the fragment arguments. A newInstance call packs the
 * arguments with getBundle, and onCreateDialog unpacks them into fields. It then starts location
 * updates and DevicePrint, builds the form, and wires a TextWatcher that swaps input rows by card
 * brand, plus a click handler that sends the request. The response code picks one of four
 * outcomes: hand off to OtpFragment, run a web-view authorization followed by authorizeCard,
 * report an error, or report success directly. Location fixes reach deviceLocation through
 * onLocationChanged, and onDestroy stops them.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.Manifest;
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
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.AuthorizeWebView;
import com.dalverel.sdk.payment.android.PaymentSDK;
import com.dalverel.sdk.payment.android.callback.ValidateCardOtpCallback;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.android.util.Validation;
import com.dalverel.sdk.payment.model.AuthorizeCardRequest;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.Card;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.payment.model.ValidateCardRequest;
import com.dalverel.sdk.payment.model.ValidateCardResponse;
import com.dalverel.sdk.util.Assert;
import com.dalverel.sdk.util.RandomString;
import com.dalverel.sdk.util.StringUtils;
import com.iovation.mobile.android.DevicePrint;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;

/**
 * Implements LocationListener so the fragment can pass itself to requestLocationUpdates and keep
 * the newest fix for the validate request.
 */
public final class ValidateCardFragment extends CardFragment implements LocationListener {

    /**
     * Inserted after every fourth PAN digit by afterTextChanged; the click handler strips every
     * '-' again before the PAN goes into the request.
     */
    private static final char separator = '-';
    /**
     * Holds "longitude|latitude" from the latest fix, and stays null until one arrives. While it
     * is null, the request is sent without a device location.
     */
    private String deviceLocation;
    /**
     * isViewGroupAdded tells whether one of the two input rows is attached to editTextLayout, and
     * isVerveOrMCShowing tells which one: true means the row with the PIN field. The click handler
     * reads isVerveOrMCShowing to choose which fields to validate and send, so the two flags must
     * change together with every addView and removeView.
     */
    private boolean isVerveOrMCShowing, isViewGroupAdded;
    private Drawable mCurrentDrawable;
    /**
     * Assigned in handleCardinal to the AuthorizeWebView shown during the card-holder
     * authorization step.
     */
    protected WebView webView;

    /**
     * Requires a non-empty transactionRef and stores it with the common arguments; the click
     * handler then reuses it instead of generating a random reference.
     */
    protected static ValidateCardFragment newInstance(String customerId, String transactionRef, RequestOptions option, IswCallback<AuthorizeCardResponse> callback, boolean isRecurrent) {
        Assert.hasText(transactionRef, "TransactionRef cannot be empty");

        Bundle bundle = getBundle(customerId, option, callback, isRecurrent);
        bundle.putString("transactionRef", transactionRef);

        ValidateCardFragment frag = new ValidateCardFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Leaves out "transactionRef", so onCreateDialog reads null and each submit generates a
     * 12-digit numeric reference instead.
     */
    protected static ValidateCardFragment newInstance(String customerId, RequestOptions option, IswCallback<AuthorizeCardResponse> callback, boolean isRecurrent) {

        Bundle bundle = getBundle(customerId, option, callback, isRecurrent);

        ValidateCardFragment frag = new ValidateCardFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Checks and packs the arguments under the keys that onCreateDialog reads back. The callback
     * travels as a Serializable in the Bundle, so it has to be recreatable with the fragment.
     */
    @NonNull
    private static Bundle getBundle(String customerId, RequestOptions option, IswCallback<AuthorizeCardResponse> callback, boolean isRecurrent) {

        Assert.notNull(callback, "Callback cannot be null");
        final String className = callback.getClass().getName();

        // A class name containing '$', as anonymous and inner classes have, is rejected by handing
        // null to Assert.notNull with this message.
        if (className.contains("$"))
            Assert.notNull(null, "You must pass in a concrete callback not an anonymous callback");


        Assert.hasText(customerId, "CustomerId cannot be empty");
        Assert.notNull(option, "Request Options cannot be null");

        Bundle bundle = new Bundle();
        bundle.putString("customerId", customerId);
        bundle.putSerializable("options", option);
        bundle.putSerializable("callback", callback);
        bundle.putBoolean("isRecurrent", isRecurrent);

        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog from the superclass is dropped; the AlertDialog built below is the one
        // returned.
        super.onCreateDialog(savedInstanceState);

        // These fields are not declared in this class, so they come from the superclass; every
        // later handler reads them instead of the Bundle.
        final Bundle bundle = this.getArguments();
        customerId = bundle.getString("customerId");
        options = (RequestOptions) bundle.getSerializable("options");
        callback = (IswCallback<AuthorizeCardResponse>) bundle.getSerializable("callback");
        // Null when the fragment came from the newInstance overload without a reference.
        transactionRef = bundle.getString("transactionRef");
        isRecurrent = bundle.getBoolean("isRecurrent");

        //request device location
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly set to true, getBestProvider returns null when no enabled provider
        // fits, and then no updates are requested.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            //we have permission to access and has provider?
            if (provider != null & ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                //start receiving location updates, until onDestroy removes them
                locationManager.requestLocationUpdates(provider, 5000, 10, this);
            }
        }

        final Activity activity = getActivity();

        final LayoutInflater inflater = LayoutInflater.from(activity);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = inflater.inflate(R.layout.add_card, null);
        builder.setView(dialogView);

        //initialise device fingerprinting
        DevicePrint.start(getActivity());

        final AppCompatEditText cardPan = (AppCompatEditText) dialogView.findViewById(R.id.cardPan);
        // Numeric keypad input; the dashes shown in the field come only from afterTextChanged.
        cardPan.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        //Dynamic User Input Layouts


        //Get Parent Layout
        final LinearLayout editTextLayout = (LinearLayout) dialogView.findViewById(R.id.dynamic_layout_here);

        //Inflate Child Layouts
        final View alternativeLayout = inflater.inflate(R.layout.dynamic_layouts, null);

        //Set Child Layout Reference Names
        final ExpiryDateEditText expiryDate = (ExpiryDateEditText) alternativeLayout.findViewById(R.id.cardExpiryDate);
        // Fields of the Verve/MasterCard row, which is the only row with a PIN.
        final EditText cvv = (EditText) alternativeLayout.findViewById(R.id.cardCvv);
        final EditText pin = (EditText) alternativeLayout.findViewById(R.id.cardPin);

        // Fields of the row used for every other brand, which has no PIN.
        final ExpiryDateEditText expiryDate2 = (ExpiryDateEditText) alternativeLayout.findViewById(R.id.cardExpiryDate2);
        final EditText cvv2 = (EditText) alternativeLayout.findViewById(R.id.cardCvv2);

        final LinearLayout inputLayout = (LinearLayout) alternativeLayout.findViewById(R.id.verve_dynamic_layout);
        // A view that still has a parent cannot be added to another ViewGroup, so both rows are
        // detached from their inflated container before editTextLayout can take them.
        if (inputLayout.getParent() != null) {((ViewGroup) inputLayout.getParent()).removeView(inputLayout);}

        final LinearLayout otherCardsInputLayout = (LinearLayout) alternativeLayout.findViewById(R.id.other_card_dynamic_layout);
        if (otherCardsInputLayout.getParent() != null) {((ViewGroup) otherCardsInputLayout.getParent()).removeView(otherCardsInputLayout);}

        // Both rows start detached, matching the cleared flags.
        isViewGroupAdded = false;
        isVerveOrMCShowing = false;

        cardPan.addTextChangedListener(new TextWatcher() {
            // Reads the brand from a Card built on the current text, sets the brand icon and
            // attaches the matching row. For example, with no row attached, a Visa result adds
            // otherCardsInputLayout and leaves isVerveOrMCShowing false. If the text then reads as
            // MasterCard, the Visa row is removed and inputLayout is added, with both flags true.
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    Card card = new Card(charSequence.toString(), null, null, null);
                    if (!(card.getType().equalsIgnoreCase(null))) {
                        if(card.getType().equalsIgnoreCase("Visa"))
                        {
                            mCurrentDrawable = getActivity().getResources().getDrawable(R.mipmap.visa);
                            // setCompoundDrawables uses the drawable's own bounds, so the icon is
                            // fixed at 75 by 60 pixels here.
                            mCurrentDrawable.setBounds( 0, 0, 75, 60);
                            cardPan.setCompoundDrawables(null, null, mCurrentDrawable, null);
                            // If the Visa row is already attached nothing changes, so the same
                            // view is never added twice. Only an attached PIN row is swapped out.
                            if(isViewGroupAdded)
                            {
                                if(isVerveOrMCShowing)
                                {
                                    editTextLayout.removeView(inputLayout);
                                    isViewGroupAdded = false;

                                    editTextLayout.addView(otherCardsInputLayout);
                                    isViewGroupAdded = true;
                                    isVerveOrMCShowing = false;

                                }
                            }
                            else
                            {
                                editTextLayout.addView(otherCardsInputLayout);
                                isViewGroupAdded = true;
                            }
                        }
                        else if(!(card.getType().equalsIgnoreCase("Verve")) && !(card.getType().equalsIgnoreCase("MasterCard")) && !(card.getType().equalsIgnoreCase("Visa")))
                        {

                            // Only the "Unknown" type clears the icon and row; any other unlisted
                            // type leaves the current icon and row as they are.
                            if(card.getType().equalsIgnoreCase("Unknown")) {

                                cardPan.setCompoundDrawables(null, null, null, null);
                                // The else below pairs with the inner isVerveOrMCShowing check, so
                                // both removals run only when a row is attached.
                                if(isViewGroupAdded)
                                    if(isVerveOrMCShowing) {
                                        editTextLayout.removeView(inputLayout);
                                        isViewGroupAdded = false;
                                        isVerveOrMCShowing = false;
                                    }
                                    else {
                                        editTextLayout.removeView(otherCardsInputLayout);
                                        isViewGroupAdded = false;
                                    }
                            }
                        }
                        else // its either verve or MC
                        {
                            if(card.getType().equalsIgnoreCase("MasterCard"))
                                mCurrentDrawable = getActivity().getResources().getDrawable(R.mipmap.mastercard);
                            else
                                mCurrentDrawable = getActivity().getResources().getDrawable(R.mipmap.verve);

                            mCurrentDrawable.setBounds( 0, 0, 75, 60);
                            cardPan.setCompoundDrawables( null, null, mCurrentDrawable, null);

                            // Mirrors the Visa branch: an attached PIN row is kept, and an
                            // attached Visa row is replaced.
                            if(isViewGroupAdded)
                            {
                                if(!(isVerveOrMCShowing))
                                {
                                    editTextLayout.removeView(otherCardsInputLayout);
                                    isViewGroupAdded = false;

                                    editTextLayout.addView(inputLayout);
                                    isViewGroupAdded = true;
                                    isVerveOrMCShowing = true;

                                }
                            }
                            else
                            {
                                editTextLayout.addView(inputLayout);
                                isViewGroupAdded = true;
                                isVerveOrMCShowing = true;
                            }
                        }
                    }
                } else {
                    // Empty text clears the icon and detaches whichever row is shown; the loaded
                    // drawable is not displayed.
                    mCurrentDrawable = getActivity().getResources().getDrawable(R.mipmap.verve);
                    cardPan.setCompoundDrawables(null, null, null, null);

                    if(isViewGroupAdded)
                    {
                        if(isVerveOrMCShowing) {
                            editTextLayout.removeView(inputLayout);
                            isViewGroupAdded = false;
                            isVerveOrMCShowing = false;
                        }
                        else {
                            editTextLayout.removeView(otherCardsInputLayout);
                            isViewGroupAdded = false;
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            // Reformats the PAN into groups of four. The first loop deletes every '-' not at an
            // index i with (i+1)%5 == 0, and also a trailing one. The second loop inserts '-' at
            // index 4, 9, 14 and so on, wherever a digit sits there. For example, "12345" becomes
            // "1234-5", and "1234-" becomes "1234". Editing the Editable calls the watcher again,
            // but formatted text passes through unchanged, so the nested calls stop.
            public void afterTextChanged(Editable editable) {
                int i = 0;
                while( i < editable.length() ) {
                    if( separator == editable.charAt( i ) && ((i + 1) % 5 != 0 || (i+1) == editable.length())) {
                        editable.delete( i, i+ 1 );
                    }
                    else {
                        i++;
                    }
                }
                // Insert char where needed.
                for( i = 4; i < editable.length(); i += 5 ) {
                    // Only if its a digit where there should be a separator we insert a separator.
                    if( "0123456789".indexOf( editable.charAt( i ) ) >= 0 ) {
                        editable.insert( i, "-" );
                    }
                }
            }
        });

        //noinspection ConstantConditions
        final TextView customerIdView = (TextView) dialogView.findViewById(R.id.customerId);
        // Shows the customer the card will be validated for.
        customerIdView.setText(customerId);

        //noinspection ConstantConditions
        final Button btnValidateCard = (Button) dialogView.findViewById(R.id.validateCard);
        // Validates the visible fields, builds a ValidateCardRequest, and routes the response by
        // its code.
        btnValidateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //validate user edit texts
                List<EditText> editTexts = new ArrayList<>();

                // When isVerveOrMCShowing is false, which includes when no row is attached, the
                // fields of the non-PIN row are the ones checked.
                editTexts.add(cardPan);

                if(isVerveOrMCShowing)
                {
                    editTexts.addAll(asList(expiryDate, cvv, pin));
                }
                else
                    editTexts.addAll(asList(expiryDate2, cvv2));

                if (Validation.isValidEditboxes(editTexts)) {

                    //check for network access
                    if (Util.isNetworkAvailable(getActivity())) {

                        final ValidateCardRequest request = new ValidateCardRequest();

                        request.setCustomerId(customerId);
                        request.setRecurrent(isRecurrent);
                        // Sends the digits only, without the group separators.
                        request.setPan(cardPan.getText().toString().replaceAll("-",""));
                        if(isVerveOrMCShowing)
                        {
                            request.setCvv2(cvv.getText().toString());
                            request.setExpiryDate(expiryDate.getFormattedExpiryDate());
                            // A PIN is sent only for Verve or MasterCard cards.
                            request.setPinData(pin.getText().toString());
                        }
                        else
                        {
                            request.setCvv2(cvv2.getText().toString());
                            request.setExpiryDate(expiryDate2.getFormattedExpiryDate());


                        }

                        // A supplied reference is reused; otherwise a fresh 12-digit numeric one
                        // is generated on each submit.
                        if (StringUtils.hasText(transactionRef)) request.setTransactionRef(transactionRef);
                        else request.setTransactionRef(RandomString.numeric(12));

                        // ANDROID_ID identifies the device in the request.
                        String device_id = Settings.Secure.getString(activity.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        request.setDeviceId(device_id);
                        if (deviceLocation != null) request.setDeviceLocation(deviceLocation);

                        Util.hide_keyboard(getActivity());
                        // Each path through the validate callback hides this progress dialog
                        // first.
                        Util.showProgressDialog(activity, "Validating Card");

                        // The DevicePrint blackbox is attached only when one is available.
                        String redId = DevicePrint.getBlackbox(getActivity().getApplicationContext());
                        if (redId != null)
                            request.setRedId(redId);

                        // A new PaymentSDK is built for each submit, using the stored options.
                        PaymentSDK paymentSDK = new PaymentSDK(activity, options);
                        paymentSDK.validateCard(request, new IswCallback<ValidateCardResponse>() {
                            @Override
                            public void onError(Exception e) {
                                // The order is: hide progress, close the fragment, report the
                                // error to the caller, then dismiss while allowing state loss.
                                Util.hideProgressDialog();
                                finish();
                                callback.onError(e);
                                dismissAllowingStateLoss();
                            }

                            @Override
                            public void onSuccess(final ValidateCardResponse response) {

                                Util.hideProgressDialog();

                                // The card type is worked out from the request PAN, which has no
                                // dashes, and is set on the response and on any PurchaseResponse
                                // handed on.
                                Card card = new Card(request.getPan(), null, null, null);
                                String cardType = card.getType();
                                response.setCardType(cardType);

                                if (StringUtils.hasText(response.getResponseCode())) {
                                    if (PaymentSDK.SAFE_TOKEN_RESPONSE_CODE.equals(response.getResponseCode())) {

                                        final PurchaseResponse purchaseResponse = new PurchaseResponse();
                                        purchaseResponse.setCardType(cardType);
                                        // OtpFragment receives a PurchaseResponse, so these
                                        // validate fields are copied across for the OTP step.
                                        copyResponse(response, purchaseResponse);

                                        // Wraps this fragment and the caller's callback, so the
                                        // OTP step can finish the flow.
                                        final ValidateCardOtpCallback validateCardOtpCallback = new ValidateCardOtpCallback(ValidateCardFragment.this, callback);

                                        // This dialog is closed before the OTP dialog is shown in
                                        // its place.
                                        finish();

                                        OtpFragment.newInstance(customerId, request.getAuthData(), options, purchaseResponse, validateCardOtpCallback).show(activity.getFragmentManager(), "otpFragment");

                                    } else if (PaymentSDK.CARDINAL_RESPONSE_CODE.equals(response.getResponseCode())) {
                                        // Here the fragment is not closed yet; the web flow closes
                                        // it after authorization.
                                        handleCardinal(response);
                                    }
                                    else {
                                        finish();
                                        callback.onError(new IswException(response.getMessage(), response.getResponseCode(), response.getTransactionRef()));
                                    }
                                } else {
                                    // With no response code, the validation counts as complete and
                                    // the response goes straight to the caller.
                                    finish();
                                    callback.onSuccess(response);
                                    dismissAllowingStateLoss();
                                }
                            }

                            // Takes a PurchaseResponse, so the ValidateCardResponse passed in must
                            // be assignable to it. The method shows a full-screen dialog that
                            // cannot be cancelled and holds an AuthorizeWebView, which runs the
                            // authorization page.
                            private void handleCardinal(final PurchaseResponse response) {
                                final Dialog dialog = new Dialog(activity);
                                final Context context = activity;

                                webView = new AuthorizeWebView(context, response ) {
                                    // When the page finishes, the web dialog closes and
                                    // authorizeCard is called with the page's payment ID,
                                    // transaction ID and ECI flag.
                                    public void onPageDone() {
                                        //dismiss this dialog
                                        dialog.dismiss();
                                        Util.showProgressDialog(context, "Processing...");

                                        final AuthorizeCardRequest authorizeRequest = new AuthorizeCardRequest();
                                        authorizeRequest.setAuthData(request.getAuthData());
                                        authorizeRequest.setPaymentId(response.getPaymentId());
                                        authorizeRequest.setTransactionId(response.getTransactionId());
                                        authorizeRequest.setEciFlag(response.getEciFlag());
                                        // Reuses the validate request's auth data and reference,
                                        // so the authorization matches the validated card.
                                        authorizeRequest.setTransactionRef(request.getTransactionRef());

                                        PaymentSDK paymentSDK2 = new PaymentSDK(context, options);
                                        paymentSDK2.authorizeCard(authorizeRequest, new IswCallback<AuthorizeCardResponse>() {
                                            @Override
                                            public void onError(Exception e) {
                                                Util.hideProgressDialog();
                                                // Both outcomes close the fragment after hiding
                                                // progress; neither calls dismissAllowingStateLoss.
                                                finish();
                                                callback.onError(e);
                                            }

                                            @Override
                                            public void onSuccess(AuthorizeCardResponse response) {
                                                Util.hideProgressDialog();
                                                finish();
                                                callback.onSuccess(response);
                                            }
                                        });
                                    }

                                    // A page error closes only the web dialog and reports the
                                    // error; this fragment itself is not closed here.
                                    public void onPageError(Exception error) {
                                        Util.hideProgressDialog();
                                        dialog.dismiss();
                                        callback.onError(error);
                                    }
                                };

                                // The window size is set after show(), once the dialog window is
                                // in place.
                                dialog.setContentView(webView);
                                dialog.show();
                                // Because the dialog cannot be cancelled, the Back key does not
                                // close it; only onPageDone or onPageError do.
                                dialog.setCancelable(false);
                                webView.requestFocus(View.FOCUS_DOWN);
                                // JavaScript is turned on for the authorization page.
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.setVerticalScrollBarEnabled(true);

                                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                Display display = wm.getDefaultDisplay();
                                Point size = new Point();
                                // The display size in pixels is used to stretch the dialog across
                                // the screen.
                                display.getSize(size);
                                int width = size.x;
                                int height = size.y;

                                dialog.getWindow().setLayout(width, height);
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
     * Every outcome above calls this, so the tag passed here is the one used for closing the
     * fragment.
     */
    private void finish() {
        this.dismiss("validateCard");
    }

    /**
     * Copies nine fields for the OTP step; the caller sets the card type separately.
     */
    private void copyResponse(ValidateCardResponse response, PurchaseResponse purchaseResponse) {
        purchaseResponse.setAmount(response.getAmount());
        purchaseResponse.setMessage(response.getMessage());
        purchaseResponse.setOtpTransactionIdentifier(response.getOtpTransactionIdentifier());
        purchaseResponse.setPanLast4Digits(response.getPanLast4Digits());
        purchaseResponse.setToken(response.getToken());
        purchaseResponse.setTokenExpiryDate(response.getTokenExpiryDate());
        purchaseResponse.setTransactionRef(response.getTransactionRef());
        purchaseResponse.setTransactionIdentifier(response.getTransactionIdentifier());
        purchaseResponse.setPaymentId(response.getPaymentId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            this.deviceLocation = String.format("%s|%s", location.getLongitude(), location.getLatitude());
        }
    }

    /**
     * This callback and the two provider callbacks below are required by LocationListener but do
     * nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
