/*
 * Reads a "url" extra from the launching intent and hands it to whichever app handles ACTION_VIEW
 * for that address, while this activity's own payment_activity layout stays behind it. Pressing
 * back starts MainScreenActivity before the normal back handling runs.
 */
package com.app.trueflutter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class AdWebview extends AppCompatActivity {


    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);

        url = getIntent().getExtras().getString("url");

        Log.e("url is ", " .... "+url);
        Uri webpage = Uri.parse(url);

        startActivity(new Intent(Intent.ACTION_VIEW,webpage));

    }


    @Override
    public void onBackPressed() {

        startActivity(new Intent(AdWebview.this,MainScreenActivity.class));
        super.onBackPressed();

    }

}
