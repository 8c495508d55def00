package com.app.trueflutter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Main screen: its menu shows InviteFriends or ContactUsActivity in the one container.
 */
public class MainScreenActivity extends AppCompatActivity {

    // Set by a screen that sends the user back here: the next resume returns to the home view.
    public static boolean resumeHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        String message = getIntent().getStringExtra("message");
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeHome) {
            resumeHome = false;
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.app_name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        if (item.getItemId() == R.id.menu_invite) {
            fragment = new InviteFriends();
        } else if (item.getItemId() == R.id.menu_contact) {
            fragment = new ContactUsActivity();
        } else {
            return super.onOptionsItemSelected(item);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    /** Sets the action bar title for the fragment named by key ("contactus" or "invitefriends"). */
    public static void setToolBar(Activity activity, String key) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) return;
        if (key.equals("contactus")) {
            actionBar.setTitle(R.string.contact_us);
        } else if (key.equals("invitefriends")) {
            actionBar.setTitle(R.string.invite_friends);
        }
    }
}
