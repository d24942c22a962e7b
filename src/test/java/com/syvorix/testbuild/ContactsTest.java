/*
 * Drives the app's Contacts page in Robolectric over a fake address book set up by DeviceContacts.
 * openApp installs five contacts, grants READ_CONTACTS or not, signs in and opens the tab screen,
 * then keeps the tab activity and the page's view in fields that every helper reads, so it must
 * run first in each test. The helpers idle the main looper before reading the list, so pending
 * list updates have been applied. The tests cover the toggles, the search, the call-mode sheet and
 * its rates, the detail panel, the permission panel, and the contacts-app row that opens
 * CallingDialog; closeApp pauses the tab screen after each test, and one test also calls it midway
 * before opening the app again.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.CallingDialog;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.ContactItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Contacts page and the app's row in the phone's contacts app, over an address
 * book of two local (GB) and three international numbers.
 */
public class ContactsTest extends AppTest {

    /**
     * The number the customer signs in with; contactsAppRowCallsThroughCallingDialog also uses it
     * to add a balance and read the server's call log.
     */
    private static final String PHONE = "+447700900611";
    /**
     * Both lists are in the expected display order, because assertEquals on lists compares order
     * as well as names.
     */
    private static final List<String> INTERNATIONAL = Arrays.asList("Anna Berg", "Carla Diaz", "Dev Patel");
    private static final List<String> LOCAL = Arrays.asList("Ben Carter", "Emma Hill");

    /**
     * Both fields stay null until openContactsPage runs; closeApp depends on tabs being null when
     * no tab screen was opened.
     */
    private FNTabActivity tabs;
    private View page;

    /** A signed-in customer with this address book starts the app; page 0 is Contacts. */
    private void openApp(boolean contactsAllowed) {
        // Names and numbers alternate; Ben and Emma have national GB numbers with no country code,
        // which the page still shows as +44 numbers.
        DeviceContacts.install("Anna Berg", "+49 151 23456789", "Ben Carter", "07700 900123",
                "Carla Diaz", "+52 55 1234 5678", "Dev Patel", "+91 98765 43210", "Emma Hill", "020 7946 0018");
        // When false, READ_CONTACTS is never granted, so the page opens on its notAllowed panel.
        if (contactsAllowed) grantContacts();
        signIn(PHONE);
        openContactsPage();
    }

    /** Starts the app (splash, then the tabs) and keeps its Contacts page. */
    private void openContactsPage() {
        tabs = openTabs();
        // Both the fragment and its view appear only after the tab screen has started, so both are
        // checked before the view is stored.
        waitFor("contacts page", () -> tabs.contactsFragment != null && tabs.contactsFragment.getView() != null);
        page = tabs.contactsFragment.getView();
    }

    private static void grantContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void closeApp() {
        // stops the tab screen's online polling
        if (tabs != null) InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
    }

    private ListView list() {
        return page.findViewById(R.id.contact_list);
    }

    private List<String> shownNames() {
        // Runs pending main-thread work so the adapter holds the current filter's items before
        // they are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Reads the adapter's items, not the laid-out rows, so the result does not depend on which
        // rows were laid out.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((ContactItem) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The laid-out row of the contact with this name. */
    private View row(String name) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = list();
        // Only laid-out children are searched, so a contact whose row is not laid out fails with
        // the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.contactName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row for " + name);
    }

