/*
 * Shows the call-mode choices for a contact taken from the data URI of the launching intent, and
 * shows that contact's rates. onCreateView reads the phone number from the first row of the URI's
 * cursor. It then looks up the matching ContactItem in PhoneUtil's shared contact list and makes
 * sure settings and rates are loaded. Only after that does it inflate the layout. onViewCreated
 * hands the resolved contact to the inherited setSelectedContact. refreshRates formats the
 * inherited rate fields, and selfShow toggles the parent activity's call-modes panel.
 */
package com.syvorix.testbuild.frag;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.PhoneUtil;

public class CallModesFragmentT1 extends CallModesFragment {

    /**
     * Set in onCreateView. It stays null when there is no URI, no cursor row, or an empty number.
     */
    private ContactItem contact;

    public static CallModesFragmentT1 newInstance() {
        return new CallModesFragmentT1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) { 
            // Only the first row is read, and the DATA1 and DATA2 columns are looked up by name,
            // so the URI must point at rows that expose them.
            Cursor c= getActivity().managedQuery(uri, null, null, null, null);
            if (c.moveToNext()) {
                   String phoneNo = c.getString(c.getColumnIndex("DATA1"));
                   Logger.d(c.getString(c.getColumnIndex("DATA2")) + " " + phoneNo);
                   if (phoneNo != null && !phoneNo.isEmpty()){
                        // The shared contact list is fetched only while it is still null, so later
                        // instances reuse it.
                        if (PhoneUtil.gContactList == null) {
                            PhoneUtil.fetchContacts(getActivity());
                        }                       
                        // Plus signs and spaces are stripped before the lookup, so "+1 555 0100"
                        // is searched as "15550100".
                        contact = PhoneUtil.findContactByPhone(phoneNo.replace("+", "").replace(" ", ""));
                        Const.updateSettings();
                        // Rates come from the database only when none are cached yet.
                        if (Const.rates == null){
                        	Const.rates = DBController.getInstance().getRates();
                        }
                   }
            }
	    } 
        return inflater.inflate(R.layout.fragment_callmodes_t1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so contact is already resolved, or null.
        setSelectedContact(contact);
    }

	@Override
	public void show() {
	}

	/**
	 * Each rate string is parsed as a float. Exactly zero shows the free label in red. Any other
	 * value shows the raw string and the currency symbol in black, so "0.05" with "$" becomes
	 * "0.05 $". A non-numeric string throws NumberFormatException.
	 */
	@Override
    public void refreshRates() {
        if (rate != null) {
            if (Float.parseFloat(rate.getLocalRate()) == 0.0f) {
                localRate.setTextColor(Color.RED);
                localRate.setText(R.string.free);
            } else {
                localRate.setTextColor(Color.BLACK);
                localRate.setText(rate.getLocalRate() + " " + Const.generalSettings.getCurrencySymbol());
            }
            if (Float.parseFloat(rate.getInetRate()) == 0.0f) {
                inetRate.setTextColor(Color.RED);
                inetRate.setText(R.string.free);
            } else {
                inetRate.setTextColor(Color.BLACK);
                inetRate.setText(rate.getInetRate() + " " + Const.generalSettings.getCurrencySymbol());
            }
            if (Float.parseFloat(rate.getCbRate()) == 0.0f) {
                callBackRate.setTextColor(Color.RED);
                callBackRate.setText(R.string.free);
            } else {
                callBackRate.setTextColor(Color.BLACK);
                callBackRate.setText(rate.getCbRate() + " " + Const.generalSettings.getCurrencySymbol());
            }
        } else {
            // With no rate, the flag is hidden and its images are cleared, and all three labels
            // are emptied.
            contactFlag.setVisibility(View.INVISIBLE);
            contactFlag.setBackground(null);
            contactFlag.setImageDrawable(null);
            callBackRate.setText("");
            inetRate.setText("");
            localRate.setText("");
        }
    }

	@Override
	public void selfShow(FNTabActivity parent, boolean show) {
		// The flag is stored before the panel changes. When hidden, the panel uses GONE, so it
		// takes no layout space.
		isPopUpShown = show;
	        if (isPopUpShown){
	        	parent.callModesView.setVisibility(View.VISIBLE);
	            getCallModesFragment().show();
	        } else {
	        	parent.callModesView.setVisibility(View.GONE);
	        }
	}
}
