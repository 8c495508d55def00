/*
 * A text field for a card's expiry date that puts a "/" after a two-digit month as the user types,
 * and turns the text into month digits and two year digits for a request.
 */
package com.dalverel.sdk.payment.android.inapp;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card expiry field: the user types MM/YY (the "/" is put in after the month) and
 * getFormattedExpiryDate gives MMyy.
 */
public class ExpiryDateEditText extends EditText {

    public ExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At most five characters, which is exactly "MM/YY".
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        addTextChangedListener(new TextWatcher() {
            private boolean deleting;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A change that removes more characters than it adds counts as deleting.
                // Backspacing over the "/" of "07/" therefore leaves "07" and does not add the
                // slash back.
                deleting = after < count;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Typing "07" appends "/" to give "07/". The append fires this listener again, but
                // the length is then 3, so nothing more is added.
                if (!deleting && s.length() == 2 && s.toString().indexOf('/') < 0) {
                    s.append('/');
                }
            }
        });
    }

    /**
     * @return the typed date as MMyy (a one-digit month gets a leading zero), e.g. "0725" from
     * "07/25" or "7/25"
     */
    public String getFormattedExpiryDate() {
        String text = getText().toString().trim();
        int slash = text.indexOf('/');
        if (slash < 0) {
            // With no slash the digits are returned as typed, so "0725" stays "0725" and no zero
            // is padded.
            return text.replaceAll("[^0-9]", "");
        }
        String month = text.substring(0, slash).replaceAll("[^0-9]", "");
        String year = text.substring(slash + 1).replaceAll("[^0-9]", "");
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (year.length() > 2) {
            year = year.substring(year.length() - 2);
        }
        return month + year;
    }
}
