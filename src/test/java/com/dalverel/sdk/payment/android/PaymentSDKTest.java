/*
 * Robolectric tests that call PaymentSDK directly, with no UI, against PaymentServer, using a
 * nested Result that polls the main looper until a callback arrives. One test validates a card to
 * get a token, then buys with it before and after PaymentServer.allowPurchases(true). The other
 * validates a Verve card, which returns an OTP challenge, then authorizes with a wrong OTP and
 * then the right one. Each call builds a new PaymentSDK from the Robolectric application and the
 * same options.
 */
package com.dalverel.sdk.payment.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.model.AuthorizeCardRequest;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.PurchaseRequest;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.payment.model.ValidateCardRequest;
import com.dalverel.sdk.payment.model.ValidateCardResponse;
import com.dalverel.sdk.stub.PaymentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentSDKTest {

    /**
     * Client id and secret that every PaymentSDK in these tests is built with.
     */
    private final RequestOptions options = RequestOptions.builder().setClientId("merchant").setClientSecret("secret").build();

    /** Collects what the SDK delivers and checks it arrives on the main thread. */
    static final class Result<T> extends IswCallback<T> {
        /**
         * Holds the response, the string "null" for a null response, or the exception; await stops
         * as soon as it is set.
         */
        Object value;

        @Override
        public void onSuccess(T response) {
            // Only successes are checked for main-thread delivery; onError stores the error
            // without this check.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            // Storing "null" for an empty success still lets await stop.
            value = response == null ? "null" : response;
        }

        @Override
        public void onError(Exception error) {
            value = error;
        }

        /**
         * Runs up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds of
         * sleep in all, and returns null if nothing arrived, so the caller's cast or dereference
         * then fails.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 500 && value == null; i++) {
                // Callbacks posted to the main looper run only when the test idles it, so value
                // would never be set without this.
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            return value;
        }
    }

    @Before
    public void startServer() throws Exception {
        PaymentServer.start();
    }

    @After
    public void stopServer() {
        PaymentServer.stop();
    }

    private PaymentSDK sdk() {
        return new PaymentSDK(RuntimeEnvironment.getApplication(), options);
    }

    private ValidateCardRequest card(String pan) {
        ValidateCardRequest request = new ValidateCardRequest();
        request.setCustomerId("ada@example.com");
        // The reference is built from the pan, for example "V5399830000000008".
        request.setTransactionRef("V" + pan);
        request.setPan(pan);
        request.setExpiryDate("1299");
        request.setCvv2("123");
        return request;
    }

    private PurchaseRequest purchase(String token) {
        PurchaseRequest request = new PurchaseRequest();
        request.setCustomerId("ada@example.com");
        // The pan field carries the token from validation, not a card number.
        request.setPan(token);
        request.setAmount("1500");
        request.setCurrency("NGN");
        request.setTransactionRef("P1");
        return request;
    }

    @Test
    public void purchaseIsDeclinedUntilTheTestAllowsIt() throws Exception {
        Result<ValidateCardResponse> validated = new Result<>();
        sdk().validateCard(card("5399830000000008"), validated);
        String token = ((ValidateCardResponse) validated.await()).getToken();

        Result<PurchaseResponse> declined = new Result<>();
        sdk().purchase(purchase(token), declined);
        // Before purchases are allowed, the server's decline reaches onError as an IswException
        // with code "51".
        assertEquals("51", ((IswException) declined.await()).getCode());

        PaymentServer.allowPurchases(true);
        Result<PurchaseResponse> paid = new Result<>();
        sdk().purchase(purchase(token), paid);
        PurchaseResponse response = (PurchaseResponse) paid.await();
        // An approved purchase carries no response code and the last four digits of the validated
        // card.
        assertNull(response.getResponseCode());
        assertEquals("0008", response.getPanLast4Digits());
    }

    @Test
    public void verveValidationNeedsTheOtpSentForIt() throws Exception {
        Result<ValidateCardResponse> validated = new Result<>();
        sdk().validateCard(card("5061020000000000094"), validated);
        ValidateCardResponse response = (ValidateCardResponse) validated.await();
        // This card gets "T0" and a payment id instead of a token, and the payment id is then used
        // to authorize.
        assertEquals("T0", response.getResponseCode());

        AuthorizeCardRequest authorize = new AuthorizeCardRequest();
        authorize.setPaymentId(response.getPaymentId());
        // Appending "9" makes the OTP differ from the one recorded for this payment id, so
        // authorization must fail with "T1".
        authorize.setOtp(PaymentServer.lastOtp(response.getPaymentId()) + "9");
        Result<AuthorizeCardResponse> wrong = new Result<>();
        sdk().authorizeCard(authorize, wrong);
        assertEquals("T1", ((IswException) wrong.await()).getCode());

        authorize.setOtp(PaymentServer.lastOtp(response.getPaymentId()));
        Result<AuthorizeCardResponse> right = new Result<>();
        sdk().authorizeCard(authorize, right);
        // The recorded OTP authorizes the card and yields a non-empty token.
        assertTrue(((AuthorizeCardResponse) right.await()).getToken().length() > 0);
    }
}
