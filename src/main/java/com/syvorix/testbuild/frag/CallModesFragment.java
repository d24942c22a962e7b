/*
 * Shows a pop-up sheet for one chosen contact, with its name, number, local time, flag, photo and
 * per-mode rates, and offers three ways to call it: a phone call through a direct number or an
 * access number, an internet call handed to the pjsip MainActivity, or a server callback.
 * onViewCreated must run first, because it binds every view and sets the static instance. A caller
 * then uses setSelectedContact to fill the sheet and selfShow to animate it in over the tab
 * activity. A caller-supplied rate is saved to the database when any mode is used. The forwarding
 * row lets the user pick a number in MyPhonesActivity and shows the pick when the result returns.
 */
package com.syvorix.testbuild.frag;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.CallingDialog;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.myAccount.MyPhonesActivity;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.FNRateItem;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.MainActivity;

public class CallModesFragment extends BaseFrag {
	/**
	 * Set true by the one-argument setSelectedContact and false by the two-argument one; being
	 * static, it holds the value from the most recent selection on any instance.
	 */
	public static boolean isNeedDsd;
	/**
	 * True when the contact's number, prefixed with "+", counts as local; fillData then hides the
	 * local-call button and show() skips its animation.
	 */
	private boolean isLocal;

	/**
	 * Returns the instance whose view was created last, or null before any onViewCreated has run.
	 */
	public static CallModesFragment getInstance() {
		return thiz;
	}

	/**
	 * When true, fillData looks the rate up by phone number; the two-argument setSelectedContact
	 * clears it so only the supplied rate is used.
	 */
	private boolean isNeedSearch = true;
	public View callBack, localCall, inetCall;
	private View timeContainer;
	private TextView contactName, contactTime, contactPhone, contactCurrency;

	protected TextView inetRate, localRate, callBackRate;
	private TextView inetRateC, localRateC, callBackRateC;
	private View forwarding, close;
	private TextView forwardingAlias, forwardingNumber, forwardingLetter;
	private View callModeButtons;
	/**
	 * The rate currently rendered by refreshRates; null blanks all three rate labels.
	 */
	protected FNRateItem rate;
	protected ImageView contactFlag;
	private ImageView contactPhoto;
	/**
	 * Tracks the state last requested through selfShow, so repeated requests for the same state
	 * are ignored.
	 */
	public boolean isPopUpShown;
	/**
	 * Set for 700 ms after a show starts; while set, selfShow ignores both show and hide requests.
	 */
	private boolean isShowing;
	/**
	 * Rate handed in by the caller; each call mode writes it to the database before dialling.
	 */
	private FNRateItem customRate;
	/**
	 * Backs getInstance; each onViewCreated overwrites it with the newest fragment.
	 */
	private static CallModesFragment thiz;
	protected ContactItem selectedContact;

