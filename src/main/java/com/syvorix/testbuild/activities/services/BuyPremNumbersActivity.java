/*
 * Reuses the BuyNumberActivity tab screen for premium numbers, keeping its layout, tab buttons and
 * switching logic. Only the fragments, title and tab labels change. Because the inherited onCreate
 * calls selectTab, this override already places BuyPremNumberFrag for the first tab.
 */
package com.syvorix.testbuild.activities.services;

import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvorix.main.R;
import com.syvorix.testbuild.frag.buyPremNumber.BuyPremNumberFrag;
import com.syvorix.testbuild.frag.buyPremNumber.PremNumbersList;
import com.syvorix.testbuild.utils.FNskin;

public class BuyPremNumbersActivity extends BuyNumberActivity {

    /**
     * Only forwards the persistable-state variant of onCreate to super; the layout and tab wiring
     * still come from the inherited onCreate(Bundle).
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title view is found through the id from the androidx.media R class. These texts are
        // set in onStart, after the first tab was chosen during onCreate.
        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(R.string.buy_prem_num);
        topupTab.setText(R.string.buyNumber);
        recentTab.setText(R.string.my_numbers);
    }

    /**
     * Same switching as the base class, with the premium-number fragments stored in the inherited
     * fields so each is created only once.
     */
    @Override
    public void selectTab(int tab) {
        currentTab = tab;

        Fragment currentFragment = null;
        if (tab == 0){
            recentTab.setChecked(false);
            topupTab.setEnabled(false);
            recentTab.setEnabled(true);
            topupTab.setTextColor(FNskin.defaultTextColor);
            recentTab.setTextColor(Color.BLACK);

            if (buyNumberFrag == null){
                buyNumberFrag = new BuyPremNumberFrag();
            }
            currentFragment = buyNumberFrag;
        }else if (tab == 1){
            topupTab.setChecked(false);
            topupTab.setEnabled(true);
            recentTab.setEnabled(false);
            recentTab.setTextColor(FNskin.defaultTextColor);
            topupTab.setTextColor(Color.BLACK);

            if (numbersList == null){
                numbersList = new PremNumbersList();
            }
            currentFragment = numbersList;
        }

        if (currentFragment != null){
            getFragmentManager().popBackStack();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.paymentContainer, currentFragment);
            fragmentTransaction.commit();
        }

        // ToggleButton resets its text to its on/off text when its checked state changes, so both
        // labels are written again after each switch.
        topupTab.setText(R.string.buyNumber);
        recentTab.setText(R.string.my_numbers);
    }

}
