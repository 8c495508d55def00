/*
 * Robolectric tests that drive the PayWithWallet flow through its dialog fragments on a bare
 * Activity, against a PaymentServer started before each test and stopped after it. setUp clears
 * the stored user token, lets purchases through and gives each test its own email and mobile
 * number. Tests reach the wallet screen by signing in (startAndSignIn), or by signing up and
 * entering the OTP (fillSignUp, then verifyAndContinue). They then check which fragment is
 * showing, what the card spinner lists, how many location listeners remain and what lands in the
 * shared Result. Fragments are found by tag, so the tag strings here must match the ones the flow
 * uses.
 */
package com.dalverel.sdk.payment.android;

import static com.dalverel.sdk.payment.android.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.payment.android.inapp.PayWithWallet;
import com.dalverel.sdk.payment.android.util.Util;
import com.dalverel.sdk.payment.model.PurchaseResponse;
import com.dalverel.sdk.stub.PaymentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayWithWalletTest {

    /**
     * Tag of the wallet fragment; every helper call that passes TAG finds its views inside that
     * fragment.
     */
    private static final String TAG = "payWithWalletFragment";
    /**
     * Static, so the counter runs across all tests in the JVM: the first setUp gets 101 and the
     * next gets 102, so no two tests in a run register the same email or number.
     */
    private static final AtomicInteger USERS = new AtomicInteger(100);
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Receives the top-level callback, so tests read the final outcome from value or error rather
     * than from the screen.
     */
    private final Result<PurchaseResponse> result = new Result<>();
    private String email, mobileNo;

    @Before
    public void setUp() throws Exception {
        PaymentServer.start();
        // This test's own call: the billing stand-in lets purchases through (it declines them otherwise).
        PaymentServer.allowPurchases(true);
        // Clears any token from an earlier test, since these tests expect PayWithWallet to open on
        // the login fragment.
        AbstractSDK.clearUserToken();
        // setup() takes the Activity through create, start and resume so dialog fragments can be
        // shown; the controller is kept for the lifecycle tests.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        int n = USERS.incrementAndGet();
        email = "user" + n + "@example.com";
        // With n = 101 this gives "+2348010000101"; the sign-up form is later typed the same
        // number without the '+'.
        mobileNo = "+2348010000" + n;
    }

    /**
     * Registers a verified user, stores a token for pan and signs in, then waits until the wallet
     * spinner has an adapter, so callers run only once the card list is set.
     */
    private void startAndSignIn(String pan) throws Exception {
        verifiedUser(activity, email, mobileNo);
        cardToken(activity, email, pan);
        signIn();
        await(() -> ((Spinner) view(activity, TAG, R.id.spinner)).getAdapter() != null);
    }

    private void signIn() throws Exception {
        new PayWithWallet(activity, email, "1500", "NGN", "Gold plan", OPTIONS, result).start();
        // The login fragment may not exist right after start(), so the test waits before typing
        // into it.
        await(() -> fragment(activity, "loginFragment") != null);
        type(activity, "loginFragment", R.id.username, email);
        type(activity, "loginFragment", R.id.password, "secret1");
        click(activity, "loginFragment", R.id.login_btn);
    }

    @After
    public void tearDown() {
        // Stopping after each test lets the next setUp start the server afresh.
        PaymentServer.stop();
    }

    @Test
    public void loginOfAnUnverifiedUserVerifiesTheNumberAndTheWalletGoesOn() throws Exception {
        // A user whose number is not yet verified, so signing in leads to the OTP screen.
        newUser(activity, email, mobileNo);
        signIn();
        verifyAndContinue();
        await(() -> fragment(activity, "payWithCard") != null);
        // No error in result shows the flow carried on to the card form rather than failing.
        assertNull(result.error);
    }

    private void verifyAndContinue() throws Exception {
        // Types the OTP that PaymentServer last recorded for mobileNo, submits it, then leaves the
        // success screen through continue_shopping.
        await(() -> fragment(activity, "verifyOtpFragment") != null);
        type(activity, "verifyOtpFragment", R.id.otp, PaymentServer.lastOtp(mobileNo));
        click(activity, "verifyOtpFragment", R.id.otp_btn);
        await(() -> fragment(activity, "signupSuccessful") != null);
        click(activity, "signupSuccessful", R.id.continue_shopping);
    }

    @Test
    public void locationUpdatesStopWhenTheWalletCloses() throws Exception {
        LocationManager lm = locationOn(activity);
        startAndSignIn("5555555555554444");
        // Exactly one location listener is registered while the wallet is open.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        click(activity, TAG, R.id.pay_with_another_card);
        // Leaving through pay_with_another_card closes the wallet fragment at once, and its
        // listener must go with it.
        assertNull(fragment(activity, TAG));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void signedInUserPaysWithACardFromTheWallet() throws Exception {
        startAndSignIn("5555555555554444");
        Spinner spinner = view(activity, TAG, R.id.spinner);
        // Only one card token was stored for this user, so the spinner holds exactly one row.
        assertEquals(1, spinner.getAdapter().getCount());
        // With a null convertView the adapter builds a fresh row, which is used to check its label
        // and card-type icon.
        View row = spinner.getAdapter().getView(0, null, spinner);
        assertEquals("MasterCard XXXX-4444", ((TextView) row.findViewById(R.id.list_content)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.cardType)).getDrawable());
        type(activity, TAG, R.id.wallet_cvv, "123");
        type(activity, TAG, R.id.wallet_pin, "1234");
        click(activity, TAG, R.id.pay_btn);
        await(result::done);
        assertEquals("Approved", result.value.getMessage());
        // An approved payment removes the wallet fragment.
        assertNull(fragment(activity, TAG));
    }

    @Test
    public void verveWalletCardPaysAfterTheOtp() throws Exception {
        startAndSignIn("5061000000000000007");
        type(activity, TAG, R.id.wallet_cvv, "123");
        type(activity, TAG, R.id.wallet_pin, "1234");
        click(activity, TAG, R.id.pay_btn);
        // The Verve card needs an OTP before the purchase is approved.
        enterOtp(activity);
        await(result::done);
        assertEquals("Approved", result.value.getMessage());
    }

    @Test
    public void purchaseErrorLeavesTheDialogOpenWithTheMessage() throws Exception {
        startAndSignIn("5555555555554444");
        // Purchases are declined only from here on, after sign-in, so only the purchase itself is
        // affected.
        PaymentServer.allowPurchases(false);
        type(activity, TAG, R.id.wallet_cvv, "123");
        type(activity, TAG, R.id.wallet_pin, "1234");
        click(activity, TAG, R.id.pay_btn);
        // The decline is shown in an alert dialog while the wallet stays open and the callback
        // stays unanswered.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowMessage()).contains("declined"));
        assertNotNull(fragment(activity, TAG));
        assertFalse(result.done());
    }

    private static CharSequence shadowMessage() {
        // Reads the latest alert's message through its shadow; the caller checks that a dialog
        // exists first and wraps the message in String.valueOf, so a null message gives "null"
        // rather than an exception.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void payWithAnotherCardOpensPayWithCard() throws Exception {
        startAndSignIn("5555555555554444");
        click(activity, TAG, R.id.pay_with_another_card);
        assertNotNull(fragment(activity, "payWithCard"));
        assertNull(fragment(activity, TAG));
    }

    @Test
    public void cancellingTheLoginClosesTheWallet() throws Exception {
        new PayWithWallet(activity, email, "1500", "NGN", "Gold plan", OPTIONS, result).start();
        await(() -> fragment(activity, "loginFragment") != null);
        fragment(activity, "loginFragment").getDialog().cancel();
        // Checked without waiting: cancelling the login dialog must close the wallet straight
        // away.
        assertNull(fragment(activity, TAG));
    }

    /**
     * Opens sign-up from the login screen and fills every field plus the terms box, but leaves
     * create_user unclicked so each caller chooses how and when to submit.
     */
    private void fillSignUp() throws Exception {
        new PayWithWallet(activity, email, "1500", "NGN", "Gold plan", OPTIONS, result).start();
        await(() -> fragment(activity, "loginFragment") != null);
        click(activity, "loginFragment", R.id.signUp_new_user);
        type(activity, "signUp", R.id.first_name, "Ada");
        type(activity, "signUp", R.id.last_name, "Obi");
        type(activity, "signUp", R.id.email, email);
        // Drops the leading '+', so "+2348010000101" is typed as "2348010000101".
        type(activity, "signUp", R.id.phone_number, mobileNo.substring(1));
        type(activity, "signUp", R.id.create_user_password, "secret1");
        type(activity, "signUp", R.id.confirm_password, "secret1");
        ((android.widget.CheckBox) view(activity, "signUp", R.id.terms_and_condition_checkBox)).setChecked(true);
    }

    @Test
    public void signUpFromTheLoginVerifiesTheNumberAndTheWalletGoesOn() throws Exception {
        fillSignUp();
        click(activity, "signUp", R.id.create_user);
        verifyAndContinue();
        // the new user's wallet holds no payment method yet, so the wallet hands over to PayWithCard
        await(() -> fragment(activity, "payWithCard") != null);
        assertNull(fragment(activity, TAG));
    }

    @Test
    public void signUpAnsweredWhileTheAppIsInTheBackgroundGoesOnOnReturn() throws Exception {
        fillSignUp();
        view(activity, "signUp", R.id.create_user).performClick();
        // The Activity goes to the background and saves its state before the sign-up answer
        // arrives.
        controller.pause().stop().saveInstanceState(new Bundle());
        // The OTP fragment is expected to appear even while the Activity is stopped.
        await(() -> fragment(activity, "verifyOtpFragment") != null);
        // Once the Activity is back in the foreground, verification must go on as usual.
        controller.restart().resume();
        verifyAndContinue();
        await(() -> fragment(activity, "payWithCard") != null);
    }

    @Test
    public void signUpAnsweredAfterTheScreenIsGoneEndsQuietly() throws Exception {
        fillSignUp();
        view(activity, "signUp", R.id.create_user).performClick();
        // The Activity is destroyed while the sign-up request is still outstanding.
        controller.pause().stop().destroy();
        // the sign-up runs on to the OTP step, which has no screen left to open
        await(Util::isProgressDialogNull);
    }

    @Test
    public void signUpRefusesANumberAlreadyVerified() throws Exception {
        verifiedUser(activity, email, mobileNo);
        // A different customer email, so the only clash is the mobile number.
        new PayWithWallet(activity, "x" + email, "1500", "NGN", "Gold plan", OPTIONS, result).start();
        await(() -> fragment(activity, "loginFragment") != null);
        click(activity, "loginFragment", R.id.signUp_new_user);
        for (int id : new int[]{R.id.first_name, R.id.last_name, R.id.email}) type(activity, "signUp", id, "other@example.com");
        type(activity, "signUp", R.id.phone_number, mobileNo.substring(1));
        type(activity, "signUp", R.id.create_user_password, "secret1");
        type(activity, "signUp", R.id.confirm_password, "secret1");
        ((android.widget.CheckBox) view(activity, "signUp", R.id.terms_and_condition_checkBox)).setChecked(true);
        click(activity, "signUp", R.id.create_user);
        // String.valueOf turns a missing error into "null", so the wait keeps polling instead of
        // throwing until the exact message appears.
        await(() -> "Mobile No is already in use".equals(String.valueOf(((TextView) view(activity, "signUp", R.id.phone_number)).getError())));
        // A refused number must not lead to the OTP screen.
        assertNull(fragment(activity, "verifyOtpFragment"));
    }
}
