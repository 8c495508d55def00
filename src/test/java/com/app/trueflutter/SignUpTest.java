/*
 * Walks sign-up from the launcher to the main screen against the app server: location at launch,
 * gender, name, selfie and the final request, plus the paths with no location, a taken email and
 * no network. LagosGeocoder replaces Geocoder for every test in the class, so place lookups never
 * leave the process. upToContinue runs the shared steps and returns ContinueActivity after its
 * continue click, leaving each test to check what follows. Screens pass data through static GetSet
 * values and LoginActivity's location fields, which tests set or read directly.
 */
package com.app.trueflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.app.utils.GetSet;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow is active for every test in the class, so any Geocoder the app creates answers from
 * LagosGeocoder.
 */
@Config(shadows = SignUpTest.LagosGeocoder.class)
public class SignUpTest extends AppTestBase {

    /** A geocoder that knows one place. */
    @Implements(Geocoder.class)
    public static class LagosGeocoder {
        /**
         * Builds a fresh Address on each call, with locality Lagos at 6.45, 3.39.
         */
        static Address lagos() {
            Address a = new Address(Locale.US);
            a.setLocality("Lagos");
            a.setLatitude(6.45);
            a.setLongitude(3.39);
            return a;
        }

        /**
         * Every reverse lookup answers Lagos whatever the coordinates, so the launcher's fix of
         * 6.5, 3.4 still resolves to Lagos.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return Collections.singletonList(lagos());
        }

        /**
         * A forward lookup matches only the exact, case-sensitive name "Lagos"; any other name
         * gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return name.equals("Lagos") ? Collections.singletonList(lagos()) : Collections.<Address>emptyList();
        }
    }

    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Fixes the device's ANDROID_ID so the signup test can check that the device registration
        // sent this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void launcherReadsLocationAndChecksTheForm() throws Exception {
        // Permission and a last-known GPS fix are set before launch, since LoginActivity reads the
        // location during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.5);
        here.setLongitude(3.4);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Also checks that the manifest's launcher is LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // A delta of 0 demands the fix's exact values; loc comes from the geocoder shadow.
        assertEquals(6.5, LoginActivity.lat, 0);
        assertEquals(3.4, LoginActivity.longit, 0);
        assertEquals("Lagos", LoginActivity.loc);

        // Email alone gives the fill-all-fields toast and starts nothing; adding a password lets
        // the click start GenderActivity.
        type(login, R.id.email, "ada@example.com");
        click(login, R.id.sign_up);
        assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.password, "secret");
        click(login, R.id.sign_up);
        assertEquals(GenderActivity.class.getName(), started(login).getComponent().getClassName());
    }

    /**
     * Compares drawables by constant state, against the given image for the logo and the given
     * background for the logo's parent, which tells which resource is shown without comparing
     * pixels.
     */
    static boolean looks(ImageView logo, int image, int background) {
        Context c = logo.getContext();
        return logo.getDrawable().getConstantState().equals(c.getDrawable(image).getConstantState())
                && ((android.view.View) logo.getParent()).getBackground().getConstantState()
                .equals(c.getDrawable(background).getConstantState());
    }

