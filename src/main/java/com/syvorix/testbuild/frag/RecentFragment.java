/*
 * Runs the recent-calls tab: recent contacts from DBController fill a sorted list, and a dialpad
 * grid writes characters into a number field. Once the field holds six or more characters, each
 * edit is parsed with libphonenumber against Const.currentCountryIso, and when the number is valid
 * and the network is up, a rate request goes out through Interaction. The call button and list
 * taps both end in getCallModesFragment().setSelectedContact and FNTabActivity.showCallModes. The
 * static isDialpadshown and tempNumber outlive a view, so a rebuilt view reopens the dialpad and
 * restores the number, while selectedContact, rate, numValid and lastCheckedNum carry results from
 * the text watcher into callTo.
 */
package com.syvorix.testbuild.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.adapters.ContactsAdapter;
import com.syvorix.testbuild.adapters.FNDialAdapter;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.FNRateItem;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onViewCreated wires the views only once per instance; a non-null vDialGrid marks that this
 * wiring is already done.
 */
public class RecentFragment extends BaseFrag {
	private View view;
	private ListView lvContacts;
	private GridView vDialGrid;
	/**
	 * Static, so the state is shared by every instance and survives view recreation; the text
	 * watcher ignores edits while it is false.
	 */
	public static boolean isDialpadshown = false;
	private EditText vTxtNum;
	private View dialpadContainer;
	private FNRateItem rate;
	private View vHeader;
	private View optionscontainer;
	private ImageView vBtnOptions;
	private View vBtnCall;
	private ImageView dialpadBtn;
	private static RecentFragment thiz;
	private ArrayList<ContactItem> recentList;
	private ContactItem selectedContact;
	private Timer mTimer;
	private HashMap<String, Integer> recentListCount;
	private ContactsAdapter contactsAdapter;
	private ContactItem customItem;
	/**
	 * Set by the text watcher only when the text has six or more characters and parses; callTo
	 * reads it to choose between its own rate request and the contact already selected.
	 */
	private boolean numValid;
	/**
	 * Static copy of the typed number, written back into vTxtNum when a new view is built with the
	 * dialpad open; both clear buttons empty it.
	 */
	private static String tempNumber;
	private View dialpad_background;
	private EditText fakeNumber;
	private View ratesloader;
	private int bottomOffset;
	private RelativeLayout.LayoutParams headerParam;
	private Drawable normState;
	/**
	 * Also records the new instance in the static thiz.
	 */
	public static RecentFragment newInstance() {
		thiz = new RecentFragment();
		return thiz;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers itself on the host so FNTabActivity can reach this fragment; a host of any
		// other type makes the cast fail.
		super.onCreate(savedInstanceState);
		((FNTabActivity) getActivity()).recentFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The root is inflated once and kept, so a later call returns the same widgets with their
		// listeners still attached.
		if (view==null) {
			view = inflater.inflate(R.layout.fragment_recent, container, false);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		// A repeat call after full setup only refreshes: it opens the dialpad when the recent list
		// is empty and redraws the list, then returns without binding listeners again.
		if (vDialGrid != null) {
			if (recentList != null && recentList.size() == 0 && !isDialpadshown) {
				showDialpad(true);
			}
			if (contactsAdapter != null)
				contactsAdapter.notifyDataSetChanged();
			return;
		}
		fakeNumber = (EditText) view.findViewById(R.id.fake_dial_num_txt);
		view.findViewById(R.id.showDialpad2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialpad(true);

			}
		});
		View clear = view.findViewById(R.id.fake_clearPhone);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static copy is cleared too; otherwise a rebuilt view would restore the old
				// number.
				fakeNumber.setText("");
				vTxtNum.setText("");
				tempNumber = "";
			}
		});
		vDialGrid = (GridView) view.findViewById(R.id.dialpad_grid);
		// listContainer is package-private so the padding listeners can change its top padding.
		listContainer = view.findViewById(R.id.listContainer);

		vDialGrid.setAdapter(new FNDialAdapter(getActivity()));
		lvContacts = (ListView) view.findViewById(R.id.contactsList);
		// Must follow the lvContacts lookup, since updateRecent sets the adapter on it.
		updateRecent();
		dialpadContainer = view.findViewById(R.id.dialpad_container);
		dialpad_background = view.findViewById(R.id.dialpad_background);
		view.findViewById(R.id.clearRecent).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the options button runs its own toggle listener first; the recent
				// history is cleared and reloaded only on the dialog's positive choice.
				vBtnOptions.performClick();
				Const.showDialog(getActivity(), getString(R.string.attention), getString(R.string.removeRecent),
						new DialogInterface.OnClickListener() {	@Override
							public void onClick(DialogInterface dialog, int which) {
								DBController.getInstance().clearRecent();
								updateRecent();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		});
		lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a touch drag of the list hides an open dialpad; a fling or the idle state
				// leaves it as it is.
				if (isDialpadshown) {
					 if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						showDialpad(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});


		ratesloader = view.findViewById(R.id.ratesLoader);
		// The loader stays hidden until a rate request is in flight, and each reply or error hides
		// it again.
		ratesloader.setVisibility(View.INVISIBLE);

		view.findViewById(R.id.clearPhone).setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// With a non-empty selection, the selected range is removed and the cursor goes to
				// its start. Otherwise the character before the cursor is removed, for example
				// "12345" with the cursor at 3 becomes "1245" with the cursor at 2.
				int curPos = vTxtNum.getText().length();
				if (Math.abs(vTxtNum.getSelectionStart() - vTxtNum.getSelectionEnd()) > 0) {
					int selectionStart = vTxtNum.getSelectionStart();
					StringBuffer sb = new StringBuffer(vTxtNum.getText().toString());
					sb.replace(vTxtNum.getSelectionStart(), vTxtNum.getSelectionEnd(),
							"");
					vTxtNum.setText(sb);
					vTxtNum.setSelection(selectionStart);
				}
				else  if (curPos > 0) {
					int selectionStart = vTxtNum.getSelectionStart();
					String target = vTxtNum.getText().toString();
					// With the cursor at 0, the index is moved to 1, so the first character is
					// removed instead. For example "abc" becomes "bc" with the cursor at 0.
					if (selectionStart -1  < 0) {
						selectionStart++;
					}
					target = target.substring(0, selectionStart-1) + target.substring(selectionStart);
					vTxtNum.setText(target);
					vTxtNum.setSelection(selectionStart - 1);
				}
			}
		});
		view.findViewById(R.id.clearPhone).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the event unconsumed; any click that follows finds an
				// empty field and does nothing.
				vTxtNum.setText("");
				tempNumber = "";
				return false;
			}
		});


		// Converts -30 dp to pixels for the screen density, for example -60 at a density of 2.0.
		bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -30, getResources().getDisplayMetrics());

		vTxtNum = (EditText) view.findViewById(R.id.dial_num_txt);


		// Input comes from the dialpad grid rather than a keyboard. From API 11, where
		// setTextIsSelectable exists, the text can be selected for the delete button; older
		// versions use TYPE_NULL and focus only.
		if(Build.VERSION.SDK_INT >= 11){
			vTxtNum.setRawInputType(InputType.TYPE_CLASS_TEXT);
			vTxtNum.setTextIsSelectable(true);
		} else {
			vTxtNum.setRawInputType(InputType.TYPE_NULL);
			vTxtNum.setFocusable(true);
		}

		vTxtNum.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.d("", "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.d("", "");
			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Edits made while the dialpad is hidden are neither mirrored nor looked up.
				if (!isDialpadshown) return;
				fakeNumber.setText(s.toString());
				tempNumber = vTxtNum.getText().toString();
				// Six characters is the threshold: "12345" keeps the call button disabled, while
				// "123456" enables it and starts a parse.
				if (s.length() < 6) {
					vBtnCall.setEnabled(false);
				} else {
					vBtnCall.setEnabled(true);
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					Phonenumber.PhoneNumber phoneNumber;
					// The selection and its rate are reset on every edit, so an earlier lookup
					// cannot leave an old contact or rate selected.
					selectedContact = new ContactItem();
					rate = null;
					try {
						// The current country ISO is the default region, so digits without a
						// leading "+" are read as a national number of that country.
						phoneNumber = phoneUtil.parse(s.toString(), Const.currentCountryIso);
						if (phoneUtil.isValidNumber(phoneNumber)) {
							numValid = true;

							// When offline, the number stays marked valid but no rate is fetched.
							if (!Const.isConnectedNetwork()) {
								return;
							}
							ratesloader.setVisibility(View.VISIBLE);
							// Country code followed by the national number, with no "+": country
							// code 1 and national 2025550123 give "12025550123".
							String sNum = phoneNumber.getCountryCode() + "" + phoneNumber.getNationalNumber();
							String req = String.format(Const.GET_RATE, Const.APP_ID, sNum);
							// Keeps the text this request was made for, so the reply can be
							// matched against the field.
							final String typed = s.toString();

							Interaction.getInstance().sendRequestA(false, req, null, new Interaction.RequestListener() {
								@Override
								public void onReceived(JSONObject response) {
									ratesloader.setVisibility(View.INVISIBLE);
									// A reply for a number since changed, or for a screen since
									// left, is dropped.
									if (getActivity() == null || !typed.equals(vTxtNum.getText().toString()))
										return;
									try {
										// An error reply shows its message and clears the rate. A
										// success parses "data.rates" into FNRateItem and selects
										// a new item named after the typed text.
										if (response.getBoolean("error")) {
											rate = null;
											Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
										} else {
											Gson gson = new Gson();
											rate = gson.fromJson(response.getJSONObject("data").getString("rates"), FNRateItem.class);
											if (vTxtNum.getText().length() >= 6)
												vBtnCall.setEnabled(true);
											customItem = new ContactItem();
											customItem.setName(s.toString());
											customItem.setPhone(s.toString());
											try {
												// If the ISO lookup throws, the item is still
												// selected without a country ISO.
												customItem.setCountryIso(PhoneUtil.getIso(s.toString()));
											} catch (Exception e) {
												e.printStackTrace();
											}
											selectedContact = customItem;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onError(VolleyError error) {
									// If the fragment is detached, getActivity() returns null and
									// the resulting exception is caught, so the loader stays as it
									// is.
									super.onError(error);
									try {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ratesloader.setVisibility(View.INVISIBLE);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						} else {
							// An invalid number makes callTo send its own rate request for the raw
							// text.
							numValid = false;
						}
					} catch (NumberParseException e) {
						e.printStackTrace();
					}

				}

			}
		});

		vHeader = view.findViewById(R.id.headerContainer);
		vBtnOptions = (ImageView) view.findViewById(R.id.del_btn);
		optionscontainer = view.findViewById(R.id.optionsContainer);

		// Options Button handler //
		vBtnOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel's visibility and the button icon toggle together.
				if (optionscontainer.getVisibility() == View.VISIBLE) {
					optionscontainer.setVisibility(View.GONE);
					vBtnOptions.setImageResource(R.drawable.options);
				} else {
					optionscontainer.setVisibility(View.VISIBLE);
					vBtnOptions.setImageResource(R.drawable.options_shown);
				}
			}
		});

		vTxtNum.setLongClickable(true);

		vBtnCall = view.findViewById(R.id.call);
		vBtnCall.setOnClickListener(new View.OnClickListener() {



			@Override
			public void onClick(View v) {
				// With the dialpad hidden and fewer than six characters, the button calls the
				// first entry of the recent list, but not when its phone is the "unknown" string.
				// Otherwise it dials the typed text.
				if (!isDialpadshown && fakeNumber.getText().toString().length()<6) {
					if (contactsAdapter != null && contactsAdapter.getCount()>0) {
						if (((ContactItem) contactsAdapter.getItem(0)).getPhone().equals(getString(R.string.unknown))) {
							return;
						}
						selectedContact = (ContactItem) contactsAdapter.getItem(0);
						CallModesFragment.isNeedDsd = true;
						getCallModesFragment().setSelectedContact(selectedContact);
						((FNTabActivity) getActivity()).showCallModes(true);
					}
				} else {
				callTo(vTxtNum.getText().toString());
				}
			}
		});
		dialpadBtn = (ImageView) view.findViewById(R.id.showDialpad);
		dialpadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialpad(!isDialpadshown);
			}
		});
		vDialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				hideKeyboard();
				// More than 30 characters blocks further input; a 31-character number takes no
				// more presses.
				if (vTxtNum.getText().toString().length() > 30) return;
				// The click that follows a long press has already been handled there
				if (mIsLong == true){
					mIsLong = false;
					return;
				}
				StringBuffer sb = new StringBuffer(vTxtNum.getText());
				// Grid positions 0 to 8 insert digits 1 to 9, position 9 inserts "*", position 10
				// inserts "0" and position 11 inserts "#"; for example position 4 inserts "5".
				if (position == 9) {
					sb.insert(vTxtNum.getSelectionStart(), "*");
				} else if (position == 10) {
					sb.insert(vTxtNum.getSelectionStart(), "0");
				} else if (position == 11) {
					sb.insert(vTxtNum.getSelectionStart(), "#");

				} else {
					// In an empty field the digit goes to index 0 without reading the selection.
					if (sb.length() == 0) {
						sb.insert(0, String.valueOf(position + 1));
					} else {
						sb.insert(vTxtNum.getSelectionStart(), String.valueOf(position + 1));
					}
				}
				// The cursor is read before setText, which resets the selection, and then placed
				// just after the inserted character; exceptions from setSelection are ignored.
				int cursor = vTxtNum.getSelectionStart();
				vTxtNum.setText(sb);
				try {
					vTxtNum.setSelection(cursor + 1);
				} catch (Exception e) {

				}
			}
		});

		vDialGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Every branch returns false, so the long press stays unconsumed and the grid's
				// click follows; mIsLong makes the click handler ignore that click.
				if (vTxtNum.getText().toString().length() > 30) return false;
				hideKeyboard();
				String current = vTxtNum.getText().toString();
				// Long press on "0" inserts "+"
				if (position == 10) {
					mIsLong = true;
					StringBuffer sb = new StringBuffer(vTxtNum.getText());

					sb.insert(vTxtNum.getSelectionStart(), "+");
					int cursor = vTxtNum.getSelectionStart();
					vTxtNum.setText(sb);

					try {
						vTxtNum.setSelection(cursor + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
				return false;
			}
		});

		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Rows whose name equals the "unknown" string do nothing; any other row opens the
				// call modes with that contact.
				selectedContact = (ContactItem) contactsAdapter.getItem(position);
				if (selectedContact.getName().equals(getString(R.string.unknown))) {
					return;
				}
				CallModesFragment.isNeedDsd = true;
				getCallModesFragment().setSelectedContact(selectedContact);
				((FNTabActivity) getActivity()).showCallModes(true);
			}
		});

		applySkin(view);
		// Restoring tempNumber runs the text watcher, so a restored number of six or more
		// characters is looked up again.
		if (isDialpadshown) {
			showDialpad(true);
			vTxtNum.setText(tempNumber);
		}
		if (tempNumber!= null && !tempNumber.isEmpty()) {
			showHeader(true);
		}
		// An empty recent list opens the dialpad.
		if (recentList != null && recentList.size() == 0 && !isDialpadshown) {
			showDialpad(true);
		}
	}

	@Override
	public void updateInterface() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// needClear empties the number only when tab 1 is selected and the dialpad is open; on
		// other tabs the flag is just reset. Clearing runs the watcher, which empties fakeNumber
		// and tempNumber.
		if (FNTabActivity.selectedTab == 1) {
			if (isDialpadshown && needClear) {
				vTxtNum.setText("");
				needClear = false;
			}
		} else {
			if (needClear) needClear = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Set by a long press on "0" and cleared by the next grid click.
	 */
	private boolean mIsLong = false;

	public boolean needClear = false;
	View listContainer;

	public void updateRecent() {
		try {
			// A new list and adapter are built on every call; the recent set is sorted by
			// ContactItem's own ordering, and its counts go to the adapter.
			recentList = new ArrayList<ContactItem>(DBController.getInstance().getRecentSet());
			recentListCount = DBController.getInstance().getRecentCount();

			Collections.sort(recentList);
			contactsAdapter = new ContactsAdapter(getActivity(),
					R.layout.contacts_row, recentList, true);
			contactsAdapter.setRecentListcount(recentListCount);
			lvContacts.setAdapter(contactsAdapter);
		} catch (Exception ex) {
			// On any failure the list is reset to empty while the old adapter stays on the view,
			// so the emptiness checks in onViewCreated open the dialpad.
			Logger.e(this, ex);
			recentList = new ArrayList<ContactItem>();
		}
	}

	private void applySkin(View rootView) {

		vDialGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view1, MotionEvent motionEvent) {
				int action = motionEvent.getActionMasked();

				float x = motionEvent.getX();
				float y = motionEvent.getY();

				// pointToPosition returns -1 outside any cell, and getChildAt then gives null, so
				// no cell is tinted.
				int pos = vDialGrid.pointToPosition((int) x, (int) y);
				final View tv =  vDialGrid.getChildAt(pos);
				// On touch down the cell flashes defaultBGColor and reverts to padBGColor 80 ms
				// later.
				if (tv != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					tv.setBackgroundColor(FNskin.defaultBGColor);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tv.setBackgroundColor(FNskin.padBGColor);
						}
					}, 80);
				}

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						break;

					case MotionEvent.ACTION_UP:
						break;
				}
				// Returning false lets the grid handle the touch itself, so item clicks and long
				// presses still fire.
				return false;
			}
		});



	}

	private void hideKeyboard() {
		// Check if no view has focus:
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// With no focused view there is no window token to hide from, so nothing is done; an
		// attached activity is required.
		View v = getActivity().getCurrentFocus();
		if (v == null)
			return;

		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	 public void showDialpad(boolean show) {
		Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
		Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);

		// The flag is set before anything else, so the text watcher and the scroll listener see
		// the new state at once.
		isDialpadshown = show;
		if (show ) {
			dialpadBtn.setImageResource(R.drawable.hide_dialpad);
			// Opening with fewer than six characters disables the call button until the number is
			// long enough.
			if (vTxtNum.getText() == null|| vTxtNum.getText().toString().length()<6)
			vBtnCall.setEnabled(false);
			dialpadContainer.startAnimation(slideUp);
			dialpadContainer.setVisibility(View.VISIBLE);
			if (vHeader.getVisibility() == View.GONE) {
				showHeader(true);
			}
		} else {
			ratesloader.setVisibility(View.INVISIBLE);
			// Closing always enables the button; its click then dials the first recent entry when
			// fewer than six characters are shown.
			vBtnCall.setEnabled(true);
			dialpadBtn.setImageResource(R.drawable.show_dialpad);
			dialpadContainer.startAnimation(slideDown);
			dialpadContainer.setVisibility(View.GONE);
			if (vTxtNum.getText().toString().isEmpty()) {
				showHeader(false);
			}
		}
	}

	private void callTo(final String s) {
		// Numbers longer than 16 characters are rejected with no feedback.
		if (vTxtNum.getText().toString().length() > 16) {
			return;
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneNumber = null;

		try {
			// Text of up to 11 characters is parsed with the default region. Longer text without
			// "+" gets one prepended, so "123456789012" is read as "+123456789012". Longer text
			// that already starts with "+" is not parsed, and phoneNumber stays null.
			if (vTxtNum.getText().toString().length() <= 11)
				phoneNumber = phoneUtil.parse(vTxtNum.getText().toString(), Const.currentCountryIso);
			else if (!vTxtNum.getText().toString().startsWith("+"))
				phoneNumber = phoneUtil.parse("+" + vTxtNum.getText().toString(), Const.currentCountryIso);
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		String sNum;
		// Without a parsed number, the raw text is the lookup key; otherwise it is the country
		// code followed by the national number.
		if (phoneNumber == null) {
			sNum = vTxtNum.getText().toString();
		} else sNum = "" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();

		// When offline, only a saved contact matching sNum can be opened; any other number does
		// nothing.
		if (!Const.isConnectedNetwork()) {
			ContactItem offlineContact = PhoneUtil.findContactByPhone(sNum);
			if (offlineContact != null) {
				CallModesFragment.isNeedDsd = true;
				getCallModesFragment().setSelectedContact(offlineContact);
				((FNTabActivity) getActivity()).showCallModes(true);
			}
			return;
		}

		// A saved contact with this number takes priority and opens the call modes without a rate.
		if (selectedContact != null) {
			ContactItem contactItem = PhoneUtil.findContactByPhone(sNum);
			if (contactItem != null) {
				selectedContact = contactItem;
				getCallModesFragment().setSelectedContact(selectedContact);
				((FNTabActivity) getActivity()).showCallModes(true);
				return;
			}
		}


		if (selectedContact == null) {
			selectedContact = new ContactItem();
		}


		if (!numValid) {
			final String phoneNumberStr= vTxtNum.getText().toString();
			// The same number as the last reply, with a named selection, reuses the stored contact
			// and rate without a new request.
			if ( phoneNumberStr.equals(lastCheckedNum) && selectedContact != null && selectedContact.getName()!=null) {
				getCallModesFragment().setSelectedContact(selectedContact, rate);
				((FNTabActivity) getActivity()).showCallModes(true);
				return;
			}
			String request = String.format(Const.GET_RATE, Const.APP_ID
					, phoneNumberStr);

			ratesloader.setVisibility(View.VISIBLE);

			Interaction.getInstance().sendRequestA(false, request, null, new Interaction.RequestListener() {
				@Override
				public void onReceived(JSONObject response) {
					ratesloader.setVisibility(View.INVISIBLE);
					// Once the screen is left, there is no sheet to open.
					if (getActivity() == null)
						return;
					boolean shown = false;
					try {
						// Set before parsing, so any JSON reply, even an error, marks this number
						// as checked.
						lastCheckedNum = phoneNumberStr;
						if (response.getBoolean("error")) {
							shown = false;
							rate = null;
							Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							rate = gson.fromJson(response.getJSONObject("data").getString("rates"), FNRateItem.class);
							if (vTxtNum.getText().length() >= 6)
								vBtnCall.setEnabled(true);
							customItem = new ContactItem();
							customItem.setName(phoneNumberStr);
							// The phone comes from "data.rates.phone" with a "+" prepended and
							// goes through getFormatedPhone; the country ISO is taken from the
							// rate, lower-cased.
							customItem.setPhone(getFormatedPhone("+" + response.getJSONObject("data").getJSONObject("rates").getString("phone")));
							try {
								customItem.setCountryIso(rate.getCountryIso().toLowerCase());
							} catch (Exception e) {
								e.printStackTrace();
							}
							selectedContact = customItem;
							getCallModesFragment().setSelectedContact(selectedContact, rate);
							((FNTabActivity) getActivity()).showCallModes(true);
							shown = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// After an error reply or a JSON failure, the call modes still open, with the
					// typed text as name and phone and no rate.
					if (!shown) {
						selectedContact.setName(vTxtNum.getText().toString());
						selectedContact.setPhone(vTxtNum.getText().toString());
						getCallModesFragment().setSelectedContact(selectedContact, null);
						((FNTabActivity) getActivity()).showCallModes(true);
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ratesloader.setVisibility(View.INVISIBLE);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// A valid number proceeds only when the typed text equals the selected name or the
			// name is null.
			if (vTxtNum.getText().toString().equals(selectedContact.getName()) || selectedContact.getName() == null) {
				if (selectedContact.getName() == null) {
					selectedContact.setName(vTxtNum.getText().toString());
				}

				// International format with its first space replaced by "-", so "+1 202-555-0123"
				// becomes "+1-202-555-0123"; without a parse the raw text is used.
				String currentPhone = phoneNumber == null ? vTxtNum.getText().toString() : phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceFirst(" ", "-");
				selectedContact.setPhone(currentPhone);
				getCallModesFragment().setSelectedContact(selectedContact, rate );
				((FNTabActivity) getActivity()).showCallModes(true);

			}
		}



	}

	/**
	 * The number of the last reply received in callTo; a match lets a repeated call skip the
	 * request.
	 */
	private String lastCheckedNum="";


	/**
	 * Parses the number with the current country as default region and formats it the same way as
	 * callTo, with the first space turned into "-"; text that does not parse is returned
	 * unchanged.
	 */
	public String getFormatedPhone(String phone) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneNumber = null;
		try {
			phoneNumber = phoneUtil.parse(phone, Const.currentCountryIso);
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		if (phoneNumber == null) {
			return phone;
		} else return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceFirst(" ", "-");
	}






	public void showHeader(boolean show) {

	}
}
