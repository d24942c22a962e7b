/*
 * Lets the user pick a country, a card network and an amount, then buy a card and see the returned
 * PIN. Countries are fetched when the view is first set up and fill the spinner. Choosing a
 * country fetches its payment data, which feeds the network pager through PageFragment.networks
 * and the amount seek bar. currentPayment, currentPage and currentTicket hold the current choice,
 * and both the confirmation dialog and the purchase request read them, so loadCards must have
 * succeeded and initSeeker must have run before either is used. Server results come back through
 * Interaction listeners and end in a success or failure dialog.
 */
package com.syvorix.testbuild.frag.giftGard;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.custom.CustomMultyPager;
import com.syvorix.testbuild.frag.PageFragment;
import com.syvorix.testbuild.model.InternationalPayment;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyCardFrag extends Fragment {
	/**
	 * Ticket the seek bar points at. initSeeker and its listener set it, and the confirmation
	 * dialog and buyCard read it.
	 */
	private InternationalPayment.Network.Ticket currentTicket;
	private TextView max;
	private TextView min;
	private ProgressBar progressBar;
	private SeekBar seekBar;
	private CustomMultyPager pager;
	private boolean isFirst;
	private InternationalPayment currentPayment;
	private FragmentPagerAdapter adapter;
	/**
	 * Index into currentPayment's networks of the page on screen. onPageSelected clamps it to the
	 * last network.
	 */
	private int currentPage;
	private TextView amountView;
	private View getCard;
	private TextView currency;
	View selectAmountLayout;
	View countryBtn;
	private ImageView contactCountryFlag;
	View cancel;
	private Spinner countrySpinner;
	private ArrayList<String> countriesNames;
	private ArrayList<String> countries;
	/**
	 * Number of smile drawables, named smile1 upward. The computed icon index runs from 0 to
	 * SMILE_COUNT - 1.
	 */
	private int SMILE_COUNT = 5;
	/**
	 * True when the network has a single ticket. The seek bar then gets a dummy range of 0 to 1,
	 * and every position maps to the first ticket.
	 */
	private boolean isEmpty;
	private ImageView smileImg;
	private View helpBack1;
	private TextView helpBack1text;
	private View networksContainer;
	/**
	 * Id of the network on the selected page, refreshed on every page change.
	 */
	private String networkId;
	/**
	 * Rebinds the seek bar, the min/max labels, the amount and the smile icon to one network's
	 * ticket list, and restores the network's selected ticket when it is in range. The labels take
	 * the first ticket as the minimum and the last as the maximum.
	 */
	private void initSeeker(
			final InternationalPayment.Network network) {
		isEmpty=false;
		// One position per ticket, so progress is a ticket index from 0 to size - 1.
		seekBar.setMax(network.getTickets().size() - 1);
		String minVal=currentPayment.getDestinationCurrency()+" "+network.getTickets().get(0).getAmount();
		String maxVal=currentPayment.getDestinationCurrency()+" "+network.getTickets().get(network.getTickets().size() - 1).getAmount();
		currency.setText(currentPayment.getDestinationCurrency());
		// A one-ticket list gives max 0, which can't be dragged. It is widened to 0..1 with the
		// thumb at the end, and isEmpty makes the listener ignore the position.
		if(seekBar.getMax()==0){
			isEmpty=true;
			seekBar.setMax(1);
			seekBar.setProgress(1);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				if (isEmpty){
					currentTicket=network.getTickets().get(0);
					return;
				}
				amountView.setText(network.getTickets().get(progress).getAmount());
				currentTicket=network.getTickets().get(progress);
				// Pick a smile icon proportional to the selected ticket position
				float partCount = SMILE_COUNT - 1;
				int smileNum = 0;
				if (network.getTickets().size() == 1) {
					smileNum = SMILE_COUNT - 1;
				}
				// With two tickets, the two ends map straight to the first and the last icon.
				if (network.getTickets().size() == 2) {
					if (progress == 0) {
						smileNum = 0;
					} else
						smileNum = SMILE_COUNT - 1;
				}
				if (network.getTickets().size() > 2) {
					// With partCount 4 and 10 tickets, each step is worth 0.4, so progress 5
					// rounds to index 2 (smile3). With 3 tickets a step is about 1.33, so progress
					// 1 gives index 1 (smile2).
					float smilePerImg = partCount / network.getTickets().size();
					smileNum = Math.round(progress * smilePerImg);
					// The top position reaches (size - 1) * 4 / size, which stays below 4 (3
					// tickets give 2.67, rounded to 3), so it is forced to the last icon.
					if (progress == seekBar.getMax()) smileNum = SMILE_COUNT - 1;
					if (network.getTickets().size() < SMILE_COUNT && progress == network.getTickets().size() - 1) {
						smileNum = SMILE_COUNT - 1;
					}
				}
				// The drawable is looked up by name at run time, and a name that doesn't exist
				// yields id 0.
				int smileIconID = getResources().getIdentifier("smile" + (smileNum + 1), "drawable", getActivity().getPackageName());
				smileImg.setImageResource(smileIconID);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		min.setText(minVal);
		max.setText(maxVal);
		// A stored index of 0, or one past the list, falls back to the first ticket. Text and icon
		// are set directly because setProgress(0) on a bar already at 0 fires no change callback.
		if(network.getSelectedTicketNum()==0||network.getSelectedTicketNum()>=network.getTickets().size()){
			// On a one-ticket bar the thumb stays at the end where it was put above.
			if(!isEmpty) seekBar.setProgress(0);
			amountView.setText(network.getTickets().get(0).getAmount());
			currentTicket=network.getTickets().get(0);
			int smileIconID = getResources().getIdentifier("smile1", "drawable", getActivity().getPackageName());
			smileImg.setImageResource(smileIconID);		}else{
			amountView.setText(network.getTickets().get(network.getSelectedTicketNum()).getAmount());
			currentTicket=network.getTickets().get(network.getSelectedTicketNum());
			// When this changes the progress, the listener runs and picks the smile icon for this
			// position.
			seekBar.setProgress(network.getSelectedTicketNum());
		}


	}

	/**
	 * Shows the network pager for a payment, opens its remembered network and binds the seek bar
	 * to it. It then keeps the seek bar and networkId in step with page swipes.
	 */
	private void initCards(final InternationalPayment internationalPayment) {
		networksContainer.setVisibility(View.VISIBLE);
		// Static list shared with the pages, which PageFragment.create reads by position.
		PageFragment.networks =internationalPayment.getNetworks();
		adapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
			public Fragment getItem(int position) {
				return PageFragment.create(position);
			}

			@Override
			public int getCount() {
				return internationalPayment.getNetworks().size();
			}
		};
		pager.setAdapter(adapter);
		currentPage = internationalPayment.getSelectedNetworkNum();

		// Jumps without animation to the stored network before initSeeker reads currentPage.
		pager.setCurrentItem(currentPage, false);

		initSeeker(internationalPayment.getNetworks().get(currentPage));
		networkId =internationalPayment.getNetworks().get(currentPage).getId();
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				isFirst = false;
				currentPage = position;
				if (currentPage >= internationalPayment.getNetworks().size())
					currentPage = internationalPayment.getNetworks().size() - 1;

				// Scales the selected page's view to full size and shrinks the others to 70%,
				// skipping null entries.
				for (int i = 0; i < PageFragment.views.values().size(); i++) {
					if (i == position) {
						PageFragment.views.get(i).setScaleX(1f);
						PageFragment.views.get(i).setScaleY(1f);
					} else {
						if(PageFragment.views.get(i)!=null) {
							PageFragment.views.get(i).setScaleX(0.7f);
							PageFragment.views.get(i).setScaleY(0.7f);
						}
					}
				}
				initSeeker(internationalPayment.getNetworks().get(currentPage));
				networkId=internationalPayment.getNetworks().get(currentPage).getId();

			}
		});
		// Runs after 200 ms, giving the pager time to create the pages and register their views.
		// It then enlarges the initial page, which onPageSelected does not handle for the first
		// item.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PageFragment.views.get(currentPage).setScaleX(1f);
				PageFragment.views.get(currentPage).setScaleY(1f);

			}
		},200);
	}

	/**
	 * Requests the card networks and tickets for one country ISO code. On success it stores the
	 * parsed payment and builds the pager. Any exception while parsing or building is printed and
	 * otherwise ignored.
	 */
	private void loadCards(final String countryIso) {
		String url =String.format(Const.GET_CARDS,Const.APP_ID,countryIso);
		Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
			@Override
			public void onReceived(JSONObject jsonObject) {
				try {
					Logger.e(""+jsonObject);
					progressBar.setVisibility(View.GONE);
					Gson gson = new Gson();
					// Gson maps only the "data" object onto InternationalPayment.
					InternationalPayment internationalPayment = gson.fromJson(jsonObject.getJSONObject("data").toString(), InternationalPayment.class);
					Logger.d(""+internationalPayment);
					currentPayment=internationalPayment;

					initCards(currentPayment);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Errors may arrive off the main thread, where views can't be changed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Fetches the supported country ISO codes and fills the spinner. countriesNames starts with a
	 * "Country" prompt, so display index i matches countries index i - 1, which the spinner
	 * listener relies on.
	 */
	private void loadCountries() {
		String url = String.format(Const.CARDS_COUNTRIES, Const.APP_ID);
		// Both lists are recreated before the request, so a reload starts empty.
		countries = new ArrayList<>();
		countriesNames = new ArrayList<>();
		Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
			@Override
			public void onReceived(JSONObject jsonObject) {
				try {
					JSONArray array;
					Logger.e("" + jsonObject);
					array = jsonObject.getJSONArray("data");
					countriesNames.add("Country");
					for (int i = 0; i < array.length(); i++) {
						countries.add(array.getString(i));
						// PhoneUtil turns the upper-cased code into the display name shown in the
						// spinner.
						countriesNames.add(PhoneUtil.getCountryByIso(array.getString(i).toUpperCase()));
					}
					ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, countriesNames);
					spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					countrySpinner.setAdapter(spinnerArrayAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
			}
		});
	}
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment's view is recreated.
		if (view == null)
			view = inflater.inflate(R.layout.fragment_buy_card, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// When the views are already bound from an earlier pass, the listeners and the country
		// request are not set up a second time.
		if (countrySpinner!=null)
			return;
		countrySpinner = (Spinner) view.findViewById(R.id.countrySpinner);
		contactCountryFlag = (ImageView) view.findViewById(R.id.contactCountryFlag);
		networksContainer =  view.findViewById(R.id.networksContainer);
		pager =  (CustomMultyPager)view.findViewById(R.id.pager);
		// Kept hidden until a country's networks have loaded.
		networksContainer.setVisibility(View.GONE);
		helpBack1 = view.findViewById(R.id.helpBack1);
		helpBack1text = (TextView) view.findViewById(R.id.helpBack1text);
		helpBack1.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		countryBtn = view.findViewById(R.id.countryBtn);
		cancel = view.findViewById(R.id.cancel);
		// Returns the screen to its starting state: country prompt, globe flag, pager and amount
		// panel hidden, and the get-card button shown.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCard.setVisibility(View.VISIBLE);
				networksContainer.setVisibility(View.GONE);
				selectAmountLayout.setVisibility(View.GONE);
				// Selecting the prompt reaches onItemSelected with position 0, which returns
				// early, so no cards are reloaded.
				countrySpinner.setSelection(0);
				contactCountryFlag.setImageResource(R.drawable.globe);
				helpBack1.setBackgroundResource(R.drawable.round_button);
				helpBack1.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
				helpBack1text.setVisibility(View.VISIBLE);
				countryBtn.setBackgroundResource(R.drawable.round_silver);
			}
		});
		smileImg = (ImageView) view.findViewById(R.id.smileImg);
		currency = (TextView) view.findViewById(R.id.currency);
		amountView = (TextView) view.findViewById(R.id.amount);
		min = (TextView) view.findViewById(R.id.min);
		max = (TextView) view.findViewById(R.id.max);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		getCard=view.findViewById(R.id.getCard);
		getCard.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// Reveals the amount panel in place of the get-card button.
		getCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAmountLayout.setVisibility(View.VISIBLE);
				getCard.setVisibility(View.GONE);
			}
		});
		getBtn = view.findViewById(R.id.getBtn);
		getBtn.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		getBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyCardDialog();
			}
		});
		selectAmountLayout = view.findViewById(R.id.selectAmountLayout);
		selectAmountLayout.setVisibility(View.GONE);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 is the "Country" prompt, which the spinner also reports when it is
				// first laid out, so nothing loads until a real country is picked.
				if (position == 0)
					return;
				// Subtracting one skips the prompt to reach the ISO code. The code is lower-cased
				// for the flag lookup and passed unchanged to loadCards.
				contactCountryFlag.setImageResource(PhoneUtil.getFlag(countries.get(countrySpinner.getSelectedItemPosition() - 1).toLowerCase()));
				loadCards(countries.get(countrySpinner.getSelectedItemPosition() - 1));
				helpBack1.setBackground(null);
				helpBack1text.setVisibility(View.INVISIBLE);
				countryBtn.setBackgroundResource(R.drawable.button_fg_selected);
				// Stays visible until the loadCards response or error hides it.
				progressBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		loadCountries();

	}

	View getBtn;
	/**
	 * Sends the purchase for the current page's network and the ticket amount, plus the spinner's
	 * selected display text. A reply without data.pin or data.instruction, or a request error,
	 * shows the failure dialog.
	 */
	private void buyCard() {
		String url =String.format(Const.BUY_CARD,Const.APP_ID,
				currentPayment.getNetworks().get(currentPage).getId(), currentTicket.getAmount(), countrySpinner.getSelectedItem().toString());
		Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
			@Override
			public void onReceived(JSONObject jsonObject) {
				try {
					String pin = jsonObject.getJSONObject("data").getString("pin");
					String instruction = jsonObject.getJSONObject("data").getString("instruction");
					successfulTopUpPin(pin,instruction);
				} catch (Exception e) {
					e.printStackTrace();
					unSuccessfulTopUp();
				}
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Shows the dialog on the main thread, as the error path in loadCards does.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						unSuccessfulTopUp();
					}
				});
			}
		});
	}
	/**
	 * Confirms the purchase: network name, amount received in destination currency, price as the
	 * ticket denomination in denomination currency, and any fee. Change only closes the dialog.
	 * Send closes it and calls buyCard, which reads the same currentPage and currentTicket.
	 */
	private void buyCardDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.card_topup_dialog, null);
		((TextView) dialogLayout.findViewById(R.id.number)).setText(currentPayment.getNetworks().get(currentPage).getName());
		((TextView) dialogLayout.findViewById(R.id.receive)).setText(currentTicket.getAmount()+" "+currentPayment.getDestinationCurrency());
		((TextView) dialogLayout.findViewById(R.id.amount)).setText(currentTicket.getDenomination()+" "+currentPayment.getDenominationCurrency());
		dialogLayout.findViewById(R.id.send).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		checkTransactionFee(dialogLayout,currentPayment,currentTicket.getDenomination());
		final Button sendBtn = (Button) dialogLayout.findViewById(R.id.send);
		sendBtn.setTextColor(FNskin.defaultTextColor);
		builder.setView(dialogLayout);
		final AlertDialog alertDialog = builder.create();
		dialogLayout.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		dialogLayout.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				buyCard();
			}
		});


		alertDialog.show();
	}

	/**
	 * Fills or hides the fee row from the payment's fee string. A value ending in % is a rate on
	 * amount: "2.5%" on a denomination of "40" gives 40 * 2.5 / 100 = 1.00. Any other value is a
	 * flat fee shown as given. Null, empty or zero hides the row.
	 */
	protected void checkTransactionFee(final View dialogLayout, InternationalPayment internationalPayment, final String amount) {
		final View transactionFeeLayout = dialogLayout.findViewById(R.id.transactionFee);
		if(internationalPayment.getTransactionFee()==null||internationalPayment.getTransactionFee().isEmpty()){
			transactionFeeLayout.setVisibility(View.GONE);
		}else{
			TextView transactionFeeAmount = (TextView) dialogLayout.findViewById(R.id.transactionFeeAmount);
			if (internationalPayment.getTransactionFee().contains("%")) {
				// Strips the trailing % before parsing.
				float transactionFee = Float.parseFloat(internationalPayment.getTransactionFee().substring(0, internationalPayment.getTransactionFee().length() - 1));
				// A zero rate hides the row. The fee text below is still filled in.
				if (transactionFee == 0) {
					transactionFeeLayout.setVisibility(View.GONE);
				}
				float feeAmount = Float.parseFloat(amount);
				feeAmount = feeAmount * transactionFee / 100;
				// Formatted with the default locale, so the decimal separator follows the device
				// settings.
				transactionFeeAmount.setText(String.format(Locale.getDefault(), "%.2f", feeAmount) + " " + internationalPayment.getDenominationCurrency());
			} else {
				float transactionFee = Float.parseFloat(internationalPayment.getTransactionFee());
				if (transactionFee == 0) {
					transactionFeeLayout.setVisibility(View.GONE);
				}
				transactionFeeAmount.setText(internationalPayment.getTransactionFee() + " " + internationalPayment.getDenominationCurrency());
			}
		}
	}


	/**
	 * Shows the failure dialog with a transparent background and no title. Try again, or a tap
	 * anywhere on the layout, just dismisses it without retrying.
	 */
	private void unSuccessfulTopUp() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(),R.style.DialogTheme);
		View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.credits_not_send, null);
		builder.setView(dialogLayout);
		final android.app.AlertDialog alertDialog = builder.create();
		dialogLayout.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		builder.setView(dialogLayout);
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.setContentView(dialogLayout);
		alertDialog.show();

	}
	/**
	 * Shows the bought PIN in the theme colour, with the instruction text. Tapping the PIN copies
	 * it to the clipboard under the label "pin", and share hands it to other apps as plain text
	 * through ACTION_SEND. Tapping the rest of the layout closes the dialog.
	 */
	private void successfulTopUpPin(final String pin,String instruction) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(),R.style.DialogTheme);
		View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.credits_send_pin, null);
		((TextView) dialogLayout.findViewById(R.id.pinNumber)).setText(pin);
		((TextView) dialogLayout.findViewById(R.id.pinNumber)).setTextColor(FNskin.defaultBGColor);

		dialogLayout.findViewById(R.id.pinNumber).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("pin",pin);
				clipboard.setPrimaryClip(clip);
			}
		});
		((TextView)dialogLayout.findViewById(R.id.desc)).setText(instruction);
		dialogLayout.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, pin);
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});
		builder.setView(dialogLayout);
		final android.app.AlertDialog alertDialog = builder.create();
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();
	}
}
