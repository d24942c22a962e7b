/*
 * Shows the free credit offers as grid tiles and opens the tapped offer's web page in
 * FNPaymentActivity. A Payment is built for each slug, and only the active ones go into the list.
 * The grid's adapter shares that list, so a tapped position is also an index into it. The header
 * shows the stored balance string and the currency code taken from the general properties.
 */
package com.syvorix.testbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.adapters.FNPaymentAdapter;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;

import java.util.ArrayList;

/**
 * Free credit screen: the offers f1, f2 and video that the server settings make active, each
 * opening its web page. It uses the add credits layout.
 */
public class FNEarnActivity extends AppCompatActivity {

    private ArrayList<Payment> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credits);

        // Only offers whose settings say active "1" get a tile, in this order.
        for (String slug : new String[]{"f1", "f2", "video"}) {
            Payment payment = new Payment(slug);
            if (payment.getActive().equals("1"))
                items.add(payment);
        }

        GridView grid = (GridView) findViewById(R.id.paymentGrid);
        grid.setAdapter(new FNPaymentAdapter(this, items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a network, only the error dialog is shown and no page opens.
                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(FNEarnActivity.this, getString(R.string.connectionError));
                    return;
                }
                // The link is handed over through the static field FNPaymentActivity.url, so it
                // must be set before the activity is started. Position i is valid here because the
                // adapter was built on this same list.
                FNPaymentActivity.url = items.get(i).getWebLink();
                startActivity(new Intent(FNEarnActivity.this, FNPaymentActivity.class));
            }
        });

        TextView balanceAmount = (TextView) findViewById(R.id.amount);
        balanceAmount.setText(Const.balanceStr);

        TextView currency = (TextView) findViewById(R.id.currency);
        // The currency code comes from the locally stored general properties. It is drawn in the
        // skin's background colour.
        currency.setText(DBController.getInstance().getGeneralProperty("currencyIsoCode"));
        currency.setTextColor(FNskin.defaultBGColor);
    }

    public void onBackClick(View v) {
        finish();
    }
}
