package com.syvorix.testbuild.frag;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.myAccount.AddCredits;
import com.syvorix.testbuild.activities.myAccount.CallSetup;
import com.syvorix.testbuild.activities.myAccount.Support;
import com.syvorix.testbuild.utils.FNskin;

/**
 * Account tab with two pages, my account and top-up, switched inside R.id.accountContainer, and
 * links to the add credits, call setup and support screens.
 */
public class AccountFragment extends BaseFrag {

    /**
     * Push screen ID to open the next time the view is created; null means none. It has the form
     * "account_name" or "account_AddCredits_paymentID" (FCMService.SCREENS[5] is the prefix), where
     * name is AddCredits, CallSetup or Support. It is reset after use.
     */
    public static String serviceToStart;

    /**
     * -1 means no page has been chosen yet; 0 is my account and 1 is top-up.
     */
    public int currentTab = -1;
    private View view;
    private ToggleButton myAccTab, topupTab;
    private MyAccTabFragment myAccFrag;
    private TopupFragment topupFrag;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registers with the tab activity before the view is built.
        FNTabActivity.getInstance().accountFragment = this;
        view = inflater.inflate(R.layout.fragment_account, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        myAccTab = (ToggleButton) v.findViewById(R.id.myAccBtn);
        topupTab = (ToggleButton) v.findViewById(R.id.topupBtn);

        myAccTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });

        topupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        v.findViewById(R.id.addCreditsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AddCredits.class));
            }
        });

        v.findViewById(R.id.callSetupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CallSetup.class));
            }
        });

        v.findViewById(R.id.supportBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), Support.class));
            }
        });

        if (currentTab == -1) {
            selectTab(0);
        }
        applySkin();

        if (serviceToStart != null) {
            startService(serviceToStart);
            serviceToStart = null;
        }
    }

    /**
     * Opens the account screen named by the second part of the screen ID. AddCredits gets the
     * third part, if any, as its paymentID. Unknown names open nothing.
     */
    private void startService(String screenID) {
        String[] parts = screenID.split("_");
        if (parts.length < 2)
            return;

        Intent intent = null;
        if (parts[1].equals("AddCredits")) {
            intent = new Intent(getActivity(), AddCredits.class);
            if (parts.length > 2)
                intent.putExtra("paymentID", parts[2]);
        } else if (parts[1].equals("CallSetup")) {
            intent = new Intent(getActivity(), CallSetup.class);
        } else if (parts[1].equals("Support")) {
            intent = new Intent(getActivity(), Support.class);
        }
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Updates the toggles and swaps the page. The selected toggle is disabled so it cannot be
     * tapped again. Indexes other than 0 and 1 change only currentTab.
     */
    public void selectTab(int index) {

        Fragment fragment = null;

        currentTab = index;

        if (index == 0) {
            myAccTab.setChecked(true);
            topupTab.setChecked(false);
            myAccTab.setEnabled(false);
            topupTab.setEnabled(true);
            myAccTab.setTextColor(FNskin.defaultTextColor);
            topupTab.setTextColor(Color.BLACK);
            if (myAccFrag == null)
                myAccFrag = new MyAccTabFragment();
            fragment = myAccFrag;
        } else if (index == 1) {
            topupTab.setChecked(true);
            myAccTab.setChecked(false);
            myAccTab.setEnabled(true);
            topupTab.setEnabled(false);
            topupTab.setTextColor(FNskin.defaultTextColor);
            myAccTab.setTextColor(Color.BLACK);
            if (topupFrag == null)
                topupFrag = new TopupFragment();
            fragment = topupFrag;
        }

        if (fragment != null) {

            try {
                // The pages are children of this fragment, so they leave with it when the pager
                // drops the tab. An exception from commit, for example after state is saved, is
                // only printed.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.accountContainer, fragment);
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
        if (myAccTab.isChecked())
            myAccTab.setTextColor(FNskin.defaultTextColor);
        if (topupTab.isChecked())
            topupTab.setTextColor(FNskin.defaultTextColor);
        view.findViewById(R.id.btnContainer).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Re-reads the call-mode switches of the account page from the stored settings.
     */
    @Override
    public void updateData() {
        if (myAccFrag != null && myAccFrag.getView() != null)
            myAccFrag.updateSettings();
    }

    /**
     * Shows the current balance and re-applies the skin. Both pages show the balance in a view
     * with id credits, so the one in the container is updated.
     */
    @Override
    public void updateInterface() {
        TextView credits = (TextView) view.findViewById(R.id.credits);
        if (credits != null)
            credits.setText(Const.balanceStr);
        applySkin();
    }
}
