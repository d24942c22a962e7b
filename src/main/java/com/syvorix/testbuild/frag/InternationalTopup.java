/*
 * Top-up screen with two toggle tabs, one showing a PaymentTabFragment and one a RecentTopup,
 * swapped into paymentContainer. One instance is cached and reused, along with its inflated view
 * and both child fragments, so returning to the screen keeps the chosen tab. A currentTab of -1
 * means no tab has been chosen yet, and it triggers tab 0 on view creation or resume. The instance
 * registers itself with FNTabActivity so the activity can reach it.
 */
package com.syvorix.testbuild.frag;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.utils.FNskin;

import java.util.ArrayList;

public class InternationalTopup extends BaseFrag {

    /**
     * Stays -1 until selectTab first runs; afterwards it is 0 for the top-up tab or 1 for recent.
     */
    public int currentTab = -1;
    private FrameLayout tabContainer;
    private View view;
    private FrameLayout frameLayout;
    private ToggleButton recentTab, topupTab;
    private GridView grid;
    private ArrayList<Payment> items;

    /**
     * Static cache returned by newInstance, so every caller gets the same fragment.
     */
    private static InternationalTopup fragment;
    private PaymentTabFragment paymentFrag;
    private RecentTopup recentFrag;

    public static InternationalTopup newInstance() {
        if (fragment == null)
            fragment = new InternationalTopup();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FNTabActivity.getInstance().internationalTopUp = this;
        // Inflated only once, so later calls return the same view and the same widgets.
        if (view == null)
            view = inflater.inflate(R.layout.topup_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        topupTab = (ToggleButton) view.findViewById(R.id.topupBtn);
        recentTab = (ToggleButton) view.findViewById(R.id.recentTopupBtn);
        frameLayout = (FrameLayout) view.findViewById(R.id.container);

        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back hides the services fragment's top-up container rather than popping a back
                // stack.
                FNTabActivity.getInstance().servicesFragment.topupFragContainer.setVisibility(View.GONE);
            }
        });

        topupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });

        recentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        if (currentTab == -1) {
            selectTab(0);
        }
        applySkin();
    }

    /**
     * Selecting a tab unchecks and enables the other toggle and disables the chosen one so it
     * can't be tapped again. It then swaps the text colours and replaces paymentContainer with the
     * cached child. An index other than 0 or 1 still sets currentTab but changes nothing else.
     */
    public void selectTab(int index) {

        Fragment fragment = null;

        currentTab = index;

        if (index == 0) {
            recentTab.setChecked(false);
            topupTab.setEnabled(false);
            recentTab.setEnabled(true);
            topupTab.setTextColor(FNskin.defaultTextColor);
            recentTab.setTextColor(Color.BLACK);
            if (paymentFrag == null)
                paymentFrag = new PaymentTabFragment();
            fragment = paymentFrag;
        } else if (index == 1) {
            topupTab.setChecked(false);
            topupTab.setEnabled(true);
            recentTab.setEnabled(false);
            recentTab.setTextColor(FNskin.defaultTextColor);
            topupTab.setTextColor(Color.BLACK);

            if(recentFrag == null)
                recentFrag = new RecentTopup();
            fragment = recentFrag;
        }

        if (fragment != null) {

            // A commit after the host has saved its state throws; the exception is caught and
            // printed, and the shown child stays as it was.
            try {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.paymentContainer, fragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Apply skin for layout.
     */
    private void applySkin() {
        // Only a checked toggle gets the skin text colour, and the button strip's background is
        // tinted with the skin background colour.
        if (topupTab.isChecked())
            topupTab.setTextColor(FNskin.defaultTextColor);
        if (recentTab.isChecked())
            recentTab.setTextColor(FNskin.defaultTextColor);
        view.findViewById(R.id.btnContainer).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void updateData() {

    }

    @Override
    public void updateInterface() {
        // Reapplies the skin colours to the toggles and the button strip.
        applySkin();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentTab == -1) {
            selectTab(0);
        }
    }
}
