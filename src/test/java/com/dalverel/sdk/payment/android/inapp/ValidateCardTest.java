/*
 * End-to-end Robolectric tests of the card-validation dialog against the local PaymentServer.
 * setUp starts the server before building the dialog, so the API address the server sets is
 * already in place. Each test types a card, submits it, completes any OTP or 3-D Secure step, then
 * waits on the shared Result and checks its value or error. The card prefix picks the path: Verve
 * needs an OTP, Visa the 3-D Secure page, and MasterCard finishes at once. tearDown stops the
 * server after every test.
 */
package com.dalverel.sdk.payment.android.inapp;

import static com.dalverel.sdk.payment.android.Flows.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.widget.EditText;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.payment.android.Result;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;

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
public class ValidateCardTest {

    private Activity activity;
    /**
     * The dialog's callback fills this; each test waits on result::done before reading value or
     * error.
     */
    private final Result<AuthorizeCardResponse> result = new Result<>();

    @Before
    public void setUp() throws Exception {
        PaymentServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ValidateCard(activity, "buyer@example.com", OPTIONS, result).start();
    }

    @After
    public void tearDown() {
        PaymentServer.stop();
    }

    @Test
    public void verveCardIsValidatedWithTheOtp() throws Exception {
        typeCard(activity, "validateCard", "5061000000000000007");
        // The 19-digit Verve PAN is grouped in fours with three digits left over:
        // 5061-0000-0000-0000-007.
        assertEquals("5061-0000-0000-0000-007", ((EditText) view(activity, "validateCard", R.id.cardPan)).getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is expected to be set
        // for a recognised card.
        assertNotNull(((EditText) view(activity, "validateCard", R.id.cardPan)).getCompoundDrawables()[2]);
        click(activity, "validateCard", R.id.validateCard);
        // The server answers "T0" for a Verve PAN, so the OTP must be entered before any result
        // arrives.
        enterOtp(activity);
        await(result::done);
        assertNull(result.error);
        assertEquals("0007", result.value.getPanLast4Digits());
        assertNotNull(result.value.getToken());
        // After success the OTP dialog is gone as well.
        assertNull(fragment(activity, "otpFragment"));
    }

    @Test
    public void masterCardIsValidatedAtOnce() throws Exception {
        // The server asks no extra step for MasterCard, so submitting finishes validation and
        // closes the dialog.
        typeCard(activity, "validateCard", "5555555555554444");
        click(activity, "validateCard", R.id.validateCard);
        await(result::done);
        assertEquals("MasterCard", result.value.getCardType());
        assertNull(fragment(activity, "validateCard"));
    }

    @Test
    public void visaAsksNoPinAndIsValidatedThroughThe3dsPage() throws Exception {
        typeCard(activity, "validateCard", "4111111111111111");
        // A Visa card shows no PIN field.
        assertNull(view(activity, "validateCard", R.id.cardPin));
        click(activity, "validateCard", R.id.validateCard);
        // The server answers "S0" for Visa, so the 3-D Secure page has to be confirmed before the
        // result comes.
        pass3ds();
        await(result::done);
        assertNull(result.error);
        assertEquals("1111", result.value.getPanLast4Digits());
    }

    @Test
    public void locationUpdatesStopWhenTheDialogCloses() throws Exception {
        LocationManager lm = locationOn(activity);
        typeCard(activity, "validateCard", "5555555555554444");
        // Typing the card leaves exactly one location listener registered; closing the dialog must
        // remove it.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        click(activity, "validateCard", R.id.validateCard);
        await(result::done);
        assertNull(fragment(activity, "validateCard"));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusedCardEndsInTheCallersOnError() throws Exception {
        // This number differs from the working MasterCard only in its last digit, so it fails the
        // Luhn check and the server answers code 20021.
        typeCard(activity, "validateCard", "5555555555554445");
        click(activity, "validateCard", R.id.validateCard);
        await(result::done);
        assertEquals("20021", ((IswException) result.error).getCode());
    }
}