	public static CallModesFragment newInstance() {
		return new CallModesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_callmodes, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Published before the listeners are built, so code holding only the static accessor can
		// reach this view-bound instance.
		thiz = this;
		localCall = view.findViewById(R.id.localCallBtn);
		inetCall = view.findViewById(R.id.inetCallBtn);
		callBack = view.findViewById(R.id.backCallBtn);
		timeContainer = view.findViewById(R.id.timeContainer);
		forwarding = view.findViewById(R.id.forwarding);
		forwardingAlias = (TextView) view.findViewById(R.id.forwardingAlias);
		forwardingNumber = (TextView) view.findViewById(R.id.forwardingNumber);
		forwardingLetter = (TextView) view.findViewById(R.id.circle);

		// With no alias stored, the row shows the "my number" label and the login, and
		// selectedForwarding keeps its initial value, the login.
		if (Const.getForwardingAlias().equals("")) {
			forwardingAlias.setText(getString(R.string.myNumber));
			forwardingNumber.setText(
					PhoneUtil.getFormatedPhone(PhoneUtil.getFormatedPhone(Const.getLogin())));
		} else {
			forwardingAlias.setText(Const.getForwardingAlias());
			forwardingNumber.setText(PhoneUtil.getFormatedPhone(Const.getForwarding()));
			selectedForwarding = Const.getForwarding();
		}
		// The badge letter is the upper-cased first character of the shown alias, and its colour
		// comes from the alias and number hashes summed, so the same pair always gets the same
		// colour.
		forwardingLetter.setText(String.valueOf(forwardingAlias.getText().toString().charAt(0)).toUpperCase());
		forwardingLetter.getBackground().setColorFilter(FNskin.colorByHash(
				forwardingAlias.getText().toString().hashCode() + forwardingNumber.getText().toString().hashCode()),
				PorterDuff.Mode.SRC_IN);

		// Sends the current forwarding number to the picker so it can mark it; the answer comes
		// back through onActivityResult under ON_SELECTED_FORWARDING.
		forwarding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyPhonesActivity.class);
				intent.putExtra("forwardingExtra", selectedForwarding);
				startActivityForResult(intent, ON_SELECTED_FORWARDING);
			}
		});
		close = view.findViewById(R.id.close);
		// The layout may lack a close button, so the listener is only attached when one is found.
		if (close != null)
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selfHide();
				}
			});
		callModeButtons = view.findViewById(R.id.callModeButtons);

		// Darkens the button text while pressed and restores it on release or when the finger leaves the button
		View.OnTouchListener onTouch = new View.OnTouchListener() {
			// Button bounds in parent coordinates, captured on ACTION_DOWN and used to detect the
			// finger sliding off during ACTION_MOVE.
			Rect rect;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onDown(v);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					onUp(v);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Event coordinates are relative to the button, so adding its left and top
					// puts them in the same parent space as rect before the containment test.
					if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
						onUp(v);
				}
				// Returning false leaves the event unconsumed, so the click listeners below still
				// fire.
				return false;
			}
		};
		localCall.setOnTouchListener(onTouch);
		inetCall.setOnTouchListener(onTouch);
		callBack.setOnTouchListener(onTouch);

		localCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 23 a local call needs phone, fine-location and audio permissions; if
				// any is missing they are requested and this tap ends, so the user must tap again
				// after granting.
				if (android.os.Build.VERSION.SDK_INT >= 23 &&
						(ActivityCompat.checkSelfPermission(CallModesFragment.this.getContext(),
								Manifest.permission.CALL_PHONE)
								!= PackageManager.PERMISSION_GRANTED
								||
								ActivityCompat.checkSelfPermission(CallModesFragment.this.getContext(),
										Manifest.permission.ACCESS_FINE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED

								|| ActivityCompat.checkSelfPermission(CallModesFragment.this.getContext(),
										Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {

					ActivityCompat.requestPermissions(CallModesFragment.this.getActivity(),
							new String[] { Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE,
									Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO },
							100);
					return;
				}
				if (FNTabActivity.getInstance() != null)
					FNTabActivity.getInstance().localOverlay.setVisibility(View.VISIBLE);
				// The DSD search checks the contact's own DSD first, then a recent entry for the
				// same phone that carries one.
				if (customRate != null)
					DBController.getInstance().addRate(customRate);
				String dsd = null;
				if (selectedContact.getDSD() != null && !selectedContact.getDSD().isEmpty())
					dsd = selectedContact.getDSD();
				else {
					ContactItem itemWithDsd = DBController.getInstance().getRecentWithDSD(selectedContact.getPhone());

					if (itemWithDsd != null && itemWithDsd.getDSD() != null && !itemWithDsd.getDSD().isEmpty())
						dsd = itemWithDsd.getDSD();
				}

				// With a DSD in hand the number is dialled directly, with no server request; the
				// sheet is not hidden on this path.
				if (dsd != null) {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(
							"tel:" + PhoneUtil.checkPlus(dsd)));
					startActivity(callIntent);
					clearDialpadNumber();
					DBController.getInstance().addToRecent(selectedContact, false, Const.LOCAL_CALL_MODE);
					return;
				}

				// The number is sent in international form with a leading "+".
				String cmdText = String.format(Const.GET_DSD, Const.APP_ID,
						"+" + selectedContact.getRawPhone());

				// The sheet is hidden before the offline or network branch, so an error dialog
				// shows without it. Hiding finishes a CallingDialog, so the reply below dials
				// through the host kept here.
				final Activity host = getActivity();
				selfHide();
				// Offline, the stored access number is dialled with the contact appended after
				// commas, which the dialer treats as pauses, so "1" and then the raw number are
				// sent once the access line answers.
				if (!Const.isConnectedNetwork()) {
					try {
						String localNumber = DBController.getInstance().getGeneralProperty("accessNumber");
						if (localNumber != null && !localNumber.isEmpty()) {
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(
									"tel:" + PhoneUtil.checkPlus(localNumber)
											+ ",1,"
											+ selectedContact.getRawPhone()));
							startActivity(callIntent);

							clearDialpadNumber();
							DBController.getInstance().addToRecent(selectedContact, false, Const.LOCAL_CALL_MODE);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached when no access number is stored or reading it throws; the overlay
					// shown above is removed before the error dialog.
					if (FNTabActivity.getInstance() != null)
						FNTabActivity.getInstance().localOverlay.setVisibility(View.GONE);
					Const.showErrorDialog(getActivity(), getString(R.string.noAccessNumber));
					return;
				}

				Interaction.getInstance().sendRequestA(false, cmdText, null, new Interaction.RequestListener() {
					public void onReceived(JSONObject data) {
						try {
							// The overlay is removed first, so it disappears on both the error and
							// success replies, and before a JSONException can be raised.
							if (FNTabActivity.getInstance() != null)
								FNTabActivity.getInstance().localOverlay.setVisibility(View.GONE);
							if (data.getBoolean("error")) {
								Const.showErrorDialog(host, data.getString("message"));
								return;
							} else {
								// The reply's data.did holds the number to dial and its type; both
								// are read again from the same object.
								String dsdOrDid = data.getJSONObject("data")
										.getJSONObject("did")
										.getString("number");
								Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(
										"tel:" + PhoneUtil.checkPlus(dsdOrDid)));
								host.startActivity(callIntent);
								// For a "dsd" reply the returned number is passed with the recent
								// entry; for other types the recent entry is added without it and
								// the number is written to the device contact named after the app.
								if (data.getJSONObject("data")
										.getJSONObject("did")
										.getString("type").equals("dsd")) {
									DBController.getInstance().addToRecent(selectedContact, false,
											Const.LOCAL_CALL_MODE, dsdOrDid);
								} else {
									DBController.getInstance().addToRecent(selectedContact, false, Const.LOCAL_CALL_MODE);
									PhoneUtil.updateContact(host, Const.appName, dsdOrDid);
								}
								if (FNTabActivity.getInstance() != null)
									FNTabActivity.getInstance().recentFragment.updateRecent();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		inetCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The internet call needs only audio permission; a missing grant is requested and
				// the tap ends.
				if (android.os.Build.VERSION.SDK_INT >= 23 &&
						ActivityCompat.checkSelfPermission(CallModesFragment.this.getContext(),
								Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(CallModesFragment.this.getActivity(),
							new String[] { Manifest.permission.RECORD_AUDIO }, 100);
					return;
				}

				// The sheet is hidden before the network check, so the connection error appears
				// without it.
				selfHide();
				if (!Const.isConnectedNetwork()) {
					Const.showErrorDialog(getActivity(), getString(R.string.connectionError));
					return;
				}
				if (customRate != null)
					DBController.getInstance().addRate(customRate);
				// Blocks a second tap while the call starts; fillData re-enables the button on the
				// next contact selection.
				inetCall.setEnabled(false);
				String request = String.format(Const.WAKEUP_WIFI, Const.APP_ID, selectedContact.getRawPhone());
				// The wake-up request is sent with the raw number, without the "+" used by the
				// other modes, and its reply is ignored.
				Interaction.getInstance().sendRequestA(false, request, null, new Interaction.RequestListener() {
					public void onReceived(JSONObject data) {
					}
				});
				// These static and shared flags hand the contact and loading state to the call
				// screens before MainActivity starts with the raw number as its phoneNumber extra.
				if (FNTabActivity.getInstance() != null)
					FNTabActivity.getInstance().pushReceived = true;
				CallActivity.currentContact = selectedContact;
				if (FNTabActivity.getInstance() != null && FNTabActivity.getInstance().recentFragment != null)
					FNTabActivity.getInstance().recentFragment.updateRecent();
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.putExtra("phoneNumber", selectedContact.getRawPhone());
				MainActivity.showLoad = true;

				getActivity().startActivity(i);
				clearDialpadNumber();
			}
		});

		callBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selfHide();
				if (!Const.isConnectedNetwork()) {
					Const.showErrorDialog(getActivity(), getString(R.string.connectionError));
					return;
				}
				if (customRate != null)
					DBController.getInstance().addRate(customRate);
				// The callback request sends the number with a leading "+", and the recent entry
				// and callback overlay are added only after the server reports no error.
				String request = String.format(Const.MAKE_CALLBACK, Const.APP_ID, "+" + selectedContact.getRawPhone());
				Interaction.getInstance().sendRequestA(false, request, null, new Interaction.RequestListener() {
					public void onReceived(JSONObject data) {
						try {
							if (data.getBoolean("error")) {
								Const.showErrorDialog(getActivity(), data.getString("message"));
								return;
							} else {
								DBController.getInstance().addToRecent(selectedContact, false, Const.CALLBACK_CALL_MODE);
								FNTabActivity.getInstance().recentFragment.updateRecent();
								FNTabActivity.getInstance().cbOverlay.setVisibility(View.VISIBLE);
								Logger.d(CallModesFragment.this, "onCallback" + data.toString());
								clearDialpadNumber();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		contactName = (TextView) view.findViewById(R.id.contactName);
		contactPhone = (TextView) view.findViewById(R.id.contactPhone);
		contactTime = (TextView) view.findViewById(R.id.contactTime);
		contactCurrency = (TextView) view.findViewById(R.id.contactCurrency);
		contactFlag = (ImageView) view.findViewById(R.id.contactCountryFlag);
		contactPhoto = (ImageView) view.findViewById(R.id.contactPhoto);

		localRate = (TextView) view.findViewById(R.id.localCallRate);
		inetRate = (TextView) view.findViewById(R.id.inetCallRate);
		callBackRate = (TextView) view.findViewById(R.id.backCallRate);

		localRateC = (TextView) view.findViewById(R.id.localCallRateC);
		inetRateC = (TextView) view.findViewById(R.id.inetCallRateC);
		callBackRateC = (TextView) view.findViewById(R.id.backCallRateC);

		// Rates start blank until setSelectedContact supplies a contact and refreshRates fills
		// them.
		callBackRate.setText("");
		inetRate.setText("");
		localRate.setText("");

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Casts to RelativeLayout, so every button given the shared touch listener must be one; only
	 * its direct TextView children are recoloured.
	 */
	private void onDown(View v) {
		RelativeLayout rl = (RelativeLayout) v;
		for (int i = 0; i < rl.getChildCount(); i++) {
			View ch = rl.getChildAt(i);
			if (ch instanceof TextView) {
				((TextView) ch).setTextColor(Color.DKGRAY);
			}
		}
	}

	/**
	 * Restores the skin's call-mode text colour on the same direct TextView children that onDown
	 * darkened.
	 */
	private void onUp(View v) {
		RelativeLayout rl = (RelativeLayout) v;
		for (int i = 0; i < rl.getChildCount(); i++) {
			View ch = rl.getChildAt(i);
			if (ch instanceof TextView) {
				((TextView) ch).setTextColor(FNskin.callmodeTextColor);
			}
		}
	}

	/**
	 * Selects a contact with no known rate, so fillData looks the rate up from the phone number.
	 */
	public void setSelectedContact(ContactItem contact) {
		selectedContact = contact;
		customRate = null;
		isLocal = PhoneUtil.isLocal("+" + selectedContact.getRawPhone());
		isNeedDsd = true;
		isNeedSearch = true;
		fillData();
	}

	/**
	 * Selects a contact with a given rate; if that rate is null the lookup is skipped and the rate
	 * labels end up blank.
	 */
	public void setSelectedContact(ContactItem contact, FNRateItem rate) {
		selectedContact = contact;
		customRate = rate;
		isNeedSearch = false;
		isNeedDsd = false;
		isLocal = PhoneUtil.isLocal("+" + selectedContact.getRawPhone());
		fillData();
	}

	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * Must run after onViewCreated, since it touches the bound views; it re-enables the internet
	 * button disabled by a previous call.
	 */
	private void fillData() {
		inetCall.setEnabled(true);
		if (!Const.isEnableCB())
			callBack.setVisibility(View.GONE);
		else
			callBack.setVisibility(View.VISIBLE);

		if (!Const.isEnableLocal())
			localCall.setVisibility(View.GONE);
		else
			localCall.setVisibility(View.VISIBLE);

		if (!Const.isEnableWifi())
			inetCall.setVisibility(View.GONE);
		else
			inetCall.setVisibility(View.VISIBLE);
		// A login containing "@" hides the local and callback buttons whatever the feature flags
		// say.
		if (Const.getLogin().contains("@")) {
			localCall.setVisibility(View.GONE);
			callBack.setVisibility(View.GONE);
		}
		if (isLocal)
			localCall.setVisibility(View.GONE);

		contactName.setText(selectedContact.getName());
		contactPhone.setText(selectedContact.getPhone());

		// Device time in HH:mm is shown first and stays if the country-time lookup throws.
		contactTime.setText(DateFormat.format("HH:mm", new Date()));
		if (selectedContact.getCountryIso() != null && !selectedContact.getCountryIso().isEmpty()) {
			try {
				contactTime.setText(PhoneUtil.getLocalTimeOfCountry(selectedContact.getCountryIso()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (selectedContact.getImage() != null && !selectedContact.getImage().toString().isEmpty()) {
			contactPhoto.setImageURI(selectedContact.getImage());
		} else {
			contactPhoto.setImageResource(R.drawable.user);
		}

		try {
			// INVISIBLE rather than GONE keeps the flag's space in the layout when no country is
			// known.
			if (selectedContact.getCountryIso() != null) {
				contactFlag.setVisibility(View.VISIBLE);
				contactFlag.setImageResource(PhoneUtil.getFlag(selectedContact.getCountryIso()));
			} else {
				contactFlag.setBackground(null);
				contactFlag.setImageDrawable(null);
				contactFlag.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Logger.e(this, e);
		}
		if (selectedContact == null)
			return;

		// Rate source order: a supplied rate, then a lookup when searching is allowed, otherwise
		// none.
		if (customRate != null) {
			rate = customRate;
		} else if (isNeedSearch) {
			rate = Const.getRateItem(selectedContact.getRawPhone());
		} else {
			rate = null;
		}
		refreshRates();

	}

	/**
	 * If the tab activity or its recent fragment is absent, the resulting exception is swallowed
	 * and nothing is flagged.
	 */
	private void clearDialpadNumber() {
		try {
			FNTabActivity.getInstance().recentFragment.needClear = true;
		} catch (Exception e) {
			//do-nothing
		}
	}

	/**
	 * The sheet can live in a CallingDialog or inside the tab activity; both are handled, so from
	 * a CallingDialog the host is finished and the tab activity, if present, is told to hide the
	 * call modes.
	 */
	public void selfHide() {

		if (getActivity() instanceof CallingDialog) {
			getActivity().finish();
		}
		if (FNTabActivity.getInstance() != null)
			FNTabActivity.getInstance().showCallModes(false);
	}

	/**
	 * The close button stays hidden until the 400 ms timer below, while the widgets animate in.
	 */
	public void show() {
		close.setVisibility(View.INVISIBLE);
		Animation zoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
		// Each enabled button starts 50 ms after the previous one, so with all three modes on,
		// local starts at 0, internet at 50 and callback at 100; without local, internet starts at
		// 0 and callback at 50.
		int offset = 0;

		if (Const.isEnableLocal() && !isLocal()) {
			Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
			localCall.startAnimation(bottomUp);
			offset += 50;
		}

		if (Const.isEnableWifi()) {
			Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
			bottomUp.setStartOffset(offset);
			offset += 50;
			inetCall.startAnimation(bottomUp);
		}

		if (Const.isEnableCB()) {
			Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
			bottomUp.setStartOffset(offset);
			callBack.startAnimation(bottomUp);
		}

		Animation zoomInContact = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
		contactName.startAnimation(zoomInContact);
		contactPhone.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));

		contactPhoto.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
		timeContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
		if (selectedContact.getCountryIso() != null)
			contactFlag.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
		else {
			contactFlag.setVisibility(View.INVISIBLE);
			contactFlag.setBackground(null);
			contactFlag.setImageDrawable(null);
		}
		// Uses a Handler created on the calling thread, so show() is expected to run on the main
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				close.setVisibility(View.VISIBLE);
			}
		}, 400);
	}

	/**
	 * For each mode, a rate that parses to zero, such as "0.00", shows the "free" string in red
	 * with no currency; any other value shows as written, followed by the general settings'
	 * currency symbol.
	 */
	public void refreshRates() {

		if (rate != null) {
			// Float.parseFloat throws on text that is not a number, so every rate string must be
			// numeric.
			if (Float.parseFloat(rate.getLocalRate()) == 0) {
				localRate.setTextColor(Color.RED);
				localRate.setText(R.string.free);
				localRateC.setVisibility(View.GONE);
			} else {
				localRate.setTextColor(FNskin.callmodeTextColor);
				localRate.setText(rate.getLocalRate());
				localRateC.setText(Const.generalSettings.getCurrencySymbol());
				localRateC.setVisibility(View.VISIBLE);
			}
			if (Float.parseFloat(rate.getInetRate()) == 0) {
				inetRate.setTextColor(Color.RED);
				inetRate.setText(R.string.free);
				inetRateC.setVisibility(View.GONE);
			} else {
				inetRate.setTextColor(FNskin.callmodeTextColor);
				inetRate.setText(rate.getInetRate());
				inetRateC.setText(Const.generalSettings.getCurrencySymbol());
				inetRateC.setVisibility(View.VISIBLE);
			}
			if (Float.parseFloat(rate.getCbRate()) == 0) {
				callBackRate.setTextColor(Color.RED);
				callBackRate.setText(R.string.free);
				callBackRateC.setVisibility(View.GONE);
			} else {
				callBackRate.setTextColor(FNskin.callmodeTextColor);
				callBackRate.setText(rate.getCbRate());
				callBackRateC.setText(Const.generalSettings.getCurrencySymbol());
				callBackRateC.setVisibility(View.VISIBLE);
			}
		} else {
			// With no rate, the flag is cleared as well and every rate and currency label is
			// emptied.
			contactFlag.setVisibility(View.INVISIBLE);
			contactFlag.setBackground(null);
			contactFlag.setImageDrawable(null);
			callBackRate.setText("");
			callBackRateC.setText("");
			inetRate.setText("");
			inetRateC.setText("");
			localRate.setText("");
			localRateC.setText("");
		}
	}

	/**
	 * Renders the same way as refreshRates; being protected, subclasses can call it.
	 */
	protected void fillRates() {
		if (rate != null) {
			if (Float.parseFloat(rate.getLocalRate()) == 0) {
				localRate.setTextColor(Color.RED);
				localRate.setText(R.string.free);
				localRateC.setVisibility(View.GONE);
			} else {
				localRate.setTextColor(FNskin.callmodeTextColor);
				localRate.setText(rate.getLocalRate());
				localRateC.setText(Const.generalSettings.getCurrencySymbol());
				localRateC.setVisibility(View.VISIBLE);
			}
			if (Float.parseFloat(rate.getInetRate()) == 0) {
				inetRate.setTextColor(Color.RED);
				inetRate.setText(R.string.free);
				inetRateC.setVisibility(View.GONE);
			} else {
				inetRate.setTextColor(FNskin.callmodeTextColor);
				inetRate.setText(rate.getInetRate());
				inetRateC.setText(Const.generalSettings.getCurrencySymbol());
				inetRateC.setVisibility(View.VISIBLE);
			}
			if (Float.parseFloat(rate.getCbRate()) == 0) {
				callBackRate.setTextColor(Color.RED);
				callBackRate.setText(R.string.free);
				callBackRateC.setVisibility(View.GONE);
			} else {
				callBackRate.setTextColor(FNskin.callmodeTextColor);
				callBackRate.setText(rate.getCbRate());
				callBackRateC.setText(Const.generalSettings.getCurrencySymbol());
				callBackRateC.setVisibility(View.VISIBLE);
			}
		} else {
			contactFlag.setVisibility(View.INVISIBLE);
			contactFlag.setBackground(null);
			contactFlag.setImageDrawable(null);
			callBackRate.setText("");
			callBackRateC.setText("");
			inetRate.setText("");
			inetRateC.setText("");
			localRate.setText("");
			localRateC.setText("");
		}
	}

	/**
	 * Animates the sheet in or out through the parent's overlay and call-modes view.
	 */
	public void selfShow(final FNTabActivity parent, boolean show) {
		if (isShowing)
			return;

		if (isPopUpShown == show)
			return;
		// When the parent's forceCall returns true on a show request, the sheet is not shown and
		// isPopUpShown stays unchanged.
		if (show && parent.forceCall())
			return;

		isPopUpShown = show;
		if (show) {
			isShowing = true;
			// Holds isShowing for 700 ms, longer than the 300 ms reveal delay, so taps during the
			// animation cannot start a second show or a hide.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isShowing = false;
				}
			}, 700);
			Animation fade_in = AnimationUtils.loadAnimation(parent, android.R.anim.fade_in);
			parent.popupOverlay.startAnimation(fade_in);
			parent.popupOverlay.setVisibility(View.VISIBLE);
			// The sheet appears 300 ms after the overlay starts fading in, then runs its own entry
			// animations.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.callModesView.setVisibility(View.VISIBLE);
					getCallModesFragment().show();
				}
			}, 300);

		} else {
			// Hiding sets both views GONE at once, with no delay.
			Animation fade_out = AnimationUtils.loadAnimation(parent, android.R.anim.fade_out);
			parent.popupOverlay.startAnimation(fade_out);
			parent.popupOverlay.setVisibility(View.GONE);
			parent.callModesView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not consulted; a result with no data or missing extras throws inside the
		// try, which leaves the row unchanged.
		if (requestCode == ON_SELECTED_FORWARDING) {
			try {
				String alias = data.getStringExtra("aliasExtra");
				String forwarding = data.getStringExtra("phoneExtra");
				forwardingAlias.setText(alias);
				forwardingNumber.setText(PhoneUtil.getFormatedPhone(forwarding));
				// The badge is rebuilt with the same first-letter and hash-colour rules used in
				// onViewCreated.
				forwardingLetter.setText(String.valueOf(alias.charAt(0)).toUpperCase());
				forwardingLetter.getBackground().setColorFilter(FNskin.colorByHash(alias.hashCode()+forwarding.hashCode()),
						PorterDuff.Mode.SRC_IN);
				// Remembered so the next picker launch marks the current choice.
				selectedForwarding = forwarding;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request code shared with the forwarding picker; the permission requests also use 100, but
	 * their results arrive through a separate callback.
	 */
	private static final int ON_SELECTED_FORWARDING = 100;
	/**
	 * Defaults to the login until an alias is stored or the picker returns a number.
	 */
	private String selectedForwarding = Const.getLogin();

}
