/*
 * Second intro page: a static screen that inflates its layout and gives its four text blocks the
 * shared light font from FNskin. It keeps only the view references and does no loading.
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

public class FNIntroFragment1 extends Fragment {

	TextView vTxtIntro1, vTxtIntro2, vTxtIntro3, vTxtIntro4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_intro1, container, false);
		vTxtIntro1 = (TextView) rootView.findViewById(R.id.intro_txt1);
		vTxtIntro2 = (TextView) rootView.findViewById(R.id.intro_txt2);
		vTxtIntro3 = (TextView) rootView.findViewById(R.id.intro_txt3);
		vTxtIntro4 = (TextView) rootView.findViewById(R.id.intro_txt4);
		
		// Typefaces are set in code, not in the layout, so any text view added to the layout needs
		// its own call here to match.
		vTxtIntro1.setTypeface(FNskin.gFontLight);
		vTxtIntro2.setTypeface(FNskin.gFontLight);
		vTxtIntro3.setTypeface(FNskin.gFontLight);
		vTxtIntro4.setTypeface(FNskin.gFontLight);
		
		return rootView;
	}
}
