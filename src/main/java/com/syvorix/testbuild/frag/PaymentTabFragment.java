/*
 * Lets the user choose a phone number, asks the server which networks and amounts can be sent to
 * it, and sends a top-up either through native requests or through a web page. A number comes from
 * one of three places: the search field's Done action, a click on a contact in the list, or the
 * picker activity's result. Each path calls loadPayment, which calls initNetworks and initSeeker.
 * Those set the shared state the send flow reads later: destination, currentPayment, networkId and
 * currentTicket. The send button then opens the confirmation dialog or the web page, and the card
 * spinner sets method and cardEnd before sendCredits picks a request. While no number is chosen, a
 * Timer blinks two helper arrows.
 */
package com.syvorix.testbuild.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.activities.SelectUserForPayment;
import com.syvorix.testbuild.adapters.FNContactAdapter;
import com.syvorix.testbuild.custom.CustomMultyPager;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.InternationalPayment;
import com.syvorix.testbuild.model.ServicesSettings;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTabFragment extends HelperFrag {
    /**
     * The contact picked from the list. sendCreditsDialog shows its phone instead of destination,
     * and onActivityResult fills the contact card from it again.
     */
    public ContactItem currentItem;
    /**
     * Rebuilt by every initNetworks call. The scrollRight button reads its count, so it has a
     * value only after a payment has loaded.
     */
    FragmentPagerAdapter adapter;
    private TextView min;
    private TextView max;
    private TextView currency;
    private ImageView smileImg;
    private TextView amountView;
    private SeekBar seekBar;
    private CustomMultyPager pager;
    /**
     * Index of the network shown in the pager. It stays -1 until initNetworks sets it from the
     * server's selected network, and onPageSelected and the scroll buttons keep it current.
     */
    private int currentPage = -1;
    /**
     * Stays true until the first scroll-button press or page selection. On that first press, the
     * pager jumps to the neighbour and back without animation before the animated move.
     */
    private boolean isFirst = true;
    private Button sendCredits;
    private boolean loading = false;
    /**
     * The number whose payment last loaded without error. Pressing Done on the same text only
     * shows the networks again and sends no request. The remove button does not clear it.
     */
    private String lastPaymentNumber = null;
    /**
     * Spinner labels, one per entry of the server's cards array and in the same order, so a
     * spinner position also indexes that array in onItemSelected.
     */
    private ArrayList<String> cardsList = new ArrayList<>();
    private View networkLoading;
    private View numberNotValid;
    private View networksContainer;
    /**
     * Makes initpayment set up views and listeners only once, because onCreateView hands back the
     * same cached view on later calls.
     */
    public boolean isInited = false;
    private View remove;
    private View currentContactView;
    /**
     * smileNum runs from 0 to SMILE_COUNT - 1, and the drawable names are built as "smile" +
     * (smileNum + 1), so they run from smile1 to smile5.
     */
    private static final int SMILE_COUNT = 5;
    /**
     * Appended as is to the card-list and send request URLs. It starts as an empty string.
     */
    private String rohin = "";
    /**
     * Set by the search text watcher: true when the typed number has no region or
     * checkCountryByISO rejects its region, false otherwise.
     */
    private boolean countryNotAvailable = true;
    private View helpBack1;
    private View arrow1;
    private View arrow2;
    /**
     * Taken from the domesticTopup flag of a payment response. When it is true, a successful send
     * expects data.pin and data.instruction and shows the PIN dialog. A response without the flag
     * leaves the earlier value in place.
     */
    private boolean isDomestic = false;
    private boolean stopBlink = false;
    /**
     * Drives the helper-arrow blink. showHelper replaces or cancels it, and onDestroy cancels it.
     */
    private Timer blinkTimer = null;
    /**
     * The root view is kept across onCreateView calls, so the same widgets and listeners stay in
     * use.
     */
    private View view;
    private ListView list;
    private View listContainer;
    private ImageView confirm;
    /**
     * Supplies the contact rows: the list click reads its item at the clicked position, and
     * onCountrySelected filters it.
     */
    private FNContactAdapter tmpContactsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout only the first time. Later calls return the cached view, which
     * initpayment has already wired up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.payment_tab_frag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs every time the view is created. The isInited check inside initpayment keeps the
        // setup from running twice.
        initpayment(view);
    }

    /**
     * Service settings built in initpayment with the id "4". Its nativeScreen and
     * repeatPaymentNativeScreen values choose between native and web flows, and it supplies the
     * web links.
     */
    private ServicesSettings payment;

    private void initpayment(View view) {
        // Registers this fragment with the tab activity before the guard, so it is re-registered
        // on every view creation even when setup is skipped.
        FNTabActivity.getInstance().paymentTab = this;
        if (isInited) {
            return;
        }

        isInited = true;

        list = view.findViewById(R.id.list);
        selectedContactView = view.findViewById(R.id.selectedContactView);
        listContainer = view.findViewById(R.id.listContainer);
        search = view.findViewById(R.id.search);

        currentContactView = view.findViewById(R.id.currentContactView);
        // currentContactView (the chosen contact's card) and selectedContactView (the placeholder
        // that opens the search field) take turns being visible. The list click and
        // onActivityResult show the card, and the remove button shows the placeholder again.
        currentContactView.setVisibility(View.INVISIBLE);

        selectedContactView.setVisibility(View.VISIBLE);

        remove = view.findViewById(R.id.remove);
        networkLoading = view.findViewById(R.id.networkLoading);
        numberNotValid = view.findViewById(R.id.numberNotValid);
        sendCredits = view.findViewById(R.id.sendCredits);

        networksContainer = view.findViewById(R.id.networksContainer);
        // The network pager and amount bar stay hidden until loadPayment gets a payment without an
        // error.
        networksContainer.setVisibility(View.GONE);

        smileImg = view.findViewById(R.id.smileImg);

        currency = view.findViewById(R.id.currency);
        amountView = view.findViewById(R.id.amount);
        min = view.findViewById(R.id.min);
        max = view.findViewById(R.id.max);
        seekBar = view.findViewById(R.id.seekBar);

        confirm = view.findViewById(R.id.confirm);

        helpBack1 = view.findViewById(R.id.helpBack1);
        arrow1 = view.findViewById(R.id.arrow1);
        arrow2 = view.findViewById(R.id.arrow2);
        // Starts the arrow blink. It is stopped when a number is submitted or picked, and started
        // again by the remove button.
        showHelper(true);

        // On Done with non-empty text, the helper is hidden and the payment is loaded, unless the
        // text equals the last loaded number. Returning false leaves the action unconsumed.
        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!search.getText().toString().isEmpty()) {
                    showHelper(false);
                    if (lastPaymentNumber!=null && lastPaymentNumber.equals(search.getText().toString())) {
                        networksContainer.setVisibility(View.VISIBLE);
                    }
                    else {
                        loadPayment(search.getText().toString());
                    }
                }
                return false;
            }
        });

        // Both the flag and the confirm image open the number picker with request code 1, and
        // onActivityResult handles its result.
        defaultFlag.setImageResource(R.drawable.globe);
        defaultFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SelectUserForPayment.class), 1);
            }
        });

        payment = new ServicesSettings("4");
        // Any exception from starting the picker is printed and dropped, and the invalid-number
        // message is hidden.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivityForResult(new Intent(getActivity(), SelectUserForPayment.class), 1);
                    numberNotValid.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Puts the screen back to its empty state. Clearing the text fires the watcher, which
        // returns early on empty text, so the flag and countryNotAvailable keep their last values.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setText("");
                showHelper(true);
                networkLoading.setVisibility(View.GONE);
                numberNotValid.setVisibility(View.GONE);
                currentContactView.setVisibility(View.GONE);
                selectedContactView.setVisibility(View.VISIBLE);
                // The click runs the placeholder's listener, which shows the search field and asks
                // for the keyboard.
                selectedContactView.performClick();
                networksContainer.setVisibility(View.GONE);
            }
        });
        // Replaces the placeholder with the picked contact's card, closes the list and keyboard,
        // and loads the payment for the contact's raw phone, while the card shows the formatted
        // phone.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, final long id) {
                selectedContactView.setVisibility(View.GONE);
                currentContactView.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

                // The position indexes the adapter's current rows, which may be a filtered subset
                // after onCountrySelected.
                currentItem = (ContactItem) tmpContactsAdapter.getItem(i);

                // Tries the contact's photo URI first. A missing URI or a failure while setting it
                // falls back to the default contact image.
                if (currentItem.getImage() != null && !currentItem.getImage().toString().isEmpty()) {
                    try {
                        ((ImageView) getView().findViewById(R.id.localCallImg))
                                .setImageURI(currentItem.getImage());
                    } catch (Exception e) {
                        Logger.e(this, "img error Contacts adapter");
                        ((ImageView) getView().findViewById(R.id.localCallImg))
                                .setImageResource(R.drawable.user_contact);
                    }
                } else
                    ((ImageView) getView().findViewById(R.id.localCallImg))
                            .setImageResource(R.drawable.user_contact);

                // Any exception while showing the flag, for example from PhoneUtil.getFlag, is
                // logged, and the rest of the card is still filled.
                try {
                    String country = currentItem.getCountryIso();
                    if (country != null) {
                        getView().findViewById(R.id.contactCountryFlag)
                                .setVisibility(View.VISIBLE);
                        ((ImageView) getView().findViewById(R.id.contactCountryFlag))
                                .setImageResource(PhoneUtil.getFlag(currentItem.getCountryIso()));
                    } else {
                        getView().findViewById(R.id.contactCountryFlag)
                                .setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.e(this, e);
                }

                // Picks the mobile or landline icon from the contact's isMobile flag.
                if (currentItem.isMobile())
                    ((ImageView) getView().findViewById(R.id.phoneType))
                            .setImageResource(R.drawable.number_type_mobi);
                else
                    ((ImageView) getView().findViewById(R.id.phoneType))
                            .setImageResource(R.drawable.number_type_local);

                ((TextView) getView().findViewById(R.id.contactName)).setText(currentItem.getName());
                ((TextView) getView().findViewById(R.id.message)).setText(currentItem.getPhone());

                loadPayment(currentItem.getRawPhone());
            }
        });
        // On each edit, the text is parsed as an international number to show its country flag and
        // the invalid-number message while the user types. No request is sent from here.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text is ignored, so clearing the field leaves the flag and the message as
                // they were.
                if (s.toString().isEmpty())
                    return;
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phone = null;
                try {
                    // A "+" is added when missing, so the country code is always read from the
                    // leading digits. For example, "44…" becomes "+44…" and resolves to region
                    // "GB", which is lowercased to "gb".
                    phone = phoneUtil.parse(s.toString().startsWith("+") ? s.toString() :
                            "+" + s.toString(), Const.currentCountryIso);
                } catch (NumberParseException e) {
                    // A parse failure leaves phone null, which leads to the globe flag and the
                    // invalid message below.
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                String regionCode = null;

                if (phone != null && phoneUtil.getRegionCodeForNumber(phone) != null)
                    regionCode = phoneUtil.getRegionCodeForNumber(phone).toLowerCase();

                // The region must be known and accepted by checkCountryByISO. Otherwise the globe
                // is shown and the number is marked as not valid.
                if (regionCode != null && checkCountryByISO(regionCode)) {
                    defaultFlag.setImageResource(PhoneUtil.getFlag(regionCode));
                    countryNotAvailable = false;
                    numberNotValid.setVisibility(View.GONE);
                }
                else {
                    defaultFlag.setImageResource(R.drawable.globe);
                    countryNotAvailable = true;
                    numberNotValid.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Shows the search field and requests the soft keyboard implicitly. It also runs through
        // performClick from the remove button and from onCountrySelected.
        selectedContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setVisibility(View.VISIBLE);
                numberNotValid.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        pager = view.findViewById(R.id.pager);

        // Steps one page left from currentPage, not from the pager's item. On the first press the
        // pager jumps to pos - 1 and back without animation. The animated move is then posted with
        // a 1 ms delay. Example: with currentPage 2, the pager goes to 1, back to 2, then animates
        // to 1, and currentPage becomes 1.
        view.findViewById(R.id.scrollLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = currentPage;
                if (pager.getCurrentItem() > 0) {
                    if (isFirst) {
                        pager.setCurrentItem(pos - 1, false);
                        pager.setCurrentItem(pos, false);
                    }
                    isFirst = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(pos - 1);
                            currentPage = pager.getCurrentItem();
                        }
                    }, 1);
                }
            }
        });
        // Steps one page right from currentPage. The guard compares against the adapter count, not
        // count - 1. On the last page ViewPager clamps pos + 1 to the last index, so the page
        // stays where it is.
        view.findViewById(R.id.scrollRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = currentPage;
                if (pager.getCurrentItem() < adapter.getCount()) {
                    if (isFirst) {
                        pager.setCurrentItem(pos + 1, false);
                        pager.setCurrentItem(pos, false);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pager.setCurrentItem(pos + 1);
                            currentPage = pager.getCurrentItem();
                        }
                    }, 1);

                    isFirst = false;
                }
            }
        });
        // Opens the native confirmation dialog when nativeScreen is "1", and the web payment page
        // otherwise.
        sendCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payment.getNativeScreen().equals("1")) {
                    sendCreditsDialog();
                } else {
                    senCreditsWeb();
                }
            }
        });
    }

    /**
     * Builds the confirmation dialog from currentPayment and currentTicket, so a payment must have
     * loaded and a ticket must be selected. The dialog is not shown here. loadCreditCards shows it
     * once the card spinner has been filled.
     */
    private void sendCreditsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.international_topup_dialog, null);
        // The number the networks were loaded for, which the send requests go to, even when the
        // search field was edited since. When a contact was picked, its phone is shown instead.
        String phoneNumber = destination;
        if (currentContactView.getVisibility() == View.VISIBLE) {
            phoneNumber = currentItem.getPhone();
        }
        ((TextView) dialogView.findViewById(R.id.number)).setText(phoneNumber);
        ((TextView) dialogView.findViewById(R.id.receive)).setText(currentTicket.getAmount() + " " + currentPayment.getDestinationCurrency());
        ((TextView) dialogView.findViewById(R.id.amount)).setText(currentTicket.getDenomination() + " " + currentPayment.getDenominationCurrency());
        // Tints the send button with the skin colour. The following line sets its text colour.
        dialogView.findViewById(R.id.send).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        // Fills or hides the fee row for the selected denomination.
        checkTransactionFee(dialogView, currentPayment, currentTicket.getDenomination());

        ((Button) dialogView.findViewById(R.id.send)).setTextColor(FNskin.defaultTextColor);
        // Kept in a field so the loadCreditCards callback can fill this spinner.
        cardSpinner = dialogView.findViewById(R.id.paymentMethod);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Change only closes the dialog. The network and amount stay selected, so the user can
        // adjust them and send again.
        dialogView.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Send closes the dialog and calls sendCredits, which uses method and cardEnd as set by
        // the spinner.
        dialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                sendCredits();
            }
        });
        // The progress indicator shown here is hidden in loadCreditCards's response callback.
        Const.showProgress(getActivity());
        loadCreditCards(alertDialog);
    }

    /**
     * The fee text is either a percentage ending in "%" or a flat amount. Null or empty text hides
     * the row. A value that parses to zero hides the row, but the text is still set. Text that is
     * not a number makes parseFloat throw a NumberFormatException to the caller.
     */
    @Override
    protected void checkTransactionFee(View dialogView, InternationalPayment currentPayment, String amount) {
        View tfee = dialogView.findViewById(R.id.transactionFee);
        if (currentPayment.getTransactionFee() == null || currentPayment.getTransactionFee().isEmpty()) {
            tfee.setVisibility(View.GONE);
            return;
        }
        TextView feeView = dialogView.findViewById(R.id.transactionFeeAmount);
        if (currentPayment.getTransactionFee().contains("%")) {
            // Drops the trailing "%" before parsing. For example, "2.5%" gives 2.5; with an amount
            // of "20" the fee is 20 × 2.5 / 100 = 0.5, shown as "0.50" followed by the
            // denomination currency.
            float fee = Float.parseFloat(currentPayment.getTransactionFee()
                    .substring(0, currentPayment.getTransactionFee().length() - 1));
            if (fee == 0)
                tfee.setVisibility(View.GONE);
            float feeDenomination = Float.parseFloat(amount) * fee / 100;
            // Formatted with the device locale, so the decimal separator can be a comma, as in
            // "0,50".
            feeView.setText(String.format(Locale.getDefault(), "%.2f", feeDenomination) + " " + currentPayment.getDenominationCurrency());
        } else {
            // A flat fee is parsed only for the zero check. The original text is shown unchanged.
            float fee = Float.parseFloat(currentPayment.getTransactionFee());
            if (fee == 0)
                tfee.setVisibility(View.GONE);
            feeView.setText(currentPayment.getTransactionFee() + " " + currentPayment.getDenominationCurrency());
        }
    }

    /**
     * Fetches the user's payment methods, fills the dialog's spinner with one label per entry of
     * data.cards, then shows the dialog. A saved card shows its cardEnding, while a new card and
     * the balance show localized labels. Every entry must have a cardEnding key, or getString
     * throws: the exception is printed and the dialog is not shown.
     */
    private void loadCreditCards(AlertDialog dialog) {
        // The argument is the app id followed by rohin, which is appended as is.
        String loadCreditCards = String.format(Const.LOAD_CARDS, Const.APP_ID + rohin);
        Interaction.getInstance().sendRequestA(false, loadCreditCards, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                try {
                    // The progress indicator is hidden before parsing, so it also goes away when
                    // parsing fails.
                    Const.hideProgress();
                    // The list is replaced on each load, so labels from an earlier dialog do not
                    // remain.
                    cardsList = new ArrayList<>();
                    for (int i = 0; i < response.getJSONObject("data").getJSONArray("cards").length(); i++) {
                        String type = response.getJSONObject("data").getJSONArray("cards").getJSONObject(i).getString("type");
                        String cardEnding = response.getJSONObject("data").getJSONArray("cards").getJSONObject(i).getString("cardEnding");
                        if (type.equals("card"))
                            cardsList.add(cardEnding);
                        if (type.equals("newCard"))
                            cardsList.add(getString(R.string.creditCard));
                        if (type.equals("balance"))
                            cardsList.add(getString(R.string.balance));
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, cardsList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // After layout, the spinner reports its first selection, so method and cardEnd
                    // take the first entry unless the user picks another.
                    cardSpinner.setAdapter(dataAdapter);
                    cardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                            // For saved cards this is the card ending. For the other types it is
                            // the localized label text.
                            cardEnd = cardsList.get(position);
                            try {
                                // The selected entry's type ("card", "newCard" or "balance")
                                // decides the request path in sendCredits.
                                method = response.getJSONObject("data").getJSONArray("cards").getJSONObject(position).getString("type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog's payment-method spinner, filled by loadCreditCards.
     */
    private Spinner cardSpinner;
    /**
     * Label of the selected spinner entry. It is sent as the card ending by the native and web
     * repeat flows.
     */
    private String cardEnd;
    /**
     * Type of the selected spinner entry, read by sendCredits and passed to the balance request.
     */
    private String method;

    /**
     * Picks how to send. An empty list or the balance type uses the balance request. The newCard
     * type opens the web page without a card ending. A saved card uses the native request or the
     * web page, depending on repeatPaymentNativeScreen. The first check returns for an empty list,
     * so the second one only acts on "newCard".
     */
    private void sendCredits() {
        if (cardsList == null || cardsList.size() == 0 || method.equals("balance")) {
            sendCreditByBalance();
            return;
        }
        if (cardsList == null || cardsList.size() == 0 || method.equals("newCard")) {
            sendCreditNoCards();
            return;
        }
        if (payment.getRepeatPaymentNativeScreen().equals("1")) {
            sendCreditsNative();
        } else {
            repeatPaymentWeb();
        }
    }

    /**
     * Sends a top-up on the saved card. The SEND_CREDIT template is filled with the app id,
     * cardEnd, destination, the ticket amount and networkId, and rohin is appended. An error value
     * of "false" means success. A domestic success shows the PIN, and a failure offers a retry
     * through the web page.
     */
    private void sendCreditsNative() {
        String sendCredits = String.format(Const.SEND_CREDIT, Const.APP_ID, cardEnd, destination, currentTicket.getAmount(), networkId) + rohin;
        Const.showProgress(getActivity());
        Interaction.getInstance().sendRequestA(false, sendCredits, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                Const.hideProgress();
                try {
                    // The error field is compared as a string, so only the exact text "false"
                    // counts as success.
                    if (response.getString("error").equals("false")) {
                        if (isDomestic) {
                            String pin = response.getJSONObject("data").getString("pin");
                            String instruction = response.getJSONObject("data").getString("instruction");
                            successfulTopUpPin(pin, instruction);
                        } else {
                            successfulTopUp();
                        }
                    } else {
                        unSuccessfulTopUp();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the sent confirmation on a transparent window. A tap anywhere on its content closes
     * it.
     */
    private void successfulTopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.credits_send, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Shows the PIN in the skin colour with the server's instruction. Tapping the PIN copies it to
     * the clipboard under the label "pin". Share sends it as plain text through ACTION_SEND.
     * Tapping the background closes the dialog.
     */
    private void successfulTopUpPin(String pin, String instruction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.credits_send_pin, null);
        ((TextView) dialogView.findViewById(R.id.pinNumber)).setText(pin);
        ((TextView) dialogView.findViewById(R.id.pinNumber)).setTextColor(FNskin.defaultBGColor);
        dialogView.findViewById(R.id.pinNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("pin", pin);
                clipboard.setPrimaryClip(clip);
            }
        });
        ((TextView) dialogView.findViewById(R.id.desc)).setText(instruction);
        dialogView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, pin);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * FNPaymentActivity reads its address from a static field, so the field is set before the
     * activity starts. A later caller overwrites it.
     */
    public void senCreditsWeb() {
        Intent in = new Intent(getActivity(), FNPaymentActivity.class);
        FNPaymentActivity.url = payment.getWebLink();
        getActivity().startActivity(in);
    }

    /**
     * Opens the repeat-payment page with query parameters for the amount, networkId, destination
     * phone, cardEnd and destination currency. For example, an amount of 10 gives a query that
     * starts "?amount=10&networkId=…".
     */
    public void repeatPaymentWeb() {
        Intent in = new Intent(getActivity(), FNPaymentActivity.class);
        FNPaymentActivity.url = new StringBuffer(payment.getRepeatPaymentWebLink())
                .append("?amount=" + currentTicket.getAmount())
                .append("&networkId=" + networkId)
                .append("&phone=" + destination)
                .append("&cardEnding=" + cardEnd)
                .append("&currencyName=" + currentPayment.getDestinationCurrency()).toString();
        getActivity().startActivity(in);
    }

    /**
     * Same page and parameters as repeatPaymentWeb but without cardEnding. It is used for the
     * newCard type.
     */
    public void sendCreditNoCards() {
        Intent in = new Intent(getActivity(), FNPaymentActivity.class);
        FNPaymentActivity.url = new StringBuffer(payment.getRepeatPaymentWebLink())
                .append("?amount=" + currentTicket.getAmount())
                .append("&networkId=" + networkId)
                .append("&phone=" + destination)
                .append("&currencyName=" + currentPayment.getDestinationCurrency()).toString();
        getActivity().startActivity(in);
    }

    /**
     * Pays from the balance. The SEND_CREDIT_BALANCE template gets method where the card request
     * puts cardEnd. Success is handled like sendCreditsNative. A failure shows the dialog without
     * a retry.
     */
    public void sendCreditByBalance() {
        String sendCredit = String.format(Const.SEND_CREDIT_BALANCE, Const.APP_ID, method, destination, currentTicket.getAmount(), networkId) + rohin;
        Const.showProgress(getActivity());
        Interaction.getInstance().sendRequestA(false, sendCredit, null,
                new Interaction.RequestListener() {

                    // The error callback moves its work onto the UI thread. It then hides the
                    // progress indicator, shows the failure while the screen is still there, and
                    // clears the entered number through the remove button.
                    @Override
                    public void onError(final VolleyError error) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Const.hideProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Only the failure dialog needs an attached activity. The number
                                // is still cleared afterwards.
                                if (getActivity() != null)
                                    unSuccessfulTopUp(false);
                                remove.performClick();
                                Logger.e("Connection ERROR ");
                            }
                        });
                    }

                    @Override
                    public void onReceived(JSONObject response) {
                        Const.hideProgress();
                        try {
                            if (response.getString("error").equals("false")) {
                                if (isDomestic) {
                                    String pin = response.getJSONObject("data").getString("pin");
                                    String instruction = response.getJSONObject("data").getString("instruction");
                                    successfulTopUpPin(pin, instruction);
                                } else {
                                    successfulTopUp();
                                }
                            } else {
                                // false makes the Try Again button only close the dialog, with no
                                // web retry for a balance payment.
                                unSuccessfulTopUp(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Failures from the card request default to offering the web retry.
     */
    private void unSuccessfulTopUp() {
        unSuccessfulTopUp(true);
    }

    /**
     * When tryAain is true, Try Again closes the dialog and opens the repeat-payment web page.
     * When it is false, it only closes the dialog. A tap on the background also closes it.
     */
    private void unSuccessfulTopUp(final boolean tryAain) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.credits_not_send, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        dialogView.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (tryAain)
                    repeatPaymentWeb();
            }
        });
        builder.setView(dialogView);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The title feature must be requested before the dialog is shown. The content is then
        // replaced by dialogView.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setContentView(dialogView);
        alertDialog.show();
    }

    /**
     * Reapplies the skin background and text colour to the send button on each resume, so colour
     * changes show up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendCredits.setBackgroundResource(R.drawable.round_button);
        sendCredits.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        sendCredits.setTextColor(FNskin.defaultTextColor);
    }

    /**
     * Asks the server whether a top-up to the number is possible, and which networks and amounts
     * it offers. destination is set before the request, so it changes even when the request fails.
     * Networks and the invalid message are hidden, and the loading indicator is shown until a
     * response or error arrives.
     */
    private void loadPayment(final String phone) {
        destination = phone;
        networksContainer.setVisibility(View.GONE);
        String paymentStr = String.format(Const.CHECK_FOR_INTER, Const.APP_ID, phone);

        numberNotValid.setVisibility(View.GONE);
        networkLoading.setVisibility(View.VISIBLE);
        Logger.d("start loading " + paymentStr);
        Interaction.getInstance().sendRequestA(false, paymentStr, null,
                new Interaction.RequestListener() {

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        Logger.e("on error");
                        // The error callback only hides the loading indicator, and does so on the
                        // main looper. The networks stay hidden.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                networkLoading.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onReceived(JSONObject response) {
                        networkLoading.setVisibility(View.GONE);
                        try {
                            Logger.d("done " + response);
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                            // domesticTopup is read only when present. Without it, isDomestic
                            // keeps the value from an earlier response.
                            if (response.getJSONObject("data").has("domesticTopup"))
                                isDomestic = response.getJSONObject("data").getBoolean("domesticTopup");
                            // This notice appears before the error check, so it can show even for
                            // a response that is then marked as not valid.
                            if (isDomestic)
                                Const.showMsgDialog(getActivity(), "Could not auto locate!", "Please choose the correct network");
                            Logger.d(response.toString());
                            InternationalPayment p;
                            Gson g = new Gson();
                            // An error response shows the invalid message and stops, leaving
                            // lastPaymentNumber and currentPayment unchanged.
                            if (response.getString("error").equals("true")) {
                                numberNotValid.setVisibility(View.VISIBLE);
                                return;
                            }
                            lastPaymentNumber = phone;
                            checkCountry(phone);
                            // Gson maps the data object onto InternationalPayment, which
                            // initNetworks uses to fill the pager and seek bar.
                            p = g.fromJson(response.getJSONObject("data").toString(), InternationalPayment.class);
                            Logger.d("" + p);
                            currentPayment = p;
                            initNetworks(currentPayment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The payment from the latest successful load. The dialog, the fee and the web links read it.
     */
    private InternationalPayment currentPayment;
    /**
     * The ticket selected on the seek bar. Its amount is sent, and its denomination is shown and
     * used for the fee.
     */
    private InternationalPayment.Network.Ticket currentTicket;
    /**
     * The number last passed to loadPayment. All send requests and web links use it.
     */
    private String destination;
    /**
     * Id of the network on the current pager page, updated on each page selection.
     */
    private String networkId;

    /**
     * Shows one pager page per network and sets the seek bar for the server's selected network.
     * The network list is handed to PageFragment through its static field before the adapter is
     * built. The adapter uses the activity's fragment manager.
     */
    private void initNetworks(final InternationalPayment currentPayment) {
        networksContainer.setVisibility(View.VISIBLE);
        PageFragment.networks = currentPayment.getNetworks();
        adapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return currentPayment.getNetworks().size();
            }

            @Override
            public Fragment getItem(int i) {
                return PageFragment.create(i);
            }
        };
        pager.setAdapter(adapter);
        // The server's selected network index must be within the network list, because the get
        // calls below depend on it.
        currentPage = currentPayment.getSelectedNetworkNum();
        pager.setCurrentItem(currentPage, false);
        initSeeker(currentPayment.getNetworks().get(currentPage));
        networkId = currentPayment.getNetworks().get(currentPage).getId();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks the user's choice, limits currentPage to the last network, scales the
                // selected page to full size and the others to 0.7, then rebuilds the seek bar and
                // networkId for that network. The loop uses the indexes 0 to size - 1 as keys into
                // PageFragment.views. Example: with 3 networks and position 1 selected, view 1
                // gets scale 1 and views 0 and 2 get 0.7.
                isFirst = false;
                currentPage = position;
                if (currentPage >= currentPayment.getNetworks().size())
                    currentPage = currentPayment.getNetworks().size() - 1;
                for (int i = 0; i < PageFragment.views.values().size(); i++) {
                    if (i == position) {
                        PageFragment.views.get(i).setScaleX(1f);
                        PageFragment.views.get(i).setScaleY(1f);
                    } else if (PageFragment.views.get(i) != null) {
                        PageFragment.views.get(i).setScaleX(0.7f);
                        PageFragment.views.get(i).setScaleY(0.7f);
                    }
                }
                initSeeker(currentPayment.getNetworks().get(currentPage));
                networkId = currentPayment.getNetworks().get(currentPage).getId();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs 200 ms later, after the pager has been given its adapter, and expects
        // PageFragment.views to hold a view for currentPage by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PageFragment.views.get(currentPage).setScaleX(1f);
                PageFragment.views.get(currentPage).setScaleY(1f);
            }
        }, 200);
    }

    /**
     * Sets the seek bar to index the network's tickets: progress 0 to size - 1 picks one ticket.
     * The min and max labels show the destination currency with the first and last tickets'
     * amounts. The network needs at least one ticket.
     */
    private void initSeeker(final InternationalPayment.Network network) {
        seekBar.setMax(network.getTickets().size() - 1);

        String minText = currentPayment.getDestinationCurrency() + " " +
                network.getTickets().get(0).getAmount();

        String maxText = currentPayment.getDestinationCurrency() + " " +
                network.getTickets().get(network.getTickets().size() - 1).getAmount();

        currency.setText(currentPayment.getDestinationCurrency());

        listContainer.setVisibility(View.GONE);

        // The listener is replaced on each call and captures this network, so progress always
        // indexes its tickets.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar aSeekBar, int progress, boolean fromUser) {

                // The amount shown and the ticket sent both follow the bar position.
                amountView.setText(network.getTickets().get(progress).getAmount());
                currentTicket = network.getTickets().get(progress);

                // Map the ticket position onto one of the SMILE_COUNT smile images
                int smileNum = 0;
                float smilePerImg = 0;
                // Worked cases: with one ticket the smile is always smile5. With two tickets,
                // progress 0 gives smile1 and progress 1 gives smile5. With more tickets, progress
                // is scaled by (SMILE_COUNT - 1) / size and rounded. For example, with 10 tickets
                // the step is 0.4, so progress 5 gives 2 (smile3), and the last position is forced
                // to smile5.
                if(network.getTickets().size()==1){
                    smileNum = SMILE_COUNT-1;
                }
                else if(network.getTickets().size()==2){
                    if(progress==0){
                        smileNum = 0;
                    }
                    else smileNum = SMILE_COUNT-1;
                }
                else if(network.getTickets().size() > 2){
                    smilePerImg = (float)(SMILE_COUNT-1)/network.getTickets().size();
                    smileNum = Math.round(progress*smilePerImg);
                    if (progress==aSeekBar.getMax()){
                        smileNum = SMILE_COUNT-1;
                    }
                    if(network.getTickets().size()<SMILE_COUNT && progress==network.getTickets().size()-1)
                        smileNum = SMILE_COUNT-1;
                }

                // The drawable is looked up by its name at run time. getIdentifier returns 0 when
                // no drawable has that name.
                int resourceId = getResources().getIdentifier("smile" + (smileNum + 1), "drawable",
                        getActivity().getPackageName());
                smileImg.setImageResource(resourceId);
            }
        });

        min.setText(minText);
        max.setText(maxText);

        // A selected index of 0 or one out of range falls back to the first ticket, which is set
        // here directly. Otherwise setProgress moves the bar, and the change listener picks the
        // smile; the ticket is set here too, as a bar already at that position fires no change.
        if (network.getSelectedTicketNum() == 0 || network.getSelectedTicketNum() >= network.getTickets().size()) {
            seekBar.setProgress(0);
            amountView.setText(network.getTickets().get(0).getAmount());
            currentTicket = network.getTickets().get(0);
            int resourceId = getResources().getIdentifier("smile1", "drawable", getActivity().getPackageName());
            smileImg.setImageResource(resourceId);
        } else {
            amountView.setText(network.getTickets().get(network.getSelectedTicketNum()).getAmount());
            currentTicket = network.getTickets().get(network.getSelectedTicketNum());
            seekBar.setProgress(network.getSelectedTicketNum());
        }

    }

    /**
     * Makes sure the search field is showing, then filters the contact rows by the current search
     * text. toFilter is set before the filter runs. Exceptions while filtering are printed and
     * dropped.
     */
    @Override
    protected void onCountrySelected() {
        if (listContainer.getVisibility() == View.GONE) {
            selectedContactView.performClick();
        }
        if (tmpContactsAdapter != null) {
            try {
                tmpContactsAdapter.toFilter = search.getText().toString();
                tmpContactsAdapter.getFilter().filter(search.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the number picker started from the flag and confirm buttons. Other
        // codes, and cancelled results, only reach the superclass call.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                showHelper(false);
                // The picked number goes into the search field, which fires the text watcher, and
                // then loadPayment runs for it.
                String mynumber = data.getStringExtra("phoneNumber");
                search.setVisibility(View.VISIBLE);
                search.setText(mynumber);

                loadPayment(mynumber);

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phone = null;
                try {
                    phone = phoneUtil.parse(mynumber.toString().startsWith("+") ? mynumber.toString() :
                            "+" + mynumber.toString(), Const.currentCountryIso);
                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }

                String regionCode = null;

                if (phone != null && phoneUtil.getRegionCodeForNumber(phone) != null)
                    regionCode = phoneUtil.getRegionCodeForNumber(phone).toLowerCase();

                // Sets only the flag. Unlike the text watcher, it leaves countryNotAvailable and
                // the invalid message alone.
                if (regionCode != null && checkCountryByISO(regionCode)) {
                    defaultFlag.setImageResource(PhoneUtil.getFlag(regionCode));
                } else {
                    defaultFlag.setImageResource(R.drawable.globe);
                }


                // currentItem is not changed by the picker result. A contact chosen earlier from
                // the list is shown again on the card.
                if (currentItem != null) {
                    currentContactView.setVisibility(View.VISIBLE);
                    selectedContactView.setVisibility(View.GONE);

                    if (currentItem.getImage() != null && !currentItem.getImage().toString().isEmpty()) {
                        try {
                            ((ImageView) getView().findViewById(R.id.localCallImg))
                                    .setImageURI(currentItem.getImage());
                        } catch (Exception e) {
                            Logger.e(this, "img error Contacts adapter");
                            ((ImageView) getView().findViewById(R.id.localCallImg))
                                    .setImageResource(R.drawable.user_contact);
                        }
                    } else
                        ((ImageView) getView().findViewById(R.id.localCallImg))
                                .setImageResource(R.drawable.user_contact);

                    try {
                        if (currentItem.getCountryIso() != null) {
                            getView().findViewById(R.id.contactCountryFlag)
                                    .setVisibility(View.VISIBLE);
                            ((ImageView) getView().findViewById(R.id.contactCountryFlag))
                                    .setImageResource(PhoneUtil.getFlag(currentItem.getCountryIso()));
                        } else {
                            getView().findViewById(R.id.contactCountryFlag)
                                    .setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logger.e(this, e);
                    }

                    if (currentItem.isMobile())
                        ((ImageView) getView().findViewById(R.id.phoneType))
                                .setImageResource(R.drawable.number_type_mobi);
                    else
                        ((ImageView) getView().findViewById(R.id.phoneType))
                                .setImageResource(R.drawable.number_type_local);

                    ((TextView) getView().findViewById(R.id.contactName)).setText(currentItem.getName());
                    ((TextView) getView().findViewById(R.id.message)).setText(currentItem.getPhone());
                }
            }

        }
        // The superclass handler runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the blink timer so its task no longer posts to the tab activity after this
        // fragment is destroyed.
        if (blinkTimer != null)
            blinkTimer.cancel();
    }

    /**
     * When show is true, it tints the helper background and starts a Timer. The timer first fires
     * after 2000 ms and then every 2000 ms, swapping which arrow is visible with fade animations.
     * When show is false, it removes the helper background and cancels the timer.
     */
    private void showHelper(boolean show) {
        if (show) {
            helpBack1.setBackgroundResource(R.drawable.round_silver);
            helpBack1.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
            final TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the view changes are posted to
                    // the tab activity's UI thread.
                    FNTabActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick fades out whichever arrow is visible and fades in the
                            // other, so the two alternate.
                            if (arrow1.getVisibility() == View.VISIBLE) {
                                arrow1.startAnimation(fadeOut);
                                arrow2.startAnimation(fadeIn);
                                // The listener is set on the shared fadeOut animation on every
                                // tick, replacing the previous one. It hides the faded arrow when
                                // the animation ends.
                                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        arrow1.setVisibility(View.INVISIBLE);
                                    }
                                });
                                // arrow2 is made visible at once so its fade-in can be seen.
                                arrow2.setVisibility(View.VISIBLE);

                            } else {
                                // In this branch arrow1 is made visible before its fade-in starts,
                                // and arrow2 is hidden when fadeOut ends.
                                arrow2.startAnimation(fadeOut);
                                arrow1.setVisibility(View.VISIBLE);
                                arrow1.startAnimation(fadeIn);
                                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        arrow2.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    });
                }
            };
            // A timer left from an earlier show is stopped before the new one starts.
            if (blinkTimer != null)
                blinkTimer.cancel();
            // Each show starts a fresh Timer, because a cancelled Timer cannot accept new tasks.
            blinkTimer = new Timer();
            blinkTimer.schedule(timerTask, 2000, 2000);
        } else {
            helpBack1.setBackground(null);
            try {
                // Any failure while cancelling, such as a null timer, is ignored.
                blinkTimer.cancel();
            } catch (Exception ex) {
            }
        }
    }
}
