/*
 * Exercises the call-mode sheet of the tab screen and the call screen of the SIP client. Each test
 * first calls openTabs, which signs in with credit, optionally grants call, location and audio
 * permissions, and waits for both the recents page and the SIP account. showSheet then opens the
 * sheet on a contact before one of its buttons is tapped. Outgoing calls are checked through the
 * intent the tab screen starts, the first entry of the stored recents, and the call log the server
 * keeps per login. Incoming calls are delivered through the SIP endpoint; ring builds their call
 * screen and keeps its controller in ringing.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.myAccount.MyPhonesActivity;
import com.syvorix.testbuild.frag.CallModesFragment;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.DBController;

import org.junit.Test;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;

/**
 * The call-mode sheet of the tab screen (local, internet and callback calls, the call-from number)
 * and incoming internet calls. Each test calls a number of its own, as the recents and the SIP
 * stack outlive a test.
 */
public class CallModesTest extends AppTest {

    /**
     * A SIP caller in name-address form, used by ring(String). The tests expect the screen to show
     * it as a plus followed by its digits.
     */
    private static final String CALLER = "\"15551234567\" <sip:15551234567@127.0.0.1>";

    /**
     * The digits-only login returned by signIn. It is the key for the server's balance and call
     * log in these tests.
     */
    private String login;
    private FNTabActivity tabs;
    /**
     * The tab screen's call-mode fragment. Its buttons are clicked directly once showSheet has
     * opened it.
     */
    private CallModesFragment sheet;
    /**
     * Set by ring and kept so a test can drive the call screen's later lifecycle steps.
     */
    private ActivityController<CallActivity> ringing;

    /** A signed-in customer with credit on the tab screen, its SIP account registered. */
    private void openTabs(boolean granted) {
        // A device has a default ringtone to play; Robolectric's media player needs to be told so.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        login = signIn("+447700900555");
        server.addBalance(login, "10.00");
        // Without the grant these permissions stay denied, so the sheet's call buttons must
        // request them first.
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        tabs = openTabs();
        // The recents page view and MainActivity.account both come up asynchronously; the sheet
        // and ring each depend on them.
        waitFor("tab pages and SIP account", () -> tabs.recentFragment != null
                && tabs.recentFragment.getView() != null && MainActivity.account != null);
        sheet = tabs.getCallModesFragment();
    }

    /** Opens the sheet on a contact, as a tap on a contact or recent row does. */
    private void showSheet(String name, String phone) {
        ContactItem contact = new ContactItem();
        contact.setName(name);
        contact.setPhone(phone);
        sheet.setSelectedContact(contact);
        // The sheet must be closed before it is shown. A second showSheet in one test relies on
        // the earlier tap having closed it.
        assertFalse(tabs.isPopUpShown);
        tabs.showCallModes(true);
        // The user reads the sheet before tapping: past the 700 ms it takes to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertShown(tabs, R.id.popupContainer);
    }

    private ContactItem lastRecent() {
        // The first entry of getRecent is what the tests check as the call just made or received.
        return DBController.getInstance().getRecent().get(0);
    }

    /** The next ACTION_CALL the tab screen starts. */
    private Intent nextDial() {
        // Started intents that are not ACTION_CALL are consumed and skipped, so any other start
        // does not end the wait.
        Intent[] dial = new Intent[1];
        waitFor("a dialled number", () -> {
            Intent i = shadowOf(tabs).getNextStartedActivity();
            if (i != null && Intent.ACTION_CALL.equals(i.getAction())) dial[0] = i;
            return dial[0] != null;
        });
        return dial[0];
    }

    /**
     * The first local call gets a DSD from the server and stores it with the recent. A second call
     * to the same number dials the same DSD, and the server's log holds only one local: request.
     */
    @Test
    public void localCallDialsTheDsdAndReusesIt() {
        openTabs(true);
        showSheet("Hans", "+49 30 1234567");
        sheet.localCall.performClick();
        assertEquals("tel:+442079460001", nextDial().getDataString());
        // The DSD is stored as bare digits, without the tel: scheme and plus of the dialled URI.
        assertEquals("442079460001", lastRecent().getDSD());
        // Call mode 101 is what every outgoing call in this class records: local, internet and
        // callback.
        assertEquals(101, lastRecent().getCallMode());

        // The DSD is kept with the recent: the next local call to the number asks the server nothing.
        showSheet("Hans", "+49 30 1234567");
        sheet.localCall.performClick();
        assertEquals("tel:+442079460001", nextDial().getDataString());
        assertEquals(1, server.callLog(login).stream().filter(c -> c.startsWith("local:")).count());
    }

