/*
 * Shows the contact detail layout as a CallModesFragment. The close button and the contact overlay
 * both lead to selfHide, which asks the hosting FNTabActivity to hide the contact info.
 */
package com.syvorix.testbuild.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;

public class ContactDetail extends CallModesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selfHide();
			}
		});
    	// The overlay shares the close button's handler, so a tap on either one dismisses the
    	// detail.
    	view.findViewById(R.id.contactOverlay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selfHide();
			}
		});
    }
    
	/**
	 * The cast requires the host to be an FNTabActivity; otherwise it throws ClassCastException.
	 */
	@Override
	public void selfHide(){
		((FNTabActivity)getActivity()).showContactInfo(false);
	}
}
