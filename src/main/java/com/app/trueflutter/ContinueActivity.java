/*
 * Final step of registration: it shows a welcome screen, and when Continue is tapped it posts the
 * signup data held in GetSet, plus the location fields on LoginActivity, to the signup API. A
 * successful answer fills GetSet and the ChatPref preferences with the returned profile and flags
 * and commits them. It then fires two follow-up requests, device registration and online status,
 * which read the saved token back from the same preferences. The user then goes to
 * MainScreenActivity when a location was already known, and to LocationActivity otherwise. Error
 * statuses, unreadable answers and network failures close the progress dialog and show a message.
 */
package com.app.trueflutter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.app.utils.CommonFunctions;
import com.app.utils.Constants;
import com.app.utils.DefensiveClass;
import com.app.utils.GetSet;
import com.app.utils.SharedPrefManager;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContinueActivity extends AppCompatActivity implements View.OnClickListener{

    TextView continue_txt,info, second_info;
    /**
     * Read from the intent extras in onCreate, but the screen text and the signup parameters use
     * GetSet instead, so these values are only logged.
     */
    String gender,first_name,face;
    ProgressDialog dialog;
    /**
     * pref and editor both point at the ChatPref preferences. Signup writes through editor, and
     * the follow-up requests read the token back through pref.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    AppEventsLogger logger;
    String TAG = "SignupActivity";

    ImageView profile_photo,backbtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.continue_home_page);

        // getExtras is used without a null check, so this screen has to be launched with extras. A
        // missing key only yields null.
        gender = getIntent().getExtras().getString("gender");
        Log.e("Gender is ", "...."+gender);
        first_name = getIntent().getExtras().getString("first_name");
        face = getIntent().getExtras().getString("profile_face");
        Log.e("profile_face is ", "...."+face);

        // Kept for logCompletedRegistrationEvent, which runs after a successful signup.
        logger = AppEventsLogger.newLogger(this);

        profile_photo = (ImageView) findViewById(R.id.profile_photo);
        backbtn = (ImageView) findViewById(R.id.backbtn);

        info = (TextView) findViewById(R.id.info);
        second_info = (TextView) findViewById(R.id.second_info);
        continue_txt = (TextView) findViewById(R.id.continue_txt);
        continue_txt.setOnClickListener(this);
        backbtn.setOnClickListener(this);

        // The greeting uses the first name held in GetSet, not the first_name extra read above.
        info.setText("That's it "+GetSet.getFirst_name()+", you're all set!");
        second_info.setText("Later when you have some time remember to update your profile bio so potential matches can know a bit more about you. \n \nHere's hoping you find someone in our community that'll make your heart flutter.");

        pref = getApplicationContext().getSharedPreferences("ChatPref", MODE_PRIVATE);
        editor = pref.edit();

        // The same preferences are also published through the shared Constants fields.
        // Constants.editor is a second editor obtained from them, not the one this activity
        // commits.
        Constants.pref = getApplicationContext().getSharedPreferences("ChatPref", MODE_PRIVATE);
        Constants.editor = pref.edit();

        // Picasso downloads the GetSet slider image asynchronously and sets it on the profile
        // photo when it arrives.
        Picasso.with(this)
                .load(GetSet.getSlider_image())
                .into(profile_photo);

        dialog = new ProgressDialog(ContinueActivity.this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        // Shown while the signup request runs, so Continue can't be tapped again until it answers.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }



    @Override
    public void onClick(View view) {


        switch(view.getId())
        {

            case R.id.continue_txt:

                // The dialog is shown before the request is queued, so it covers the whole round
                // trip.
                dialog.show();
                signup();


                break;



            case R.id.backbtn:
                // Back opens a new TakeSelfieActivity without finishing this one, so this screen
                // stays on the back stack.
                Intent i = new Intent(ContinueActivity.this, TakeSelfieActivity.class);
                startActivity(i);
                break;
        }

    }

    /**
     * Records the Facebook completed-registration app event with the method passed in, which is
     * Email for the signup below.
     */
    public void logCompletedRegistrationEvent(String registrationMethod){

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);

        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    /*
     * Signup API
     */
    public void signup() {
        // Queues a POST to the signup endpoint. Its listener does all the follow-up work, so
        // nothing after this call depends on the answer.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.API_SIGNUP, new Response.Listener<String>() {

            @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "signupRes=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when status is missing, which lands in the JSONException
                    // catch. A value of true, ignoring case, means success; error gets a dialog;
                    // any other value gets a toast.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {

                        // getJSONObject also throws when peoples is missing or is not an object,
                        // so a success without profile data is handled as an unreadable answer.
                        JSONObject peoples = jsonObject.getJSONObject("peoples");

                        // Logged only once signup has succeeded.
                        logCompletedRegistrationEvent("Email");

                        // GetSet holds the session in memory, and the editor calls below write the
                        // same profile to ChatPref.
                        GetSet.setLogged(true);
                        GetSet.setUserId(DefensiveClass.optString(peoples,"user_id"));
                        GetSet.setUserName(DefensiveClass.optString(peoples,"user_name"));
                        GetSet.setImageUrl(DefensiveClass.optString(peoples,"user_image"));
                        GetSet.setToken(DefensiveClass.optString(peoples, "token"));
                        GetSet.setUser_image(DefensiveClass.optString(peoples, "user_image"));


                        editor.putBoolean("isLogged",true);
                        // user_id and user_name are read back from GetSet, so these lines must
                        // stay after the setters above.
                        editor.putString("user_id",GetSet.getUserId());
                        editor.putString("user_name",GetSet.getUserName());
                        editor.putString("gender",DefensiveClass.optString(peoples,"gender"));
                        editor.putString("age",DefensiveClass.optString(peoples,"age"));
                        editor.putString("bio",DefensiveClass.optString(peoples,"bio"));
                        editor.putString("lat",DefensiveClass.optString(peoples,"lat"));
                        editor.putString("lon",DefensiveClass.optString(peoples,"lon"));
                        editor.putString("online",DefensiveClass.optString(peoples,"online"));
                        editor.putString("location",DefensiveClass.optString(peoples,"location"));
                        editor.putString("info",DefensiveClass.optString(peoples,"info"));
                        editor.putString("interest",DefensiveClass.optString(peoples,"interest"));
                        editor.putString("user_image",DefensiveClass.optString(peoples,"user_image"));
                        editor.putString("images",DefensiveClass.optString(peoples,"images"));
                        editor.putString("show_age",DefensiveClass.optString(peoples,"show_age"));
                        editor.putString("show_distance",DefensiveClass.optString(peoples,"show_distance"));
                        editor.putString("invisible",DefensiveClass.optString(peoples,"invisible"));
                        editor.putString("report",DefensiveClass.optString(peoples,"report"));
                        editor.putString("token", DefensiveClass.optString(peoples, "token"));

                        // The premium flag accepts either the text true or 1. Each branch writes
                        // both the in-memory flag and the stored flag, so each key ends up with an
                        // explicit value.
                        if(DefensiveClass.optString(peoples,"premium_member").equals("true") || DefensiveClass.optString(peoples,"premium_member").equals("1")) {

                            GetSet.setPremium(true);
                            editor.putBoolean("premium_member", true);
                        }else{

                            GetSet.setPremium(false);
                            editor.putBoolean("premium_member", false);
                        }

                        editor.putString("ad_unit_id", DefensiveClass.optString(peoples,"ad_unit_id"));
                        GetSet.setAdUnitId(DefensiveClass.optString(peoples,"ad_unit_id"));

                        // This flag and the ones after it accept only the exact text true, so any
                        // other value, including 1 or TRUE, stores false.
                        if(DefensiveClass.optString(peoples,"admin_enable_ads").equals("true")){

                            GetSet.setBannerEnable(true);
                            editor.putBoolean("admin_enable_ads", true);

                        }else{
                            GetSet.setBannerEnable(false);
                            editor.putBoolean("admin_enable_ads", false);
                        }

                        if(DefensiveClass.optString(peoples,"hide_ads").equals("true")){

                            GetSet.setHideAds(true);
                            editor.putBoolean("hide_ads", true);

                        }else{
                            GetSet.setHideAds(false);
                            editor.putBoolean("hide_ads", false);
                        }

                        if(DefensiveClass.optString(peoples,"like_notification").equals("true")){

                            GetSet.setLikeNotification(true);
                            editor.putBoolean("like_notification", true);

                        }else{
                            GetSet.setLikeNotification(false);
                            editor.putBoolean("like_notification", false);
                        }

                        if(DefensiveClass.optString(peoples,"message_notification").equals("true")){

                            GetSet.setMsgNotification(true);
                            editor.putBoolean("message_notification", true);
                        }else{
                            GetSet.setMsgNotification(false);
                            editor.putBoolean("message_notification", false);
                        }

                        // commit is synchronous, so the token is in the preferences before
                        // addDeviceId and setOnlineStatus read it back through pref.
                        editor.commit();

                        // Both follow-up calls are queued without waiting on each other or on the
                        // navigation below.
                        addDeviceId();

                        setOnlineStatus();

                        if (dialog != null && dialog.isShowing()) {

                            dialog.dismiss();
                        }


                        // The main screen is chosen only when LoginActivity holds a non-zero
                        // latitude, a non-zero longitude and a non-empty place name, so a point
                        // exactly at zero on either axis counts as unknown. A null loc throws into
                        // the NullPointerException catch below.
                        if(LoginActivity.lat!=0.0 && LoginActivity.longit!=0.0 && !(LoginActivity.loc).equals("")) {

                            GetSet.setLocation(DefensiveClass.optString(peoples,"location"));

                            // Only this branch finishes the activity. The LocationActivity path
                            // leaves this screen on the back stack.
                            finish();
                            Intent i = new Intent(ContinueActivity.this,MainScreenActivity.class);
                            startActivity(i);

                        }else{

                            Intent i = new Intent(ContinueActivity.this,LocationActivity.class);
                            startActivity(i);


                        }
                        // The fade transition applies to whichever screen was just started.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    }else if(jsonObject.getString("status").equalsIgnoreCase("error")){

                            if (dialog != null && dialog.isShowing()) {

                                dialog.dismiss();
                            }

                            // An error status shows the server's message in a dialog from
                            // CommonFunctions, while other non-success statuses use a short toast
                            // below.
                            CommonFunctions.disabledialog(ContinueActivity.this,"Error",jsonObject.getString("message"));


                    } else {

                        if (dialog != null && dialog.isShowing()) {

                            dialog.dismiss();
                        }

                        Toast.makeText(ContinueActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // The three catches close the dialog and show the same fixed text, whether the
                    // JSON was unreadable, a field was null or anything else failed.
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {

                        dialog.dismiss();
                    }
                    Toast.makeText(ContinueActivity.this, "something went to be wrong", Toast.LENGTH_SHORT).show();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {

                        dialog.dismiss();
                    }
                    Toast.makeText(ContinueActivity.this, "something went to be wrong", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();

                    if (dialog != null && dialog.isShowing()) {

                        dialog.dismiss();
                    }
                    Toast.makeText(ContinueActivity.this, "something went to be wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure shows the string resource rather than the fixed text
                // used by the catches.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (dialog != null && dialog.isShowing()) {

                    dialog.dismiss();
                }
                Toast.makeText(ContinueActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Every value comes from state filled in by earlier screens. The user name sent is
                // the first name, and info is always sent empty.
                params.put("user_name", GetSet.getFirst_name());
                params.put("email", GetSet.getEmail());
                params.put("password", GetSet.getPassword());
                params.put("image_url", GetSet.getImageUrl());
                params.put("dob", GetSet.getDob());
                params.put("gender", GetSet.getGender());
                params.put("info", "");

                // Coordinates are sent as Java double text, so an unknown location goes as 0.0.
                params.put("lat", Double.toString(LoginActivity.lat));
                params.put("lon", Double.toString(LoginActivity.longit));
                params.put("location", LoginActivity.loc);
                // The ANDROID_ID identifies this install to the server, and addDeviceId sends it
                // again alongside the push token.
                params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                // Only the keys are logged so the password stays out of the log
                Log.v(TAG, "signupParams=" + params.keySet());
                return params;
            }

        };
        // Queued with an empty tag, unlike the follow-up requests, which use TAG.
        HowzuApplication.getInstance().addToRequestQueue(strReq, "");
    }

    /*
     *
     * Add Device Id API
     *
     */
    private void addDeviceId() {

        // Registers this device with the server after signup. The push token comes from
        // SharedPrefManager, the ANDROID_ID is read once here, and both are captured for
        // getParams.
        String deviceId = SharedPrefManager.getInstance(this).getDeviceToken();
        final String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_ADD_DEVICE_ID, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v(TAG, "addDeviceIdRes=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A true status does nothing. Any other status toasts the server's message,
                    // and a missing message throws into the JSONException catch, which only prints
                    // it.
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {

                    } else {

                        String message = jsonObject.getString("message");
                        Toast.makeText(ContinueActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException n) {
                    n.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, because signup has already succeeded and the
                // user is not told.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // user_id and token are read when Volley builds the body, after signup has stored
                // them. device_type and device_mode are always sent as 1.
                params.put("user_id", GetSet.getUserId());
                params.put("token", pref.getString("token",""));
                params.put("device_token", deviceId);
                params.put("device_type", "1");
                params.put("device_id", device_id);
                params.put("device_mode", "1");

                // Only the keys are logged so the tokens stay out of the log
                Log.v(TAG, "addDeviceIdParams=" + params.keySet());
                return params;
            }

        };

        HowzuApplication.getInstance().addToRequestQueue(strReq, TAG);
    }

    /*
     * SetOnlineStatus
     */
    private void setOnlineStatus() {

        // Marks the user online right after signup. Both the reply and any failure are only
        // logged.
        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.API_ONLINE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.v(TAG, "setOnlineStatusRes=" + response);


                } catch (NullPointerException n) {
                    n.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", GetSet.getUserId());
                params.put("token", pref.getString("token",""));
                // status is always 1, and timestamp is whole seconds since the epoch. For example,
                // 5999 ms integer-divides to 5.
                params.put("status", "1");
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));


                // Only the keys are logged so the token stays out of the log
                Log.v(TAG, "setOnlineStatusParams=" + params.keySet());
                return params;
            }

        };
        // Tagged with TAG, like the device registration request.
        HowzuApplication.getInstance().addToRequestQueue(strReq, TAG);
    }

}
