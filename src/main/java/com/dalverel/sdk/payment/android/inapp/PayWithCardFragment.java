/*
 * A dialog that collects a typed card, sends a purchase through PaymentSDK and finishes the
 * payment according to the answer's code. The card-number watcher groups the digits, works out the
 * card type and swaps in one of two field groups, with or without a PIN. The pay button reads
 * whichever group is attached, and cardType is the state the watcher and the button share. The
 * answer either closes the dialog with a success or an error, hands over to OtpFragment, or opens
 * the 3-D Secure page, whose result is authorised in a second call.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.dalverel.sdk.payment.model.Card;
import com.dalverel.sdk.payment.model.PurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.util.RandomString;
import com.dalverel.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pays with a typed card: the PAN (grouped by four), then expiry, CVV and, for Verve and
 * MasterCard, the PIN. The outcome is handled as in {@link PayWithTokenFragment}: an empty code
 * is success, "T0" asks for an OTP, "S0" opens the 3-D Secure page, any other code is an error.
 */
public final class PayWithCardFragment extends CardFragment {

    static PayWithCardFragment newInstance(String customerId, String description, String amount, String currency,
                                           String transactionRef, RequestOptions options, IswCallback<PurchaseResponse> callback) {
        // Reuses the wallet dialog's bundle for the shared payment fields and adds the transaction
        // reference, which may be null.
        Bundle args = PayWithWalletFragment.getBundle(customerId, description, amount, currency, options, callback);
        args.putString("transactionRef", transactionRef);
        PayWithCardFragment fragment = new PayWithCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read back into CardFragment's fields each time the dialog is built.
        // The amount must parse as a double for the display below, or Double.parseDouble throws.
        Bundle args = getArguments();
        customerId = args.getString("customerId");
        description = args.getString("description");
        amount = args.getString("amount");
        currency = args.getString("currency");
        transactionRef = args.getString("transactionRef");
        options = (RequestOptions) args.getSerializable("options");
        callback = (IswCallback) args.getSerializable("callback");

        final Activity activity = getActivity();
        final View view = activity.getLayoutInflater().inflate(R.layout.pay_with_card, null);
        ((TextView) view.findViewById(R.id.customerId)).setText(customerId);
        ((TextView) view.findViewById(R.id.description)).setText(description);
        ((TextView) view.findViewById(R.id.amount)).setText(Util.getFormattedCurrencyString(currency, Double.parseDouble(amount)));

        // Both field groups come from one layout. removeAllViews detaches them from it, because
        // Android only adds a view that has no parent to another container.
        final View groups = activity.getLayoutInflater().inflate(R.layout.dynamic_layouts, null);
        final LinearLayout withPin = (LinearLayout) groups.findViewById(R.id.verve_dynamic_layout);
        final LinearLayout withoutPin = (LinearLayout) groups.findViewById(R.id.other_card_dynamic_layout);
        ((ViewGroup) groups).removeAllViews();
        final LinearLayout fields = (LinearLayout) view.findViewById(R.id.dynamic_layout_here);

        final EditText pan = (EditText) view.findViewById(R.id.cardPan);
        pan.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String digits = s.toString().replaceAll("[^0-9]", "");
                // Characters other than digits are dropped first, then the digits are grouped by
                // four with "-" only where another digit follows. For example, "41111111" becomes
                // "4111-1111", and "4111" gets no trailing dash.
                String grouped = digits.replaceAll("(\\d{4})(?=\\d)", "$1-");
                if (!grouped.equals(s.toString())) {
                    // Replacing the text runs this listener again. Returning here leaves the type
                    // check to that second pass, where the text already matches.
                    s.replace(0, s.length(), grouped);
                    return;
                }
                // The type comes from the digits alone; an empty field counts as "Unknown" and
                // clears cardType.
                String type = digits.isEmpty() ? "Unknown" : new Card(digits, null, null, null).getType();
                // Verve and MasterCard cards get the group with a PIN field; every other known
                // type gets the group without one.
                boolean pin = "Verve".equals(type) || "MasterCard".equals(type);
                LinearLayout shown = "Unknown".equals(type) ? null : pin ? withPin : withoutPin;
                cardType = "Unknown".equals(type) ? null : type;
                // The fields are rebuilt only when the type is unknown or the chosen group is not
                // yet attached. Values typed into expiry or CVV therefore survive further PAN
                // edits that keep the same type.
                if (shown == null || shown.getParent() == null) {
                    fields.removeAllViews();
                    if (shown != null) fields.addView(shown);
                }
                Drawable logo = null;
                if (cardType != null) {
                    // Visa and Verve get their own logo; any other recognised type shows the
                    // MasterCard logo.
                    logo = activity.getResources().getDrawable("Visa".equals(type) ? R.mipmap.visa
                            : "Verve".equals(type) ? R.mipmap.verve : R.mipmap.mastercard);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // here to 75 by 60 pixels.
                    logo.setBounds(0, 0, 75, 60);
                }
                pan.setCompoundDrawables(null, null, logo, null);
            }
        });

        view.findViewById(R.id.cardPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attached group decides which fields to read. With no group attached this
                // reads the group without a PIN, but the cardType check below stops that payment.
                boolean pin = withPin.getParent() != null;
                LinearLayout group = pin ? withPin : withoutPin;
                // The two groups use different ids for expiry and CVV, and the expiry field must
                // be an ExpiryDateEditText for this cast.
                final ExpiryDateEditText expiry = (ExpiryDateEditText) group.findViewById(pin ? R.id.cardExpiryDate : R.id.cardExpiryDate2);
                final EditText cvv = (EditText) group.findViewById(pin ? R.id.cardCvv : R.id.cardCvv2);
                // The PIN box is only validated and sent when the PIN group is attached.
                final EditText pinText = (EditText) group.findViewById(R.id.cardPin);
                List<EditText> boxes = new ArrayList<>(Arrays.asList(pan, expiry, cvv));
                if (pin) boxes.add(pinText);
                if (cardType == null) {
                    pan.setError("Card number is not recognised");
                    return;
                }
                if (!Validation.isValidEditboxes(boxes)) return;
                if (!Util.isNetworkAvailable(activity)) {
                    Util.notifyNoNetwork(activity);
                    return;
                }
                // The request carries the PAN without dashes, the expiry as MMyy from the expiry
                // field, and the CVV as typed.
                final PurchaseRequest request = new PurchaseRequest();
                request.setCustomerId(customerId);
                request.setAmount(amount);
                request.setCurrency(currency);
                request.setPan(pan.getText().toString().replaceAll("-", ""));
                request.setExpiryDate(expiry.getFormattedExpiryDate());
                request.setCvv2(cvv.getText().toString());
                if (pin) request.setPinData(pinText.getText().toString());
                // When no reference was given, a random 12-digit numeric reference is made for
                // this payment.
                request.setTransactionRef(StringUtils.hasText(transactionRef) ? transactionRef : RandomString.numeric(12));
                // The device's Android ID is sent with the purchase.
                request.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

                Util.hide_keyboard(activity);
                Util.showProgressDialog(activity, "Making Payment");
                new PaymentSDK(activity, options).purchase(request, new IswCallback<PurchaseResponse>() {
                    @Override
                    public void onError(Exception e) {
                        Util.hideProgressDialog();
                        // A failed request closes the dialog and passes the exception on
                        // unchanged.
                        dismissAllowingStateLoss();
                        callback.onError(e);
                    }

                    @Override
                    public void onSuccess(PurchaseResponse response) {
                        Util.hideProgressDialog();
                        String code = response.getResponseCode();
                        // No response code means the payment is complete; the dialog closes before
                        // the callback runs.
                        if (!StringUtils.hasText(code)) {
                            dismissAllowingStateLoss();
                            callback.onSuccess(response);
                        } else if (PaymentSDK.SAFE_TOKEN_RESPONSE_CODE.equals(code)) {
                            // This dialog stays open under the OTP dialog; OtpCallback later
                            // closes it and forwards the outcome to the same callback.
                            OtpFragment.newInstance(customerId, request.getAuthData(), options, response,
                                    new OtpCallback(PayWithCardFragment.this, callback)).show(activity.getFragmentManager(), "otpFragment");
                        } else if (PaymentSDK.CARDINAL_RESPONSE_CODE.equals(code)) {
                            authorize3DS(activity, request, response);
                        } else {
                            dismissAllowingStateLoss();
                            // Any other code becomes an IswException carrying the server's
                            // message, the code and the transaction reference.
                            callback.onError(new IswException(response.getMessage(), code, response.getTransactionRef()));
                        }
                    }
                });
            }
        });
        return new AlertDialog.Builder(activity).setView(view).create();
    }

    /**
     * Shows the 3-D Secure page; its return to the term URL authorises the purchase.
     */
    private void authorize3DS(final Activity activity, final PurchaseRequest request, final PurchaseResponse response) {
        final Dialog dialog = new Dialog(activity);
        AuthorizeWebView webView = new AuthorizeWebView(activity, response) {
            @Override
            public void onPageDone() {
                dialog.dismiss();
                Util.showProgressDialog(activity, "Processing...");
                AuthorizePurchaseRequest authorizeRequest = new AuthorizePurchaseRequest();
                authorizeRequest.setAuthData(request.getAuthData());
                authorizeRequest.setPaymentId(response.getPaymentId());
                authorizeRequest.setTransactionId(response.getTransactionId());
                authorizeRequest.setEciFlag(response.getEciFlag());
                new PaymentSDK(activity, options).authorizePurchase(authorizeRequest, new IswCallback<AuthorizePurchaseResponse>() {
                    @Override
                    public void onError(Exception e) {
                        // Either outcome of the authorisation closes the progress dialog and this
                        // card dialog before the callback runs.
                        Util.hideProgressDialog();
                        dismissAllowingStateLoss();
                        callback.onError(e);
                    }

                    @Override
                    public void onSuccess(AuthorizePurchaseResponse result) {
                        Util.hideProgressDialog();
                        dismissAllowingStateLoss();
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onPageError(Exception e) {
                // A page error closes both the web dialog and the card dialog and goes straight to
                // onError, with no authorisation call.
                dialog.dismiss();
                dismissAllowingStateLoss();
                callback.onError(e);
            }
        };
        // JavaScript is turned on for the 3-D Secure page.
        webView.getSettings().setJavaScriptEnabled(true);
        dialog.setContentView(webView);
        // Back and touches outside cannot close the web dialog; within this code it is dismissed
        // only in onPageDone or onPageError.
        dialog.setCancelable(false);
        dialog.show();
        // Once shown, the web dialog's window is sized to fill the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
