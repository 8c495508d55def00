/*
 * Static helpers for the payment dialogs. Their one shared state is the static progressDialog:
 * showProgressDialog replaces it and hideProgressDialog clears it, so every show needs a matching
 * hide. The notice, network, keyboard and currency helpers keep no state.
 */
package com.dalverel.sdk.payment.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * UI helpers shared by the payment dialogs: one progress dialog at a time, notices, the network
 * check, hiding the keyboard and formatting amounts.
 */
public final class Util {

    /**
     * A single slot shared by all callers; while set, it holds the dialog and, through it, the
     * Context that created it.
     */
    private static ProgressDialog progressDialog;

    private Util() {
    }

    public static void showProgressDialog(Context context, String message) {
        // Closing the previous dialog first keeps at most one on screen and leaves none that can
        // no longer be reached.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so back or an outside touch cannot remove it; only hideProgressDialog
        // does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        // A null or already hidden dialog skips dismiss; the field is cleared in every case.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window has already gone with its activity
            }
        }
        // After this, isProgressDialogNull is true even if the dialog was not showing.
        progressDialog = null;
    }

    public static boolean isProgressDialogNull() {
        return progressDialog == null;
    }

    /**
     * A non-null dialog may still be not showing, for instance if its window closed without
     * hideProgressDialog being called.
     */
    public static boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Shows a notice with one button that closes it.
     */
    public static void notify(Context context, String title, String message, String buttonText, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void notifyNoNetwork(Context context) {
        // Not cancelable, so only the Close button removes the notice.
        notify(context, "No Network", "Please check your internet connection and try again", "Close", false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hide_keyboard(Activity activity) {
        // With nothing focused, the decor view still supplies a window token, so
        // hideSoftInputFromWindow has something to act on.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * @return the amount with its ISO currency code, e.g. "NGN 1,500.00"
     */
    public static String getFormattedCurrencyString(String currency, double amount) {
        // Locale.US fixes comma grouping and a dot decimal on any device, e.g. ("USD",
        // 1234567.891) gives "USD 1,234,567.89".
        return String.format(Locale.US, "%s %,.2f", currency, amount);
    }
}
