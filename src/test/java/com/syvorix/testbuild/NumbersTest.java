/*
 * Drives the number-buying screens end to end against the test server that AppTest exposes as
 * server. Each test signs in, tops up a balance and opens a Services tile through openService.
 * offer then picks a country and type on the buy tab and returns the numbers listed, and buy taps
 * one, picks a forwarding entry and confirms the payment dialog. Results are checked in three
 * places: the server's balance and forwarding records, Const.getSmsNumber, and the rows that
 * listed and row find on the numbersList view the buy tab also uses. Most checks go through
 * waitFor because the screens fill in only after replies arrive.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.services.BuyNumberActivity;
import com.syvorix.testbuild.activities.services.BuyPremNumbersActivity;
import com.syvorix.testbuild.activities.services.EditNumberActivity;
import com.syvorix.testbuild.adapters.FNNumbersHistoryAdapter;
import com.syvorix.testbuild.model.NumberHistory;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Buying SMS and premium numbers, listing, renaming and cancelling them. */
public class NumbersTest extends AppTest {

    /**
     * The customer of this class. Its session outlives each test in this app process, so every
     * test signs in as it afresh (the server then starts it over with no numbers). The numbers a
     * test buys stay sold, so each test buys its own.
     */
    private static final String ME = "447700900620";

    /** Signs in with this balance, opens the Services page and taps the tile with this slug. */
    private static <T extends BuyNumberActivity> T openService(String balance, String slug, Class<T> screen) {
        // The steps run in this order: the balance goes on the signed-in customer, the tile is
        // tapped on the tab screen openTabs returns, and next yields the screen of the given class
        // that the tap started.
        signIn("+" + ME);
        server.addBalance(ME, balance);
        FNTabActivity tabs = openTabs();
        tapService(tabs, slug);
        return next(tabs, screen);
    }

