/*
 * Shows a dialog that lets a customer pay an amount from a saved wallet. onCreateDialog reads back
 * the arguments bundle built by the static factories, builds the form and starts location updates.
 * onResume calls loadWallet to fill the spinner with the customer's payment methods, and the
 * spinner's selection decides whether the CVV-plus-PIN group or the single-PIN group is shown. The
 * pay button runs executePay, which validates the visible fields, builds a PurchaseRequest from
 * the selection, the inputs, the device id, the last location and the device print, and sends it.
 * An OTP response hands over to an OtpFragment; otherwise the dialog closes and the caller's
 * callback gets the response.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.WalletSDK;
import com.dalverel.sdk.payment.android.callback.OtpCallback;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.android.util.Validation;
import com.dalverel.sdk.payment.model.PaymentMethod;
import com.dalverel.sdk.payment.model.PurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.payment.model.WalletRequest;
import com.dalverel.sdk.payment.model.WalletResponse;
import com.dalverel.sdk.util.Assert;
import com.dalverel.sdk.util.RandomString;
import com.dalverel.sdk.util.StringUtils;
import com.iovation.mobile.android.DevicePrint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Payment with wallet fragment.
 */
public final class PayWithWalletFragment extends CardFragment
        implements LocationListener{

    /**
     * Filled only after loadWallet succeeds; until then getSelectedItem returns null, which
     * onResume uses to decide whether to load and executePay uses to refuse payment.
     */
    private Spinner paymentSpinner;
    /**
     * cvvEditText and pinEditText belong to the first input group (pay_with_wallet_layout1);
     * pinEditText2 belongs to the second group, which holds only a PIN.
     */
    private EditText cvvEditText;
    private EditText pinEditText;
    private EditText pinEditText2;
    private TextView amountTextView;
    private TextView descriptionTextView;
    private TextView customerIdTextView;
    private Button payButton;
    /**
     * Captured in onCreateDialog and used by the click listeners and network callbacks that run
     * later.
     */
    private Activity activity;
    /**
     * Track which of the two input groups is attached to the dynamic layout; after onCreateDialog
     * exactly one is true, and executePay reads them to pick which fields to validate and send.
     */
    private boolean isViewGroupAdded;
    private boolean isViewGroup2Added;
    /**
     * Written by onLocationChanged as "longitude|latitude" and read by executePay; stays null
     * until the first fix arrives.
     */
    private String deviceLocation;
    /**
     * Initialize the fragment instance
     *
     * @param customerId               Token used as unique identifier of the customer
     * @param description              Description of the purchase
     * @param amount                   Amount to be debited
     * @param currency                 Three letter currency ISO code
     * @param transactionRef           Client's internal transaction reference
     * @param options                  Additional information for executing the network request
     * @param walletCallback Callback containing a {@link PurchaseResponse} or an {@link Exception}
     * @return the instance of a {@link PayWithWalletFragment}
     */
    @SuppressWarnings("SameParameterValue")
    protected static PayWithWalletFragment newInstance(String customerId,
                                                       String description, String amount,
                                                       String currency, String transactionRef,
                                                       RequestOptions options, IswCallback<PurchaseResponse> walletCallback) {

        // Only this overload requires a reference; the other leaves "transactionRef" out of the
        // bundle.
        Assert.hasText(transactionRef, "TransactionRef cannot be empty");

        // Validation and the shared keys come from getBundle; only the reference is added here.
        Bundle bundle = getBundle(customerId, description, amount, currency, options, walletCallback);
        bundle.putString("transactionRef", transactionRef);

        PayWithWalletFragment f = new PayWithWalletFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Initialize the fragment instance
     *
     * @param customerId     Token used as unique identifier of the customer
     * @param description    Description of the purchase
     * @param amount         Amount to be debited
     * @param currency       Three letter currency ISO code
     * @param options        Additional information for executing the network request
     * @param walletCallback Callback containing a {@link PurchaseResponse} or an {@link Exception}
     * @return the instance of a {@link PayWithWalletFragment}
     */
    protected static PayWithWalletFragment newInstance(String customerId,
                                                       String description, String amount,
                                                       String currency, RequestOptions options, IswCallback<PurchaseResponse> walletCallback) {

        // Without a "transactionRef" entry, getString returns null in onCreateDialog, and
        // loadWallet and executePay each generate a fresh 12-digit numeric reference, so the
        // wallet lookup and the purchase carry different references.
        Bundle bundle = getBundle(customerId, description, amount, currency, options, walletCallback);

        PayWithWalletFragment f = new PayWithWalletFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Checks the arguments and packs them under the keys onCreateDialog reads back; options and
     * callback travel as Serializable values, so both must be serializable for the bundle to be
     * saved and restored.
     */
    @NonNull
    static Bundle getBundle(String customerId, String description, String amount, String currency, RequestOptions options, IswCallback<PurchaseResponse> walletCallback) {

        // check callback
        Assert.notNull(walletCallback, "Callback options cannot be null");
        // Anonymous classes and any nested class get a binary name containing "$" (for example
        // Outer$1 or Outer$Inner), so such callbacks are rejected; passing null to Assert.notNull
        // is how the rejection is raised with this message.
        if (walletCallback.getClass().getName().contains("$")) {
            Assert.notNull(null, "You must pass in a concrete callback not an anonymous callback");
        }

        // check args parameters
        Assert.hasText(customerId, "CustomerId cannot be empty");
        Assert.hasText(description, "Description cannot be empty");
        Assert.hasText(amount, "Amount cannot be empty");
        Assert.hasText(currency, "Currency cannot be empty");
        Assert.notNull(options, "Request options cannot be null");

        Bundle bundle = new Bundle();
        bundle.putString("customerId", customerId);
        bundle.putString("description", description);
        bundle.putString("amount", amount);
        bundle.putString("currency", currency);
        bundle.putSerializable("options", options);
        bundle.putSerializable("callback", walletCallback);
        return bundle;
    }

    /**
     * Override to build your own custom Dialog container.  This is typically
     * used to show an alertDialog box, but can be used for anything else as well.
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     *                           or null if this is a freshly created Fragment.
     * @return Return a new Dialog instance to be displayed by the Fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The result of the superclass call is discarded; the dialog returned is the one built
        // below.
        super.onCreateDialog(savedInstanceState);

        // initialize fields from arguments
        Bundle bundle = getArguments();
        // These fields are not declared in this class and come from CardFragment; they are reset
        // from the arguments on every dialog creation, which also restores them when the fragment
        // is recreated.
        customerId = bundle.getString("customerId");
        description = bundle.getString("description");
        amount = bundle.getString("amount");
        currency = bundle.getString("currency");
        transactionRef = bundle.getString("transactionRef");
        options = (RequestOptions) bundle.getSerializable("options");
        // The cast is unchecked because generic type arguments are erased; getBundle's null check
        // and the put under "callback" are what this relies on.
        callback = (IswCallback<PurchaseResponse>) bundle.getSerializable("callback");


        // transactionRef is the one argument not checked, since the second factory leaves it out.
        Assert.hasText(customerId, "customerId cannot be empty");
        Assert.hasText(description, "Description cannot be empty");
        Assert.hasText(amount, "Amount cannot be empty");
        Assert.hasText(currency, "Currency cannot be empty");
        Assert.notNull(options, "Request Options cannot be null");
        Assert.notNull(callback, "Callback cannot be null");

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly set to true, only a provider that is currently switched on is returned;
        // null means none is available and no updates are requested.
        String bestProvider = locationManager.getBestProvider(criteria, true);

        if (bestProvider != null
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Updates are requested at least 5000 ms apart and only after a move of 10 metres.
            // This fragment is the listener, so deviceLocation is filled in asynchronously, until
            // onDestroy removes it. A payment sent before any fix goes out without a location.
            locationManager.requestLocationUpdates(bestProvider, 5000, 10, this);
        }

        activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the AlertDialog takes the view through setView.
        View view = inflater.inflate(R.layout.pay_with_wallet, null);
        builder.setView(view);
        paymentSpinner = (Spinner) view.findViewById(R.id.spinner);

        descriptionTextView = (TextView) view.findViewById(R.id.description);
        descriptionTextView.setText(description);

        amountTextView = (TextView) view.findViewById(R.id.amount);
        // amount must parse as a double; for example "2500.50" becomes 2500.5 for Util to format
        // with the currency, and a non-numeric value makes parseDouble throw
        // NumberFormatException.
        amountTextView.setText(Util.getFormattedCurrencyString(currency, Double.parseDouble(amount)));

        customerIdTextView = (TextView) view.findViewById(R.id.customerId);
        customerIdTextView.setText(customerId);

        // Container into which one of the two input groups is placed at a time.
        final LinearLayout editTextLayout = (LinearLayout) view.findViewById(R.id.dynamic_layout);

        //Load editTexts
        final View editTextView = inflater.inflate(R.layout.dynamic_layouts, null);
        cvvEditText = (EditText) editTextView.findViewById(R.id.wallet_cvv);
        pinEditText = (EditText) editTextView.findViewById(R.id.wallet_pin);
        pinEditText2 = (EditText) editTextView.findViewById(R.id.wallet_pin2);
        // Android throws IllegalStateException when adding a view that already has a parent, so
        // each group is detached from the inflated dynamic_layouts tree before it is added to
        // editTextLayout.
        final LinearLayout groupLayout = (LinearLayout) editTextView.findViewById(R.id.pay_with_wallet_layout1);
        //This removes the viewgroup from the layout so that we can easily switch with other views
        if (groupLayout.getParent() != null) {
            ((ViewGroup) groupLayout.getParent()).removeView(groupLayout);
        }

        final LinearLayout groupLayout2 = (LinearLayout) editTextView.findViewById(R.id.pay_with_wallet_layout2);
        //This removes the viewgroup from the layout so that we can easily switch with other views
        if (groupLayout2.getParent() != null) {
            ((ViewGroup) groupLayout2.getParent()).removeView(groupLayout2);
        }
        // The first group, CVV and PIN, is shown by default until the spinner reports a selection.
        isViewGroupAdded = false;
        isViewGroup2Added = false;
        editTextLayout.addView(groupLayout);
        isViewGroupAdded = true;
        // Swaps the groups on each selection: products whose name contains "eCash" or "m-Pin"
        // (case-sensitive here) need only the second PIN field, and any other product needs CVV
        // and PIN. For example, selecting an eCash item while group one is shown removes it and
        // adds group two; selecting a card afterwards reverses that. The flags keep the layout
        // from holding both groups or the same group twice.
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PaymentMethod method = (PaymentMethod) paymentSpinner.getSelectedItem();
                if (method.getCardProduct().contains("eCash") || method.getCardProduct().contains("m-Pin")) {
                    if (isViewGroupAdded) {
                        editTextLayout.removeView(groupLayout);
                        isViewGroupAdded = false;
                        editTextLayout.addView(groupLayout2);
                        isViewGroup2Added = true;
                    } else {
                        ///is viewgroup isnt added
                        if (!isViewGroup2Added) {
                            editTextLayout.addView(groupLayout2);
                            isViewGroup2Added = true;
                        }
                    }
                } else {
                    // Acts only when group one is absent; if it is already shown, a card selection
                    // changes nothing.
                    if (!isViewGroupAdded) {
                        if (isViewGroup2Added) {
                            editTextLayout.removeView(groupLayout2);
                            isViewGroup2Added = false;
                            editTextLayout.addView(groupLayout);
                            isViewGroupAdded = true;
                        } else {
                            editTextLayout.addView(groupLayout);
                            isViewGroupAdded = true;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        payButton = (Button) view.findViewById(R.id.pay_btn);
        TextView payWithAnotherCardButton = (TextView) view.findViewById(R.id.pay_with_another_card);
        payWithAnotherCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands every argument, including a possibly null transactionRef and the same
                // callback, to the card flow and then closes this dialog; dismissAllowingStateLoss
                // does not throw if the activity state has already been saved.
                new PayWithCard(activity, customerId, description, amount, currency, transactionRef, options, callback).start();
                PayWithWalletFragment.this.dismissAllowingStateLoss();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call module api and process
                executePay();
            }
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tags "signUp", "verifyOtpFragment" and "signupSuccessful" are matched exactly; a
        // null result means no fragment with that tag is attached.
        Fragment signUpFragment = getFragmentManager().findFragmentByTag("signUp");
        Fragment verifyOtpFragment = getFragmentManager().findFragmentByTag("verifyOtpFragment");
        Fragment signupSuccessful = getFragmentManager().findFragmentByTag("signupSuccessful");

        // The wallet is loaded only while the spinner is empty, so resuming after a successful
        // load does not fetch it again. Outside the signup flow, a load is also skipped while Util
        // reports a progress dialog showing, as it does during loadWallet's own request, so a
        // second request is not started while one is running.
        if (signUpFragment == null) {
            if (Util.isProgressDialogNull()) {
                if (paymentSpinner.getSelectedItem() == null)
                    loadWallet();
            } else {
                if (paymentSpinner.getSelectedItem() == null && !Util.isProgressDialogShowing())
                    loadWallet();
            }
        } else {
            // During the signup flow, a reload waits until the relevant signup, OTP or success
            // fragment is hidden; the first check that passes loads the wallet once.
            if (paymentSpinner.getSelectedItem() == null && signUpFragment.isHidden())
                loadWallet();
            else if (verifyOtpFragment != null && paymentSpinner.getSelectedItem() == null && verifyOtpFragment.isHidden())
                loadWallet();
            else if (signupSuccessful != null && paymentSpinner.getSelectedItem() == null && signupSuccessful.isHidden())
                loadWallet();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fetches the customer's payment methods into the spinner. On an error it notifies and closes
     * the dialog, and with a null list it falls back to card payment. With no network only a
     * notice is shown, leaving the spinner empty so the next onResume tries again.
     */
    private void loadWallet() {
        if (Util.isNetworkAvailable(activity)) {
            Util.hide_keyboard(activity);
            WalletRequest walletRequest = new WalletRequest();
            if (StringUtils.hasText(transactionRef)) {
                walletRequest.setTransactionRef(transactionRef);
            } else {
                // A new random reference is generated on each call when none was supplied.
                walletRequest.setTransactionRef(RandomString.numeric(12));
            }
            // Shown before the request and hidden in both callbacks, which onResume relies on to
            // avoid overlapping loads.
            Util.showProgressDialog(activity, "Loading Wallet");

            WalletSDK sdk = new WalletSDK(activity, options);
            sdk.getPaymentMethods(walletRequest, new IswCallback<WalletResponse>() {
                @Override
                public void onError(Exception error) {
                    Util.hideProgressDialog();
                    Util.notify(activity, "Error", error.getLocalizedMessage(), "Close", false);
                    // Closes the wallet dialog after the error notice; the caller's callback is
                    // not invoked here.
                    PayWithWalletFragment.this.dismissAllowingStateLoss();
                }

                @Override
                public void onSuccess(final WalletResponse response) {
                    Util.hideProgressDialog();
                    // Stored as received, so it may be null; the adapter gets its own list.
                    paymentMethods = response.getPaymentMethods();
                    if (response.getPaymentMethods() != null) {
                        // Arrays.asList returns a fixed-size view, so it is copied into an
                        // ArrayList; an empty array gives an empty spinner with no fallback,
                        // unlike null.
                        ArrayList<PaymentMethod> paymentMethodList = new ArrayList<>(Arrays.asList(response.getPaymentMethods()));
                        WalletAdapter arrayAdapter = new WalletAdapter(activity, paymentMethodList);
                        paymentSpinner.setAdapter(arrayAdapter);
                        // With items present, the spinner selects the first one, which runs the
                        // selection listener and shows the matching input group.
                        arrayAdapter.notifyDataSetChanged();
                    } else {
                        Util.notify(activity, "Error", "No Payment Method found. \nPlease pay with card", "Close", false);
                        new PayWithCard(activity, customerId, description, amount, currency,
                                transactionRef, options, callback).start();

                        PayWithWalletFragment.this.dismissAllowingStateLoss();
                    }

                }
            });

        } else {
            // no network available, handle case
            Util.notifyNoNetwork(activity);
        }
    }

    /**
     * Last array from loadWallet; null until a load succeeds or when the response held none.
     */
    PaymentMethod[] paymentMethods;

    /**
     * Renders each PaymentMethod with its toString text and a brand icon, for both the closed
     * spinner (getView) and its open list (getDropDownView), which run the same code.
     */
    private final class WalletAdapter extends ArrayAdapter<PaymentMethod> {
        private ArrayList<PaymentMethod> paymentMethods;
        private Context context;
        private Drawable mCurrentDrawable;

        public WalletAdapter(Activity context, ArrayList<PaymentMethod> paymentMethods) {
            // The superclass gets the application context, while rows are inflated with the
            // Activity kept in the context field.
            super(context.getApplicationContext(), R.layout.adapter_list, R.id.list_content, paymentMethods);
            this.paymentMethods = paymentMethods;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // Reuses a recycled row when the spinner offers one and inflates only when convertView
            // is null.
            if (row == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.adapter_list, parent, false);
            }

            ImageView cardTypeImageView = (ImageView) row.findViewById(R.id.cardType);

            TextView listContentTextView = (TextView) row.findViewById(R.id.list_content);
            PaymentMethod paymentMethod = paymentMethods.get(position);

            listContentTextView.setText(paymentMethod.toString());

            // Matching is a case-insensitive substring test on the card product name. A product
            // that matches none of the three shows no icon.
            if (paymentMethod.getCardProduct().toLowerCase().contains("master")) {
                // Tests run in the order master, verve, visa, so a name containing more than one,
                // such as "Visa Mastercard", gets the Mastercard icon. Each icon is given bounds
                // of 75 by 60 pixels.
                mCurrentDrawable = context.getResources().getDrawable(R.mipmap.mastercard);

                mCurrentDrawable.setBounds(
                        0, 0,
                        75,
                        60
                );
                cardTypeImageView.setImageDrawable(mCurrentDrawable);

            } else if (paymentMethod.getCardProduct().toLowerCase().contains("verve")) {
                mCurrentDrawable = context.getResources().getDrawable(R.mipmap.verve);

                mCurrentDrawable.setBounds(
                        0, 0,
                        75,
                        60
                );
                cardTypeImageView.setImageDrawable(mCurrentDrawable);
            } else if (paymentMethod.getCardProduct().toLowerCase().contains("visa")) {
                mCurrentDrawable = context.getResources().getDrawable(R.mipmap.visa);

                mCurrentDrawable.setBounds(
                        0, 0,
                        75,
                        60
                );
                cardTypeImageView.setImageDrawable(mCurrentDrawable);
            } else {
                // Clearing is needed because a recycled row may still hold a previous item's icon.
                cardTypeImageView.setImageDrawable(null);
            }


            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Same steps as getView, for the rows of the open drop-down list.
            View row = convertView;

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.adapter_list, parent, false);
            }

            ImageView cardTypeImageView = (ImageView) row.findViewById(R.id.cardType);

            TextView listContentTextView = (TextView) row.findViewById(R.id.list_content);
            PaymentMethod paymentMethod = paymentMethods.get(position);
            listContentTextView.setText(paymentMethod.toString());

            if (paymentMethod.getCardProduct().toLowerCase().contains("master")) {
                mCurrentDrawable = context.getResources().getDrawable(R.mipmap.mastercard);
                mCurrentDrawable.setBounds(
                        0, 0,
                        75,
                        60
                );
                cardTypeImageView.setImageDrawable(mCurrentDrawable);
            } else if (paymentMethod.getCardProduct().toLowerCase().contains("verve")) {
                mCurrentDrawable = context.getResources().getDrawable(R.mipmap.verve);
                mCurrentDrawable.setBounds(
                        0, 0,
                        75,
                        60
                );
                cardTypeImageView.setImageDrawable(mCurrentDrawable);
            } else if (paymentMethod.getCardProduct().toLowerCase().contains("visa")) {
                mCurrentDrawable = context.getResources().getDrawable(R.mipmap.visa);
                mCurrentDrawable.setBounds(
                        0, 0,
                        75,
                        60
                );
                cardTypeImageView.setImageDrawable(mCurrentDrawable);
            } else {
                cardTypeImageView.setImageDrawable(null);
            }
            return row;
        }
    }

    /**
     * Sends the purchase for the selected wallet item. Only the fields of the visible group are
     * validated and read, and nothing is sent unless validation passes, the network is up and an
     * item is selected; each of those failures leaves the dialog open.
     */
    private void executePay() {
        List<EditText> editTextList = new ArrayList<>();
        // Group one needs CVV and PIN and group two only the second PIN; if neither flag were set,
        // the list would be empty.
        if (isViewGroupAdded) {
            editTextList.add(cvvEditText);
            editTextList.add(pinEditText);
        } else if (isViewGroup2Added) {
            editTextList.add(pinEditText2);
        }
        if (Validation.isValidEditboxes(editTextList)) {
            if (Util.isNetworkAvailable(activity)) {
                // build purchase request and call process
                final PurchaseRequest paymentRequest = new PurchaseRequest();
                paymentRequest.setCustomerId(customerId);
                paymentRequest.setAmount(amount);
                // Checked after validation and the network test, so this notice can appear only
                // once the fields are valid.
                if (paymentSpinner.getSelectedItem() == null) {
                    Util.notify(activity, "Error", "No wallet item selected", "Close", false);
                    return;
                }
                // The selected item's token is sent as the pan, not a number typed by the user.
                paymentRequest.setPan(((PaymentMethod) paymentSpinner.getSelectedItem()).getToken());
                // The same flag as above picks the fields, so the values sent come from the group
                // the user sees.
                if (isViewGroupAdded) {
                    paymentRequest.setPinData(pinEditText.getText().toString());

                    paymentRequest.setCvv2(cvvEditText.getText().toString());
                } else {
                    paymentRequest.setPinData(pinEditText2.getText().toString());
                }

                paymentRequest.setCurrency(currency);
                if (StringUtils.hasText(transactionRef)) {
                    paymentRequest.setTransactionRef(transactionRef);
                } else {
                    // When no reference was supplied, this is a new random value, different from
                    // the one used to load the wallet.
                    paymentRequest.setTransactionRef(RandomString.numeric(12));
                }
                // ANDROID_ID from the secure settings identifies the device in the request.
                paymentRequest.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

                // Left unset when no fix has arrived, for example when permission was refused or
                // no provider was enabled.
                if (deviceLocation != null) {
                    paymentRequest.setDeviceLocation(deviceLocation);
                }

                Util.hide_keyboard(activity);
                Util.showProgressDialog(activity, "Sending Payment");
                final WalletSDK sdk = new WalletSDK(activity, options);
                // Device print value from the DevicePrint library, passed to setRedId only when it
                // is not null.
                String blackboxValue = DevicePrint.getBlackbox(getActivity().getApplicationContext());
                if(blackboxValue != null){
                    paymentRequest.setRedId(blackboxValue);
                }
                sdk.purchase(paymentRequest, new IswCallback<PurchaseResponse>() {
                    @Override
                    public void onError(Exception error) {
                        Util.hideProgressDialog();
                        // Only the notice is shown; the dialog stays open so the user can try
                        // again, and the caller's callback is not told.
                        Util.notify(activity, "Error", error.getLocalizedMessage(), "Close", false);

                    }

                    @Override
                    public void onSuccess(PurchaseResponse response) {
                        Util.hideProgressDialog();
                        // A non-empty OTP transaction identifier means the purchase needs an OTP;
                        // OtpFragment is shown over this dialog with an OtpCallback holding both
                        // this fragment and the caller's callback, and this dialog is not
                        // dismissed here.
                        if (StringUtils.hasText(response.getOtpTransactionIdentifier())) {


                            OtpCallback otpCallback = new OtpCallback(PayWithWalletFragment.this, callback);

                            OtpFragment otpFragment =
                                    OtpFragment.newInstance(customerId, paymentRequest.getAuthData(), options, response, otpCallback);

                            otpFragment.show(activity.getFragmentManager(), "otpFragment");

                        } else {

                            // Dismissed before the callback runs, so the caller receives the
                            // success with the dialog already closing.
                            PayWithWalletFragment.this.dismissAllowingStateLoss();

                            // perform success callback
                            callback.onSuccess(response);
                        }
                    }
                });

            } else {
                // no network available, handle case
                Util.notifyNoNetwork(activity);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with Back, hides any progress dialog but does not
        // call the caller's callback.
        Util.hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        // Unregisters this fragment from the location updates requested in onCreateDialog, so no
        // fix is delivered after the fragment is destroyed.
        super.onDestroy();
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Longitude comes first; for example, longitude 3.3792 and latitude 6.5244 give
            // "3.3792|6.5244". Each fix overwrites the previous one.
            deviceLocation = String.format("%s|%s", location.getLongitude(), location.getLatitude());
        }

    }

    /**
     * Required by LocationListener; provider status and on/off changes are ignored, so the last
     * stored location stays until a new fix arrives.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
