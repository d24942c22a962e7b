/*
 * Reuses the BuyNumberActivity tab screen for gift cards, keeping its layout, tab buttons and
 * switching logic. Only the fragments, title and tab labels differ. Because the inherited onCreate
 * calls selectTab, this class's override already supplies BuyCardFrag for the first tab.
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
import com.syvorix.testbuild.frag.giftGard.BuyCardFrag;
import com.syvorix.testbuild.frag.giftGard.CardsList;
import com.syvorix.testbuild.utils.FNskin;

public class BuyCardActivity extends BuyNumberActivity{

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
        // The title view is looked up with the id from the androidx.media R class. These labels
        // are set in onStart, which runs after the first selectTab call made during onCreate.
        TextView title = findViewById(androidx.media.R.id.title);
        title.setText(R.string.giftCardsTitle);
        topupTab.setText(R.string.newCard);
        recentTab.setText(R.string.myCards);
    }

    /**
     * Switches tabs the same way as the base class, but stores gift-card fragments in the
     * inherited fields, which are created once and reused.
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
                buyNumberFrag = new BuyCardFrag();
            }
            currentFragment = buyNumberFrag;
        }else if (tab == 1){
            topupTab.setChecked(false);
            topupTab.setEnabled(true);
            recentTab.setEnabled(false);
            recentTab.setTextColor(FNskin.defaultTextColor);
            topupTab.setTextColor(Color.BLACK);

            if (numbersList == null){
                numbersList = new CardsList();
            }
            currentFragment = numbersList;
        }

        if (currentFragment != null){
            getFragmentManager().popBackStack();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.paymentContainer, currentFragment);
            fragmentTransaction.commit();
        }

        // ToggleButton replaces its text with its on/off text when its checked state changes, so
        // the custom labels are set again after every switch.
        topupTab.setText(R.string.newCard);
        recentTab.setText(R.string.myCards);
    }

}
