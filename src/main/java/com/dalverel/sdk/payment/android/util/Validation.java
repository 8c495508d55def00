package com.dalverel.sdk.payment.android.util;

import android.telephony.PhoneNumberUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

/**
 * Form checks for the payment dialogs; a failed check sets an error on the field concerned.
 */
public final class Validation {

    private Validation() {
    }

    /**
     * @return true when every box holds text; each empty box gets an error
     */
    public static boolean isValidEditboxes(List<EditText> editTexts) {
        boolean valid = true;
        // The loop does not stop at the first empty box, so every empty box is marked. Whitespace
        // alone counts as empty.
        for (EditText editText : editTexts) {
            if (editText.getText().toString().trim().isEmpty()) {
                editText.setError("This field is required");
                valid = false;
            }
        }
        return valid;
    }

    /**
     * @param passwords the password box, then its confirmation box
     */
    public static boolean isPasswordConfirmed(List<EditText> passwords) {
        // Needs at least two boxes, since get(1) throws otherwise. The texts are compared exactly,
        // without trimming.
        EditText confirmation = passwords.get(1);
        if (!passwords.get(0).getText().toString().equals(confirmation.getText().toString())) {
            confirmation.setError("Passwords do not match");
            return false;
        }
        return true;
    }

    public static boolean isCheckBoxSelected(CheckBox checkBox) {
        if (!checkBox.isChecked()) {
            checkBox.setError("Please accept the terms and conditions");
            return false;
        }
        return true;
    }

    /**
     * @param phoneNumber an international number without its leading "+", e.g. 2348012345678
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // Only 8 to 20 digits pass; "2348012345678" has 13. A null number throws.
        return phoneNumber.matches("[0-9]{8,20}") && PhoneNumberUtils.isGlobalPhoneNumber("+" + phoneNumber);
    }
}
