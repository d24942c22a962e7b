/*
 * Shows the user's credit balance and currency, with a two-item grid for earning credits from an
 * advertisement or inviting a friend. onViewCreated fills the labels, builds the fixed item list
 * and routes grid taps by slug. The advertisement opens FNEarnActivity after a connectivity check,
 * the invite opens the dialog built by showInviteDialog, and any other slug loads its web link in
 * FNPaymentActivity. showInviteDialog is static, so other screens can open the same dialog given
 * only an activity.
 */
package com.syvorix.testbuild.frag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.activities.FNEarnActivity;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.activities.SmsActivity;
import com.syvorix.testbuild.adapters.FNPaymentAdapter;
import com.syvorix.testbuild.adapters.FNStringAdapter;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.utils.DBController;

import java.util.ArrayList;
import java.util.List;

public class TopupFragment extends Fragment {

	private ArrayList<Payment> items;
	private GridView grid;
	private FNPaymentAdapter paymentAdapter;

	public TopupFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.topup_tab_frag, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle b) {
		super.onViewCreated(v, b);

		TextView creditsTV = (TextView) v.findViewById(R.id.credits);
		// Const.balanceStr is read once when the view is created, so the text does not follow
		// balance changes while the view is shown.
		creditsTV.setText(Const.balanceStr);

		TextView currencyTV = (TextView) v.findViewById(R.id.currency);
		currencyTV.setText(DBController.getInstance().getGeneralProperty(
				"currencyIsoCode"));

		// The dialog heading is the literal text "invite", as in the grid handler.
		v.findViewById(R.id.inviteFriends).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInviteDialog(getActivity(), "invite");
					}
				});

		v.findViewById(R.id.advert).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FNEarnActivity.class));
			}
		});

		TextView creditsHint = (TextView) v.findViewById(R.id.creditsHint);
		// The app name fills the placeholder in the Credits string.
		creditsHint.setText(getString(R.string.Credits, Const.appName));

		grid = (GridView) v.findViewById(R.id.payments);

		Payment advert = new Payment();
		advert.setSlug("Free");
		advert.setIconDescription(getString(R.string.freeFromAd));
		advert.setIconTitle("Advertisement");

		Payment invite = new Payment();
		invite.setSlug("Invite");
		invite.setIconDescription(getString(R.string.inviteFriend));
		invite.setIconTitle("Invite friend");

		items = new ArrayList<>();
		// Each insert goes to index 0, so the later one ends up first: advert is position 0 and
		// invite position 1.
		items.add(0, invite);
		items.add(0, advert);

		paymentAdapter = new FNPaymentAdapter(getActivity(), items);

		grid.setAdapter(paymentAdapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx,
					long id) {

				// The action is chosen by slug, not by position.
				if (items.get(idx).getSlug().equals("Free")) {
					if (!Const.isConnectedNetwork()) {
						Const.showErrorDialog(getActivity(),
								getString(R.string.connectionError));
						return;
					}
					startActivity(new Intent(getActivity(), FNEarnActivity.class));
				} else if (items.get(idx).getSlug().equals("Invite")) {
					showInviteDialog(getActivity(), "invite");
				} else {
					// Any other slug opens its web link through FNPaymentActivity's static url,
					// which is set before the activity starts; offline, an error dialog is shown
					// instead.
					if (Const.isConnectedNetwork()) {
						FNPaymentActivity.url = items.get(idx).getWebLink();
						startActivity(new Intent(getActivity(),
								FNPaymentActivity.class));
					} else {
						Const.showErrorDialog(getActivity(),
								getString(R.string.connectionError));
						return;
					}
				}
			}
		});
	}

	/**
	 * Builds an untitled popup with the given text as heading, two description lines and a list of
	 * sharing options; tapping outside closes it.
	 */
	public static void showInviteDialog(final Activity context, String name) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_popup);

		dialog.setCanceledOnTouchOutside(true);

		TextView inviteFriendTxt = (TextView) dialog
				.findViewById(R.id.invite_friend_txt);
		inviteFriendTxt.setText(name);

		TextView sub1 = (TextView) dialog.findViewById(R.id.subtitle);
		TextView sub2 = (TextView) dialog.findViewById(R.id.subtitle2);

		sub1.setText(R.string.invite_description);
		sub2.setText(R.string.invite_description_2);

		List<String> list = new ArrayList<String>();

		// The list holds only the SMS entry, so SMS is position 0.
		list.add(context.getResources().getString(R.string.sms));

		ListView listView = (ListView) dialog.findViewById(R.id.invite_list);
		FNStringAdapter adapter = new FNStringAdapter(context, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx,
					long id) {
				// Dismissed before any action, so the dialog closes even when nothing starts.
				dialog.dismiss();
				// The SMS screen opens only when Const.gPublicUrl holds text; otherwise the tap
				// just closes the dialog.
				if (!Const.gPublicUrl.equals("")) {
					if (idx == 0) {
						Intent smsIntent = new Intent(context,
								SmsActivity.class);
						context.startActivity(smsIntent);
					}
				}
			}
		});

		dialog.show();
	}
}
