package com.dalverel.sdk.payment.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.model.User;
import com.dalverel.sdk.payment.android.inapp.ValidateCard;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.stub.PaymentServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drives the library's dialogs as a user would, against the stubs/ server. */
public final class Flows {

    public static final RequestOptions OPTIONS = RequestOptions.builder()
            .setClientId("example-client").setClientSecret("example-secret").build();

    /**
     * Idles before each check, so a condition already met returns without a sleep. The check runs
     * at least once, and the limit is 10 s of real time.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    public static DialogFragment fragment(Activity a, String tag) {
        // Idling first lets pending fragment transactions commit. The result is null when no
        // fragment has the tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    public static <V extends View> V view(Activity a, String tag, int id) {
        // Throws when no fragment has the tag. Returns null when the dialog has no view with that
        // id.
        return (V) fragment(a, tag).getDialog().findViewById(id);
    }

    public static void type(Activity a, String tag, int id, String text) {
        ((EditText) view(a, tag, id)).setText(text);
    }

    public static void click(Activity a, String tag, int id) {
        view(a, tag, id).performClick();
        // Runs the work the click posted before the caller looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a card (PAN, expiry, CVV, and a PIN where the brand's group asks for one). */
    public static void typeCard(Activity a, String tag, String pan) {
        type(a, tag, R.id.cardPan, pan);
        // Whether a PIN field exists decides the layout. With one, the fields without the "2"
        // suffix are used; without one, the "2" variants are.
        boolean pin = view(a, tag, R.id.cardPin) != null;
        // Expiry is typed as MM/YY.
        type(a, tag, pin ? R.id.cardExpiryDate : R.id.cardExpiryDate2, "12/30");
        type(a, tag, pin ? R.id.cardCvv : R.id.cardCvv2, "123");
        if (pin) type(a, tag, R.id.cardPin, "1234");
    }

    /** Signs a user up (password "secret1") as the passport API would hold one, mobile number not verified. */
    public static User newUser(Activity a, String email, String mobileNo) throws Exception {
        // Username and email are the same string. The password "secret1" is what the wallet login
        // types.
        User user = new User();
        user.setUsername(email);
        user.setEmail(email);
        user.setMobileNo(mobileNo);
        user.setFirstName("Ada");
        user.setLastName("Obi");
        user.setPassword("secret1");
        Result<User> created = new Result<>();
        new PassportSDK(a, OPTIONS).createUser(user, created);
        // Waits only for an answer. Whether the user was created is not checked here.
        await(created::done);
        return user;
    }

    /** Signs a user up with a verified mobile number. */
    public static User verifiedUser(Activity a, String email, String mobileNo) throws Exception {
        User user = newUser(a, email, mobileNo);
        PassportSDK sdk = new PassportSDK(a, OPTIONS);
        Result<Object> sent = new Result<>();
        sdk.sendMobileOtp(user, sent);
        await(sent::done);
        Result<User> verified = new Result<>();
        // The OTP is the last one the stub server recorded for this mobile number.
        sdk.verifyMobileOtp(user, PaymentServer.lastOtp(mobileNo), verified);
        await(verified::done);
        return user;
    }

    /** Validates a card through the ValidateCard dialog and returns its token. */
    public static String cardToken(Activity a, String customerId, String pan) throws Exception {
        Result<AuthorizeCardResponse> result = new Result<>();
        new ValidateCard(a, customerId, OPTIONS, result).start();
        typeCard(a, "validateCard", pan);
        click(a, "validateCard", R.id.validateCard);
        // PANs starting 5061 get an OTP step and those starting 4 get 3-D Secure. Any other PAN
        // gets neither.
        if (pan.startsWith("5061")) enterOtp(a);
        if (pan.startsWith("4")) pass3ds();
        await(result::done);
        return result.value.getToken();
    }

    /** Enters the OTP the server "sent" for the payment shown in the OTP dialog. */
    public static void enterOtp(Activity a) throws InterruptedException {
        await(() -> fragment(a, "otpFragment") != null);
        // The payment id is read from the response the OTP fragment was given under "response".
        PurchaseResponse response = (PurchaseResponse) fragment(a, "otpFragment").getArguments().getSerializable("response");
        type(a, "otpFragment", R.id.otp, PaymentServer.lastOtp(response.getPaymentId()));
        click(a, "otpFragment", R.id.otp_btn);
    }

    /** Does what the browser does on the 3-D Secure page (posts its form to the term URL), then lands there. */
    public static void pass3ds() throws Exception {
        leave3ds(true);
    }

    /** Lands on the term URL, the page's form posted first only when post is set (else the check is not done). */
    public static void leave3ds(boolean post) throws Exception {
        AuthorizeWebView web = authorizeWebView();
        // The 3-D Secure page is loaded as HTML data, and its hidden fields carry the term URL and
        // the form values.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        String term = field(html, "TermUrl");
        if (post) {
            HttpURLConnection form = (HttpURLConnection) new URL(term).openConnection();
            form.setDoOutput(true);
            try (OutputStream out = form.getOutputStream()) {
                // PaReq is sent back as PaRes, form-encoded in UTF-8.
                out.write(("MD=" + URLEncoder.encode(field(html, "MD"), "UTF-8") + "&PaRes="
                        + URLEncoder.encode(field(html, "PaReq"), "UTF-8")).getBytes("UTF-8"));
            }
            // Reading the response code makes the POST actually complete before the page is marked
            // finished.
            form.getResponseCode();
        }
        // Reports the term URL as loaded, which is what the dialog reacts to.
        shadowOf(web).getWebViewClient().onPageFinished(web, term);
    }

    /** The 3-D Secure page, once its dialog shows. */
    public static AuthorizeWebView authorizeWebView() throws InterruptedException {
        // Waits until a dialog exists and holds an AuthorizeWebView somewhere in its views.
        await(() -> ShadowDialog.getLatestDialog() != null && webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        return webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Grants the location permissions and turns GPS on, as on a phone that shares its location. */
    public static LocationManager locationOn(Activity a) {
        // Both permissions are granted, but no fix is set; a caller adds a last known location if
        // it needs one.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    private static String field(String html, String name) {
        // Matches only single quotes and only this attribute order (name, type, value). The value
        // may be empty.
        Matcher m = Pattern.compile("name='" + name + "' type='hidden' value='([^']*)'").matcher(html);
        // A missing field fails with the whole page in the message.
        if (!m.find()) throw new AssertionError(name + " not in " + html);
        return m.group(1);
    }

    private static AuthorizeWebView webView(View view) {
        // Searches depth-first and returns the first match.
        if (view instanceof AuthorizeWebView) return (AuthorizeWebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AuthorizeWebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
