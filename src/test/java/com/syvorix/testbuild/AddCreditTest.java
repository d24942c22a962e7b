/*
 * Drives the add-credit screens against the stub server and checks both what each screen shows and
 * the balance the server holds. Each test signs in a fresh customer with a set balance, opens the
 * account page of the tab screen and taps a payment tile. The helpers build on one another in
 * order: openAddCredits waits until the balance shows, tap finds a tile by its title and starts
 * that tile's screen, redeem submits a code, and send drives the transfer bar and its confirmation
 * dialog. Customer numbers are kept as digits, and the app is given them with a leading plus.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.activities.SelectUserForPayment;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.myAccount.AddCredits;
import com.syvorix.testbuild.activities.myAccount.PaySafe;
import com.syvorix.testbuild.activities.myAccount.Voucher;
import com.syvorix.testbuild.activities.services.TransferBalance;
import com.syvorix.testbuild.frag.HelperFrag;
import com.syvorix.testbuild.frag.transferBalance.TransferBalanceFrag;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.model.RealmServSettings;
import com.syvorix.testbuild.utils.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Adding credit by voucher, paysafecard and a transfer from another customer. */
public class AddCreditTest extends AppTest {

    /**
     * The customer of this class. Its session outlives each test in this app process, so every
     * test signs in as it afresh (the server then starts it over with no balance).
     */
    private static final String ME = "447700900610";
    /**
     * The transfer recipient. openTransfer registers it on the server; only ME ever signs in.
     */
    private static final String FRIEND = "447700900699";
    /**
     * Installed as a device contact so the picker offers it. After it is cleared from the form, it
     * must end with no balance.
     */
    private static final String PICKED = "447700900698";

    /** Signs in, opens the account page of the tab screen and taps "Add credit". */
    private AddCredits openAddCredits(String balance) {
        // signIn registers ME on the server and stores its login, so the balance added next goes
        // to the account the app reads.
        signIn("+" + ME);
        // The balance is a decimal string in the server's own format, such as "20.00".
        server.addBalance(ME, balance);
        FNTabActivity tabs = openTabs();
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(3);
        waitFor("account page", () -> tabs.findViewById(R.id.addCreditsBtn) != null);
        tabs.findViewById(R.id.addCreditsBtn).performClick();
        // next both waits for the intent the tab screen starts and builds AddCredits from it. Any
        // intent to another screen that comes first is consumed and dropped.
        AddCredits add = next(tabs, AddCredits.class);
        TextView amount = add.findViewById(R.id.amount);
        // The screen fetches the balance itself. Waiting until its text equals the server's value
        // ensures that fetch has returned before the caller taps anything.
        waitFor("balance", () -> server.balance(ME).equals(amount.getText().toString()));
        return add;
    }

