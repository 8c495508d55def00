/*
 * Robolectric tests of PayWithToken, which pays with a card token obtained beforehand. start()
 * gets a token for a PAN through cardToken and opens the token screen with the card's last four
 * digits and type name. MasterCard and Verve tokens ask for CVV and PIN, and Verve then needs an
 * OTP. A Visa token asks only for a CVV and goes on to a 3DS page in an AuthorizeWebView. Tests
 * cover the summary shown, field checks, 3DS success, an unfinished check, load errors, the back
 * key, location listeners, approval and decline, each ending in Result.
 */
package com.dalverel.sdk.payment.android.inapp;

import static com.dalverel.sdk.payment.android.Flows.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.payment.android.AuthorizeWebView;
import com.dalverel.sdk.payment.android.Result;
import com.dalverel.sdk.payment.model.AuthorizePurchaseResponse;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.stub.PaymentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayWithTokenTest {

    /**
     * Tag of the token fragment that the view, type and click helpers look up.
     */
    private static final String TAG = "payWithToken";
    private Activity activity;
    private final Result<PurchaseResponse> result = new Result<>();

    @Before
    public void setUp() throws Exception {
        PaymentServer.start();
        // This test's own call: the billing stand-in lets purchases through (it declines them otherwise).
        PaymentServer.allowPurchases(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start(String pan, String type) throws Exception {
        String token = cardToken(activity, "buyer@example.com", pan);
        new PayWithToken(activity, "buyer@example.com", "1500", token, "1230", "NGN", type,
                pan.substring(pan.length() - 4), "Gold plan", OPTIONS, result).start();
    }

    @After
    public void tearDown() {
        PaymentServer.stop();
    }

    @Test
    public void verveTokenPaysAfterTheOtp() throws Exception {
        start("5061000000000000007", "Verve");
        assertEquals("buyer@example.com", ((TextView) view(activity, TAG, R.id.customerId)).getText().toString());
        assertEquals("Gold plan", ((TextView) view(activity, TAG, R.id.description)).getText().toString());
        // The amount "1500" and currency "NGN" are shown together as "NGN 1,500.00".
        assertEquals("NGN 1,500.00", ((TextView) view(activity, TAG, R.id.amount)).getText().toString());
        assertEquals("XXXX-0007", ((TextView) view(activity, TAG, R.id.token_last4Digits)).getText().toString());
        assertNotNull(((ImageView) view(activity, TAG, R.id.token_card_type)).getDrawable());

        // Paying with an empty CVV and PIN sets an error on both fields and opens no OTP fragment.
        click(activity, TAG, R.id.tokenPay);
        assertNotNull(((EditText) view(activity, TAG, R.id.cardCvv3)).getError());
        assertNotNull(((EditText) view(activity, TAG, R.id.cardPin3)).getError());
        assertNull(fragment(activity, "otpFragment"));

        type(activity, TAG, R.id.cardCvv3, "123");
        type(activity, TAG, R.id.cardPin3, "1234");
        click(activity, TAG, R.id.tokenPay);
        enterOtp(activity);
        await(result::done);
        // After an OTP the callback gets an AuthorizePurchaseResponse, not a plain
        // PurchaseResponse.
        assertTrue(result.value instanceof AuthorizePurchaseResponse);
        assertEquals("Approved", result.value.getMessage());
        assertNull(fragment(activity, TAG));
    }

    /**
     * Opens a Visa token, checks there is no PIN field, types the CVV into cardCvv4 rather than
     * cardCvv3 and pays, leaving the 3DS page as the next step.
     */
    private void payByVisa() throws Exception {
        start("4111111111111111", "Visa");
        assertNull(view(activity, TAG, R.id.cardPin3));
        type(activity, TAG, R.id.cardCvv4, "123");
        click(activity, TAG, R.id.tokenPay);
    }

    @Test
    public void visaTokenAsksCvvOnlyAndPaysThroughThe3dsPage() throws Exception {
        payByVisa();
        pass3ds();
        await(result::done);
        assertEquals("Approved", result.value.getMessage());
    }

    @Test
    public void unfinished3dsCheckEndsInOnError() throws Exception {
        payByVisa();
        leave3ds(false);
        await(result::done);
        // An unfinished 3DS check reaches onError with code "S1".
        assertEquals("S1", ((IswException) result.error).getCode());
    }

    /**
     * Every method of the proxy returns the given boolean, so it serves only boolean calls such as
     * isForMainFrame().
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void a3dsPageThatFailsToLoadEndsInOnErrorButAMissingFontDoesNot() throws Exception {
        payByVisa();
        AuthorizeWebView web = authorizeWebView();
        // An error on a subresource must not end the payment; idling runs any posted work before
        // the check.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(result.done());
        // The same error on the main frame ends in onError and closes the token fragment.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), null);
        await(result::done);
        assertNotNull(result.error);
        assertNull(fragment(activity, TAG));
    }

    @Test
    public void backOnThe3dsPageClosesItAndCancelsThePayment() throws Exception {
        payByVisa();
        authorizeWebView();
        // The latest dialog is the 3DS page; pressing back on it cancels at once, so no wait is
        // needed before checking the error.
        Dialog page = ShadowDialog.getLatestDialog();
        page.onBackPressed();
        assertEquals("User cancelled operation", result.error.getMessage());
        assertFalse(page.isShowing());
        assertNull(fragment(activity, TAG));
    }

    @Test
    public void locationUpdatesStopWhenThePaymentEnds() throws Exception {
        LocationManager lm = locationOn(activity);
        start("5555555555554444", "MasterCard");
        type(activity, TAG, R.id.cardCvv3, "123");
        // One listener is registered while the token screen is open, and none remain once the
        // payment has ended.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        type(activity, TAG, R.id.cardPin3, "1234");
        click(activity, TAG, R.id.tokenPay);
        await(result::done);
        assertNull(fragment(activity, TAG));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void plainAnswerEndsInOnSuccess() throws Exception {
        start("5555555555554444", "MasterCard");
        type(activity, TAG, R.id.cardCvv3, "123");
        type(activity, TAG, R.id.cardPin3, "1234");
        click(activity, TAG, R.id.tokenPay);
        await(result::done);
        // A MasterCard token needs neither OTP nor 3DS and is approved with last four "4444".
        assertEquals("4444", result.value.getPanLast4Digits());
    }

    @Test
    public void declinedPurchaseEndsInOnErrorWithItsCode() throws Exception {
        start("5555555555554444", "MasterCard");
        // Declines apply only from here on, after the token and screen have been set up.
        PaymentServer.allowPurchases(false);
        type(activity, TAG, R.id.cardCvv3, "123");
        type(activity, TAG, R.id.cardPin3, "1234");
        click(activity, TAG, R.id.tokenPay);
        await(result::done);
        assertEquals("51", ((IswException) result.error).getCode());
        assertNull(fragment(activity, TAG));
    }
}