    /**
     * With nothing granted, the local call asks for permissions with request code 100, CALL_PHONE
     * among them. Even after a second of looper time, nothing is dialled.
     */
    @Test
    public void localCallAsksForPermissionsFirst() {
        openTabs(false);
        showSheet("Marie", "+33 1 23456789");
        sheet.localCall.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        // Gives any delayed dial time to start before every started intent is drained and checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Intent i; (i = shadowOf(tabs).getNextStartedActivity()) != null; )
            assertFalse(Intent.ACTION_CALL.equals(i.getAction()));
    }

    @Test
    public void offlineLocalCallDialsTheAccessNumber() {
        openTabs(true);
        showSheet("Raj", "+91 22 12345678");
        ConnectivityManager cm = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both mobile and Wi-Fi network info removed, the device has no network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        sheet.localCall.performClick();
        // Offline, the dialled string is the access number, then ",1,", then the contact's digits:
        // +91 22 12345678 becomes 912212345678.
        assertEquals("tel:+442079460000,1,912212345678", nextDial().getDataString());
        assertEquals("Raj", lastRecent().getName());
    }

    /**
     * The sheet starts MainActivity, which starts CallActivity. The call connects, the server logs
     * it, and the in-call controls act on the audio manager and the dial pad.
     */
    @Test
    public void internetCallOpensTheCallScreen() {
        openTabs(true);
        showSheet("Ana", "+52 55 12345678");
        sheet.inetCall.performClick();
        MainActivity main = next(tabs, MainActivity.class);
        CallActivity call = next(main, CallActivity.class);

        assertEquals("Ana", ((TextView) call.findViewById(R.id.contactName)).getText().toString());
        assertShown(call, R.id.elapsedTime);
        assertEquals("CONFIRMED", ((TextView) call.findViewById(R.id.textViewCallState)).getText().toString());
        assertEquals(View.GONE, call.findViewById(R.id.buttonShowPreview).getVisibility());
        assertEquals("Ana", lastRecent().getName());
        assertEquals(101, lastRecent().getCallMode());
        // The server logs calling: followed by the contact's digits, so +52 55 12345678 gives
        // 525512345678. The entry arrives asynchronously, hence the wait.
        waitFor("call reported", () -> server.callLog(login).contains("calling:525512345678"));

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        call.findViewById(R.id.mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.speakerOn).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        // keys other than volume are left to the system
        assertFalse(call.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        call.findViewById(R.id.showDialpad).performClick();
        assertShown(call, R.id.dialpad_container);
        GridView pad = call.findViewById(R.id.dialpad_grid);
        TextView typed = call.findViewById(R.id.dial_num_txt);
        // '*', and a long press on '0' for '+', each on the empty field
        pad.performItemClick(null, 9, 9);
        assertEquals("*", typed.getText().toString());
        call.findViewById(R.id.clearText).performClick();
        pad.getOnItemLongClickListener().onItemLongClick(pad, null, 10, 10);
        // The long press is followed by a click on the same key, yet the field holds only "+".
        pad.performItemClick(null, 10, 10);
        assertEquals("+", typed.getText().toString());
        call.findViewById(R.id.clearText).performClick();
        pad.performItemClick(null, 4, 4);
        assertEquals("5", typed.getText().toString());

        // Ending the call clears MainActivity.currentCall at once. The screen finishes later, so
        // only the finishing is waited for.
        call.findViewById(R.id.end_call_bar).performClick();
        assertNull(MainActivity.currentCall);
        waitFor("call screen closed", call::isFinishing);
    }

    /**
     * A callback shows the overlay and records the recent. The server log holds callback: followed
     * by the digits, here 49897654321 from +49 89 7654321.
     */
    @Test
    public void callbackShowsOverlayAndStoresRecent() {
        openTabs(true);
        showSheet("Hans", "+49 89 7654321");
        sheet.callBack.performClick();
        waitFor("callback overlay", () -> tabs.cbOverlay.getVisibility() == View.VISIBLE);
        assertEquals("Hans", lastRecent().getName());
        assertEquals(101, lastRecent().getCallMode());
        assertTrue(server.callLog(login).contains("callback:49897654321"));
    }

    private static ShadowNotificationManager notifications(Activity a) {
        return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private CallActivity ring(String shownAs) {
        return ring(CALLER, shownAs);
    }

    /** An internet call comes in; its call screen opens from the SIP account, showing the caller as given. */
    private CallActivity ring(String caller, String shownAs) {
        // The endpoint hands the call to the registered account, which starts the call screen
        // through the application. That is why the intent is read from the application's shadow
        // rather than an activity's.
        Endpoint.instance().deliverIncomingCall(MainActivity.account, caller);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("incomingCall", false));
        // The controller is stored in ringing so incomingCallIsRejected can destroy this screen
        // later.
        ringing = Robolectric.buildActivity(CallActivity.class, started).setup();
        CallActivity call = ringing.get();
        assertEquals(shownAs, ((TextView) call.findViewById(R.id.contactName)).getText().toString());
        assertShown(call, R.id.incomeContainer);
        // Exactly one notification is posted while the call is ringing.
        assertEquals(1, notifications(call).getAllNotifications().size());
        return call;
    }

    /**
     * Answering records call mode 103 with the caller in plus form. A hang-up from the far end
     * then closes the screen and clears the current call.
     */
    @Test
    public void incomingCallIsAnswered() {
        openTabs(true);
        CallActivity call = ring("+15551234567");
        call.findViewById(R.id.receive).performClick();
        waitFor("call connected", () -> call.findViewById(R.id.elapsedTime).isShown());
        assertEquals(103, lastRecent().getCallMode());
        assertEquals("+15551234567", lastRecent().getPhone());
        // hangupRemote needs the live call's id, so it is read from currentCall before the hang-up
        // clears it.
        Endpoint.instance().hangupRemote(MainActivity.currentCall.getId());
        waitFor("call screen closed", call::isFinishing);
        assertNull(MainActivity.currentCall);
    }

    @Test
    public void incomingCallFromAContactRingsWithItsName() {
        // The contact is installed and READ_CONTACTS granted before openTabs, so the caller's
        // number can be matched to the contact's name.
        DeviceContacts.install("Sam Lee", "+1 555 123 4567");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        openTabs(true);
        // Rejected at once, so no call is left ringing in the SIP stack after the test.
        ring("Sam Lee").findViewById(R.id.reject).performClick();
    }

    /**
     * Rejecting clears the current call, records mode 105 and removes the ringing notification.
     */
    @Test
    public void incomingCallIsRejected() {
        openTabs(true);
        CallActivity call = ring("+15551234567");
        call.findViewById(R.id.reject).performClick();
        assertNull(MainActivity.currentCall);
        assertEquals(105, lastRecent().getCallMode());
        assertEquals(0, notifications(call).getAllNotifications().size());
        waitFor("call screen closed", call::isFinishing);
        // once destroyed, the call screen no longer follows network changes
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity receivers are counted before the destroy. One fewer afterwards shows the
        // call screen unregistered exactly one receiver.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
        // The screen has already finished, but the controller still has to run pause, stop and
        // destroy for its teardown to happen.
        ringing.pause().stop().destroy();
        assertEquals(listening - 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
    }

    /**
     * A number with no known country code is shown with a plus and an empty country line.
     */
    @Test
    public void incomingCallFromANumberOfNoCountryRings() {
        openTabs(true);
        CallActivity call = ring("\"999123456\" <sip:999123456@127.0.0.1>", "+999123456");
        assertEquals("", ((TextView) call.findViewById(R.id.contactCountry)).getText().toString());
        call.findViewById(R.id.reject).performClick();
    }

    /**
     * With currentContact null, a screen given only a phoneNumber extra finishes during setup and
     * leaves no current call.
     */
    @Test
    public void callScreenOpenedWithNoContactHangsUpItsCall() {
        openTabs(true);
        CallActivity.currentContact = null;
        CallActivity call = Robolectric.buildActivity(CallActivity.class,
                new Intent().putExtra("phoneNumber", "493012345678")).setup().get();
        assertTrue(call.isFinishing());
        assertNull(MainActivity.currentCall);
    }

    @Test
    public void unansweredIncomingCallIsMissed() {
        openTabs(true);
        CallActivity call = ring("+15551234567");
        // 36 seconds of main-looper time pass unanswered, running any timers the call screen set.
        // The call is then recorded as mode 104 and the screen has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertEquals(104, lastRecent().getCallMode());
        assertTrue(call.isFinishing());
    }

    /**
     * A bought number adds a second entry to the phones list. Picking it from the sheet sets both
     * the sheet's alias text and the forwarding stored in Const.
     */
    @Test
    public void callFromNumberIsChosenOnTheSheet() {
        openTabs(true);
        assertTrue(server.buyNumber(login, "447700900501", "Work"));
        showSheet("Hans", "+49 30 1234567");
        sheet.getView().findViewById(R.id.forwarding).performClick();
        // The forwarding button starts MyPhonesActivity for a result, and the test builds that
        // screen from the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(MyPhonesActivity.class.getName(), pick.intent.getComponent().getClassName());
        MyPhonesActivity phones = Robolectric.buildActivity(MyPhonesActivity.class, pick.intent).setup().get();
        ListView list = phones.findViewById(R.id.numbersList);
        // Two rows, the second holding the number bought above, as the assertions after the pick
        // show.
        waitFor("phones", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.background).performClick();

        assertTrue(phones.isFinishing());
        // The result is delivered by hand, with the code and data the phones screen set when it
        // finished.
        shadowOf(tabs).receiveResult(pick.intent, shadowOf(phones).getResultCode(), shadowOf(phones).getResultIntent());
        assertEquals("Work", ((TextView) sheet.getView().findViewById(R.id.forwardingAlias)).getText().toString());
        assertEquals("447700900501", Const.getForwarding());
        assertEquals("Work", Const.getForwardingAlias());
    }
}