    /** Taps the tile of the payment method with this title. */
    private static <T extends Activity> T tap(AddCredits add, String title, Class<T> screen) {
        // Walks the adapter's items rather than the laid-out children. A match is clicked by its
        // position, with no view needed.
        GridView grid = add.findViewById(R.id.paymentGrid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((Payment) grid.getAdapter().getItem(i)).getIconTitle())) {
                grid.performItemClick(null, i, 0);
                return next(add, screen);
            }
        }
        // Titles are compared exactly, so a title that differs only in case also ends here.
        throw new AssertionError("no tile " + title);
    }

    /**
     * The balance line is emptied before submitting. A following wait on its length then sees only
     * the reply to this code, not text left from an earlier one.
     */
    private static void redeem(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.codeView)).setText(pin);
        ((TextView) screen.findViewById(R.id.yourBalance)).setText("");
        screen.findViewById(R.id.redeem).performClick();
    }

    /**
     * The same voucher code is redeemed twice. The first time its value shows and confirming
     * credits it; the second time it is refused and the balance stays as the first credit left it.
     */
    @Test
    public void voucherRaisesBalanceOnceThenIsSpent() {
        AddCredits add = openAddCredits("0.00");
        Voucher voucher = tap(add, "Voucher", Voucher.class);
        redeem(voucher, "1000200030004001");
        waitFor("voucher value", () -> ((TextView) voucher.findViewById(R.id.yourBalance)).length() > 0);
        // you_have is a format string, so the expected text is built from it with the value and
        // currency this code carries, 10.00 EUR.
        assertEquals(voucher.getString(R.string.you_have, "10.00 EUR"),
                ((TextView) voucher.findViewById(R.id.yourBalance)).getText().toString());
        voucher.findViewById(R.id.confirm).performClick();
        waitFor("success dialog", () -> dialogSays(R.string.l_credits_sent));
        assertEquals("10.00", server.balance(ME));
        // Dismissed so that only the reply to the second redemption is showing when it is checked.
        ShadowDialog.getLatestDialog().dismiss();

        redeem(voucher, "1000200030004001");
        waitFor("failure dialog", () -> dialogSays(R.string.l_not_sent));
        // After the refusal the code field is still on screen, ready for another code.
        assertTrue(voucher.findViewById(R.id.codeView).isShown());
        // The refused second use leaves the balance at 0.00 + 10.00 = 10.00.
        assertEquals("10.00", server.balance(ME));
    }

    /**
     * An unknown card is refused before any confirm step. A known card shows its value and two
     * tickets, but the payment for it is refused and the balance stays at zero.
     */
    @Test
    public void paysafecardCheckedThenItsPaymentRefused() {
        AddCredits add = openAddCredits("0.00");
        PaySafe paySafe = tap(add, "paysafecard", PaySafe.class);
        redeem(paySafe, "0000111122223333");
        waitFor("failure dialog", () -> dialogSays(R.string.l_not_sent));
        // The confirm area stays hidden when the card check fails.
        assertFalse(paySafe.findViewById(R.id.confirmLayout).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        // A card the backend knows: its value and tickets, then the payment, which stays unpaid.
        redeem(paySafe, "0000111122224444");
        waitFor("card value", () -> paySafe.findViewById(R.id.confirmLayout).isShown());
        assertEquals(paySafe.getString(R.string.you_have, "25.00 EUR"),
                ((TextView) paySafe.findViewById(R.id.yourBalance)).getText().toString());
        Spinner tickets = paySafe.findViewById(R.id.ticketSpinner);
        // This card offers two tickets; index 1 is the one worth 25.00, as the wait below
        // confirms.
        assertEquals(2, tickets.getCount());
        tickets.setSelection(1);
        // The wait also requires the selected view to exist, so the selection has reached the
        // screen before confirm is tapped.
        waitFor("ticket", () -> "25.00".equals(tickets.getSelectedItem()) && tickets.getSelectedView() != null);
        paySafe.findViewById(R.id.confirm).performClick();
        waitFor("failure dialog", () -> dialogSays(R.string.l_not_sent));
        assertEquals("0.00", server.balance(ME));

        // Finding shops opens the web payment screen, whose static url is then checked for the
        // shops path.
        paySafe.findViewById(R.id.findShops).performClick();
        next(paySafe, FNPaymentActivity.class);
        assertTrue(FNPaymentActivity.url.endsWith("/pages/shops"));
    }

    /**
     * Saving a nativeScreen setting of 1 for the card method does not change where the tile leads:
     * it still opens the web payment page.
     */
    @Test
    public void creditCardTileOpensTheCardPageAlsoWhenANativeScreenIsAsked() {
        // Called for its sign-in and account setup only. Its screen is replaced by a fresh one
        // built after the setting is saved.
        openAddCredits("0.00");
        DBController.getInstance().saveSetting(new RealmServSettings("creditcardMipay", "nativeScreen", "1"));
        // Built after saveSetting, so this screen's tiles are created with the new setting already
        // stored.
        AddCredits add = Robolectric.buildActivity(AddCredits.class).setup().get();
        tap(add, "Credit card", FNPaymentActivity.class);
        assertTrue(FNPaymentActivity.url.endsWith("/pages/payment"));
    }

    /**
     * FRIEND is registered before openAddCredits, so the recipient exists on the server before the
     * transfer screen opens.
     */
    private TransferBalance openTransfer(String balance) {
        server.addCustomer("+" + FRIEND);
        AddCredits add = openAddCredits(balance);
        return tap(add, "Transfer", TransferBalance.class);
    }

    /** Moves the amount bar to the given number of steps and sends to the recipient shown. */
    private static void send(TransferBalance transfer, int steps) {
        ((SeekBar) transfer.findViewById(R.id.toTransfer)).setProgress(steps - 1);
        // Progress is zero-based, so 7 steps is progress 6. The tests show one step moves 1.00:
        // 20.00 minus 7 steps leaves 13.00.
        transfer.findViewById(R.id.redeem).performClick();
        // Tapping send opens a confirmation dialog at once, with no looper run in between, so the
        // latest dialog must already exist.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.send).performClick();
    }

    /**
     * With 20.00, seven steps move 7.00: the sender ends at 13.00, the recipient at 7.00, and the
     * history lists that one transfer.
     */
    @Test
    public void transferMovesBalanceAndShowsInHistory() {
        TransferBalance transfer = openTransfer("20.00");
        waitFor("transfer form", () -> transfer.findViewById(R.id.redeem) != null);
        // The recipient is picked: the picker takes a typed number and hands it back.
        transfer.findViewById(R.id.defaultFlag).performClick();
        SelectUserForPayment picker = next(transfer, SelectUserForPayment.class);
        ((EditText) picker.findViewById(R.id.search)).setText("+" + FRIEND);
        picker.findViewById(R.id.confirm).performClick();
        // The picker finishes with a result that Robolectric does not deliver on its own. The next
        // line hands it to the transfer screen using the picker's intent.
        assertTrue(picker.isFinishing());
        shadowOf(transfer).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+" + FRIEND, ((TextView) transfer.findViewById(R.id.search)).getText().toString());
        send(transfer, 7);
        waitFor("success dialog", () -> dialogSays(R.string.l_credits_sent));
        assertEquals("13.00", server.balance(ME));
        assertEquals("7.00", server.balance(FRIEND));

        // History loads from the server, so the wait needs the list, its adapter and exactly one
        // row.
        transfer.findViewById(R.id.recentTopupBtn).performClick();
        waitFor("history", () -> {
            ListView list = transfer.findViewById(R.id.numbersList);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView list = transfer.findViewById(R.id.numbersList);
        // The row is built straight from the adapter, so the check does not rely on the ListView
        // having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("7.00", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        // Only digits are compared, so the message may format the number in any way as long as it
        // ends with FRIEND's digits.
        assertTrue(((TextView) row.findViewById(R.id.message)).getText().toString().replaceAll("[^0-9]", "").endsWith(FRIEND));
    }

    /**
     * A contact is picked, then cleared with the remove button, and another number is typed. The
     * money must go to the typed customer, and none to the picked one.
     */
    @Test
    public void transferAfterClearGoesToTheTypedCustomer() {
        // The contacts permission lets the transfer screen read the installed contact. The wait
        // below confirms it reached HelperFrag's shared filtered list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DeviceContacts.install("Earlier Pick", "+" + PICKED);
        server.addCustomer("+" + PICKED);
        TransferBalance transfer = openTransfer("20.00");
        waitFor("contacts", () -> HelperFrag.filteredList != null && HelperFrag.filteredList.size() == 1);
        transfer.findViewById(R.id.defaultFlag).performClick();
        SelectUserForPayment picker = next(transfer, SelectUserForPayment.class);
        ListView contacts = picker.findViewById(R.id.list);
        // Picking a row needs a view, so one is built from the adapter for position 0, the only
        // contact.
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        shadowOf(transfer).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        transfer.findViewById(R.id.remove).performClick();
        ((EditText) transfer.findViewById(R.id.search)).setText("+" + FRIEND);
        send(transfer, 7);
        waitFor("success dialog", () -> dialogSays(R.string.l_credits_sent));
        assertEquals("7.00", server.balance(FRIEND));
        assertEquals("0.00", server.balance(PICKED));

        // The next confirmation shows the balance left.
        transfer.findViewById(R.id.redeem).performClick();
        // A second tap on send opens a new confirmation showing what is left: 20.00 − 7.00 =
        // 13.00, followed by the currency.
        assertEquals("13.00 EUR", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.balance)).getText().toString());
    }

    /**
     * Two paths that must not leave the progress dialog up: the fragment removed before its reply
     * arrives, and a country-list reply that carries an error.
     */
    @Test
    public void transferProgressIsHiddenWhenLeftEarlyOrTheCountryListIsUnreadable() {
        TransferBalance transfer = openTransfer("5.00");
        waitFor("transfer form", () -> transfer.findViewById(R.id.redeem) != null);
        leaveBeforeReply(transfer, new TransferBalanceFrag());

        // answerNext makes the server's next reply to this call an error object. The fragment
        // added next must still hide its progress when it gets that reply.
        server.answerNext("getCountriesForInternationalTopup", "{\"error\":true,\"message\":\"Try again later.\"}");
        transfer.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TransferBalanceFrag()).commitNow();
        waitFor("progress hidden", () -> !Const.gProgress.isShowing());
    }

    /**
     * The screen opens with 5.00, then the server balance drops to 2.00, so five steps ask for
     * more than is held. The server refuses and the balance stays at 2.00.
     */
    @Test
    public void transferAboveBalanceRefused() {
        TransferBalance transfer = openTransfer("5.00");
        // The bar stops at the balance; the server still decides, as when the balance fell meanwhile.
        server.addBalance(ME, "-3.00");
        waitFor("transfer form", () -> transfer.findViewById(R.id.redeem) != null);
        ((EditText) transfer.findViewById(R.id.search)).setText("+" + FRIEND);
        send(transfer, 5);
        waitFor("failure dialog", () -> dialogSays(R.string.l_not_sent));
        assertEquals("2.00", server.balance(ME));
    }
}
