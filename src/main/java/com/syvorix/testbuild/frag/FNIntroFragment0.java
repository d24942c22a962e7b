/*
 * First intro page: inflates its layout, sets the header font, then asks Interaction to load data
 * while a progress indicator shows. When the load callback fires, the list is filled from the
 * shared Const.majorRates rather than from the response passed in, so the page depends on the load
 * having stored those rates beforehand.
 */
package com.syvorix.testbuild.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.adapters.FNFirstIntroAdapter;
import com.syvorix.testbuild.utils.FNskin;

import org.json.JSONObject;

public class FNIntroFragment0 extends Fragment{

	ListView listView;
	TextView textHeader, textIntro1, textIntro2; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_intro0, container, false);
		textHeader = (TextView) rootView.findViewById(R.id.tv_header);
		textIntro1 = (TextView) rootView.findViewById(R.id.intro_txt1);
		textIntro2 = (TextView) rootView.findViewById(R.id.intro_txt2);
		listView = (ListView) rootView.findViewById(R.id.listView);
		
		textHeader.setTypeface(FNskin.gFontLight);
		
		// The progress indicator is hidden once the callback runs, whatever the result.
		Const.showProgress(getActivity());
		Interaction.getInstance().loadData(getActivity(), new Interaction.RequestListener() {
			
			@Override
			public void onReceived(JSONObject response) {
				
				// With no rates stored the list gets no adapter and stays empty.
				if(Const.majorRates != null)
				{
					// Each row is inflated from the intro_list_item layout by the adapter.
					FNFirstIntroAdapter adapter = new FNFirstIntroAdapter(
							getActivity(), R.layout.intro_list_item, Const.majorRates);
					listView.setAdapter(adapter);
				}
				Const.hideProgress();
			}
			
		});
		
		return rootView;
	}
}
