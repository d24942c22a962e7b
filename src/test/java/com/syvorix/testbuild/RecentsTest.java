/*
 * Exercises the Recents page of FNTabActivity: digits typed on the dialpad grid, the rate lookup a
 * typed number starts, the call sheet the call button opens, and the recent-call list with its
 * clear action. openRecents must run first in each test, because it sets page, tabs and opened for
 * the helpers. Rates and callbacks come from the test server while recents live in DBController,
 * so a recent added before openRecents already shows in the list.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.frag.RecentFragment;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.DBController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Recents page: the dialpad with its rate lookup, and the recent calls kept by DBController. */
public class RecentsTest extends AppTest {

    private static final String LOGIN = "+447700900555";
    /**
     * Kept so a test can drive the tab screen through its lifecycle, as the dropped-rate test does
     * by destroying it.
     */
    private ActivityController<FNTabActivity> opened;
    private FNTabActivity tabs;
    private View page;

    /** Signs in, starts the app and opens the Recents page (page 1 with IM off), its dialpad open and empty. */
    private void openRecents() {
        // Granted before the tab screen starts, so the page opens with contacts, calls, location
        // and audio already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // the phone's contacts, none saved; the app reads them with the permission its wizard asks for
        DeviceContacts.install();
        signIn(LOGIN);
        opened = openTabs(null);
        tabs = opened.get();
        ViewPager pager = tabs.findViewById(R.id.container);
        // The Recents fragment and its view must exist before the pager moves to it; a second of
        // main-looper time then lets the page settle before its view is read.
        waitFor("recents page", () -> tabs.recentFragment != null && tabs.recentFragment.getView() != null);
        pager.setCurrentItem(1);
        idle(1000);
        page = tabs.recentFragment.getView();
        // a test before may have closed the dialpad, which stays closed while there are recents
        if (!RecentFragment.isDialpadshown) page.findViewById(R.id.showDialpad).performClick();
        // A long press on clearPhone empties the typed number.
        page.findViewById(R.id.clearPhone).performLongClick();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses the dialpad's digit keys. */
    private void dial(String number) {
        GridView grid = page.findViewById(R.id.dialpad_grid);
        for (char c : number.toCharArray()) {
            // Keys 1 to 9 sit at grid positions 0 to 8 and 0 at position 10, so "074" presses
            // positions 10, 6 and 3.
            int pos = c == '0' ? 10 : c - '1';
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
        }
    }

    /** Dials the number, waits for a rate lookup it starts, and presses call until the sheet shows. */
    private void dialAndCall(String number) {
        dial(number);
        View loader = page.findViewById(R.id.ratesLoader);
        // Waits until the loader is hidden again before pressing call, so the sheet gets this
        // lookup's rate.
        waitFor("rate", () -> loader.getVisibility() != View.VISIBLE);
        page.findViewById(R.id.call).performClick();
        waitFor("call sheet", () -> tabs.callModesView.isShown());
        // A further second of main-looper time lets the sheet fill its fields.
        idle(1000);
    }

    private String sheetText(int id) {
        // Call-sheet fields belong to the tab screen, not to the page.
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    private View row(int i) {
        ListView list = page.findViewById(R.id.contactsList);
        // Rows are built fresh through the adapter, so their text follows the list's current data.
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.contactName)).getText().toString();
    }

    @Test
    public void dialledValidNumberShowsItsRateInTheCallSheet() {
        openRecents();
        dialAndCall("07400123456");
        assertEquals("07400123456", ((EditText) page.findViewById(R.id.dial_num_txt)).getText().toString());
        // A rated number is shown with its country code, 07400123456 becoming +44-7400 123456,
        // while the dialpad field keeps the digits as typed.
        assertEquals("+44-7400 123456", sheetText(R.id.contactPhone));
        assertEquals("0.060", sheetText(R.id.backCallRate));
    }

