package com.app.trueflutter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.utils.GetSet;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Asks for a place name when the device's location was not known at signup.
 */
public class LocationActivity extends AppCompatActivity implements View.OnClickListener {

    EditText location;
    TextView continue_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        location = (EditText) findViewById(R.id.location);
        continue_txt = (TextView) findViewById(R.id.continue_txt);
        continue_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.continue_txt) return;
        String place = location.getText().toString();
        if (place.equals("")) {
            Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
            return;
        }
        LoginActivity.loc = place;
        GetSet.setLocation(place);
        SharedPreferences.Editor editor = getSharedPreferences("ChatPref", MODE_PRIVATE).edit();
        editor.putString("location", place);
        try {
            List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocationName(place, 1);
            if (found != null && !found.isEmpty() && found.get(0).hasLatitude() && found.get(0).hasLongitude()) {
                LoginActivity.lat = found.get(0).getLatitude();
                LoginActivity.longit = found.get(0).getLongitude();
                editor.putString("lat", Double.toString(LoginActivity.lat));
                editor.putString("lon", Double.toString(LoginActivity.longit));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
        finish();
        startActivity(new Intent(this, MainScreenActivity.class));
    }
}
