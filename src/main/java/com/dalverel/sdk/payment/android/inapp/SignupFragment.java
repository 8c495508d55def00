/*
 * Shows a sign-up dialog that collects name, email, phone number and password, then registers the
 * user through PassportSDK and hands off to OTP verification. On submit, local checks run first. A
 * user lookup by the "+"-prefixed phone number then picks the path: a not-found error creates a
 * new user and sends a mobile OTP, an existing user without a verified mobile is sent an OTP
 * directly, and an existing verified mobile gets a field error. Both OTP outcomes end in
 * handleOTP, which swaps this dialog for VerifyOtpFragment with the same options and callback.
 * Options and callback go into the arguments bundle in newInstance and are read back in
 * onCreateDialog, while deviceLocation is filled only if location updates reach onLocationChanged.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.model.User;
import com.dalverel.sdk.model.UserInfoRequest;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.PassportSDK;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.android.util.Validation;
import com.dalverel.sdk.payment.util.TextUtils;
import com.dalverel.sdk.util.Assert;
import com.iovation.mobile.android.DevicePrint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LocationListener is implemented so onLocationChanged can record deviceLocation; the other three
 * listener methods do nothing.
 */
public final class SignupFragment extends DialogFragment implements LocationListener {

    private static final String OPTIONS = "options";
    private static final String CALLBACK = "callback";

    private Activity activity;
    private IswCallback<LoginCredentials> callback;
    private RequestOptions options;
    /**
     * Longitude and latitude joined by "|", or null until a location arrives; while null, the new
     * user is created without a device location.
     */
    private String deviceLocation;

