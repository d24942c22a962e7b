/*
 * Tests international top-up from the tab screen's Services page. start() installs a device
 * contact, grants contact access, signs in with a balance and opens the tabs, setting login,
 * tabsController and tabs, which every other helper reads and so needs start() to have run first.
 * topupTo() opens the top-up page, types the recipient and submits it until the networks show;
 * send() picks a payment method in the confirm dialog by its label and presses send. The tests
 * then check the server balance, the sent or refused dialogs, the recent top-ups list, the amount
 * as the seek bar and network pager move, timer threads, and the number picker's result.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.SelectUserForPayment;
import com.syvorix.testbuild.activities.services.TransferBalance;
import com.syvorix.testbuild.frag.HelperFrag;
import com.syvorix.testbuild.frag.PageFragment;
import com.syvorix.testbuild.frag.PaymentTabFragment;
import com.syvorix.testbuild.frag.RecentTopup;
import com.syvorix.testbuild.model.RecentTopupItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** International mobile top-up from the Services page, and the recent top-ups. */
public class TopupTest extends AppTest {

    /** A contact in India (network Airtel by its prefix) on the device. */
    static final String FRIEND = "+919812345678";

    /**
     * The customer: signing in again replaces it on the server with a fresh one (no balance, no
     * top-ups), which the sessions the app holds from earlier tests then reach.
     */
    static final String PHONE = "+447700900601";

    /**
     * The server login signIn returns, used for every balance and card call on the server.
     */
    private String login;
    private ActivityController<FNTabActivity> tabsController;
    private FNTabActivity tabs;

    /** A signed-in customer with this balance and the contact above, on the tab screen. */
    private FNTabActivity start(String balance) {
        // The contact is on the device before signing in; the recent list later names the
        // recipient Ravi.
        DeviceContacts.install("Ravi", FRIEND);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        login = signIn(PHONE);
        server.addBalance(login, balance);
        tabsController = openTabs(null);
        tabs = tabsController.get();
        return tabs;
    }

    /** Services page, tile "payment": the top-up page with the recipient typed and its networks loaded. */
    private PaymentTabFragment topupTo(String recipient) {
        tapService(tabs, "payment");
        // The recipient can only be typed once the page's view exists and the country list in
        // HelperFrag.filteredList has loaded.
        waitFor("top-up page", () -> tabs.paymentTab != null && tabs.paymentTab.getView() != null
                && HelperFrag.filteredList != null);
        View page = tabs.paymentTab.getView();
        EditText search = page.findViewById(R.id.search);
        search.setText(recipient);
        // setText alone doesn't submit the number; the Done editor action does, and it is what
        // loads the networks.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("networks", () -> page.findViewById(R.id.networksContainer).getVisibility() == View.VISIBLE);
        return tabs.paymentTab;
    }

