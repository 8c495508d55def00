package com.app.trueflutter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signup step: a selfie from the system camera, kept in the app's files and handed on by path.
 */
public class TakeSelfieActivity extends AppCompatActivity implements View.OnClickListener {

    static final int REQUEST_CAMERA = 1;

    ImageView selfie;
    TextView take_photo, continue_txt;
    String gender, first_name, face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_selfie_page);

        // Null when opened from ContinueActivity's back button, which passes no extras.
        gender = getIntent().getStringExtra("gender");
        first_name = getIntent().getStringExtra("first_name");

        selfie = (ImageView) findViewById(R.id.selfie);
        take_photo = (TextView) findViewById(R.id.take_photo);
        continue_txt = (TextView) findViewById(R.id.continue_txt);
        take_photo.setOnClickListener(this);
        continue_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.take_photo) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else if (v.getId() == R.id.continue_txt) {
            if (face == null) {
                Toast.makeText(this, getString(R.string.take_selfie_first), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, ContinueActivity.class);
                intent.putExtra("gender", gender);
                intent.putExtra("first_name", first_name);
                intent.putExtra("profile_face", face);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        // Without EXTRA_OUTPUT the camera returns a thumbnail in the "data" extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) return;
        selfie.setImageBitmap(photo);
        File file = new File(getFilesDir(), "selfie.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            face = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
