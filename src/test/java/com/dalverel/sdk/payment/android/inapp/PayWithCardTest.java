/*
 * Robolectric tests of the PayWithCard form. setUp starts PaymentServer, allows purchases and
 * opens the form for a 1500 NGN purchase on a new Activity, and each test then types a card and
 * checks the outcome in Result. A Verve number needs a PIN and then an OTP, while a Visa number
 * shows no PIN field and goes through the 3DS page. An unrecognised number is flagged on the PAN
 * field with no callback, and a refused card ends in onError.
 */
package com.dalverel.sdk.payment.android.inapp;

import static com.dalverel.sdk.payment.android.Flows.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.payment.android.Result;
import com.dalverel.sdk.payment.model.PurchaseResponse;

import com.dalverel.sdk.stub.PaymentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayWithCardTest {

    private static final String TAG = "payWithCard";
    private Activity activity;
    private final Result<PurchaseResponse> result = new Result<>();

    @Before
    public void setUp() throws Exception {
        PaymentServer.start();
        // This test's own call: the billing stand-in lets purchases through (it declines them otherwise).
        PaymentServer.allowPurchases(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flow starts here, so every test finds the fragment tagged payWithCard already open.
        new PayWithCard(activity, "buyer@example.com", "Gold plan", "1500", "NGN", null, OPTIONS, result).start();
    }

    @After
    public void tearDown() {
        PaymentServer.stop();
    }

    @Test
    public void typedVerveCardPaysAfterTheOtp() throws Exception {
        typeCard(activity, TAG, "5061000000000000007");
        EditText pan = view(activity, TAG, R.id.cardPan);
        // The 19 typed digits are shown in groups of four, split by dashes.
        assertEquals("5061-0000-0000-0000-007", pan.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, which must be set once the
        // number is typed.
        assertNotNull(pan.getCompoundDrawables()[2]);
        // An empty PIN blocks payment: the field gets an error and no OTP fragment opens.
        type(activity, TAG, R.id.cardPin, "");
        click(activity, TAG, R.id.cardPay);
        assertNotNull(((EditText) view(activity, TAG, R.id.cardPin)).getError());
        assertNull(fragment(activity, "otpFragment"));
        type(activity, TAG, R.id.cardPin, "1234");
        click(activity, TAG, R.id.cardPay);
        enterOtp(activity);
        await(result::done);
        assertEquals("Approved", result.value.getMessage());
        assertNull(fragment(activity, TAG));
    }

    @Test
    public void typedVisaCardPaysThroughThe3dsPage() throws Exception {
        typeCard(activity, TAG, "4111111111111111");
        // The Visa form has no PIN field at all.
        assertNull(view(activity, TAG, R.id.cardPin));
        click(activity, TAG, R.id.cardPay);
        pass3ds();
        await(result::done);
        assertEquals("Approved", result.value.getMessage());
    }

    @Test
    public void unrecognisedCardIsShownOnThePan() throws Exception {
        // Only the PAN is typed; the form rejects the number itself, and the callback is never
        // called.
        type(activity, TAG, R.id.cardPan, "378282246310005");
        click(activity, TAG, R.id.cardPay);
        assertEquals("Card number is not recognised", ((EditText) view(activity, TAG, R.id.cardPan)).getError().toString());
        assertFalse(result.done());
    }

    @Test
    public void refusedCardEndsInOnError() throws Exception {
        typeCard(activity, TAG, "5555555555554445");
        click(activity, TAG, R.id.cardPay);
        await(result::done);
        // The refused card's code reaches onError as an IswException.
        assertEquals("20021", ((IswException) result.error).getCode());
    }
}