    /** Send, then the payment method chosen in the confirm dialog, then its send button. */
    private void send(PaymentTabFragment tab, int method) {
        tab.getView().findViewById(R.id.sendCredits).performClick();
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.paymentMethod) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        Spinner methods = confirm.findViewById(R.id.paymentMethod);
        // The spinner item is found by the string resource's text; if none matches, the selection
        // stays where it was.
        String label = tab.getString(method);
        for (int i = 0; i < methods.getCount(); i++)
            if (methods.getItemAtPosition(i).equals(label))
                methods.setSelection(i);
        // Waits until the spinner has a selected view, so send isn't pressed before a method is in
        // place.
        waitFor("method", () -> methods.getSelectedView() != null);
        confirm.findViewById(R.id.send).performClick();
    }

    @Test
    public void topUpFromBalanceLowersItAndIsListedInRecent() {
        start("20.00");
        PaymentTabFragment tab = topupTo(FRIEND);
        TextView amount = tab.getView().findViewById(R.id.amount);
        // The amount the page shows before the bar is moved.
        assertEquals("100", amount.getText().toString());

        send(tab, R.string.balance);
        // 2.5% of 1.50 is 0.0375, so the top-up costs 1.5375, and 20.00 minus that is 18.4625,
        // shown by the server as 18.46.
        dialogShowing("credits sent", R.string.l_credits_sent);
        // 1.50 for INR 100 plus the 2.5% fee.
        assertEquals("18.46", server.balance(login));

        View topup = tabs.internationalTopUp.getView();
        topup.findViewById(R.id.recentTopupBtn).performClick();
        // The wait needs the list shown with an adapter holding exactly one item, the top-up just
        // sent.
        waitFor("recent top-ups", () -> {
            View recent = topup.findViewById(R.id.recentList);
            return recent != null && recent.isShown() && ((ListView) recent).getAdapter() != null
                    && ((ListView) recent).getAdapter().getCount() == 1;
        });
        ListView recent = topup.findViewById(R.id.recentList);
        RecentTopupItem item = (RecentTopupItem) recent.getAdapter().getItem(0);
        assertEquals("Ravi", item.getName());
        assertEquals("Airtel India", item.getNetworkName());
        assertEquals("100", item.getAmount());
    }

    @Test
    public void savedCardPaymentIsRefusedAndTryAgainOpensThePaymentPage() {
        start("20.00");
        server.addCard(login, "4242");
        PaymentTabFragment tab = topupTo(FRIEND);
        tab.getView().findViewById(R.id.sendCredits).performClick();
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.paymentMethod) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        Spinner methods = confirm.findViewById(R.id.paymentMethod);
        // The saved card's last four digits head the spinner, so the card is the default method
        // and no selection is made.
        assertEquals("4242", methods.getItemAtPosition(0));
        waitFor("method", () -> methods.getSelectedView() != null);
        confirm.findViewById(R.id.send).performClick();

        Dialog failed = dialogShowing("not sent", R.string.l_not_sent);
        // The balance is still 20.00, so the refused card payment charged nothing.
        assertEquals("20.00", server.balance(login));
        failed.findViewById(R.id.tryAgain).performClick();
        next(tabs, FNPaymentActivity.class);
        // The payment page's url must carry the card ending; the url itself is the failure
        // message.
        assertTrue(FNPaymentActivity.url, FNPaymentActivity.url.contains("cardEnding=4242"));
    }

    @Test
    public void secondBarStepAfterSwitchingNetworkGivesItsSecondAmount() {
        start("20.00");
        View page = topupTo(FRIEND).getView();
        SeekBar bar = page.findViewById(R.id.seekBar);
        TextView amount = page.findViewById(R.id.amount);
        // Bar step 1 picks a network's second ticket, 200 here; switching to page 1 shows that
        // network's first ticket, 149, until the bar is moved again, and step 1 then gives 299.
        bar.setProgress(1);
        assertEquals("200", amount.getText().toString());

        ((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("Jio's tickets", () -> amount.getText().toString().equals("149"));
        bar.setProgress(1);
        assertEquals("299", amount.getText().toString());

        // a touch on the networks that is cancelled, not lifted, gives the tab pages their swipe back
        ViewPager networks = page.findViewById(R.id.pager);
        networks.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        networks.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // The check is that the tab pager's onTouchEvent returns true for a fresh down event.
        assertTrue(((ViewPager) tabs.findViewById(R.id.container)).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        // once the tab screen is gone, no network logo of it is kept
        tabsController.pause().stop().destroy();
        // Every value left in the static map must be null; an empty map also passes.
        for (View logo : PageFragment.views.values()) assertNull(logo);
    }

    @Test
    public void sendDialogShowsTheNumberTheNetworksWereLoadedFor() {
        start("20.00");
        View page = topupTo(FRIEND).getView();
        // Edited after the networks loaded, and not submitted.
        ((EditText) page.findViewById(R.id.search)).setText("+919170000001");
        page.findViewById(R.id.sendCredits).performClick();
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.paymentMethod) != null);
        // The dialog shows FRIEND, the number the networks were loaded for, not the edited text.
        assertEquals(FRIEND, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.number)).getText().toString());
    }

    /**
     * Counts live threads with the "Timer-" prefix that java.util.Timer gives its threads by
     * default, as a measure of how many timers are running.
     */
    private static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && t.isAlive()) n++;
        return n;
    }

    @Test
    public void removeTappedAgainBlinksTheHelpFromOneTimer() {
        start("5.00");
        View page = topupTo(FRIEND).getView();
        int before = timerThreads();
        for (int i = 0; i < 3; i++)
            page.findViewById(R.id.remove).performClick();
        // Three taps on remove may leave at most one more timer than before.
        waitFor("one more timer", () -> timerThreads() <= before + 1);
    }

    @Test
    public void leavingRecentTopUpsBeforeTheReplyHidesTheProgress() {
        start("5.00");
        leaveBeforeReply(tabs, new RecentTopup());
    }

    @Test
    public void ticketPreselectedWhereTheBarStandsIsTheOneSent() {
        start("20.00");
        // Jio preselects its second ticket, where the bar stands after Airtel's second.
        server.answerNext("checkDestinationForInternationalTopup", "{\"error\":false,\"message\":\"\",\"data\":{"
                + "\"transactionFee\":\"0\",\"denominationCurrency\":\"EUR\",\"destinationCurrency\":\"INR\",\"selectedNetworkNum\":0,\"networks\":["
                + "{\"id\":\"in-1\",\"name\":\"Airtel India\",\"selectedTicketNum\":0,\"tickets\":[{\"amount\":\"100\",\"denomination\":\"1.50\"},{\"amount\":\"200\",\"denomination\":\"2.80\"}]},"
                + "{\"id\":\"in-2\",\"name\":\"Jio\",\"selectedTicketNum\":1,\"tickets\":[{\"amount\":\"149\",\"denomination\":\"2.00\"},{\"amount\":\"299\",\"denomination\":\"3.90\"}]}]}}");
        View page = topupTo(FRIEND).getView();
        ((SeekBar) page.findViewById(R.id.seekBar)).setProgress(1);
        ((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
        // With the bar at step 1 on Airtel, switching to Jio must show 299, Jio's second ticket
        // and the one it preselects.
        waitFor("Jio's ticket", () -> ((TextView) page.findViewById(R.id.amount)).getText().toString().equals("299"));
        page.findViewById(R.id.sendCredits).performClick();
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.paymentMethod) != null);
        // The receive text joins the ticket amount with the reply's destination currency.
        assertEquals("299 INR", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.receive)).getText().toString());
    }

    @Test
    public void tooLittleBalanceIsRefused() {
        start("1.00");
        // 1.00 is less than the 1.5375 the first test's top-up costs, so sending from the balance
        // must be refused.
        send(topupTo(FRIEND), R.string.balance);
        dialogShowing("not sent", R.string.l_not_sent);
        // The refused top-up leaves the balance unchanged at 1.00.
        assertEquals("1.00", server.balance(login));
    }

    @Test
    public void pickerConfirmReturnsTheTypedNumberFromTransferBalance() {
        start("5.00");
        // Transfer balance, with the top-up page never built.
        TransferBalance transfer = Robolectric.buildActivity(TransferBalance.class).setup().get();
        waitFor("countries", () -> HelperFrag.filteredList != null);
        transfer.findViewById(R.id.confirm).performClick();
        // The picker's intent is taken from the start-for-result record, and the picker is built
        // from it so its result can be handed back.
        Intent pick = shadowOf(transfer).getNextStartedActivityForResult().intent;
        SelectUserForPayment picker = Robolectric.buildActivity(SelectUserForPayment.class, pick).setup().get();
        EditText search = picker.findViewById(R.id.search);
        // Typed without a plus sign; TransferBalance must get it back unchanged.
        search.setText("919170000001");
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // receiveResult delivers the picker's result code and intent to TransferBalance as the
        // answer to the original request intent.
        shadowOf(transfer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("919170000001", ((EditText) transfer.findViewById(R.id.search)).getText().toString());
    }
}
