/*
 * Robolectric tests of the account page and of the share, SMS invite, support, call-setup and
 * top-up screens it leads to. Before each test a customer signs in with one device contact and a
 * 12.50 balance on the test server. startApp then opens the tab screen at page 3. Tests act on
 * views, drive the lifecycle through the kept controller, and use waitFor for changes that reach
 * the server or the views later.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNEarnActivity;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.SmsActivity;
import com.syvorix.testbuild.activities.myAccount.CallSetup;
import com.syvorix.testbuild.activities.myAccount.ShareActivity;
import com.syvorix.testbuild.activities.myAccount.Support;
import com.syvorix.testbuild.utils.DBController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account page (page 3 of the tab screen with IM off) of a signed-in customer and the
 * screens it leads to.
 */
public class AccountTest extends AppTest {

    private static final String PHONE = "+447700900614";
    /**
     * The login signIn returns; it keys every server lookup and appears in the terms page address.
     */
    private String login;
    /**
     * Kept so tests can pause, resume and destroy the tab screen as the system would.
     */
    private ActivityController<FNTabActivity> tabsController;
    private FNTabActivity tabs;

    /**
     * Runs before each test. The READ_CONTACTS grant lets the app read the installed contact, and
     * the 12.50 balance is the starting figure the balance test checks.
     */
    @Before
    public void signInWithContacts() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the phone's address book: one contact, for the SMS invite
        DeviceContacts.install("Ann Friend", "+44 7700 900777");
        login = signIn(PHONE);
        server.addBalance(login, "12.50");
    }

    /** Starts the app from the launcher and opens the account page. */
    private MyAccPage startApp() {
        tabsController = openTabs(null);
        tabs = tabsController.get();
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(3);
        // The pager builds the page's fragment and view later, so MyAccPage, which reads the view
        // when constructed, must come after this wait.
        waitFor("account page", () -> tabs.myAccFrag != null && tabs.myAccFrag.getView() != null);
        return new MyAccPage();
    }

    /** Closes the tab screen as the back key does. */
    private void closeApp() {
        tabs.finish();
        // Pausing, stopping and destroying runs the screen's teardown, after which the switch test
        // waits for its settings on the server.
        tabsController.pause().stop().destroy();
    }

    private class MyAccPage {
        /**
         * Captured once, so a page object belongs to one fragment view; after a restart a new
         * MyAccPage is needed, as the switch test does.
         */
        final android.view.View root = tabs.myAccFrag.getView();

        Switch sw(int id) {
            return root.findViewById(id);
        }

        String text(int id) {
            return ((TextView) root.findViewById(id)).getText().toString();
        }
    }

    @Test
    public void balanceFromServerShownAndRefreshedOnResume() {
        MyAccPage page = startApp();
        waitFor("balance", () -> page.text(R.id.credits).equals("12.50"));
        assertEquals("€", page.text(R.id.currency));

        // Adds to the existing balance: 12.50 plus 2.00 gives the 14.50 expected once pause and
        // resume make the page reload.
        server.addBalance(login, "2.00");
        tabsController.pause().resume();
        waitFor("new balance", () -> page.text(R.id.credits).equals("14.50"));
    }

    @Test
    public void switchChangeSavedSentAndKeptAcrossRestart() {
        MyAccPage page = startApp();
        // Starting state for a new customer: auto top-up off, callback calls on.
        assertFalse(page.sw(R.id.autoTopup).isChecked());
        assertTrue(page.sw(R.id.enableCallback).isChecked());

        page.sw(R.id.autoTopup).performClick();
        page.sw(R.id.enableCallback).performClick();
        closeApp();
        // Each tap toggled one switch, so the server should hold autoTopup 1 and callbackCalls 0,
        // while the untouched localCalls stays 1.
        waitFor("settings sent", () -> "1".equals(server.customerSetting(login, "autoTopup")));
        assertEquals("0", server.customerSetting(login, "callbackCalls"));
        assertEquals("1", server.customerSetting(login, "localCalls"));

        // A new process starts with no value in memory and reads what the old one stored.
        Const.autoTopup = null;
        // With the in-memory value cleared, isAutoTopup must come from the stored one, which the
        // tap set to true.
        assertTrue(Const.isAutoTopup());
        // The settings reloaded from the server on start keep them.
        MyAccPage again = startApp();
        // Waits for the customer settings reloaded on start to reach the database, then reads the
        // switches.
        waitFor("settings reloaded", () -> DBController.getInstance().getCustomerProperty("callbackCalls").equals("0"));
        assertTrue(again.sw(R.id.autoTopup).isChecked());
        assertFalse(again.sw(R.id.enableCallback).isChecked());
    }

    @Test
    public void serverCustomerSettingsSetSwitchesBack() {
        MyAccPage page = startApp();
        assertTrue(page.sw(R.id.enableLocal).isChecked());

        // A change made only on the server; resume must reload it, turning the switch off and
        // Const.isEnableLocal false.
        server.setCustomerSetting(login, "localCalls", "0");
        tabsController.pause().resume();
        waitFor("local calls off", () -> !page.sw(R.id.enableLocal).isChecked());
        assertFalse(Const.isEnableLocal());
    }

    /** The customer's invite link: the server's referLink and the customer's referId. */
    private static String inviteLink() {
        return server.baseUrl() + "/pages/invite?ref=" + DBController.getInstance().getCustomerProperty("referId");
    }

    @Test
    public void shareLinkCopied() {
        startApp();
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(2);
        waitFor("services page", () -> tabs.servicesFragment != null && tabs.servicesFragment.getView() != null);
        tabs.servicesFragment.getView().findViewById(R.id.inviteFriends).performClick();
        ShareActivity share = next(tabs, ShareActivity.class);
        EditText link = share.findViewById(R.id.shareLink);
        String expected = inviteLink();
        assertEquals(expected, link.getText().toString());

        // Tapping the link field copies the same link to the clipboard.
        link.performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void smsInviteSendsLinkToContact() {
        MyAccPage page = startApp();
        page.root.findViewById(R.id.inviteFriends).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.invite_list);
        // The first option of the invite dialog leads to SmsActivity.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);

        SmsActivity sms = next(tabs, SmsActivity.class);
        ListView contacts = sms.findViewById(R.id.list);
        // Only the one contact installed in signInWithContacts is listed.
        assertEquals(1, contacts.getAdapter().getCount());
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);

        // Picking the contact starts an ACTION_VIEW intent whose address is the contact's number
        // without its plus sign and spaces, and whose body is the invite link.
        Intent sent = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("447700900777", sent.getStringExtra("address"));
        assertEquals(inviteLink(), sent.getStringExtra("sms_body"));
    }

    @Test
    public void supportTermsPageOpens() {
        startApp();
        tabs.accountFragment.getView().findViewById(R.id.supportBtn).performClick();
        Support support = next(tabs, Support.class);
        assertEquals("For any questions, please contact us at support@example.com", ((TextView) support.findViewById(R.id.support)).getText().toString());

        support.findViewById(R.id.terms).performClick();
        FNPaymentActivity page = next(support, FNPaymentActivity.class);
        WebView web = page.findViewById(R.id.paymentWeb);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/pages/terms?login=" + login));

        // A new process has no page address in memory; the saved state brings the page back.
        Bundle state = new Bundle();
        // The first activity saves its state into the bundle; the static url is then cleared as in
        // a new process, so the rebuilt activity must load the terms page from the bundle alone.
        Robolectric.buildActivity(FNPaymentActivity.class).setup().saveInstanceState(state);
        FNPaymentActivity.url = null;
        web = Robolectric.buildActivity(FNPaymentActivity.class).setup(state).get().findViewById(R.id.paymentWeb);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/pages/terms?login=" + login));
    }

    @Test
    public void callSetupRowTurnedOffByTheServerTakesNoTap() {
        startApp();
        // Marks callback calls as off in the general settings before CallSetup is built.
        Const.generalSettings.setCallbackCalls("0");
        ActivityController<CallSetup> setup = Robolectric.buildActivity(CallSetup.class).setup();
        View row = setup.get().findViewById(R.id.cb);
        // A raw down and up touch, 10 ms apart, reaches the row as a user's tap would.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the main-thread work the touch queued.
        shadowOf(Looper.getMainLooper()).idle();
        setup.pause().stop();
        // Sent as off, as the server has it, not turned on by the tap.
        waitFor("settings sent", () -> "0".equals(server.customerSetting(login, "callbackCalls")));
    }

    @Test
    public void addCreditShowsTheTopUpSection() {
        startApp().root.findViewById(R.id.addCredit).performClick();
        waitFor("top-up section", () -> tabs.findViewById(R.id.advert) != null);
        assertShown(tabs, R.id.advert);
        // The top-up section opens on the tab screen itself; the pager stays on the account page,
        // index 3.
        assertEquals(3, ((ViewPager) tabs.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void freeCreditOffersOpenTheirPage() {
        startApp();
        tabs.accountFragment.getView().findViewById(R.id.topupBtn).performClick();
        waitFor("top-up page", () -> tabs.findViewById(R.id.advert) != null);
        tabs.findViewById(R.id.advert).performClick();
        FNEarnActivity earn = next(tabs, FNEarnActivity.class);

        GridView offers = earn.findViewById(R.id.paymentGrid);
        // Three offers are listed; tapping the third, index 2, opens the offers page in
        // FNPaymentActivity.
        assertEquals(3, offers.getAdapter().getCount());
        offers.performItemClick(offers.getAdapter().getView(2, null, offers), 2, 2);
        FNPaymentActivity page = next(earn, FNPaymentActivity.class);
        WebView web = page.findViewById(R.id.paymentWeb);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "/pages/offers"));
    }
}
