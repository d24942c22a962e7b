/*
 * Final intro page: styles four text blocks in the light font and the start label in the regular
 * font. It then wires the start area so that a tap leaves the intro for the main tab screen.
 */
package com.syvorix.testbuild.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.utils.FNskin;

public class FNIntroFragment3 extends Fragment {

	RelativeLayout vLytStart;
	TextView vTxtIntro1, vTxtIntro2, vTxtIntro3, vTxtIntro4, vTxtStart;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_intro3, container, false);
		vLytStart = (RelativeLayout) rootView.findViewById(R.id.start_btn_layout);
		
		vTxtIntro1 = (TextView) rootView.findViewById(R.id.intro_txt1);
		vTxtIntro2 = (TextView) rootView.findViewById(R.id.intro_txt2);
		vTxtIntro3 = (TextView) rootView.findViewById(R.id.intro_txt3);
		vTxtIntro4 = (TextView) rootView.findViewById(R.id.intro_txt4);
		vTxtStart = (TextView) rootView.findViewById(R.id.start_btn_txt);
		
		vTxtIntro1.setTypeface(FNskin.gFontLight);
		vTxtIntro2.setTypeface(FNskin.gFontLight);
		vTxtIntro3.setTypeface(FNskin.gFontLight);
		vTxtIntro4.setTypeface(FNskin.gFontLight);
		vTxtStart.setTypeface(FNskin.gFontRegular);
		
		// The whole RelativeLayout is the tap target, not just the start label inside it.
		vLytStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goHomeActivity();
			}
		});
		
		return rootView;
	}
	
	/**
	 * Opens FNTabActivity with FLAG_ACTIVITY_CLEAR_TOP, then finishes the hosting activity so that
	 * pressing back from the tabs does not return to the intro. getActivity() must still be
	 * attached here, or both calls fail.
	 */
	public void goHomeActivity() {
    	Intent intent = new Intent(getActivity(), FNTabActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
    }
	
}
