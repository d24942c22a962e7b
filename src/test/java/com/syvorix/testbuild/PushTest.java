/*
 * Checks which ViewPager page FNTabActivity selects and which screen it starts for a push
 * screenID, with the service setting the @Before switches on and, in the last test, off again.
 * open builds the tab screen from an intent, the way the splash would hand it over, and keeps the
 * screen and its pager in fields; assertStarted then reads the activities the tab screen started.
 * With the setting on there are five pages, services at 3 and account at 4; with it off there are
 * four, each index one lower.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.myAccount.CallSetup;
import com.syvorix.testbuild.activities.services.BuyNumberActivity;
import com.syvorix.testbuild.fcm.FCMService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** With the IM service on: the tab screen's five pages, and push screen ids opening theirs; with it off, theirs of four. */
public class PushTest extends AppTest {

    /**
     * Set anew by each open call; assertions read the latest screen.
     */
    private FNTabActivity tabs;
    private ViewPager pager;

    @Before
    public void imServiceOn() {
        // Runs before every test, so each starts signed in with the setting on; the last test
        // switches it off and signs in again.
        server.setServiceSetting("5", "active", "1");
        signIn("+447700900611");
    }

    private void open(Intent splashIntent) {
        tabs = openTabs(splashIntent).get();
        pager = tabs.findViewById(R.id.container);
    }

    private void assertStarted(Class<?> cls) {
        waitFor(cls.getSimpleName(), () -> {
            // Each poll takes the next started intent off the queue, so intents for other screens
            // are consumed until one names this class.
            Intent started = shadowOf(tabs).getNextStartedActivity();
            return started != null && cls.getName().equals(started.getComponent().getClassName());
        });
    }

    @Test
    public void imPageComesFirstWithItsPlaceholder() {
        open(null);
        // Five pages, the first shown at start, and its fragment shows the placeholder label.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        waitFor("placeholder", () -> tabs.findViewById(R.id.section_label) != null);
        assertEquals("Section 1", ((TextView) tabs.findViewById(R.id.section_label)).getText().toString());
    }

    @Test
    public void pushNotificationOpensTheServiceItNames() {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("screenID", "services_1").putExtra("body", "Get a second number");
        // The messaging-event intent with screenID and body goes through the service's start
        // command, as a push arrives; the notification it posts carries the body as its text.
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Get a second number", shadowOf(notification).getContentText());
        // Opening the tab screen with the notification's saved content intent acts as the user's
        // tap on it.
        open(shadowOf(notification.contentIntent).getSavedIntent());

        // "services_1" selects page 3 and starts the buy-number screen.
        waitFor("services page", () -> pager.getCurrentItem() == 3);
        assertStarted(BuyNumberActivity.class);
    }

    @Test
    public void accountScreenIdOpensTheAccountService() {
        open(new Intent().putExtra("screenID", "account_CallSetup"));
        // "account_CallSetup" selects page 4 and starts CallSetup.
        waitFor("account page", () -> pager.getCurrentItem() == 4);
        assertStarted(CallSetup.class);
    }

    @Test
    public void withImOffScreenIdsOpenTheirPagesOfFour() {
        server.setServiceSetting("5", "active", "0");
        // the app fetches every setting again, as on its first run, so it starts with IM off
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Const.PREF_IS_UPDATED, false).commit();
        signIn("+447700900611");
        open(new Intent().putExtra("screenID", "services_1"));
        // With four pages each target moves one lower: services at 2, account at 3.
        waitFor("services page", () -> pager.getCurrentItem() == 2);
        assertStarted(BuyNumberActivity.class);
        open(new Intent().putExtra("screenID", "account_CallSetup"));
        waitFor("account page", () -> pager.getCurrentItem() == 3);
        assertStarted(CallSetup.class);
    }
}
