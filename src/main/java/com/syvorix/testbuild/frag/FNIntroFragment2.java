/*
 * Third intro page: inflates a static layout and applies the shared light font to its two text
 * blocks, with no data loading or click handling.
 */
package com.syvorix.testbuild.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.utils.FNskin;

public class FNIntroFragment2 extends Fragment {
	
	TextView vTxtIntro1, vTxtIntro2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_intro2, container, false);
		vTxtIntro1 = (TextView) rootView.findViewById(R.id.intro_txt1);
		vTxtIntro2 = (TextView) rootView.findViewById(R.id.intro_txt2);
		
		// The font comes from code, not the layout, so both views get it on every view creation.
		vTxtIntro1.setTypeface(FNskin.gFontLight);
		vTxtIntro2.setTypeface(FNskin.gFontLight);
		
		return rootView;
	}
	
}
