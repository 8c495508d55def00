/*
 * Robolectric checks of the payment screens' input rules. The card-number field regroups digits
 * with dashes whenever its text is set, and the expiry field shows MM/YY while giving back MMyy.
 * The Validation helpers mark each failing field and judge checkboxes and phone numbers. The
 * pay-flow constructors refuse an anonymous callback with IllegalArgumentException.
 */
package com.dalverel.sdk.payment.android.inapp;

import static com.dalverel.sdk.payment.android.Flows.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalverel.sdk.android.R;
import com.dalverel.sdk.payment.IswCallback;
import com.dalverel.sdk.payment.android.util.Validation;
import com.dalverel.sdk.payment.model.AuthorizeCardResponse;
import com.dalverel.sdk.payment.model.PurchaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RulesTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void panGetsADashEveryFourDigitsAndLosesStrayOnes() {
        // The card dialog is started first so that view() can reach its PAN field under the
        // "validateCard" name; the Result is never awaited here, because only formatting is
        // checked.
        new ValidateCard(activity, "buyer", OPTIONS, new com.dalverel.sdk.payment.android.Result<AuthorizeCardResponse>()).start();
        EditText pan = view(activity, "validateCard", R.id.cardPan);
        pan.setText("55555555");
        assertEquals("5555-5555", pan.getText().toString());
        // Existing dashes are dropped before regrouping: "55-555" holds five digits, which gives
        // "5555-5".
        pan.setText("55-555");
        assertEquals("5555-5", pan.getText().toString());
        // A dash with no digit after it is removed, so "5555-" comes back as "5555".
        pan.setText("5555-");
        assertEquals("5555", pan.getText().toString());
    }

    @Test
    public void expiryIsTypedAsMmSlashYyAndGivenAsMMyy() {
        ExpiryDateEditText expiry = new ExpiryDateEditText(activity, null);
        // Appending one character at a time feeds the field as typing would; the assertion shows a
        // slash placed after "07".
        for (char c : "0725".toCharArray()) expiry.append(String.valueOf(c));
        assertEquals("07/25", expiry.getText().toString());
        assertEquals("0725", expiry.getFormattedExpiryDate());
        // A one-digit month written as "7/25" still gives "0725", so the month comes back
        // zero-padded.
        expiry.setText("7/25");
        assertEquals("0725", expiry.getFormattedExpiryDate());
    }

    @Test
    public void validationMarksWhatFails() {
        EditText empty = new EditText(activity), filled = new EditText(activity), confirm = new EditText(activity);
        filled.setText("secret1");
        // The list check fails because one box is empty, and only that box gets an error; the
        // filled box keeps none.
        assertFalse(Validation.isValidEditboxes(Arrays.asList(empty, filled)));
        assertNotNull(empty.getError());
        assertNull(filled.getError());
        confirm.setText("secret2");
        // When the two passwords differ, the error goes on the confirmation field, the second in
        // the list.
        assertFalse(Validation.isPasswordConfirmed(Arrays.asList(filled, confirm)));
        assertNotNull(confirm.getError());
        confirm.setText("secret1");
        assertTrue(Validation.isPasswordConfirmed(Arrays.asList(filled, confirm)));
        CheckBox terms = new CheckBox(activity);
        assertFalse(Validation.isCheckBoxSelected(terms));
        terms.setChecked(true);
        assertTrue(Validation.isCheckBoxSelected(terms));
        // The accepted number has 13 digits and starts with 234; a 7-digit number and one
        // containing spaces are refused.
        assertTrue(Validation.isPhoneNumberValid("2348012345678"));
        assertFalse(Validation.isPhoneNumberValid("1234567"));
        assertFalse(Validation.isPhoneNumberValid("234 801 234 5678"));
    }

    @Test
    public void anonymousCallbacksAreRefused() {
        IswCallback<PurchaseResponse> anonymous = new IswCallback<PurchaseResponse>() {
            public void onSuccess(PurchaseResponse r) { }
            public void onError(Exception e) { }
        };
        // Each flow's constructor throws before any dialog starts; only PayWithToken's message
        // text is checked.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new PayWithToken(activity, "c", "1",
                "t", "1230", "NGN", "Visa", "1111", "d", OPTIONS, anonymous));
        assertEquals("You must pass in a concrete callback not an anonymous callback", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new PayWithWallet(activity, "c", "1", "NGN", "d", OPTIONS, anonymous));
        assertThrows(IllegalArgumentException.class, () -> new PayWithCard(activity, "c", "d", "1", "NGN", null, OPTIONS, anonymous));
    }
}
