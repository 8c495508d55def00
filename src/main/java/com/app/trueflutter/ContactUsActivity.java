/*
 * A fragment form that collects a name, an email and a message and posts them to the contact API.
 * Views and the progress dialog are built in onCreateView, and the click listener is attached in
 * onActivityCreated. onClick validates the fields, then sendApi queues a Volley POST whose
 * callbacks report the outcome. The progress dialog is shown at the start of each tap and
 * dismissed on every validation failure, on a success, on an error status, on unreadable JSON and
 * on a network failure. On success the hosting activity is finished and MainScreenActivity is
 * started with the success text.
 */
package com.app.trueflutter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.app.utils.Constants;
import com.app.utils.DefensiveClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends Fragment implements View.OnClickListener {

    String TAG = "ContactUsActivity";

    ImageView sendContact;
    EditText nameTxt, emailTxt, messageTxt;
    String name, email, message;
    ProgressDialog progressDialog;
    SharedPreferences pref;
    LinearLayout EmailLay;
    String emailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_contact, container, false);

        Log.i("ContactUsActivity", "ContactUsActivity: onCreateView");

        sendContact = (ImageView) view.findViewById(R.id.sendContact);
        nameTxt = (EditText) view.findViewById(R.id.nameTxt);
        emailTxt = (EditText) view.findViewById(R.id.emailTxt);
        messageTxt = (EditText) view.findViewById(R.id.messageTxt);
        // Built once per view and reused for every submit. The response callbacks take their toast
        // context from this dialog.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.progress_dialog_title));
        EmailLay = (LinearLayout) view.findViewById(R.id.EmailLay);


        // Touching outside the dialog does not close it while a request is pending.
        progressDialog.setCanceledOnTouchOutside(false);
        return view;

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainScreenActivity.setToolBar(getActivity(), "contactus");
        // Only the send image gets this fragment as its listener, so onClick handles just that id.
        sendContact.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sendContact:

                // The dialog goes up before validation, so each failing branch below must dismiss
                // it again.
                progressDialog.show();
                name = nameTxt.getText().toString();
                email = emailTxt.getText().toString();
                message = messageTxt.getText().toString();

                // Empty fields are checked in the order name, email, message, and the first empty
                // one stops the checks with the same fill-all-fields toast. Fields are not
                // trimmed, so a name made only of spaces passes.
                if (name == null || name.equals("")) {

                    progressDialog.dismiss();

                    Toast.makeText(getContext(), getResources().getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();

                } else if (email == null || email.equals("")) {

                    progressDialog.dismiss();


                    Toast.makeText(getContext(), getResources().getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();

                } else if (message == null || message.equals("")) {
                    progressDialog.dismiss();


                    Toast.makeText(getContext(), getResources().getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();

                } else {

                    // The address is checked against the pattern only after all three fields are
                    // non-empty. A mismatch shows a blocking alert instead of a toast.
                    if (!email.matches(emailPattern)) {
                        progressDialog.dismiss();

                        buildAlertMessageInvalidEmail();
                    } else {

                        // The dialog stays up until the answer arrives: any other status shows the
                        // server's message, and a failed request or answer shows an error.
                        sendApi(name, email, message);
                    }


                }

                break;
        }
    }


    /**
     * Shows a non-cancelable alert whose only button, Ok, closes it with no further action. The
     * entered text stays in the fields so the address can be corrected.
     */
    private void buildAlertMessageInvalidEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.contact_us_alert))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     * Send contact
     */

    private void sendApi(final String name, final String email, final String message) {
        // Queues a POST to the contact endpoint, with the fields sent as form parameters from
        // getParams. The reply must be JSON with a status field.
        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_CONTACTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.v(TAG, "ContactsApiResponse=" + response);
                    JSONObject jsonObject = new JSONObject(response);

                    String status = DefensiveClass.optString(jsonObject, "status");
                    // The status is compared ignoring case, so TRUE and True also count as
                    // success.
                    if (status.equalsIgnoreCase("true")) {

                        progressDialog.dismiss();


                        // The shown text is always the local success string.
                        String successMessage = getResources().getString(R.string.contact_us_success);

                        // The hosting activity is finished before the new MainScreenActivity
                        // starts. resumeHome and the from and message extras carry the source and
                        // the text to that screen.
                        getActivity().finish();

                        MainScreenActivity.resumeHome = true;
                        Intent intent = new Intent(getContext(), MainScreenActivity.class);
                        intent.putExtra("from", "ContactUsActivity");
                        intent.putExtra("message", successMessage);

                        startActivity(intent);

                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(progressDialog.getContext(), DefensiveClass.optString(jsonObject, "message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(progressDialog.getContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                } catch (NullPointerException n) {
                    n.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure closes the dialog and shows the same generic error
                // as unreadable JSON.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
                Toast.makeText(progressDialog.getContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The values are the final copies passed into sendApi, read when Volley builds the
                // body. The server receives the email under the key emailId.
                params.put("name", name);
                params.put("emailId", email);
                params.put("message", message);


                Log.v(TAG, "ContactsApiParams=" + params);
                return params;
            }

        };

        // Tagged with TAG when handed to the application's request queue.
        HowzuApplication.getInstance().addToRequestQueue(strReq, TAG);


    }
}
