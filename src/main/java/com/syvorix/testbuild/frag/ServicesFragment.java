/*
 * Shows a grid of services, each opening either a native screen or a web payment page. updateData
 * rebuilds the item list from four ServicesSettings lookups, keeps only those marked active, and
 * puts a fresh adapter on the grid once the grid exists. onViewCreated reloads the data on every
 * visit but wires the grid only once. It then performs the tap queued in the static
 * serviceToStart, so another screen can ask for a service before this one is shown. The payment
 * entry can open InternationalTopup inside topupFragContainer, which hideInternational hides
 * again.
 */
package com.syvorix.testbuild.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.myAccount.ShareActivity;
import com.syvorix.testbuild.activities.services.BuyCardActivity;
import com.syvorix.testbuild.activities.services.BuyNumberActivity;
import com.syvorix.testbuild.activities.services.BuyPremNumbersActivity;
import com.syvorix.testbuild.adapters.FNPaymentAdapter;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.model.ServicesSettings;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNImageLoader;

import java.util.ArrayList;

public class ServicesFragment extends BaseFrag {

	/**
	 * Grid position to tap on the next onViewCreated, or -1 for none; it is reset to -1 after use,
	 * so each request fires once.
	 */
	public static int serviceToStart = -1;
	private View view;
	private ArrayList<Payment> items;
	private GridView grid;
	public View topupFragContainer;
	private ImageView headerImg;

	/**
	 * Holds the instance most recently made by newInstance.
	 */
	private static ServicesFragment fragment;

