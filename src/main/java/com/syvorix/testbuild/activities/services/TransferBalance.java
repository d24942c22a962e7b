/*
 * Reuses BuyNumberActivity's two-tab screen for sharing credit by changing the title and tab
 * labels and putting its own fragments behind the tabs. selectTab keeps the parent's fields:
 * buyNumberFrag holds the transfer form and numbersList holds the transfer history. Each fragment
 * is created lazily and then reused. needUpdate is a plain flag that other code sets and reads
 * through its accessors.
 */
package com.syvorix.testbuild.activities.services;

import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvorix.main.R;
import com.syvorix.testbuild.frag.transferBalance.TransferBalanceFrag;
import com.syvorix.testbuild.frag.transferBalance.TransferHistoryFrag;
import com.syvorix.testbuild.utils.FNskin;

public class TransferBalance extends BuyNumberActivity {

    /**
     * Only the accessors below touch this flag; no code in this class reads it.
     */
    private boolean needUpdate;

    public void setNeedUpdate(boolean b) {
        this.needUpdate = b;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        // The labels are set after super.onStart so they replace whatever the parent set.
        super.onStart();

        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.shareCredit);

        topupTab.setText(R.string.share);
        recentTab.setText(R.string.history);

    }

    /**
     * The active tab is disabled so it can't be selected again, and the other tab is re-enabled.
     * Any index other than 0 or 1 updates only currentTab and the labels.
     */
    @Override
    public void selectTab(int tab) {
        currentTab = tab;

        Fragment f = null;
        if (tab == 0) {
            recentTab.setChecked(false);
            topupTab.setEnabled(false);
            recentTab.setEnabled(true);
            topupTab.setTextColor(FNskin.defaultTextColor);
            recentTab.setTextColor(Color.BLACK);
            if (buyNumberFrag == null) {
                buyNumberFrag = new TransferBalanceFrag();
            }
            f = buyNumberFrag;
        } else if (tab == 1) {
            topupTab.setChecked(false);
            topupTab.setEnabled(true);
            recentTab.setEnabled(false);
            recentTab.setTextColor(FNskin.defaultTextColor);
            topupTab.setTextColor(Color.BLACK);
            if (numbersList == null) {
                numbersList = new TransferHistoryFrag();
            }
            f = numbersList;

        }

        if (f != null) {
            // Pops the platform FragmentManager's back stack, then swaps the chosen fragment into
            // paymentContainer through the support manager.
            getFragmentManager().popBackStack();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.paymentContainer, f);
            transaction.commit();
        }
        // The labels are applied again after every switch, which keeps them as share and history.
        topupTab.setText(R.string.share);
        recentTab.setText(R.string.history);
    }
}
