package com.dalverel.sdk.payment.android.inapp;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.IswCallback;

/**
 * Base of the payment dialogs: the payment data read from the arguments, and closing a dialog
 * shown under a tag.
 */
public abstract class CardFragment extends DialogFragment {

    /**
     * Subclasses fill these from their arguments when the dialog is created; before that they are
     * null.
     */
    protected String customerId;
    protected String amount;
    protected String token;
    protected String expiryDate;
    protected String currency;
    protected String transactionRef;
    protected String cardType;
    protected String last4Digits;
    protected String description;
    protected boolean isRecurrent;
    protected RequestOptions options;
    protected IswCallback callback;

    /**
     * Closes the dialog fragment shown under the tag, if there is one.
     */
    public void dismiss(String tag) {
        // Null once this fragment is detached, and then nothing is closed.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // instanceof also rules out a missing fragment. State loss is allowed so this still works
        // after onSaveInstanceState.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
