/*
 * Tests a registered customer's tab screen against the base class's server. start() signs in, sets
 * a balance on the server, opens the tabs and waits until Const.balanceStr equals the server's
 * balance. The tests then pause and resume the screen to make it refresh and read the static state
 * the app keeps in Const, such as the online poll reply and the balance, or the dialog it shows.
 * One test goes offline by clearing the network info of both connection types and reopening the
 * tabs.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.frag.FNIntroFragment0;
import com.syvorix.testbuild.model.FNOnline;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A registered customer's tab screen: its balance, its online poll and its session. */
public class TabScreenTest extends AppTest {

    /**
     * Server login without its plus sign; signIn is given it with a leading "+".
     */
    private static final String login = "447700900601";

    private ActivityController<FNTabActivity> start() {
        signIn("+" + login);
        server.addBalance(login, "3.75");
        ActivityController<FNTabActivity> tabs = openTabs(null);
        // Waiting for the app's balance string to match the server's makes sure the screen's first
        // balance reply has arrived before a test changes anything.
        waitFor("balance", () -> server.balance(login).equals(Const.balanceStr));
        return tabs;
    }

    /**
     * Linear scan of the poll reply's online list; returns false when the phone isn't in it.
     */
    private static boolean lists(FNOnline reply, String phone) {
        for (FNOnline.OnlineItem item : reply.getOnline()) if (item.getPhone().equals(phone)) return true;
        return false;
    }

    @Test
    public void resumeAsksForEveryoneOnline() {
        String friend = "447700900602";
        server.addCustomer("+" + friend);
        server.seen(friend);
        ActivityController<FNTabActivity> tabs = start();
        // Const.currOnline, its data and its list are checked in that order so the condition can
        // be evaluated before the first poll reply has filled them.
        waitFor("friend online", () -> Const.currOnline != null && Const.currOnline.getData() != null
                && Const.currOnline.getOnline() != null && lists(Const.currOnline, friend));

        FNOnline before = Const.currOnline;
        tabs.pause().resume();
        // Compared by reference: only a new FNOnline object, set by a poll after the resume, ends
        // the wait.
        waitFor("poll after resume", () -> Const.currOnline != before && Const.currOnline.getOnline() != null);
        assertTrue(lists(Const.currOnline, friend));
    }

    @Test
    public void droppedSessionSignsInAgain() throws Exception {
        ActivityController<FNTabActivity> tabs = start();
        // The balance is changed and the sessions dropped before resuming, so seeing the new
        // balance shows the resume's request got through after the session was lost.
        server.addBalance(login, "2.50");
        server.dropSessions();
        tabs.pause().resume();
        waitFor("new balance", () -> server.balance(login).equals(Const.balanceStr));

        // a request refused for the dropped session gets only the answer after signing in again
        server.dropSessions();
        List<JSONObject> replies = new ArrayList<>();
        // The listener keeps every reply it is given, so a reply for the refused attempt would be
        // replies.get(0) and fail the error check below.
        Interaction.getInstance().sendRequestA(false, String.format(Const.GET_BALANCE, Const.APP_ID), null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                replies.add(data);
            }
        });
        waitFor("reply", () -> !replies.isEmpty());
        assertFalse(replies.get(0).getBoolean("error"));
    }

    @Test
    public void outdatedAppIsStoppedByThePoll() {
        ActivityController<FNTabActivity> tabs = start();
        String text = "A new version of the app is needed. Please update it.";
        // setMinAppVer returns the earlier minimum, which finally restores so the raised minimum
        // doesn't refuse later tests even when this one fails.
        int minAppVer = server.setMinAppVer(Const.getAppVer() + 1);
        try {
            tabs.pause().resume();
            waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().equals(text));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Pressing the update dialog's positive button must leave the tab screen finishing.
            waitFor("tab screen closed", () -> tabs.get().isFinishing());
        } finally {
            server.setMinAppVer(minAppVer);
        }
    }

    @Test
    public void offlineStartShowsStoredBalance() {
        start().pause();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for both wifi and mobile leaves the app with no connection when the
        // tabs open again.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Zeroed first, so the assertion can only pass if the reopened screen loads the stored
        // balance rather than keeping one in memory.
        Const.balance = 0;

        FNTabActivity tabs = openTabs();
        assertEquals(Double.parseDouble(server.balance(login)), Const.balance, 0.001);

        // the intro's rates page, offline with no major rates, takes its progress down
        Const.majorRates = null;
        // commitNow attaches the fragment synchronously, so its start-up has run by the time the
        // progress is checked.
        tabs.getSupportFragmentManager().beginTransaction().add(new FNIntroFragment0(), null).commitNow();
        assertFalse(Const.gProgress.isShowing());
    }
}