    /**
     * Selects the first item whose text starts with startOfItem, so a prefix such as "My number"
     * is enough; idling the main looper afterwards lets the selection's follow-up work run before
     * the caller reads the screen.
     */
    private static void select(Spinner spinner, String startOfItem) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().startsWith(startOfItem)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No matching item fails the test at once rather than leaving the previous selection in
        // place.
        throw new AssertionError("no item " + startOfItem);
    }

    /** The numbers the buy tab lists, or null while it shows none. */
    private static List<String> shown(Activity screen) {
        // The buy tab and the list tab share this numbersList view; the offer counts as absent
        // while the list is hidden or has no adapter, which is what offered and leavesOffer wait
        // on.
        ListView list = screen.findViewById(R.id.numbersList);
        if (!list.isShown() || list.getAdapter() == null) return null;
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated afresh through getView with no recycled view, and its number is
            // read from R.id.number.
            numbers.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.number)).getText().toString());
        }
        return numbers;
    }

    private static List<String> offered(Activity screen) {
        // A one-slot array carries the result out of the lambda, whose captured locals must stay
        // effectively final; the condition stores the list and succeeds as soon as it is non-null.
        List<String>[] numbers = new List[1];
        waitFor("numbers", () -> (numbers[0] = shown(screen)) != null);
        return numbers[0];
    }

    /** Waits for the buy tab to list numbers again, without this one. */
    private static void leavesOffer(Activity screen, String number) {
        // shown is read twice per check: the list must be back and must no longer contain the
        // number, so a moment while the list is hidden does not count as gone.
        waitFor(number + " gone from the offer", () -> shown(screen) != null && !shown(screen).contains(number));
    }

    /** Chooses the country and type on the buy tab and returns the numbers offered. */
    private static List<String> offer(Activity screen, String iso, String type) {
        Spinner country = screen.findViewById(R.id.countrySpinner);
        // More than one country must be loaded before selecting, so the spinner is not read while
        // its adapter is missing or holds a single entry.
        waitFor("countries", () -> country.getAdapter() != null && country.getAdapter().getCount() > 1);
        // The country item is matched by the text PhoneUtil.getCountryByIso returns for the ISO
        // code, the type item by the type's own text.
        select(country, PhoneUtil.getCountryByIso(iso));
        select(screen.findViewById(R.id.typeSpinner), type);
        return offered(screen);
    }

    /**
     * Taps "get" on the number, chooses the forwarding entry starting with this text (none: null),
     * taps the subscription, types the alias and confirms.
     */
    private static void buy(Activity screen, String number, String forwarding, String alias) {
        ListView list = screen.findViewById(R.id.numbersList);
        // The number must be in the offer: its index picks the row whose get button is clicked,
        // and -1 would fail in getView.
        int row = offered(screen).indexOf(number);
        list.getAdapter().getView(row, null, list).findViewById(R.id.getBtn).performClick();
        // With null the forwarding spinner is left alone, as in the test where forwarding is
        // switched off and its container is hidden.
        if (forwarding != null) select(screen.findViewById(R.id.forwardingNumber), forwarding);
        // The subscription button must be visible by now; its tap opens the payment dialog, taken
        // as the latest dialog, whose numberName field receives the alias before send confirms.
        assertTrue(screen.findViewById(R.id.subscriptionForMonth).isShown());
        screen.findViewById(R.id.subscriptionForMonth).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.numberName)).setText(alias);
        pay.findViewById(R.id.send).performClick();
    }

    /** The row of this number on the list tab, or -1. */
    private static int row(BuyNumberActivity screen, String number) {
        ListView list = screen.findViewById(R.id.numbersList);
        // Any other adapter means the list tab is not showing, so -1 is returned instead of
        // reading rows of the buy tab's offer.
        if (!(list.getAdapter() instanceof FNNumbersHistoryAdapter)) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on the message field, which holds the number on this tab.
            if (number.equals(text(screen, i, R.id.message))) return i;
        }
        return -1;
    }

    /** Opens the list tab and waits for the row of this number; returns its position. */
    private static int listed(BuyNumberActivity screen, String number) {
        // The tab button is clicked only while it is enabled, so repeated calls never click it
        // while disabled.
        if (screen.findViewById(R.id.recentTopupBtn).isEnabled()) screen.findViewById(R.id.recentTopupBtn).performClick();
        waitFor("list of " + number, () -> row(screen, number) >= 0);
        // row is called again because the lambda's result is not kept.
        return row(screen, number);
    }

    /** A text of a row of the list tab. */
    private static String text(BuyNumberActivity screen, int row, int id) {
        ListView list = screen.findViewById(R.id.numbersList);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void smsNumberBought() {
        BuyNumberActivity screen = openService("10.00", "SMSNumber", BuyNumberActivity.class);
        assertTrue(offer(screen, "GB", "Mobile").contains("447700900501"));
        // 502 takes no calls: its voice icon stays untinted beside 501's tinted one
        ListView list = screen.findViewById(R.id.numbersList);
        View row502 = list.getAdapter().getView(shown(screen).indexOf("447700900502"), null, list);
        // An untinted icon has no colour filter on its drawable, so null here marks 502 as taking
        // no calls.
        assertNull(((ImageView) row502.findViewById(R.id.typeVoice)).getDrawable().getColorFilter());
        buy(screen, "447700900501", "My number", "Travel");
        waitFor("bought", () -> dialogSays(R.string.l_number_bought));
        // 10.00 less the charge gives 8.00, so this purchase costs 2.00; choosing "My number"
        // makes the customer's own login the forward target.
        assertEquals("8.00", server.balance(ME));
        assertEquals("447700900501", Const.getSmsNumber());
        assertEquals(ME, server.forwardTo(ME, "447700900501"));
        // The offer is listed again for the same country and type, without the number.
        leavesOffer(screen, "447700900501");
        // Only the bought number leaves the offer; 502 stays.
        assertTrue(shown(screen).contains("447700900502"));

        int row = listed(screen, "447700900501");
        // A freshly bought number shows the active status text on the list tab.
        assertEquals(screen.getString(R.string.statusActive), text(screen, row, R.id.active));
    }

    @Test
    public void premiumNumberBoughtWithForwarding() {
        BuyPremNumbersActivity screen = openService("10.00", "premNumbers", BuyPremNumbersActivity.class);
        assertTrue(offer(screen, "GB", "Premium").contains("449098790701"));
        buy(screen, "449098790701", "Office", "Shop");
        waitFor("bought", () -> dialogSays(R.string.l_number_bought));
        // 10.00 less 5.00 charged for the premium number; choosing "Office" forwards it to that
        // entry's number.
        assertEquals("5.00", server.balance(ME));
        assertEquals("442079460701", server.forwardTo(ME, "449098790701"));
        leavesOffer(screen, "449098790701");

        // The alias typed in the payment dialog becomes the row's contact name.
        assertEquals("Shop", text(screen, listed(screen, "449098790701"), R.id.contactName));

        // renamed without a forwarding choice, the number keeps its forwarding
        int row = listed(screen, "449098790701");
        ((ListView) screen.findViewById(R.id.numbersList)).performItemClick(null, row, 0);
        // Tapping the row starts EditNumberActivity, which next returns.
        EditNumberActivity edit = next(screen, EditNumberActivity.class);
        // editName is tapped before and after typing, once to edit the name and once to save it;
        // the forwarding spinner is never touched here.
        edit.findViewById(R.id.editName).performClick();
        ((EditText) edit.findViewById(R.id.name)).setText("Kiosk");
        edit.findViewById(R.id.editName).performClick();
        edit.onBackPressed();
        // Robolectric does not hand a finished screen's result to its caller, so the cancelled
        // result is delivered by hand with the edit screen's intent before the list is checked for
        // the new name.
        shadowOf(screen).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor("renamed in list", () -> row(screen, "449098790701") >= 0 && "Kiosk".equals(text(screen, row(screen, "449098790701"), R.id.contactName)));
        // The rename must not clear or change the forwarding set at purchase.
        assertEquals("442079460701", server.forwardTo(ME, "449098790701"));
    }

    @Test
    public void premiumNumberBoughtWithoutForwarding() {
        // The setting is shared server state, so the finally restores it for the other tests even
        // when an assertion fails.
        server.setServiceSetting("8", "canForwardNumbers", "0");
        try {
            BuyPremNumbersActivity screen = openService("10.00", "premNumbers", BuyPremNumbersActivity.class);
            assertTrue(offer(screen, "GB", "Premium").contains("449098790702"));
            // With forwarding off, the forwarding choice is hidden and buy is passed null to skip
            // it.
            assertFalse(screen.findViewById(R.id.forwardingNumberContainer).isShown());
            buy(screen, "449098790702", null, "Line");
            waitFor("bought", () -> dialogSays(R.string.l_number_bought));
            // An empty string means bought with no forwarding, unlike the null other tests get for
            // a number with no record at all.
            assertEquals("", server.forwardTo(ME, "449098790702"));
            leavesOffer(screen, "449098790702");
            listed(screen, "449098790702");
        } finally {
            server.setServiceSetting("8", "canForwardNumbers", "1");
        }
    }

    @Test
    public void tooLittleBalanceRefused() {
        BuyNumberActivity screen = openService("1.00", "SMSNumber", BuyNumberActivity.class);
        // With 1.00 the first Geographic number cannot be paid for; the failure dialog appears and
        // the balance stays at 1.00.
        buy(screen, offer(screen, "GB", "Geographic").get(0), "My number", "Home");
        waitFor("failure dialog", () -> dialogSays(R.string.l_not_sent));
        assertEquals("1.00", server.balance(ME));
        // The refused purchase leaves no forwarding record and no SMS number behind.
        assertNull(server.forwardTo(ME, "442079460601"));
        assertEquals("", Const.getSmsNumber());
    }

    @Test
    public void premiumNumberRenamedAndForwarded() {
        BuyPremNumbersActivity screen = openService("10.00", "premNumbers", BuyPremNumbersActivity.class);
        // The first DE premium number offered is the one listed below as 4990090009701.
        buy(screen, offer(screen, "DE", "Premium").get(0), "Office", "Old");
        waitFor("bought", () -> dialogSays(R.string.l_number_bought));
        int row = listed(screen, "4990090009701");
        ((ListView) screen.findViewById(R.id.numbersList)).performItemClick(null, row, 0);
        EditNumberActivity edit = next(screen, EditNumberActivity.class);

        // Choosing a forwarding entry on the edit screen is saved to the server with no separate
        // confirm, which waitFor then sees as the Home entry's number.
        select(edit.findViewById(R.id.forwardingSpinner), "Home");
        edit.findViewById(R.id.editName).performClick();
        ((EditText) edit.findViewById(R.id.name)).setText("Hotline");
        edit.findViewById(R.id.editName).performClick();
        // The name label shows the new name as soon as the second editName tap saves it.
        assertEquals("Hotline", ((TextView) edit.findViewById(R.id.nameTV)).getText().toString());
        waitFor("forwarding saved", () -> "442079460702".equals(server.forwardTo(ME, "4990090009701")));

        edit.onBackPressed();
        shadowOf(screen).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor("renamed in list", () -> row(screen, "4990090009701") >= 0 && "Hotline".equals(text(screen, row(screen, "4990090009701"), R.id.contactName)));
    }

    @Test
    public void smsNumberCancelled() {
        BuyNumberActivity screen = openService("10.00", "SMSNumber", BuyNumberActivity.class);
        // The first number bought becomes the SMS number.
        buy(screen, offer(screen, "DE", "Geographic").get(0), "My number", "Berlin");
        waitFor("bought", () -> dialogSays(R.string.l_number_bought));
        assertEquals("4930901820601", Const.getSmsNumber());
        // a second number, cancelled as the last listed, gives the SMS number back to the first
        leavesOffer(screen, "4930901820601");
        offer(screen, "GB", "Mobile");
        buy(screen, "447700900502", "My number", "Mobile");
        // The second purchase takes over the SMS number.
        waitFor("second bought", () -> "447700900502".equals(Const.getSmsNumber()));
        int second = listed(screen, "447700900502");
        ((ListView) screen.findViewById(R.id.numbersList)).performItemClick(null, second, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button confirms the cancel, the row shows the inactive status and the
        // SMS number returns to the first number.
        waitFor("second inactive", () -> row(screen, "447700900502") >= 0 && screen.getString(R.string.statusInactive).equals(text(screen, row(screen, "447700900502"), R.id.active)));
        assertEquals("4930901820601", Const.getSmsNumber());

        // Cancelling the remaining number removes its forwarding record and leaves no SMS number
        // at all.
        int row = listed(screen, "4930901820601");
        ((ListView) screen.findViewById(R.id.numbersList)).performItemClick(null, row, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("inactive", () -> row(screen, "4930901820601") >= 0 && screen.getString(R.string.statusInactive).equals(text(screen, row(screen, "4930901820601"), R.id.active)));
        assertNull(server.forwardTo(ME, "4930901820601"));
        assertEquals("", Const.getSmsNumber());
    }

    @Test
    public void numberWithoutNameOpensAndLists() {
        signIn("+" + ME);
        // A number whose numberName is empty, parsed the same way by the edit screen and, through
        // Gson, for the list adapter below.
        String json = "{\"phone\":\"4990090009701\",\"numberName\":\"\",\"numberType\":\"Premium 0900\",\"status\":1,"
                + "\"sms\":0,\"calls\":1,\"dateBought\":\"2026-01-02 10:00:00\",\"velocity\":\"Monthly\",\"amount\":\"6.00\"}";
        EditNumberActivity edit = Robolectric.buildActivity(EditNumberActivity.class,
                new Intent().putExtra(EditNumberActivity.SELECTED_NUMBER_EXTRA, json)).setup().get();
        assertEquals("4990090009701", ((TextView) edit.findViewById(R.id.number)).getText().toString());
        // With no name, the initial-letter view shows empty text and the screen still opens.
        assertEquals("", ((TextView) edit.findViewById(R.id.currentLetter)).getText().toString());

        List<NumberHistory> numbers = new ArrayList<>();
        numbers.add(new Gson().fromJson(json, NumberHistory.class));
        // The adapter is built directly on the parsed NumberHistory, with a null parent, to render
        // its single row.
        View row = new FNNumbersHistoryAdapter(edit, numbers).getView(0, null, null);
        assertEquals("", ((TextView) row.findViewById(R.id.localCallImg)).getText().toString());
    }
}