    @Test
    public void genderChoiceSwapsLooksAndFetchesTheSliderImage() throws Exception {
        GenderActivity g = open(GenderActivity.class, new Intent());
        ImageView male = g.findViewById(R.id.male_logo), female = g.findViewById(R.id.female_logo);

        // Continue with no gender chosen shows a dialog with the prompt instead of moving on.
        click(g, R.id.continue_txt);
        TextView sub = ShadowDialog.getLatestDialog().findViewById(R.id.subTxt);
        assertEquals("Please Select your Gender !", sub.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Each click swaps both logos: the chosen one shows its 02 image on the primary
        // background, the other its 01 image on the rounded background, so the last click decides.
        male.performClick();
        assertTrue(looks(male, R.drawable.male_02, R.drawable.primary_layout_bg));
        assertTrue(looks(female, R.drawable.female_01, R.drawable.rounded_layout_bg));
        female.performClick();
        assertTrue(looks(male, R.drawable.male_01, R.drawable.rounded_layout_bg));
        assertTrue(looks(female, R.drawable.female_02, R.drawable.primary_layout_bg));

        click(g, R.id.continue_txt);
        // The female choice reaches NameActivity as the "gender" extra, and by then GetSet holds
        // the slider image URL under the server's images path.
        Intent next = started(g);
        assertEquals(NameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("female", next.getStringExtra("gender"));
        assertEquals(server.baseUrl + "images/female.png", GetSet.getSlider_image());
    }

    /** Name, selfie and ContinueActivity as far as its signup request, for the given email. */
    ContinueActivity upToContinue(String email) throws Exception {
        // GetSet is seeded directly because this helper starts after the login and gender screens
        // that would otherwise fill it.
        GetSet.setEmail(email);
        GetSet.setPassword("secret");
        GetSet.setGender("female");
        GetSet.setSlider_image(server.baseUrl + "images/female.png");
        NameActivity name = open(NameActivity.class, new Intent().putExtra("gender", "female"));
        // The first name alone is refused with the fill-all-fields toast; the date of birth
        // completes the form.
        type(name, R.id.first_name, "Ada");
        click(name, R.id.continue_txt);
        assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        type(name, R.id.dob, "1995-05-17");
        click(name, R.id.continue_txt);

        // The selfie screen is opened with the intent NameActivity started, so its extras carry
        // over.
        TakeSelfieActivity selfie = open(TakeSelfieActivity.class, started(name));
        click(selfie, R.id.continue_txt);
        assertEquals(app.getString(R.string.take_selfie_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selfie).getNextStartedActivity());
        // Take photo starts an image-capture intent; the test answers it with an 8x8 bitmap in the
        // "data" extra, in the shape a camera returns a thumbnail.
        click(selfie, R.id.take_photo);
        Intent camera = shadowOf(selfie).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(selfie).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        click(selfie, R.id.continue_txt);
        Intent next = started(selfie);
        assertEquals("female", next.getStringExtra("gender"));
        // The next intent must carry the gender and the path of a file that now exists.
        assertTrue(new File(next.getStringExtra("profile_face")).isFile());

        ContinueActivity cont = open(ContinueActivity.class, next);
        // The greeting uses the first name typed on the name screen.
        assertEquals("That's it Ada, you're all set!", ((TextView) cont.findViewById(R.id.info)).getText().toString());
        // The reset lets callers wait for a toast caused by the signup request alone.
        ShadowToast.reset();
        click(cont, R.id.continue_txt);
        return cont;
    }

    @Test
    public void signupSavesTheProfileAndRegistersTheDevice() throws Exception {
        // Location fields are set as if the launcher had found them, so ContinueActivity goes
        // straight to the main screen.
        LoginActivity.lat = 6.5;
        LoginActivity.longit = 3.4;
        LoginActivity.loc = "Lagos";
        ContinueActivity cont = upToContinue("grace@example.com");
        // The progress dialog shows while the request runs and is closed once MainScreenActivity
        // starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainScreenActivity.class.getName(), started(cont).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The saved user id and token must match the server's record for this email;
        // premium_member is read with a default of true, so false shows it was written.
        SharedPreferences pref = app.getSharedPreferences("ChatPref", 0);
        String userId = pref.getString("user_id", "");
        assertEquals(userId, GetSet.getUserId());
        assertEquals(server.users.get("grace@example.com").getString("user_id"), userId);
        assertEquals(server.users.get("grace@example.com").getString("token"), pref.getString("token", ""));
        assertEquals("Lagos", pref.getString("location", ""));
        assertFalse(pref.getBoolean("premium_member", true));
        // Device and online registrations may land after the navigation, so both are awaited
        // before the device id and the online status "1" are checked.
        waitFor(() -> server.devices.containsKey(userId) && server.online.containsKey(userId));
        assertEquals("a1b2c3d4", server.devices.get(userId).get("device_id"));
        assertEquals("1", server.online.get(userId).get("status"));
    }

    @Test
    public void noLocationAsksForOneAndTakenEmailIsRefused() throws Exception {
        // With the location cleared by AppTestBase, ContinueActivity starts LocationActivity;
        // typed "Lagos" resolves through the geocoder shadow, so lat becomes 6.45.
        ContinueActivity cont = upToContinue("hopper@example.com");
        LocationActivity where = open(LocationActivity.class, started(cont));
        click(where, R.id.continue_txt);
        assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        type(where, R.id.location, "Lagos");
        click(where, R.id.continue_txt);
        assertEquals(MainScreenActivity.class.getName(), started(where).getComponent().getClassName());
        assertEquals("Lagos", app.getSharedPreferences("ChatPref", 0).getString("location", ""));
        assertEquals(6.45, LoginActivity.lat, 0);

        // Signing up again with the same email gets the server's refusal as a toast, with the
        // dialog closed and nothing started.
        ContinueActivity again = upToContinue("hopper@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // The back button starts an intent that must open TakeSelfieActivity.
        click(again, R.id.backbtn);
        Intent back = shadowOf(again).getNextStartedActivity();
        assertNotNull(open(TakeSelfieActivity.class, back));
    }

    @Test
    public void signupThatCannotReachTheServerSaysSo() throws Exception {
        // Routing the loopback server through the proxy makes the request fail, so the generic
        // error toast shows, the dialog closes and nothing starts.
        serverOutOfReach();
        ContinueActivity cont = upToContinue("lovelace@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(cont).getNextStartedActivity());
    }
}
