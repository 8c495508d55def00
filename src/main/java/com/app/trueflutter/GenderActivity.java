/*
 * Lets the user pick male or female by tapping one of two images, then posts that choice to the
 * slider-image endpoint before moving on to NameActivity. A tap on either image highlights that
 * option, resets the other, and stores the choice in the gender field and in GetSet. Continue
 * reads that field: with nothing picked it shows a popup, otherwise it sends the request. The
 * answer arrives on Volley's listeners, which re-enable Continue and either start NameActivity or
 * report an error.
 */
package com.app.trueflutter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.app.customclass.RoundedImageView;
import com.app.utils.CommonFunctions;
import com.app.utils.Constants;
import com.app.utils.DefensiveClass;
import com.app.utils.GetSet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GenderActivity extends AppCompatActivity implements View.OnClickListener {
    RoundedImageView male_logo, female_logo;
    TextView male_txt, female_txt, continue_txt;
    /**
     * gender stays empty until an image is tapped, and an empty value is what makes Continue show
     * the prompt instead of sending a request. TAG labels both the log lines and the queued Volley
     * request.
     */
    String gender = "", TAG = "gender";
    LinearLayout male_logo_layout, female_logo_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_gender_page);

        male_logo = (RoundedImageView) findViewById(R.id.male_logo);
        female_logo = (RoundedImageView) findViewById(R.id.female_logo);
        male_txt = (TextView) findViewById(R.id.male_txt);
        female_txt = (TextView) findViewById(R.id.female_txt);
        continue_txt = (TextView) findViewById(R.id.continue_txt);
        male_logo_layout = (LinearLayout) findViewById(R.id.male_logo_layout);
        female_logo_layout = (LinearLayout) findViewById(R.id.female_logo_layout);

        // Only the two images and Continue get this listener. The surrounding layouts and the text
        // labels take no taps here.
        male_logo.setOnClickListener(this);
        female_logo.setOnClickListener(this);
        continue_txt.setOnClickListener(this);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        // Each image tap has two parts. The switch highlights the tapped image, and the if block
        // after it resets the other image and records the choice. For example, tapping female
        // lights the female layout and shows female_02, then returns male to rounded_layout_bg and
        // male_01, and sets gender to "female".
        switch (v.getId()) {

            case R.id.male_logo:
                male_logo_layout.setBackground(getResources().getDrawable(R.drawable.primary_layout_bg));
                male_logo.setImageResource(R.drawable.male_02);
                male_logo.requestLayout();
                break;

            case R.id.female_logo:
                female_logo_layout.setBackground(getResources().getDrawable(R.drawable.primary_layout_bg));
                female_logo.setImageResource(R.drawable.female_02);
                female_logo.requestLayout();
                break;

            case R.id.continue_txt:
                // An empty value means neither image has been tapped since this activity was
                // created.
                if (gender.equals("")) {
                    // The dialog reuses the premium_popup layout and fills its subTxt with a
                    // prompt. Its yes button only closes the dialog.
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.premium_popup);
                    // The window fills the screen and has a transparent background, so only what
                    // the popup layout itself draws is visible over the activity.
                    dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);

                    TextView subTxt = (TextView) dialog.findViewById(R.id.subTxt);
                    TextView yes = (TextView) dialog.findViewById(R.id.yes);

                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    subTxt.setText("Please Select your Gender !");
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } else {
                    // Continue is off until the answer arrives, so one tap sends one request and
                    // starts at most one NameActivity.
                    continue_txt.setEnabled(false);
                    getSliderImage(gender);
                }
                break;

        }

        if (v.getId() == R.id.male_logo) {
            female_logo_layout.setBackground(getResources().getDrawable(R.drawable.rounded_layout_bg));
            female_logo.setImageResource(R.drawable.female_01);
            female_logo.requestLayout();
            gender = "male";
            // The field keeps the choice for Continue, and GetSet keeps it outside this activity.
            // Tapping the same image again just sets the same value again.
            GetSet.setGender_type(gender);
        } else if (v.getId() == R.id.female_logo) {
            male_logo_layout.setBackground(getResources().getDrawable(R.drawable.rounded_layout_bg));
            male_logo.setImageResource(R.drawable.male_01);
            male_logo.requestLayout();
            gender = "female";
            GetSet.setGender_type(gender);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts the chosen gender and, when status is "true", stores slider_image and the server's
     * gender in GetSet, then opens NameActivity with that gender. A failed request or an answer
     * that can't be read shows an error, and the user stays here to try again.
     */
    private void getSliderImage(final String gender) {
        // The request body comes from getParams below. Volley calls both listeners on the main
        // thread, which is why they can touch continue_txt directly.
        StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.API_SLIDER_IMAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Continue is re-enabled before parsing, so it works again whatever the
                        // answer holds. That includes a status that is neither true nor error,
                        // which shows nothing to the user.
                        continue_txt.setEnabled(true);
                        try {
                            Log.v(TAG, "getSliderImageRes=" + response);
                            JSONObject json = new JSONObject(response);
                            // The comparison ignores case, so "TRUE" also counts as success.
                            if (DefensiveClass.optString(json, "status")
                                    .equalsIgnoreCase("true")) {

                                // The gender stored and passed on is the one the server returns,
                                // not necessarily the one that was sent.
                                String genderStr = DefensiveClass.optString(json, "gender");
                                GetSet.setSlider_image(DefensiveClass.optString(json, "slider_image"));
                                GetSet.setGender(genderStr);
                                Intent intent = new Intent(GenderActivity.this, NameActivity.class);
                                intent.putExtra("gender",genderStr);
                                startActivity(intent);

                            } else if (DefensiveClass.optString(json, "status")
                                    .equalsIgnoreCase("error")) {
                                // getString throws when "message" is absent. The catch below
                                // then shows a general error instead.
                                CommonFunctions.disabledialog(GenderActivity.this, "Error", json.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(GenderActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // Re-enabling here lets the user tap Continue again to retry after a
                        // network or server failure.
                        continue_txt.setEnabled(true);
                        Toast.makeText(GenderActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The parameter gender shadows the field, so the value sent is the one passed in
                // when Continue was tapped.
                params.put("gender", gender);
                Log.v(TAG, "getSliderImageParams=" + params);
                return params;
            }
        };
        // Volley sends the request asynchronously, so this method returns before either listener
        // runs.
        HowzuApplication.getInstance().addToRequestQueue(sr, TAG);
    }
}
