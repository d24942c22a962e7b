/*
 * Hosts a two-tab screen whose tabs are ToggleButtons: tab 0 shows a purchase fragment and tab 1 a
 * list fragment, each placed into paymentContainer. selectTab does all switching and is overridden
 * by subclasses, which keep this layout and state but supply other fragments and labels. Because
 * onCreate calls selectTab, an override already runs for the first tab. Both fragments are created
 * lazily and kept in fields, so switching back and forth reuses the same instances.
 */
package com.syvorix.testbuild.activities.services;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvorix.main.R;
import com.syvorix.testbuild.frag.buyNumber.BuyNumberFrag;
import com.syvorix.testbuild.frag.buyNumber.NumbersList;
import com.syvorix.testbuild.utils.FNskin;

public class BuyNumberActivity extends AppCompatActivity {

    /**
     * Package-private so subclasses can relabel and restyle the tabs in their own onStart and
     * selectTab.
     */
    ToggleButton topupTab, recentTab;
    private FrameLayout frameLayout;
    /**
     * -1 means no tab has been chosen yet; selectTab stores the chosen index here.
     */
    int currentTab = -1;
    /**
     * Typed as Fragment so subclasses can keep their own fragment classes here; each is created on
     * the first visit to its tab.
     */
    Fragment buyNumberFrag, numbersList;

    public boolean needUpdateHistory = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_number);

        topupTab = findViewById(R.id.topupBtn);
        recentTab = findViewById(R.id.recentTopupBtn);
        frameLayout = findViewById(R.id.container);

        topupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        recentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        // A new instance starts at -1, so tab 0 is selected here during creation.
        if (currentTab == -1){
            selectTab(0);
        }

        applySkin();
    }

    /**
     * The chosen tab is disabled, so tapping it again does nothing, and the other tab is enabled
     * and unchecked. The active tab uses the skin text colour and the inactive one black. A value
     * other than 0 or 1 only updates currentTab and leaves the current fragment in place.
     */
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
                buyNumberFrag = new BuyNumberFrag();
            }
            currentFragment = buyNumberFrag;
        }else if (tab == 1){
            topupTab.setChecked(false);
            topupTab.setEnabled(true);
            recentTab.setEnabled(false);
            recentTab.setTextColor(FNskin.defaultTextColor);
            topupTab.setTextColor(Color.BLACK);

            if (numbersList == null){
                numbersList = new NumbersList();
            }
            currentFragment = numbersList;
        }

        if (currentFragment != null){
            getFragmentManager().popBackStack();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.paymentContainer, currentFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Tints the btnContainer background with the skin colour and gives any checked tab the skin
     * text colour; it runs once, from onCreate, after the first selectTab.
     */
    private void applySkin() {
        if (topupTab.isChecked()) {
            topupTab.setTextColor(FNskin.defaultTextColor);
        }

        if (recentTab.isChecked()) {
            recentTab.setTextColor(FNskin.defaultTextColor);
        }

        LinearLayout btnContainer = findViewById(R.id.btnContainer);
        btnContainer.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tab 0 is selected here only when no tab was chosen yet. Because onCreate already sets
        // currentTab, a resume keeps whichever tab was open.
        if (currentTab == -1){
            selectTab(0);
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }
}
