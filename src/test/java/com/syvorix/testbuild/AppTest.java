package com.syvorix.testbuild;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syvorix.testbuild.utils.FNskin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: the backend stand-in runs on loopback and the app points at it.
 * Each test class runs in a JVM of its own (the app keeps its state in statics), so the tests of
 * one class share one app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @Before
    public void startServer() {
        server = StubServer.shared();
    }

    /** Runs the main looper, moving its clock on, while the app's requests go out, until done. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until the activity starts another one of the given class, and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
                started[0] = shadowOf(from).getNextStartedActivity();
            else if (i != null)
                shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertNotNull(started[0]);
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /**
     * A customer registered on the server whose login and code the app has stored, with the app
     * settings and skin loaded, as the first run and sign-up leave them.
     */
    protected static String signIn(String phoneNumber) {
        String login = phoneNumber.replaceAll("[^0-9]", "");
        boolean[] loaded = new boolean[1];
        FNskin.onImagesLoaded = new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                loaded[0] = true;
            }
        };
        Interaction.getInstance().getAppSettings(null);
        waitFor("app settings", () -> loaded[0]);
        Const.saveUser(Const.makeMD5Digest(server.addCustomer(phoneNumber)), login, "GB", "44");
        return login;
    }

    protected static void assertShown(Activity activity, int id) {
        assertTrue(activity.findViewById(id).isShown());
    }
}