    @Test
    public void numberCalledBeforeItsRateComesShowsNoEarlierRate() {
        openRecents();
        dial("07400123456");
        View loader = page.findViewById(R.id.ratesLoader);
        waitFor("rate", () -> loader.getVisibility() != View.VISIBLE);
        // The mobile's rate has arrived before the field is cleared and a landline is typed; call
        // is pressed without waiting for the landline's own rate, and the sheet must not reuse
        // 0.060.
        page.findViewById(R.id.clearPhone).performLongClick();
        dial("02079460018");
        page.findViewById(R.id.call).performClick();
        waitFor("call sheet", () -> tabs.callModesView.isShown());
        // the mobile's callback rate is not shown for the landline
        assertNotEquals("0.060", sheetText(R.id.backCallRate));
    }

    @Test
    public void rateArrivingAfterTheTabScreenIsClosedIsDropped() {
        openRecents();
        dial("07700900123");
        page.findViewById(R.id.call).performClick();
        // The tab screen is destroyed while the number's lookup is still out; once it ends, no
        // toast may appear.
        opened.pause().stop().destroy();
        View loader = page.findViewById(R.id.ratesLoader);
        waitFor("rate", () -> loader.getVisibility() != View.VISIBLE);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void invalidNumberIsAskedOfTheServerAsTyped() {
        openRecents();
        dialAndCall("07700900123");
        // A number with no rate keeps its typed form in the sheet, with an empty rate and a toast.
        assertEquals("There is no rate for this number.", ShadowToast.getTextOfLatestToast());
        assertEquals("07700900123", sheetText(R.id.contactPhone));
        assertEquals("", sheetText(R.id.backCallRate));
    }

    @Test
    public void recentCallsNewestFirstWithCounts() {
        openRecents();
        // The balance is topped up before the calls that use the callback button.
        server.addBalance(LOGIN, "10.00");
        // Three calls, one number twice: each number is then listed once with a count, the
        // repeated and newest one first.
        for (String number : new String[]{"07400123456", "07400654321", "07400123456"}) {
            page.findViewById(R.id.clearPhone).performLongClick();
            dialAndCall(number);
            tabs.findViewById(R.id.backCallBtn).performClick();
            waitFor("callback", () -> tabs.cbOverlay.isShown());
            tabs.onBackPressed();
        }
        assertEquals("07400123456 (2)", rowName(row(0)));
        assertEquals("07400654321 (1)", rowName(row(1)));
        ImageView icon = row(0).findViewById(R.id.callMode);
        // Calls made through the app show the outgoing icon.
        assertEquals(R.drawable.out_call, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // With the dialpad closed and nothing typed, call goes to the newest recent.
        page.findViewById(R.id.clearPhone).performLongClick();
        // The dialpad was opened by openRecents, so this click closes it; with the field empty,
        // call takes the newest recent, 07400123456.
        page.findViewById(R.id.showDialpad).performClick();
        page.findViewById(R.id.call).performClick();
        waitFor("call sheet", () -> tabs.callModesView.isShown());
        assertEquals("+44-7400 123456", sheetText(R.id.contactPhone));
    }

    @Test
    public void clearingRecentsNeedsTheConfirm() {
        ContactItem caller = new ContactItem();
        caller.setName("+44-7400 111222");
        caller.setPhone("+44-7400 111222");
        // Added to DBController before openRecents so the page loads it; the missed mode gives the
        // missed-call icon.
        DBController.getInstance().addToRecent(caller, true, Const.WIFI_CALL_MODE_MISSED);
        openRecents();
        ListView list = page.findViewById(R.id.contactsList);
        assertEquals("+44-7400 111222 (1)", rowName(row(0)));
        ImageView icon = row(0).findViewById(R.id.callMode);
        assertEquals(R.drawable.miss_call, shadowOf(icon.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.del_btn).performClick();
        page.findViewById(R.id.clearRecent).performClick();
        // The negative button keeps the list; only the positive one empties both the adapter and
        // DBController's recent set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(list.getAdapter().isEmpty());

        page.findViewById(R.id.del_btn).performClick();
        page.findViewById(R.id.clearRecent).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the clear reach the adapter before it is checked.
        idle(100);
        assertTrue(list.getAdapter().isEmpty());
        assertTrue(DBController.getInstance().getRecentSet().isEmpty());
    }
}
