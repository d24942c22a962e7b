/*
 * Drives the app's system-facing components the way the platform would. Services are found by
 * resolving an intent action against this package's manifest, built under Robolectric and bound,
 * and their binders are then called through the account-authenticator and sync-adapter interfaces.
 * Notifications are posted through the app's notification helper, and their content intents are
 * fired to check which activity each one starts. The last test walks from splash through loading
 * to registration, takes the service that registration started, runs it by hand and counts its
 * local broadcasts.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvorix.testbuild.activities.FNLoad;
import com.syvorix.testbuild.activities.FNRegistration;
import com.syvorix.testbuild.activities.FNSplashActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.utils.AuthenticatorActivity;
import com.syvorix.testbuild.utils.NotificationManager;
import com.syvorix.testbuild.utils.WatchDogService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;

/** The app's parts that the system runs: the account and sync services, and the watchdog. */
public class SystemServicesTest extends AppTest {

    /** Binds the service the manifest declares for this action, as the system does. */
    @SuppressWarnings("unchecked")
    private static IBinder bind(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // resolveService matches the action against the services this package declares; if none
        // declares it, found is null and the next line throws a NullPointerException.
        ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(found.serviceInfo.name);
        // Only create() runs before onBind, so the service gets no start command; the returned
        // binder is what the Stub.asInterface calls below wrap.
        return Robolectric.buildService(cls, intent).create().get().onBind(intent);
    }

    @Test
    public void accountAndSyncServicesAnswerTheSystem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // One-element array so the anonymous response can write into it; both onResult calls below
        // fill the same slot, so each assertion reads the latest result.
        Bundle[] added = new Bundle[1];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) { added[0] = result; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { }
        };
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(bind("android.accounts.AccountAuthenticator"));
        authenticator.addAccount(response, "com.syvorix.main.profile", null, null, new Bundle());
        // added[0] is read right after addAccount returns, so the test relies on onResult having
        // been called during the call; otherwise added[0] is null and this line throws.
        Intent signIn = added[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());
        // an auth token asked for the account comes with the token
        authenticator.getAuthToken(response, new Account("447700900621", "com.syvorix.main.profile"), null, new Bundle());
        assertNotNull(added[0].getString(AccountManager.KEY_AUTHTOKEN));

        // Filled only by onFinished, so the test waits for the sync to finish rather than
        // asserting right after startSync returns.
        SyncResult[] synced = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync adapter answers the system only
        // The sync runs for the contacts authority on the same account as above; heartbeats are
        // ignored and only the final SyncResult is kept.
        ISyncAdapter.Stub.asInterface(bind("android.content.SyncAdapter")).startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() { }
            public void onFinished(SyncResult result) { synced[0] = result; }
        }, "com.android.contacts", new Account("447700900621", "com.syvorix.main.profile"), new Bundle());
        waitFor("sync", () -> synced[0] != null);
    }

    /** A missed call's and a chat message's notifications each open the tab screen when tapped. */
    @Test
    public void missedCallAndChatNotificationsEachOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each call posts one notification, and exactly two must be found, so the chat
        // notification must not replace the missed-call one.
        NotificationManager.updateNotification(app, 104, null);
        NotificationManager.showChatNotification("Hello", "Ann");
        List<Notification> posted = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            // send() fires the PendingIntent, and getNextStartedActivity takes one started intent
            // off the application's queue, so each pass checks the activity its own notification
            // opened.
            notification.contentIntent.send();
            assertEquals(FNTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void registrationStartsTheWatchdog() {
        FNSplashActivity splash = Robolectric.buildActivity(FNSplashActivity.class).setup().get();
        // Follows the screens each one starts in turn, splash to FNLoad to FNRegistration, typed
        // by the class each step expects.
        FNRegistration registration = next(next(splash, FNLoad.class), FNRegistration.class);
        // Robolectric only records the started service and doesn't run it, so the watchdog is
        // built below from this same intent.
        Intent started = shadowOf(registration).getNextStartedService();
        assertEquals(WatchDogService.class.getName(), started.getComponent().getClassName());

        int[] beats = new int[1];
        // The receiver is registered before the service is created, so a beat sent as soon as it
        // starts is still counted.
        LocalBroadcastManager.getInstance(registration).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                beats[0]++;
            }
        }, new IntentFilter(WatchDogService.BROADCAST_ACTION));
        // startCommand passes no flags and start id 1, delivering the intent that registration
        // started.
        Robolectric.buildService(WatchDogService.class, started).create().startCommand(0, 1);
        waitFor("watchdog", () -> beats[0] > 0);
    }
}