    /**
     * Both arguments are asserted non-null and stored as Serializable values under OPTIONS and
     * CALLBACK, the keys onCreateDialog reads back.
     */
    public static SignupFragment newInstance(RequestOptions requestObject, IswCallback<LoginCredentials> callback) {
        Assert.notNull(requestObject, "Request Options cannot be null");
        Assert.notNull(callback, "Callback cannot be null");

        Bundle args = new Bundle();
        args.putSerializable(OPTIONS, requestObject);
        args.putSerializable(CALLBACK, callback);
        SignupFragment fragment = new SignupFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // Fields are reloaded from the arguments every time the dialog is built, and the asserts
        // reject a bundle whose entries are missing.
        options = (RequestOptions) args.getSerializable(OPTIONS);
        callback = (IswCallback<LoginCredentials>) args.getSerializable(CALLBACK);
        Assert.notNull(options, "Options cannot be null");
        Assert.notNull(callback, "Callback cannot be null");
        // The activity is cached because the network callbacks below use it after onCreateDialog
        // has returned.
        activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // Inflated with no parent because the view is handed to the AlertDialog builder rather
        // than attached to a container.
        View signup = inflater.inflate(R.layout.signup, null);
        alertDialogBuilder.setView(signup);

        final EditText firstName = (EditText) signup.findViewById(R.id.first_name);
        final EditText lastName = (EditText) signup.findViewById(R.id.last_name);
        final EditText email = (EditText) signup.findViewById(R.id.email);
        final EditText phoneNumber = (EditText) signup.findViewById(R.id.phone_number);

        // Validates as the user types; the field holds digits only, and the "+" shown beside it is
        // added in code.
        phoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both checks run on "+" plus the typed text, so "2348012345678" (13 digits)
                // passes the 8-to-20-digit pattern, while "1234567" (7 digits) fails it and sets
                // the error.
                boolean isGlobalPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber("+" + s.toString());
                Pattern pattern = Pattern.compile("^[+]?[0-9]{8,20}$");
                Matcher matcher = pattern.matcher("+" + s);
                boolean isGlobal = matcher.matches();

                if (!isGlobalPhoneNumber || !isGlobal) {
                    phoneNumber.setError("Phone number must be in international format");
                }
            }
        });
        // Draws a "+" at the left edge so the user sees the prefix that every request adds; the
        // padding of 20 separates it from the typed digits.
        TextDrawable td = new TextDrawable("+");
        phoneNumber.setCompoundDrawablesWithIntrinsicBounds(td, null, null, null);
        phoneNumber.setCompoundDrawablePadding(20);

        final EditText password = (EditText) signup.findViewById(R.id.create_user_password);
        final EditText confirmPassword = (EditText) signup.findViewById(R.id.confirm_password);
        final Button createUser = (Button) signup.findViewById(R.id.create_user);
        final CheckBox termsAndCondition = (CheckBox) signup.findViewById(R.id.terms_and_condition_checkBox);

        // The create button lives in the custom layout rather than being an AlertDialog button, so
        // a click never closes the dialog by itself and failed checks leave it open.
        createUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All six text fields go through the empty-field check, and the two password
                // fields are then compared as a separate pair.
                List<EditText> boxes = new ArrayList<EditText>();
                boxes.add(firstName);
                boxes.add(lastName);
                boxes.add(email);
                boxes.add(phoneNumber);
                boxes.add(password);
                boxes.add(confirmPassword);


                List<EditText> passwords = new ArrayList<EditText>();
                passwords.add(password);
                passwords.add(confirmPassword);

                // The checks are nested in this order: fields, password match, terms checkbox,
                // phone number, network; the first one that fails stops the submit before any
                // request is sent.
                if (Validation.isValidEditboxes(boxes)) {
                    if (Validation.isPasswordConfirmed(passwords)) {
                        if (Validation.isCheckBoxSelected(termsAndCondition)) {
                            if (Validation.isPhoneNumberValid(phoneNumber.getText().toString())) {
                                if (Util.isNetworkAvailable(getActivity())) {
                                    // The progress dialog shown here is hidden on each end path
                                    // below: handleOTP, a createUser error, any other lookup
                                    // error, and the already-verified case.
                                    Util.showProgressDialog(activity, "Signing Up");

                                    UserInfoRequest request = new UserInfoRequest();
                                    // The lookup uses the same "+"-prefixed number that is later
                                    // stored as the new user's mobile number.
                                    request.setUsername("+" + phoneNumber.getText().toString());
                                    new PassportSDK(activity, options).getUserInfo(request, new IswCallback<User>() {
                                        @Override
                                        public void onError(Exception exception) {
                                            if (exception instanceof IswException) {
                                                IswException iswException = (IswException) exception;
                                                // Only an IswException with code "10404" or "404"
                                                // leads to account creation; any other exception, or
                                                // any other code, falls through to the generic
                                                // handling below.
                                                if ("10404".equals(iswException.getCode()) || "404".equals(iswException.getCode())) {
                                                    final User user = new User();
                                                    user.setFirstName(firstName.getText().toString());
                                                    user.setLastName(lastName.getText().toString());
                                                    user.setPassword(password.getText().toString());
                                                    user.setEmail(email.getText().toString());

                                                    user.setMobileNo("+" + phoneNumber.getText().toString());
                                                    // The device id is the platform's
                                                    // Settings.Secure.ANDROID_ID for this device.
                                                    user.setDeviceId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
                                                    // The new account's username is the email address,
                                                    // even though the lookup above searched by phone
                                                    // number.
                                                    user.setUsername(user.getEmail());

                                                    if (deviceLocation != null) {
                                                        user.setDeviceLocation(deviceLocation);
                                                    }

                                                    Util.hide_keyboard(activity);
                                                    // The blackbox string from DevicePrint is attached
                                                    // with setRedId only when one is returned.
                                                    String blackbox = DevicePrint.getBlackbox(activity.getApplicationContext());
                                                    if (blackbox != null) {
                                                        user.setRedId(blackbox);
                                                    }

                                                    new PassportSDK(activity, options).createUser(user, new IswCallback<User>() {
                                                        @Override
                                                        public void onError(Exception exception) {
                                                            Util.hideProgressDialog();
                                                            // Once the user has left the screen there
                                                            // is no window to show the notice in.
                                                            if (isAdded())
                                                                Util.notify(activity, "Error", exception.getMessage(), "Close", false);
                                                        }

                                                        @Override
                                                        public void onSuccess(User o) {
                                                            // send otp
                                                            PassportSDK passportSdk = new PassportSDK(activity, options);
                                                            // A failed OTP send is not reported here: both
                                                            // outcomes call handleOTP with the locally built
                                                            // user, which carries the typed password, not the
                                                            // returned object.
                                                            passportSdk.sendMobileOtp(user, new IswCallback<Object>() {
                                                                @Override
                                                                public void onError(Exception exception) {
                                                                    // handle otp on error
                                                                    handleOTP(user);
                                                                }

                                                                @Override
                                                                public void onSuccess(Object o) {
                                                                    // handle otp success
                                                                    handleOTP(user);
                                                                }
                                                            });
                                                        }
                                                    });
                                                    // Returning skips the generic handling below, which
                                                    // would otherwise hide the progress dialog and pass
                                                    // the not-found error to the caller.
                                                    return;
                                                }

                                            }

                                            // For any other error the sign-up dialog stays open
                                            // and the exception goes straight to the caller's
                                            // callback.
                                            Util.hideProgressDialog();
                                            callback.onError(exception);
                                        }

                                        @Override
                                        public void onSuccess(final User responseUser) {
                                            // The typed password is set on the looked-up user so
                                            // the user passed on to OTP verification carries it.
                                            responseUser.setPassword(password.getText().toString());

                                            // A non-blank verified mobile number stops sign-up
                                            // with an error on the phone field; a user without one
                                            // is sent an OTP and continues to verification.
                                            if (!TextUtils.isBlank(responseUser.getVerifiedMobileNo())) {
                                                // show error since user is already signed up
                                                Util.hideProgressDialog();
                                                phoneNumber.setError("Mobile No is already in use");
                                                phoneNumber.requestFocus();
                                            } else {
                                                // send otp
                                                PassportSDK passportSdk = new PassportSDK(activity, options);
                                                passportSdk.sendMobileOtp(responseUser, new IswCallback<Object>() {
                                                    @Override
                                                    public void onError(Exception exception) {
                                                        // handle otp on error
                                                        handleOTP(responseUser);
                                                    }

                                                    @Override
                                                    public void onSuccess(Object o) {
                                                        // handle otp success
                                                        handleOTP(responseUser);
                                                    }
                                                });
                                            }
                                        }

                                    });

                                }
                            }
                        }
                    }
                }
            }

        });


        return alertDialogBuilder.create();
    }

    /**
     * The progress dialog is hidden before switching dialogs. The OTP dialog is added and sign-up
     * dismissed with state loss allowed because this can run from an async callback after the
     * activity state has been saved; after the user has left the screen there is nothing to switch.
     */
    private void handleOTP(User user) {
        Util.hideProgressDialog();
        if (!isAdded()) {
            return;
        }

        // The verification dialog gets the same options and callback this fragment received, and
        // is added with its own "verifyOtpFragment" tag.
        VerifyOtpFragment dialogFragment = VerifyOtpFragment.newInstance(user, options, callback);
        activity.getFragmentManager().beginTransaction().add(dialogFragment, "verifyOtpFragment").commitAllowingStateLoss();
        dismissAllowingStateLoss();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Longitude comes first: longitude 3.38 and latitude 6.52 give "3.38|6.52"; a null
            // location leaves the previous value in place.
            deviceLocation = String.format("%s|%s", location.getLongitude(), location.getLatitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Values are written under the same keys as the arguments, but onCreateDialog reads only
        // getArguments(), not savedInstanceState.
        outState.putSerializable(OPTIONS, options);
        outState.putSerializable(CALLBACK, callback);
        super.onSaveInstanceState(outState);
    }

    /**
     * Draws a fixed string in black, anti-aliased, at text size 30 and left-aligned; it serves as
     * the phone field's left compound drawable.
     */
    private final class TextDrawable extends Drawable {
        private final String text;
        private final Paint paint;

        public TextDrawable(String text) {

            this.text = text;

            this.paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(30f);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);

        }

        @Override
        public void draw(Canvas canvas) {
            // The text starts at x 0 with its baseline at y 6 in the canvas's coordinates.
            canvas.drawText(text, 0, 6f, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the glyph pixels are painted and the rest of the bounds
            // stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }

}
