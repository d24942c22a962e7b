/*
 * Shows the top-up methods that are switched on as a grid, opens the matching screen when one is
 * tapped, and shows the account balance with its currency code. onCreate builds the items list
 * from four Payment slugs, keeping each only when its active flag is "1", and the grid click
 * listener looks the tapped entry up by position in that same list. An optional "paymentID" extra
 * replays a click at start-up. onResume asks Interaction for the balance and rewrites the balance
 * and currency views once the reply arrives.
 */
package com.syvorix.testbuild.activities.myAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.activities.services.TransferBalance;
import com.syvorix.testbuild.adapters.FNPaymentAdapter;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddCredits extends AppCompatActivity {

    private FNPaymentAdapter paymentAdapter;
    /**
     * Holds only the active methods, in the order voucher, paysafecard, creditcardMipay,
     * transferBalance; grid positions index into this list, so the adapter and the click listener
     * must share it.
     */
    private ArrayList<Payment> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_credits);



        Payment voucher = new Payment("voucher");
        Payment paySafeCard = new Payment("paysafecard");
        Payment creditcardMipay = new Payment("creditcardMipay");


        // A method is added only when its active flag is exactly "1"; any other value leaves it
        // out, and if none are active the grid stays empty.
        if (voucher.getActive().equals("1"))
            items.add(voucher);

        if (paySafeCard.getActive().equals("1"))
            items.add(paySafeCard);

        if (creditcardMipay.getActive().equals("1"))
            items.add(creditcardMipay);


        Payment transferBalance = new Payment("transferBalance");
        if (transferBalance.getActive().equals("1"))
            items.add(transferBalance);

        paymentAdapter = new FNPaymentAdapter(this, items);

        GridView grid = (GridView) findViewById(R.id.paymentGrid);

        grid.setAdapter(paymentAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the position in items, not a fixed slot: with voucher inactive, position 0
                // is paysafecard.
                Payment payment = items.get(i);

                // The connection is checked before every method, native screens and balance
                // transfer included, so nothing opens while offline.
                if (!Const.isConnectedNetwork()) {

                    Const.showErrorDialog(AddCredits.this, getString(R.string.connectionError));
                    return;
                }

                if (payment.getSlug().equals("voucher")) {

                    if (payment.getNativeScreen().equals("1"))
                        startActivity(new Intent(AddCredits.this, Voucher.class));
                    else {

                        // The link is stored in the static FNPaymentActivity.url before the
                        // activity starts, so the shared field holds this method's link when it
                        // opens.
                        FNPaymentActivity.url = payment.getWebLink();
                        startActivity(new Intent(AddCredits.this, FNPaymentActivity.class));
                    }
                }

                if (payment.getSlug().equals("paysafecard")) {

                    if (payment.getNativeScreen().equals("1"))
                        startActivity(new Intent(AddCredits.this, PaySafe.class));
                    else {

                        FNPaymentActivity.url = payment.getWebLink();
                        startActivity(new Intent(AddCredits.this, FNPaymentActivity.class));
                    }
                }

                if (payment.getSlug().equals("creditcardMipay")) {

                    // The app has no native card screen, so the card page opens on the web with
                    // either flag.
                    FNPaymentActivity.url = payment.getWebLink();
                    startActivity(new Intent(AddCredits.this, FNPaymentActivity.class));
                }

                // Balance transfer ignores the native-screen flag and always opens
                // TransferBalance.
                if (payment.getSlug().equals("transferBalance")) {
                    startActivity(new Intent(AddCredits.this, TransferBalance.class));
                }
            }
        });


        TextView balanceAmount = (TextView) findViewById(R.id.amount);
        // Shows the cached balance at once; onResume rewrites it after loadBalance replies.
        balanceAmount.setText(Const.balanceStr);

        TextView currency = (TextView) findViewById(R.id.currency);
        currency.setText(DBController.getInstance().getGeneralProperty("currencyIsoCode"));
        currency.setTextColor(FNskin.defaultBGColor);

        if (getIntent().getStringExtra("paymentID") != null) {
            try {

                // The extra is parsed as a grid position, not a slug, and performItemClick runs
                // the listener at once with a null view; a non-numeric value or a position outside
                // items throws and is caught here, so the screen opens with no method started.
                grid.performItemClick(null, Integer.parseInt(getIntent().getStringExtra("paymentID")), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The response object is not read; the listener re-reads Const.balanceStr and the currency
        // property, so the views show whatever those hold when the reply comes.
        Interaction.getInstance().loadBalance(new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {

                TextView balanceAmount = (TextView) findViewById(R.id.amount);
                balanceAmount.setText(Const.balanceStr);
                TextView currency = (TextView) findViewById(R.id.currency);
                currency.setText(DBController.getInstance().getGeneralProperty("currencyIsoCode"));
                currency.setTextColor(FNskin.defaultBGColor);
            }
        });
    }

    public void onBackClick(View v) {

        // Closes the screen without saving or sending anything.
        finish();
    }

}
