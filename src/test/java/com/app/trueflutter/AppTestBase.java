package com.app.trueflutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.stub.AppServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the stubs/ app server (once per sandbox) and clears the screens' static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static AppServer server;

    @Before
    public void startServer() throws Exception {
        // Called before every test. The field is reassigned each time, and tests read its baseUrl
        // and the requests it recorded.
        server = AppServer.start();
        // The screens keep these in static fields, which outlive a test. They are reset here so
        // one test's location or flag does not carry into the next.
        LoginActivity.lat = 0;
        LoginActivity.longit = 0;
        LoginActivity.loc = "";
        MainScreenActivity.resumeHome = false;
    }

    /** As with no network: the loopback server too is reached through the dead proxy that pom.xml sets. */
    static void serverOutOfReach() {
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void serverBackInReach() {
        // Runs after every test, so a test that cut the server off does not leave later tests
        // offline.
        System.clearProperty("http.nonProxyHosts");
    }

    /** Runs the main looper (Volley answers there) until done holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // done is checked before each round. Each round moves the looper's clock 50 ms and sleeps
        // 20 ms of real time for background threads.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for activity a to start another one and returns that intent. */
    static Intent started(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array rather
        // than asked for twice.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }
}