    /** Taps the contact's row of the open list and returns the call-mode sheet it opens. */
    private View sheetOf(String name) {
        // performItemClick needs the adapter position as well as the row; an unknown name makes
        // row() throw before any click.
        int at = shownNames().indexOf(name);
        list().performItemClick(row(name), at, list().getItemIdAtPosition(at));
        // The sheet is looked up in the tab activity, not in the page's view.
        View sheet = tabs.findViewById(R.id.popupContainer);
        waitFor("call modes", sheet::isShown);
        return sheet;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsDeviceContactsByToggle() {
        openApp(true);
        assertFalse(page.findViewById(R.id.notAllowed).isShown());
        // smart contacts: the page opens on the international contacts
        assertEquals(INTERNATIONAL, shownNames());
        // Anna's "+49 151 23456789" is expected as "+49-1512 3456789": the country code, a hyphen,
        // then the national part regrouped.
        View anna = row("Anna Berg");
        assertEquals("+49-1512 3456789", text(anna, R.id.message));
        page.findViewById(R.id.localContacts).performClick();
        assertEquals(LOCAL, shownNames());
        assertEquals("+44-20 7946 0018", text(row("Emma Hill"), R.id.message));
        // The all toggle shows all five contacts in name order.
        page.findViewById(R.id.allContacts).performClick();
        assertEquals(Arrays.asList("Anna Berg", "Ben Carter", "Carla Diaz", "Dev Patel", "Emma Hill"), shownNames());
    }

    @Test
    public void searchNarrowsListByNameOrNumber() {
        openApp(true);
        page.findViewById(R.id.searchBtn).performClick();
        EditText search = page.findViewById(R.id.search_edit);
        long now = SystemClock.uptimeMillis();
        // Sends a touch-down event to the search field before any text is set.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        search.setText("an");
        // "an" matches only Anna Berg, and only if case is ignored, since "Anna" holds "An" but
        // not "an".
        waitFor("search by name", () -> shownNames().equals(Arrays.asList("Anna Berg")));
        // a number search covers all contacts, not only the open toggle's
        search.setText("+44");
        // Ben's and Emma's stored numbers do not hold "+44", so the match must run on the numbers
        // in the +44 form the page shows.
        waitFor("search by number", () -> shownNames().equals(LOCAL));
        // Cancel empties the field and returns to the list of the open toggle, which is still the
        // international one.
        page.findViewById(R.id.cancel_btn).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(INTERNATIONAL, shownNames());
    }

    @Test
    public void tapOnContactOpensCallModesForItsNumber() {
        openApp(true);
        // the rates of the contacts' numbers come with the contacts the app sends at start
        waitFor("rates", () -> Const.getRateItem("4915123456789") != null
                && "4915".equals(Const.getRateItem("4915123456789").getPrefix()));
        ListView list = list();
        // Anna's position in the smart list is 0.
        int anna = INTERNATIONAL.indexOf("Anna Berg");
        list.performItemClick(row("Anna Berg"), anna, list.getItemIdAtPosition(anna));
        View sheet = tabs.findViewById(R.id.popupContainer);
        waitFor("call modes", sheet::isShown);
        assertEquals("Anna Berg", text(sheet, R.id.contactName));
        assertEquals("+49-1512 3456789", text(sheet, R.id.contactPhone));
        // The expected rates are those the test server gives for prefix 4915; the internet call
        // shows the app's free string instead of a price.
        assertEquals("0.050", text(sheet, R.id.localCallRate));
        assertEquals("0.090", text(sheet, R.id.backCallRate));
        assertEquals(tabs.getString(R.string.free), text(sheet, R.id.inetCallRate));
    }

    @Test
    public void sheetsShowTheRatesOfTheContactsOwnPrefixes() {
        openApp(true);
        // in the first session, the national rates come after the international ones
        waitFor("national rates", () -> Const.getRateItem("447700900123") != null
                && "447".equals(Const.getRateItem("447700900123").getPrefix()));
        // sheetOf finds positions in the list currently shown, so the local toggle must be open
        // before Ben's sheet is requested.
        page.findViewById(R.id.localContacts).performClick();
        // Ben's "07700 900123" is looked up as 447700900123, whose rate prefix is 447.
        assertEquals("0.060", text(sheetOf("Ben Carter"), R.id.backCallRate));

        // The user withdraws the contacts permission and adds a Nigerian contact; at the next start
        // the Contacts page asks again and the user allows it from its panel.
        closeApp();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // install sets up a fresh provider under the contacts authority, now with a sixth,
        // Nigerian contact.
        DeviceContacts.install("Anna Berg", "+49 151 23456789", "Ben Carter", "07700 900123", "Carla Diaz", "+52 55 1234 5678",
                "Dev Patel", "+91 98765 43210", "Emma Hill", "020 7946 0018", "Femi Okafor", "+234 803 123 4567");
        // From here tabs and page refer to the newly opened tab screen and its page.
        openContactsPage();
        page.findViewById(R.id.allowContacts).performClick();
        // The request the shadow recorded supplies the code and permissions that are passed back
        // as granted.
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        // The permission is granted before the result is delivered, so the app's permission state
        // agrees with the granted result.
        grantContacts();
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(page.findViewById(R.id.notAllowed).isShown());
        // "+234 803 123 4567" is looked up as 2348031234567.
        waitFor("rates of the allowed contacts", () -> Const.getRateItem("2348031234567") != null);
        // Femi's +234 number makes the contact international, so the default smart list shows
        // Femi's row to tap.
        assertEquals("0.110", text(sheetOf("Femi Okafor"), R.id.backCallRate));
    }

    @Test
    public void infoButtonShowsContactDetail() {
        openApp(true);
        // The detail panel is the fragment found by R.id.contactInfo, the same id as the info
        // button inside each row.
        View detail = tabs.getSupportFragmentManager().findFragmentById(R.id.contactInfo).getView();
        assertFalse(detail.isShown());
        row("Dev Patel").findViewById(R.id.contactInfo).performClick();
        assertTrue(detail.isShown());
        assertEquals("Dev Patel", text(detail, R.id.contactName));
        assertEquals("+91-98765 43210", text(detail, R.id.contactPhone));
        detail.findViewById(R.id.close).performClick();
        assertFalse(detail.isShown());

        row("Carla Diaz").findViewById(R.id.contactInfo).performClick();
        assertEquals("Carla Diaz", text(detail, R.id.contactName));
        // Back closes the open detail panel, and the test checks that the tab screen is not
        // finishing.
        tabs.onBackPressed();
        assertFalse(detail.isShown());
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void missingPermissionPanelAsksAndFillsList() {
        openApp(false);
        assertTrue(page.findViewById(R.id.notAllowed).isShown());
        page.findViewById(R.id.allowContacts).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        // an interrupted request answers with empty arrays: the panel stays
        tabs.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(page.findViewById(R.id.notAllowed).isShown());
        // the user allows it
        grantContacts();
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(page.findViewById(R.id.notAllowed).isShown());
        // Once allowed, the list fills with the smart toggle's international contacts.
        assertEquals(INTERNATIONAL, shownNames());
    }

    @Test
    public void contactsAppRowCallsThroughCallingDialog() {
        openApp(true);
        waitFor("rates", () -> Const.getRateItem("4915123456789") != null
                && "4915".equals(Const.getRateItem("4915123456789").getPrefix()));
        // Gives the signed-in customer a balance before the callback is asked for.
        server.addBalance(PHONE, "5.00");
        // the contacts app opens the app's row of Anna Berg
        Cursor annaAppRow = tabs.getContentResolver().query(Data.CONTENT_URI, new String[]{Data._ID},
                Data.MIMETYPE + " = ? AND " + Data.DISPLAY_NAME + " = ?", new String[]{Const.MIMETYPE, "Anna Berg"}, null);
        // install adds only phone rows, so a row of Const.MIMETYPE for Anna exists only if the app
        // inserted it.
        assertTrue(annaAppRow.moveToFirst());
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ContentUris.withAppendedId(Data.CONTENT_URI, annaAppRow.getLong(0)), Const.MIMETYPE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // The view intent of that row must resolve to CallingDialog, as the contacts app would
        // open it.
        assertEquals(CallingDialog.class.getName(), handler.activityInfo.name);
        Activity dialog = Robolectric.buildActivity(CallingDialog.class, view).setup().get();
        assertEquals("Anna Berg", text(dialog.getWindow().getDecorView(), R.id.contactName));
        // startsWith accepts any text that follows the 0.090 rate.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.backCallRate).startsWith("0.090"));
        dialog.findViewById(R.id.backCallBtn).performClick();
        assertTrue(dialog.isFinishing());
        // The server logs the callback with Anna's number as digits only, without the "+".
        waitFor("callback", () -> server.callLog(PHONE).contains("callback:4915123456789"));
    }
}
