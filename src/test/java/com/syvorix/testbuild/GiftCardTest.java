/*
 * Tests buying a gift card on the Services page with the customer's balance on the test server.
 * giftCards signs in, sets a balance, opens BuyCardActivity through the GiftCards service, selects
 * Germany and opens the card chooser, leaving 20 as the amount; buy then confirms in the dialog.
 * The tests check the PIN dialog, the balance taken, the clipboard, the list of bought cards, the
 * seek bar's steps across countries, a card preselected by the server's answer, and the refusal of
 * a purchase the balance cannot cover.
 */
package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;


import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.services.BuyCardActivity;
import com.syvorix.testbuild.frag.giftGard.CardsList;
import com.syvorix.testbuild.model.RecentTopupItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Gift cards from the Services page, bought from the balance, and the bought cards. */
public class GiftCardTest extends AppTest {

    /** Signing in again gives a fresh customer on the server, reached by the app's sessions. */
    static final String PHONE = "+447700900701";

    /**
     * The login signIn returns; the server's balance is set and read under it.
     */
    private String login;

    /** The customer with this balance on the gift card screen, Germany's cards loaded, amount shown. */
    private BuyCardActivity giftCards(String balance) {
        login = signIn(PHONE);
        server.addBalance(login, balance);
        FNTabActivity tabs = openTabs();
        tapService(tabs, "GiftCards");
        BuyCardActivity cards = next(tabs, BuyCardActivity.class);

        Spinner countries = cards.findViewById(R.id.countrySpinner);
        // The spinner is read only once its adapter exists and holds more than one entry.
        waitFor("countries", () -> countries.getAdapter() != null && countries.getCount() > 1);
        // Each entry equal to "Germany" is selected, which makes the app load that country's
        // cards.
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).equals("Germany"))
                countries.setSelection(i);
        waitFor("cards", () -> cards.findViewById(R.id.networksContainer).isShown());
        cards.findViewById(R.id.getCard).performClick();
        // Germany's first card amount is 20.
        assertEquals("20", ((TextView) cards.findViewById(R.id.amount)).getText().toString());
        return cards;
    }

    /** getBtn, then send in the confirm dialog. */
    private static void buy(BuyCardActivity cards) {
        cards.findViewById(R.id.getBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the card about to be bought.
        assertEquals("Game Store Card", ((TextView) confirm.findViewById(R.id.number)).getText().toString());
        confirm.findViewById(R.id.send).performClick();
    }

    @Test
    public void boughtCardShowsItsPinLowersTheBalanceAndIsListed() {
        BuyCardActivity cards = giftCards("25.00");
        buy(cards);
        Dialog pinDialog = dialogShowing("PIN", R.string.l_credits_sent);
        // 20.00 for the EUR 20 card plus the 1% fee.
        assertEquals("4.80", server.balance(login));
        TextView pin = pinDialog.findViewById(R.id.pinNumber);
        assertFalse(pin.getText().toString().isEmpty());
        assertEquals("Redeem the PIN in your account settings.",
                ((TextView) pinDialog.findViewById(R.id.desc)).getText().toString());
        // Tapping the PIN copies it, so the first clip item must equal the shown PIN.
        pin.performClick();
        ClipboardManager clipboard = (ClipboardManager) cards.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(pin.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        cards.findViewById(R.id.recentTopupBtn).performClick();
        waitFor("bought cards", () -> {
            View list = cards.findViewById(R.id.recentList);
            return list != null && list.isShown() && ((ListView) list).getAdapter() != null;
        });
        ListView list = cards.findViewById(R.id.recentList);
        // Exactly one card has been bought, so the list holds one item, with the bought card's
        // name and PIN.
        assertEquals(1, list.getAdapter().getCount());
        RecentTopupItem item = (RecentTopupItem) list.getAdapter().getItem(0);
        assertEquals("Game Store Card", item.getName());
        assertEquals(pin.getText().toString(), item.getPin());
    }

    @Test
    public void secondBarStepAfterSwitchingCountryGivesItsSecondCard() {
        BuyCardActivity cards = giftCards("25.00");
        SeekBar bar = cards.findViewById(R.id.seekBar);
        TextView amount = cards.findViewById(R.id.amount);
        // Step 1 of the bar is Germany's second amount, 50.
        bar.setProgress(1);
        assertEquals("50", amount.getText().toString());

        Spinner countries = cards.findViewById(R.id.countrySpinner);
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).equals("United Kingdom"))
                countries.setSelection(i);
        // After the switch the amount shows the first card of the United Kingdom, 10; step 1 then
        // gives its second card, 25.
        waitFor("cards of the United Kingdom", () -> amount.getText().toString().equals("10"));
        bar.setProgress(1);
        assertEquals("25", amount.getText().toString());
    }

    @Test
    public void leavingTheBoughtCardsBeforeTheReplyHidesTheProgress() {
        leaveBeforeReply(giftCards("5.00"), new CardsList());
    }

    @Test
    public void cardPreselectedWhereTheBarStandsIsTheOneBought() {
        BuyCardActivity cards = giftCards("25.00");
        ((SeekBar) cards.findViewById(R.id.seekBar)).setProgress(1);
        // The United Kingdom's card preselects its second amount, where the bar stands.
        server.answerNext("getGiftCardsByCountry", "{\"error\":false,\"message\":\"\",\"data\":{"
                + "\"transactionFee\":\"0\",\"denominationCurrency\":\"EUR\",\"destinationCurrency\":\"GBP\",\"selectedNetworkNum\":0,\"networks\":["
                + "{\"id\":\"gc-gb-1\",\"name\":\"Book Shop Card\",\"selectedTicketNum\":1,\"tickets\":[{\"amount\":\"10\",\"denomination\":\"11.90\"},{\"amount\":\"25\",\"denomination\":\"29.50\"}]}]}}");
        // The canned answer's selectedTicketNum of 1 picks the "25" ticket, the step where the bar
        // stands.
        Spinner countries = cards.findViewById(R.id.countrySpinner);
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).equals("United Kingdom"))
                countries.setSelection(i);
        waitFor("the card of the United Kingdom", () -> ((TextView) cards.findViewById(R.id.amount)).getText().toString().equals("25"));
        cards.findViewById(R.id.getBtn).performClick();
        // The receive line joins the ticket amount with the answer's destinationCurrency: "25
        // GBP".
        assertEquals("25 GBP", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.receive)).getText().toString());
    }

    @Test
    public void tooLittleBalanceIsRefused() {
        // A 5.00 balance is below the 20 card and its fee, so the confirmed purchase is refused.
        buy(giftCards("5.00"));
        dialogShowing("not sent", R.string.l_not_sent);
        // The refused purchase leaves the balance untouched.
        assertEquals("5.00", server.balance(login));
    }
}