	public static ServicesFragment newInstance() {
		fragment = new ServicesFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers itself on the tab activity each time its view is requested.
		FNTabActivity.getInstance().servicesFragment = this;
		// Reusing the view means later visits get the same view and find grid already set, which
		// the grid check in onViewCreated relies on.
		if (view == null) {
			view = inflater.inflate(R.layout.services_fragment, container,
					false);
		}

		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {

		// If the international top-up screen exists but no tab is selected yet, its first tab is
		// selected.
		if (FNTabActivity.getInstance().internationalTopUp != null
				&& FNTabActivity.getInstance().internationalTopUp.currentTab == -1) {
			FNTabActivity.getInstance().internationalTopUp.selectTab(0);
		}

		headerImg = (ImageView) v.findViewById(R.id.headerImg);
		headerImg.setImageBitmap(FNImageLoader.getInstance().getBitmap(
				"services header-image"));

		// Runs before the grid check, so items is rebuilt on every visit, and the click handler,
		// which reads the items field, sees the new list.
		updateData();

		// Listeners and the grid are set up only once; the view itself is reused between visits.
		// A pending service still opens on a later visit.
		if (grid != null) {
			if (serviceToStart > -1) {
				// Simulates a tap at that position, so it passes the same connectivity check and
				// slug switch as a real tap.
				grid.performItemClick(null, serviceToStart, 0);
				serviceToStart = -1;
			}
			return;
		}
		((FNTabActivity) getActivity()).servicesFragment = this;

        v.findViewById(R.id.inviteFriends).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), ShareActivity.class));
            }
        });

		topupFragContainer = v.findViewById(R.id.topupFragContainer);

		FNPaymentAdapter paymentAdapter = new FNPaymentAdapter(getActivity(),
				items);
		grid = (GridView) v.findViewById(R.id.paymentGrid);
		grid.setAdapter(paymentAdapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx,
					long id) {

				// Every tap is refused with an offline dialog when there is no network.
				if (!Const.isConnectedNetwork()) {
					Const.showErrorDialog(getActivity(),
							getString(R.string.youAreOfline));
					return;
				}

				// Dispatch by slug; an unknown slug does nothing. Each case opens its native
				// screen when getNativeScreen is "1". Otherwise it opens FNPaymentActivity through
				// its static url field, which is set before the activity starts.
				switch (items.get(idx).getSlug()) {
				case "payment":
					if (items.get(idx).getNativeScreen().equals("1")) {
						// The top back-stack entry is popped first, so repeated taps do not pile
						// up top-up entries.
						getFragmentManager().popBackStack();
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						topupFragContainer.setVisibility(View.VISIBLE);
						FragmentTransaction fragmentTransaction = ft
								.replace(R.id.topupFragContainer,
										new InternationalTopup());
						// Back removes the top-up fragment; the container's visibility is handled
						// separately by hideInternational.
						fragmentTransaction.addToBackStack("inter");
						fragmentTransaction.commit();
					} else {
						Intent webIntent = new Intent(getActivity(),
								FNPaymentActivity.class);
						FNPaymentActivity.url = items.get(idx).getWebLink();
						getActivity().startActivity(webIntent);
					}
					break;
				case "SMSNumber":
					if (items.get(idx).getNativeScreen().equals("1")) {
						getFragmentManager().popBackStack();
						startActivity(new Intent(getActivity(),
								BuyNumberActivity.class));
					} else {
						Intent webIntent = new Intent(getActivity(),
								FNPaymentActivity.class);
						FNPaymentActivity.url = items.get(idx).getWebLink();
						getActivity().startActivity(webIntent);
					}
					break;
				case "GiftCards":
					if (items.get(idx).getNativeScreen().equals("1")) {
						getFragmentManager().popBackStack();
						startActivity(new Intent(getActivity(),
								BuyCardActivity.class));
					} else {
						Intent webIntent = new Intent(getActivity(),
								FNPaymentActivity.class);
						FNPaymentActivity.url = items.get(idx).getWebLink();
						getActivity().startActivity(webIntent);
					}
					break;
				case "premNumbers":

					if (items.get(idx).getNativeScreen().equals("1")) {
						getFragmentManager().popBackStack();
						startActivity(new Intent(getActivity(),
								BuyPremNumbersActivity.class));
					} else {
						Intent webIntent = new Intent(getActivity(),
								FNPaymentActivity.class);
						FNPaymentActivity.url = items.get(idx).getWebLink();
						getActivity().startActivity(webIntent);
					}
					break;
				}
			}
		});

		if (serviceToStart > -1) {
			grid.performItemClick(null, serviceToStart, 0);
			serviceToStart = -1;
		}

	}

	/**
	 * Asks the image loader for three named skin images, only the header being bound to a view.
	 */
	private void applySkin() {
		FNImageLoader.getInstance().loadImage("services header-image",
				headerImg);
		FNImageLoader.getInstance().loadImage("services voucher-logo-image",
				null);
		FNImageLoader.getInstance()
				.loadImage("services topup-logo-image", null);
	}

	@Override
	public void updateData() {
		// A new list on each call, so a service switched off drops out of the grid at the next
		// refresh.
		items = new ArrayList<>();

		Payment payment = new Payment();
		ServicesSettings paymentSettings = new ServicesSettings("4");
		// Only the string "1" counts as active. Grid order follows these blocks (payment,
		// SMSNumber, GiftCards, premNumbers), so with only the last two active they sit at
		// positions 0 and 1, the values serviceToStart must use.
		if (paymentSettings.getActive() != null && paymentSettings.getActive().equals("1")) {
			payment.setSlug("payment");
			payment.setIconTitle(paymentSettings.getIconTitle());
			payment.setIconDescription(paymentSettings.getIconDescription());
			payment.setWebLink(DBController.getInstance().getGeneralProperty(
					"paymentLink"));
			payment.setNativeScreen(paymentSettings.getNativeScreen());
			items.add(payment);
		}

		ServicesSettings smsNumberSettings = new ServicesSettings("6");
		if (smsNumberSettings.getActive() != null && smsNumberSettings.getActive().equals("1")) {
			payment = new Payment();
			payment.setSlug("SMSNumber");
			payment.setIconTitle(smsNumberSettings.getIconTitle());
			payment.setIconDescription(smsNumberSettings.getIconDescription());
			payment.setWebLink(DBController.getInstance().getGeneralProperty(
					"paymentLink"));
			// Unlike the payment entry, whose flag comes from its settings, this one and the two
			// below are fixed to "1" and so open their native activities.
			payment.setNativeScreen("1");
			items.add(payment);
		}

		ServicesSettings giftCardSettings = new ServicesSettings("7");
		if (giftCardSettings.getActive() != null && giftCardSettings.getActive().equals("1")) {
			payment = new Payment();
			payment.setSlug("GiftCards");
			payment.setIconTitle(giftCardSettings.getIconTitle());
			payment.setIconDescription(giftCardSettings.getIconDescription());
			payment.setWebLink(DBController.getInstance().getGeneralProperty(
					"paymentLink"));
			payment.setNativeScreen("1");
			items.add(payment);
		}

		ServicesSettings premNumberSettings = new ServicesSettings("8");
		if (premNumberSettings.getActive() != null && premNumberSettings.getActive().equals("1")) {
			payment = new Payment();
			payment.setSlug("premNumbers");
			payment.setIconTitle(premNumberSettings.getIconTitle());
			payment.setIconDescription(premNumberSettings.getIconDescription());
			payment.setWebLink(DBController.getInstance().getGeneralProperty(
					"paymentLink"));
			payment.setNativeScreen("1");
			items.add(payment);
		}

		FNPaymentAdapter paymentAdapter = new FNPaymentAdapter(getActivity(),
				items);
		// Before the first onViewCreated the grid is null, so the list is only stored;
		// onViewCreated builds the grid's first adapter from it.
		if (grid != null) {

			try {
				grid.setAdapter(paymentAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * topupFragContainer is set only in onViewCreated, so this must not be called before the view
	 * has been set up.
	 */
	public void hideInternational() {
		topupFragContainer.setVisibility(View.GONE);
	}

	/**
	 * Reapplies only the skin images; the service list is refreshed by updateData.
	 */
	@Override
	public void updateInterface() {
		applySkin();

	}
}
