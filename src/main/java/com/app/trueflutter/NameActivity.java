package com.app.trueflutter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.utils.GetSet;

/**
 * Signup step after the gender: first name and date of birth.
 */
public class NameActivity extends AppCompatActivity implements View.OnClickListener {

    EditText first_name, dob;
    TextView continue_txt;
    String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);

        gender = getIntent().getStringExtra("gender");
        first_name = (EditText) findViewById(R.id.first_name);
        dob = (EditText) findViewById(R.id.dob);
        continue_txt = (TextView) findViewById(R.id.continue_txt);
        continue_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continue_txt) {
            String name = first_name.getText().toString();
            String birth = dob.getText().toString();
            if (name.equals("") || birth.equals("")) {
                Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
            } else {
                GetSet.setFirst_name(name);
                GetSet.setDob(birth);
                Intent intent = new Intent(this, TakeSelfieActivity.class);
                intent.putExtra("gender", gender);
                intent.putExtra("first_name", name);
                startActivity(intent);
            }
        }
    }
}
