/*
 * Builds one page of a paged set of payment-network logos. create stores the page number in the
 * fragment arguments. onCreateView reads that number back, looks up the matching network in the
 * shared static networks list, starts a background download of its logo and shows its name. Each
 * page records its logo view in the static views map under its page number, and onDestroyView
 * empties that entry again. The networks list must be filled before pages are built; otherwise the
 * page comes back blank and the payment tab's isInited flag is set to false.
 */
package com.syvorix.testbuild.frag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.InternationalPayment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class PageFragment extends Fragment {

	private static final String ARG_PAGE_NUMBER = "pageNumber";
	/**
	 * Shared by all pages and indexed by page number, so page n shows networks.get(n); null until
	 * it is assigned from outside this class.
	 */
	public static ArrayList<InternationalPayment.Network> networks;
	private ImageView logo;
	/**
	 * Both axes of every logo are drawn at 70% of their laid-out size.
	 */
	public static final float SCALE = 0.7f;

	/**
	 * The page number goes into the arguments rather than a field, so it can be read back in
	 * onCreateView and onDestroyView.
	 */
	public static PageFragment create(int pageNumber) {
		PageFragment fragment = new PageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE_NUMBER, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public PageFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_page, container, false);
		TextView caption = (TextView) view.findViewById(R.id.bt_item);
		logo = (ImageView) view.findViewById(R.id.img);
		logo.setScaleX(SCALE);
		logo.setScaleY(SCALE);

		Bundle bundle = getArguments();
		if (bundle != null) {
			int position = bundle.getInt(ARG_PAGE_NUMBER);
			// Recorded before the networks check, so even a page that returns early has an entry
			// in views.
			views.put(position, logo);

			if (networks == null) {
				FNTabActivity.getInstance().paymentTab.isInited = false;
				return view;
			}

			InternationalPayment.Network network = networks.get(position);
			// The caption is handed to the task so that a failed download can bring it into view.
			new DownloadImageTask(logo, caption).execute(network.getLogo());
			caption.setText(networks.get(position).getName());
		} else {
			caption.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The page's entry is emptied, not removed, so the page numbers still run up to views.size().
		if (getArguments() != null && views.get(getArguments().getInt(ARG_PAGE_NUMBER)) == logo)
			views.put(getArguments().getInt(ARG_PAGE_NUMBER), null);
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		TextView caption;

		public DownloadImageTask(ImageView bmImage, TextView caption) {
			this.bmImage = bmImage;
			this.caption = caption;
		}

		/**
		 * Only the first URL is used; any failure while opening or decoding is logged, and the
		 * task yields null.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * Runs on the main thread after the download; a null bitmap clears the image and makes the
		 * network name visible instead.
		 */
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
			if (result == null) {
				caption.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Maps each page number to that page's logo view, shared by all pages.
	 */
	public static HashMap<Integer, View> views = new HashMap<>();

}
