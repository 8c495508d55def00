/*
 * Checks the main screen's menu, the resumeHome flag, the contact form, the invite chooser and the
 * ad screen, each test opening a fresh MainScreenActivity against the app server. Menu clicks swap
 * a fragment into R.id.container, and show returns that fragment so the tests can reach its views.
 * Static state such as resumeHome is reset before each test by AppTestBase, which is why tests
 * that set it can rely on it starting false.
 */
package com.app.trueflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Clicks the menu item through the activity's shadow, idles the looper so the fragment
     * transaction commits, and returns whatever fragment then sits in the container, or null if
     * none.
     */
    static Fragment show(MainScreenActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void menuShowsEachScreenWithItsTitle() {
        MainScreenActivity main = open(MainScreenActivity.class, new Intent());
        assertTrue(show(main, R.id.menu_invite) instanceof InviteFriends);
        assertEquals("Invite Friends", main.getSupportActionBar().getTitle().toString());
        assertTrue(show(main, R.id.menu_contact) instanceof ContactUsActivity);
        assertEquals("Contact Us", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void resumeHomeClosesTheShownScreenOnce() {
        // An ActivityController keeps control of the lifecycle, so the same instance can be paused
        // and resumed.
        ActivityController<MainScreenActivity> c =
                Robolectric.buildActivity(MainScreenActivity.class).setup();
        show(c.get(), R.id.menu_contact);
        c.pause();
        // Set between pause and resume so that onResume sees it; the checks then expect the
        // container emptied, the flag cleared so a later resume does not close anything again, and
        // the app's own title back.
        MainScreenActivity.resumeHome = true;
        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(MainScreenActivity.resumeHome);
        assertEquals("TrueFlutter", c.get().getSupportActionBar().getTitle().toString());
    }

    /**
     * The fragment must already have its view, since every field is looked up through getView.
     */
    static void send(Fragment f, String name, String email, String message) {
        ((EditText) f.getView().findViewById(R.id.nameTxt)).setText(name);
        ((EditText) f.getView().findViewById(R.id.emailTxt)).setText(email);
        ((EditText) f.getView().findViewById(R.id.messageTxt)).setText(message);
        f.getView().findViewById(R.id.sendContact).performClick();
    }

    @Test
    public void contactFormChecksAndPostsTheMessage() throws Exception {
        MainScreenActivity main = open(MainScreenActivity.class, new Intent());
        Fragment contact = show(main, R.id.menu_contact);
        String fill = main.getString(R.string.fill_all_fields);

        // Both sends leave one field empty and expect the same toast text, so the reset between
        // them makes the second assertion fail unless a new toast appears.
        send(contact, "Ada", "ada@example.com", "");
        assertEquals(fill, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        send(contact, "", "ada@example.com", "Hi");
        assertEquals(fill, ShadowToast.getTextOfLatestToast());
        // An address without a dotted domain is refused with an alert dialog rather than a toast,
        // and no screen is started.
        send(contact, "Ada", "ada@example", "Hi");
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.contact_us_alert), alert.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The accepted address mixes case, a dot, a hyphen and a two-level domain; sending it
        // finishes main, starts another screen, and the server must hold exactly these three
        // fields.
        send(contact, "Ada", "Ada.Obi@mail-2.Example.co.uk", "Hello there");
        Intent home = started(main);
        assertTrue(main.isFinishing());
        Map<String, String> posted = new HashMap<>();
        posted.put("name", "Ada");
        posted.put("emailId", "Ada.Obi@mail-2.Example.co.uk");
        posted.put("message", "Hello there");
        assertTrue(server.contacts.contains(posted));

        ShadowToast.reset();
        // Opening the main screen with the intent main started shows the success toast, and
        // resumeHome stays false.
        open(MainScreenActivity.class, home);
        assertEquals(main.getString(R.string.contact_us_success), ShadowToast.getTextOfLatestToast());
        assertFalse(MainScreenActivity.resumeHome);
    }

    @Test
    public void refusedOrFailedContactClosesTheDialogAndSaysWhy() throws Exception {
        MainScreenActivity main = open(MainScreenActivity.class, new Intent());
        Fragment contact = show(main, R.id.menu_contact);
        // A single space passes the local empty check, so the answer arrives asynchronously; the
        // test waits for the toast and then expects the literal refusal text and the progress
        // dialog closed.
        send(contact, " ", "ada@example.com", "Hi");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        // With the server out of reach the progress dialog is up while the request runs; once it
        // fails the generic error toast shows, the dialog closes and no screen starts.
        serverOutOfReach();
        send(contact, "Ada", "ada@example.com", "Hi");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Registers one fake app that answers ACTION_SEND with text/plain under the given package,
     * with activity name pkg + ".Share" and the package as its label.
     */
    static void shareTarget(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        ri.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
    }

    @Test
    public void inviteOffersOnlyTheKeptAppsAndNothingWithoutThem() {
        MainScreenActivity main = open(MainScreenActivity.class, new Intent());
        // With no share targets registered, a click on the invite layout starts nothing.
        show(main, R.id.menu_invite).getView().findViewById(R.id.invite_friendLay).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Five targets are registered; the checks then expect Gmail as the chooser's main intent,
        // WhatsApp and MMS as the initial intents in registration order, and the other two
        // dropped.
        for (String pkg : new String[]{"com.google.android.gm", "com.android.email", "org.notes", "com.whatsapp", "com.android.mms"}) {
            shareTarget(pkg);
        }
        main.findViewById(R.id.invite_friendLay).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gmail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Every kept intent must carry the invite message followed by the link, and only the Gmail
        // intent carries a subject.
        String text = main.getString(R.string.invite_message) + " http://onelink.to/abcy7c";
        assertEquals("com.google.android.gm", gmail.getComponent().getPackageName());
        assertEquals(main.getString(R.string.email_sub), gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, gmail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(2, rest.length);
        assertEquals("com.whatsapp", ((Intent) rest[0]).getComponent().getPackageName());
        assertEquals("com.android.mms", ((Intent) rest[1]).getComponent().getPackageName());
        for (Parcelable p : rest) {
            assertEquals(text, ((Intent) p).getStringExtra(Intent.EXTRA_TEXT));
            assertNull(((Intent) p).getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void adWebviewOpensTheUrlAndBackGoesHome() {
        // Opening the ad screen with a "url" extra at once starts an ACTION_VIEW for that URI;
        // back then starts MainScreenActivity.
        AdWebview ad = open(AdWebview.class, new Intent().putExtra("url", "https://example.com/ad"));
        Intent view = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/ad"), view.getData());
        ad.onBackPressed();
        assertEquals(MainScreenActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }
}
