package com.app.trueflutter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
 * Launcher: takes email and password for the signup and finds where the device is, which
 * ContinueActivity sends with the signup.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    // Device position and place name; 0.0 / "" while unknown.
    public static double lat, longit;
    public static String loc = "";

    EditText email, password;
    TextView sign_up;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        sign_up = (TextView) findViewById(R.id.sign_up);
        sign_up.setOnClickListener(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    /** Last known position of the first enabled provider that has one, and its place name. */
    @SuppressWarnings("MissingPermission")
    private void getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) continue;
            lat = location.getLatitude();
            longit = location.getLongitude();
            try {
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, longit, 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    loc = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_up) {
            String mail = email.getText().toString();
            String pass = password.getText().toString();
            if (mail.equals("") || pass.equals("")) {
                Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
            } else {
                GetSet.setEmail(mail);
                GetSet.setPassword(pass);
                startActivity(new Intent(this, GenderActivity.class));
            }
        }
    }
}
