package com.syvorix.testbuild;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNSplashActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.utils.FNskin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
        return nextController(from, cls).get();
    }

    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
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
        return Robolectric.buildActivity(cls, started[0]).setup();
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

    /** Starts the app from the launcher (splash, then the tab screen) and waits for its pages. */
    protected static FNTabActivity openTabs() {
        return openTabs(null).get();
    }

    /** The same, with the splash started by this intent (null: the launcher's). */
    protected static ActivityController<FNTabActivity> openTabs(Intent splashIntent) {
        ActivityController<FNTabActivity> tabs = nextController(
                Robolectric.buildActivity(FNSplashActivity.class, splashIntent).setup().get(), FNTabActivity.class);
        ViewPager pager = tabs.get().findViewById(R.id.container);
        waitFor("pages", () -> pager.getAdapter() != null);
        return tabs;
    }

    /** Opens the Services page of the tab screen and taps the tile with this slug. */
    protected static void tapService(FNTabActivity tabs, String slug) {
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(2, false);
        GridView[] grid = new GridView[1];
        waitFor("services", () -> tabs.servicesFragment != null && tabs.servicesFragment.getView() != null
                && (grid[0] = tabs.servicesFragment.getView().findViewById(R.id.paymentGrid)).getAdapter().getCount() > 0);
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++)
            if (((Payment) grid[0].getAdapter().getItem(i)).getSlug().equals(slug)) {
                grid[0].performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no tile " + slug);
    }

    /** Whether a dialog showing holds this text. */
    protected static boolean dialogSays(int text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && hasText(d.getWindow().getDecorView(), d.getContext().getString(text))) return true;
        }
        return false;
    }

    /** Waits for the latest dialog to show, holding this text, and returns it. */
    protected static Dialog dialogShowing(String what, int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        Dialog[] found = new Dialog[1];
        waitFor(what, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.getWindow() != null && hasText(d.getWindow().getDecorView(), expected))
                found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Shows the fragment in the activity and takes it away again before its first request is
     * answered, as a user leaving at once; the progress it showed is then hidden.
     */
    protected static void leaveBeforeReply(FragmentActivity host, Fragment fragment) {
        waitFor("earlier progress hidden", () -> Const.gProgress == null || !Const.gProgress.isShowing());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        waitFor("progress hidden", () -> !Const.gProgress.isShowing());
    }

    protected static void assertShown(Activity activity, int id) {
        assertTrue(activity.findViewById(id).isShown());
    }
}
