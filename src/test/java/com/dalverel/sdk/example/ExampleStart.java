/*
 * Runs the three ExampleActivity flows in one test against the local payment server: a user with a
 * verified mobile number, a card validated with an OTP, a payment with that card's token, and a
 * wallet payment after a login. Each dialog is found by its fragment tag through Flows, and await
 * polls the main looper until a callback reports done or a view appears. The steps share state in
 * order, since the token payment needs the validated card's value.
 */
package com.dalverel.sdk.example;

import static com.dalverel.sdk.payment.android.Flows.*;
import static org.robolectric.Shadows.shadowOf;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.stub.PaymentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs ExampleActivity's flows against the stubs/ server, typing what a user would:
 * mvn -B test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        // The billing stand-in is left as it starts: purchases are declined, validations work.
        PaymentServer.start();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        String email = "ada@example.com";
        // The user must exist with a confirmed mobile number before the payment flows run; the OTP
        // is read back from the server's record.
        verifiedUser(activity, email, "+2348099990001");

        ExampleCallback<AuthorizeCardResponse> card = activity.validateCard(email);
        // After the validate click the OTP dialog appears, and enterOtp types the code the server
        // recorded for that payment.
        typeCard(activity, "validateCard", "5061000000000000007");
        click(activity, "validateCard", R.id.validateCard);
        enterOtp(activity);
        await(card::done);

        // The validated card's value from the first flow feeds the token payment, whose dialog
        // asks only for CVV and PIN.
        ExampleCallback<?> token = activity.payWithToken(email, card.value);
        type(activity, "payWithToken", R.id.cardCvv3, "123");
        type(activity, "payWithToken", R.id.cardPin3, "1234");
        click(activity, "payWithToken", R.id.tokenPay);
        await(token::done);

        ExampleCallback<?> wallet = activity.payWithWallet(email);
        // The wallet flow opens a login fragment asynchronously, so it is awaited before typing.
        await(() -> fragment(activity, "loginFragment") != null);
        type(activity, "loginFragment", R.id.username, email);
        type(activity, "loginFragment", R.id.password, "secret1");
        click(activity, "loginFragment", R.id.login_btn);
        // Waits until the CVV field exists and the spinner has an adapter set before filling the
        // pay form.
        await(() -> view(activity, "payWithWalletFragment", R.id.wallet_cvv) != null
                && ((android.widget.Spinner) view(activity, "payWithWalletFragment", R.id.spinner)).getAdapter() != null);
        type(activity, "payWithWalletFragment", R.id.wallet_cvv, "123");
        type(activity, "payWithWalletFragment", R.id.wallet_pin, "1234");
        // The alert showing before the click is kept, so the wait can tell when a new one replaces
        // it.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(activity, "payWithWalletFragment", R.id.pay_btn);
        // A declined wallet payment keeps the dialog open with the message; the callback waits.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before || wallet.done());
        // Prints the message of whichever alert is latest.
        System.out.println("PayWithWallet dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
