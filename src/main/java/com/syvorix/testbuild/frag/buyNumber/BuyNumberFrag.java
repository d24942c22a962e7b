/*
 * Lets the user pick a country and a number type, loads the phone numbers offered for that pair,
 * and buys one, optionally forwarding it to one of the numbers in fNumbers. loadTypes fills the
 * country and type spinners from the server. Choosing a country rebuilds the type spinner, and
 * choosing a type calls loadNumbers to fill the list. A buy tap in the list opens the payment
 * panel through sendCreditsDialog, its price line opens the confirmation dialog in onPay, and
 * sending calls buyNumber, which shows a processing dialog and then a success or failure dialog.
 * Each spinner has a placeholder at position 0, so position p maps to index p - 1 in fNumbers,
 * fNames, countriesIso and types.
 */
package com.syvorix.testbuild.frag.buyNumber;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.services.BuyNumberActivity;
import com.syvorix.testbuild.adapters.FNNumbersAdapter;
import com.syvorix.testbuild.frag.BaseFrag;
import com.syvorix.testbuild.model.Number;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyNumberFrag extends BaseFrag {

    /**
     * Holds the forwarding spinner; hideForwarding hides it when forwarding is not allowed, and
     * onPay copies its visibility onto the alias field of the confirmation dialog.
     */
    protected View forwardingNumberContainer;
    protected Spinner typeSpinner, countrySpinner, forwardingNumber;
    /**
     * view caches the inflated layout so a recreated view hierarchy reuses it; helpBack1 and
     * helpBack2 with their texts are the hints highlighted for the country step and the type step.
     */
    private View view, helpBack1, countryBtn, typeBtn, helpBack2, paymentContainer;
    protected ListView numbersList;
    /**
     * Set to true when the tryAgain button of the processing dialog is pressed.
     */
    private boolean isCancel = false;
    /**
     * Label paired with the chosen forwarding number; it is sent with the purchase and cleared
     * when no forwarding number is chosen.
     */
    protected String selectedForwardingName = "";
    /**
     * Forwarding numbers with the user's login first; fNames holds the matching labels at the same
     * indexes, with the myNumber string first.
     */
    protected String[] fNumbers;
    private String[] fNames;
    private ArrayList<String> forwardingPhones;
    /**
     * Free subscription duration of the number last opened in the payment panel; a non-empty value
     * makes the ribbon visible.
     */
    protected String freePeriod;
    private TextView selectedNumber, typeBtnText, helpBack1text, helpBack2text;
    protected TextView subscriptionForMonth;
    private AlertDialog processingDialog;
    private EditText numberAliasED;
    private ImageView contactCountryFlag;

    /**
     * types holds the number types from the server and typesStr the spinner labels with a
     * placeholder first, so spinner position p matches types.get(p - 1).
     */
    protected ArrayList<NumberType> types;
    protected ArrayList<String> typesStr;
    /**
     * countries holds spinner labels with a placeholder first and countriesIso the raw ISO codes
     * without one, so spinner position p maps to countriesIso.get(p - 1).
     */
    protected ArrayList<String> countries, countriesIso;
    protected View ribbon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates only once and returns the same view afterwards, so when the fragment's view is
        // recreated the spinners keep their adapters and selections.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_buy_number, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is looked up on every call, but the rest of the setup runs only once, because
        // types becomes non-null as soon as loadTypes starts.
        numbersList = view.findViewById(R.id.numbersList);

        if (types != null)
            return;

        helpBack2 = view.findViewById(R.id.helpBack2);
        helpBack2text = view.findViewById(R.id.helpBack2text);
        helpBack1 = view.findViewById(R.id.helpBack1);
        helpBack1text = view.findViewById(R.id.helpBack1text);
        countryBtn = view.findViewById(R.id.countryBtn);
        typeBtn = view.findViewById(R.id.typeBtn);
        typeBtnText = view.findViewById(R.id.typeBtnText);
        helpBack2.setBackground(null);
        helpBack2text.setVisibility(View.GONE);
        // Step one starts highlighted in the skin colors, while step two has no background and no
        // text.
        helpBack1.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        helpBack1text.setTextColor(FNskin.defaultTextColor);

        typeSpinner = view.findViewById(R.id.typeSpinner);
        countrySpinner = view.findViewById(R.id.countrySpinner);
        contactCountryFlag = view.findViewById(R.id.contactCountryFlag);
        selectedNumber = view.findViewById(R.id.selectedNumber);

        paymentContainer = view.findViewById(R.id.paymentContainer);
        // The payment panel stays hidden until a number is chosen in the list.
        paymentContainer.setVisibility(View.GONE);

        forwardingNumber = view.findViewById(R.id.forwardingNumber);

        // Example: login 111 and a forwardingNumbers setting of 222,333 give fNumbers {111, 222,
        // 333}; fNames is built the same way, so both arrays stay index-aligned.
        fNumbers = (Const.getLogin() + "," + DBController.getInstance().getSettingProperty("8", "forwardingNumbers")).split(",");
        fNames = (getString(R.string.myNumber) + "," + DBController.getInstance().getSettingProperty("8", "forwardingNumbersNames")).split(",");
        subscriptionForMonth = view.findViewById(R.id.subscriptionForMonth);
        forwardingNumberContainer = view.findViewById(R.id.forwardingNumberContainer);
        ribbon = view.findViewById(R.id.ribbon);

        // Must run after fNumbers and fNames are built, since it reads both.
        loadForwarding();

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, final int position, long id) {
                // An open payment panel belongs to the previous selection, so it is hidden on
                // every change.
                if (paymentContainer.getVisibility() == View.VISIBLE)
                    paymentContainer.setVisibility(View.GONE);

                // Position 0 is the placeholder: the type spinner is emptied, the list gets an
                // empty adapter, and the highlight moves back to the country step.
                if (position == 0) {
                    contactCountryFlag.setImageResource(R.drawable.globe);
                    ((ArrayAdapter<?>) typeSpinner.getAdapter()).clear();

                    FNNumbersAdapter numbersAdapter = new FNNumbersAdapter(getActivity(), new ArrayList<com.syvorix.testbuild.model.Number>());
                    numbersList.setAdapter(numbersAdapter);
                    numbersAdapter.setOnBuyListener(new FNNumbersAdapter.CallBack() {

                        @Override
                        public void onClick(Number number, String currency) {
                            sendCreditsDialog(number, currency);
                        }
                    });

                    typeBtn.setBackgroundResource(R.drawable.button_fg_inac);
                    typeBtnText.setVisibility(View.VISIBLE);
                    typeSpinner.setVisibility(View.GONE);
                    helpBack2.setBackground(null);
                    helpBack2text.setVisibility(View.GONE);
                    helpBack1.setBackgroundResource(R.drawable.round_button);
                    helpBack1.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    helpBack1text.setVisibility(View.VISIBLE);
                    countryBtn.setBackgroundResource(R.drawable.button_fg);
                    numbersList.setVisibility(View.INVISIBLE);

                } else {

                    // The type labels are rebuilt from types on each country choice, with the
                    // placeholder first, because clear in the placeholder branch empties the list
                    // behind the previous adapter.
                    typesStr = new ArrayList<>();
                    typesStr.add(getString(R.string.choseType));
                    for (int i = 0; i < types.size(); i++) {
                        typesStr.add(types.get(i).type);
                    }
                    ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typesStr);
                    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    typeSpinner.setAdapter(typeAdapter);
                    // Position p maps to countriesIso.get(p - 1), so position 1 is the first ISO
                    // code; it is lowercased for the flag lookup.
                    contactCountryFlag.setImageResource(PhoneUtil.getFlag(countriesIso.get(countrySpinner.getSelectedItemPosition() - 1).toLowerCase()));

                    // A type left selected from the previous country is reset to the placeholder
                    // and its list removed, so numbers for the old country are not shown.
                    if (typeSpinner.getSelectedItemPosition() > 0) {
                        numbersList.setAdapter(null);
                        typeSpinner.setSelection(0);
                    }

                    // Moves the hint from step one to step two and reveals the type spinner in
                    // place of its inactive label.
                    helpBack1.setBackground(null);
                    helpBack1text.setVisibility(View.INVISIBLE);
                    helpBack2.setBackgroundResource(R.drawable.round_button);
                    helpBack2.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    helpBack2text.setVisibility(View.VISIBLE);
                    helpBack2text.setTextColor(FNskin.defaultTextColor);
                    typeBtnText.setVisibility(View.GONE);
                    typeSpinner.setVisibility(View.VISIBLE);
                    countryBtn.setBackgroundResource(R.drawable.button_fg_selected);
                    typeBtn.setBackgroundResource(R.drawable.button_fg);
                    numbersList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, final int position, long id) {
                if (paymentContainer.getVisibility() == View.VISIBLE)
                    paymentContainer.setVisibility(View.GONE);

                // With the placeholder type selected, an empty list is shown instead of loading
                // numbers.
                if (position == 0) {
                    FNNumbersAdapter numbersAdapter = new FNNumbersAdapter(getActivity(), new ArrayList<com.syvorix.testbuild.model.Number>());
                    numbersList.setAdapter(numbersAdapter);
                    numbersAdapter.setOnBuyListener(new FNNumbersAdapter.CallBack() {

                        @Override
                        public void onClick(Number number, String currency) {
                            sendCreditsDialog(number, currency);
                        }
                    });

                } else {
                    // A real type is chosen: the step two hint is dropped and loadNumbers fetches
                    // numbers for the current country and type.
                    helpBack2.setBackground(null);
                    helpBack2text.setVisibility(View.INVISIBLE);
                    typeBtn.setBackgroundResource(R.drawable.button_fg_selected);
                    loadNumbers();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadTypes();

    }

    /**
     * Builds and shows the confirmation dialog for one number, with its formatted number, its
     * price with the currency, and its velocity value in the fee row. It also binds numberAliasED,
     * which buyNumber reads, so buyNumber relies on this dialog having been built first.
     */
    protected void onPay(final Number number, final String currency) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.buy_number_dialog, null);

        String phone = number.getPhone();
        String amount = number.getPrice() + " " + currency;
        String transactionFeeAmount = number.getVelocity();

        // The alias field follows the forwarding container's visibility, so it is hidden whenever
        // forwarding is hidden.
        dialogView.findViewById(R.id.myNumberEdit).setVisibility(forwardingNumberContainer.getVisibility());

        final TextView title = (TextView) dialogView.findViewById(androidx.media.R.id.title);
        title.setText(String.format(getString(R.string.buyNumberTitle), Const.appName));

        final TextView numberView = (TextView) dialogView.findViewById(R.id.number);
        numberView.setText(PhoneUtil.getFormatedPhone(phone));

        // With the placeholder selected the index is -1, the array lookup throws, and the catch
        // hides the forwarding row instead.
        try {
            final TextView forwardingNumberView = (TextView) dialogView.findViewById(R.id.forwardingNumber);
            forwardingNumberView.setText(PhoneUtil.getFormatedPhone(fNumbers[forwardingNumber.getSelectedItemPosition() - 1]));
        } catch (Exception e) {
            e.printStackTrace();

            LinearLayout fNContainer = (LinearLayout) dialogView.findViewById(R.id.forwarding);
            fNContainer.setVisibility(View.GONE);
        }

        final TextView amountView = (TextView) dialogView.findViewById(R.id.amount);
        amountView.setText(amount);

        final TextView transactionFeeAmountView = (TextView) dialogView.findViewById(R.id.transactionFeeAmount);
        transactionFeeAmountView.setText(transactionFeeAmount);

        dialogView.findViewById(R.id.send).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        ((Button) dialogView.findViewById(R.id.send)).setTextColor(FNskin.defaultTextColor);

        builder.setView(dialogView);

        numberAliasED = (EditText) dialogView.findViewById(R.id.numberName);
        final AlertDialog alertDialog = builder.create();
        // Change only closes the dialog, leaving the payment panel open so another choice can be
        // made.
        View changeBtn = dialogView.findViewById(R.id.change);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button sendBtn = (Button) dialogView.findViewById(R.id.send);
        // Send closes this dialog before buyNumber opens its own processing dialog.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                buyNumber(number.getPhone());
            }
        });

        alertDialog.show();
    }

    /**
     * Fills the forwarding spinner with a placeholder and then one "name (formatted number)" entry
     * per fNumbers index, taking the name from fNames at the same index.
     */
    private void loadForwarding() {

        forwardingPhones = new ArrayList<>();
        String zeroItem = getString(R.string.choseNum);
        forwardingPhones.add(zeroItem);

        for (int i = 0; i < fNumbers.length; i++) {
            // An entry whose name lookup or formatting throws is left out and the loop goes on.
            try {
                forwardingPhones.add(fNames[i] + " (" + PhoneUtil.getFormatedPhone(fNumbers[i]) + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, forwardingPhones);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        forwardingNumber.setAdapter(adapter);

        forwardingNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, final int position, long id) {
                // A real choice shows the price line, and the ribbon appears only when the number
                // in the panel has a free period; back on the placeholder both are hidden, so
                // while forwarding is shown the price line needs a forwarding choice.
                if (position > 0) {
                    // Position p maps to fNames[p - 1], so position 1 is the myNumber label.
                    selectedForwardingName = fNames[position - 1];
                    subscriptionForMonth.setVisibility(View.VISIBLE);
                    if (freePeriod != null && !freePeriod.equals("")) {
                        ribbon.setVisibility(View.VISIBLE);
                    } else {
                        ribbon.setVisibility(View.GONE);
                    }
                } else {
                    subscriptionForMonth.setVisibility(View.GONE);
                    ribbon.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Opens the payment panel for a number chosen in the list: it shows the number and the monthly
     * price line, stores the free period, and makes the price line open onPay. Whether the price
     * line is visible is set by the forwarding spinner or by hideForwarding, not here.
     */
    protected void sendCreditsDialog(final Number number, final String currency) {

        paymentContainer.setVisibility(View.VISIBLE);
        selectedNumber.setText(PhoneUtil.getFormatedPhone(number.getPhone()));
        // The format string receives the upper-cased currency first and the price second.
        subscriptionForMonth.setText(String.format(getString(R.string.subscription_1_month), currency.toUpperCase(), number.getPrice()));
        freePeriod = number.getFreeSubscribtionDuration();
        subscriptionForMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPay(number, currency);
            }
        });
    }

    /**
     * Sends the purchase request for phone with the selected forwarding number, alias and
     * forwarding name; the processing dialog stays up until a result dialog replaces it.
     */
    protected void buyNumber(final String phone) {
        String forwardTo;

        // The placeholder selection gives index -1, and the caught exception turns that into an
        // empty forwarding number.
        try {
            forwardTo = fNumbers[forwardingNumber.getSelectedItemPosition() - 1];
        } catch (Exception e) {
            e.printStackTrace();
            forwardTo = "";
        }

        // Without a forwarding number the alias and forwarding name are cleared as well, so the
        // request carries none of the three.
        if (forwardTo.isEmpty()) {
            numberAliasED.setText("");
            selectedForwardingName = "";
        }

        // Parameter order follows Const.BUY_NUMBER: app id, phone, "6", forwarding number, alias,
        // forwarding name.
        String url = String.format(Const.BUY_NUMBER, Const.APP_ID, phone, "6", forwardTo, numberAliasED.getText().toString(), selectedForwardingName);

        // processing must run before the request so that processingDialog is set when a result
        // dialog dismisses it.
        processing();
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {

            @Override
            public void onReceived(JSONObject data) {
                try {
                    final boolean isError = data.getBoolean("error");
                    if (!isError) {
                        // An answer without error but with alreadyOwner equal to 1 is shown as a
                        // failure, with the same retry dialog.
                        if (data.has("alreadyOwner") && data.getInt("alreadyOwner") == 1) {
                            unSuccessfulTopUp(phone);
                        } else {
                            // On success the number is saved, the activity is told to refresh its
                            // history, and the panel and list are hidden.
                            successfulTopUp();
                            Const.saveSmsNumber(phone);
                            ((BuyNumberActivity) getActivity()).needUpdateHistory = true;
                            initScreen();
                        }
                        // Reloads the list for the country and type still selected after either
                        // non-error answer, so the numbers shown match the server.
                        loadNumbers();
                    } else {
                        unSuccessfulTopUp(phone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Network errors also show the failure dialog, whose retry sends the same phone
                // again.
                unSuccessfulTopUp(phone);
            }
        });
    }

    /**
     * Hides the panel and list. The spinners keep the country and type, so the loadNumbers that
     * follows a purchase lists them again without the bought number.
     */
    protected void initScreen() {
        paymentContainer.setVisibility(View.GONE);
        numbersList.setVisibility(View.GONE);
    }

    /**
     * Closes the processing dialog, then shows the number_bought dialog in a transparent window
     * that closes when its view is tapped. The try lets a missing processingDialog be skipped.
     */
    protected void successfulTopUp() {
        try {
            processingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.number_bought, null);

        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Creates the processing dialog and keeps it in processingDialog so the result dialogs can
     * close it. A tap on its view closes it, and tryAgain also sets isCancel before closing.
     */
    protected void processing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.number_processing, null);

        builder.setView(dialogView);
        processingDialog = builder.create();

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processingDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                processingDialog.dismiss();
            }
        });

        processingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        processingDialog.show();
    }

    /**
     * Closes the processing dialog and shows the failure dialog. Its tryAgain button calls
     * buyNumber with the same phone, which reads the forwarding spinner and the alias field again
     * at that moment.
     */
    protected void unSuccessfulTopUp(final String phone) {
        try {
            processingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.credits_not_send, null);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        dialogView.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                buyNumber(phone);
            }
        });

        builder.setView(dialogView);

        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The no-title feature is requested before show, because window features must be set
        // before the dialog's content is created.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Fetches countries and number types for the numbersCategory setting and fills both spinners.
     * The lists are replaced before the request, so types is non-null from here on, which is what
     * onViewCreated checks. The progress indicator is hidden on success, on a parse failure and on
     * a network error.
     */
    protected void loadTypes() {
        // Forwarding is hidden unless the canForwardNumbers setting is exactly "1".
        if (!DBController.getInstance().getSettingProperty("6", "canForwardNumbers")
                .equals("1"))
            hideForwarding();

        final String url= String.format(Const.NUMBERS_TYPES,Const.APP_ID,
                DBController.getInstance().getSettingProperty("6","numbersCategory"),
                6);

        Const.showProgress(getActivity());

        countries = new ArrayList<>();
        countriesIso = new ArrayList<>();
        types = new ArrayList<>();
        typesStr = new ArrayList<>();
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject jData) {
                try {
                    Logger.e("" + jData);

                    JSONArray jCountries = jData.getJSONObject("data").getJSONArray("countries");
                    // Both label lists get a placeholder first while countriesIso and types do
                    // not, which gives the p - 1 mapping used elsewhere; with two countries,
                    // spinner position 2 reads countriesIso.get(1).
                    countries.add("Country");

                    for (int i = 0; i < jCountries.length(); i++) {
                        // The ISO code is upper-cased for the country-name lookup but stored in
                        // countriesIso as received.
                        countries.add(PhoneUtil.getCountryByIso(jCountries.getString(i).toUpperCase()));
                        countriesIso.add(jCountries.getString(i));
                    }

                    typesStr.add("Chose type");
                    JSONArray jTypes = jData.getJSONObject("data").getJSONArray("types");
                    for (int i = 0; i < jTypes.length(); i++) {
                        typesStr.add(jTypes.getJSONObject(i).getString("type"));
                        types.add(new NumberType(jTypes.getJSONObject(i).getInt("serviceId"), jTypes.getJSONObject(i).getString("type")));
                    }

                    ArrayAdapter<String> adapterC = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_item, countries);
                    adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    countrySpinner.setAdapter(adapterC);

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typesStr);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    typeSpinner.setAdapter(adapter);

                    Const.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    Const.hideProgress();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                Const.hideProgress();
            }
        });
    }

    /**
     * Needs a real country and type selected: both spinner positions are shifted down by one to
     * index countriesIso and types, and the type's name, not its serviceId, goes into the request.
     */
    protected void loadNumbers() {

        String iso = countriesIso.get(countrySpinner.getSelectedItemPosition() - 1);
        String type = types.get(typeSpinner.getSelectedItemPosition() - 1).type;

        Const.showProgress(getActivity());
        final String url = String.format(Const.GET_NUMBERS, Const.APP_ID, iso, type, "6");

        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject jData) {
                try {
                    ArrayList<Number> numbers;

                    // The numbers field is read as a string and parsed by Gson into a list of
                    // Number; the currency from the same data object is given to the adapter,
                    // which hands it back in the buy callback.
                    String numbersString = jData.getJSONObject("data").getString("numbers");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<com.syvorix.testbuild.model.Number>>() {
                    }.getType();
                    numbers = gson.fromJson(numbersString, listType);
                    Logger.e("" + numbers);

                    FNNumbersAdapter numbersAdapter = new FNNumbersAdapter(getActivity(), numbers);
                    numbersAdapter.setCurrency(jData.getJSONObject("data").getString("currency"));
                    numbersList.setAdapter(numbersAdapter);
                    numbersAdapter.setOnBuyListener(new FNNumbersAdapter.CallBack() {

                        @Override
                        public void onClick(Number number, String currency) {
                            sendCreditsDialog(number, currency);
                        }
                    });
                    // The list becomes visible only after a successful parse; on failure it keeps
                    // its previous visibility.
                    numbersList.setVisibility(View.VISIBLE);

                    Const.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    Const.hideProgress();
                }
            }
        });

    }

    /**
     * Used when forwarding is not allowed: with no forwarding choice to make, the price line is
     * shown directly and the ribbon follows freePeriod, which is still null on the first call from
     * loadTypes.
     */
    protected void hideForwarding() {
        forwardingNumberContainer.setVisibility(View.GONE);
        subscriptionForMonth.setVisibility(View.VISIBLE);

        if (freePeriod != null && !freePeriod.equals("")) {
            ribbon.setVisibility(View.VISIBLE);
        } else {
            ribbon.setVisibility(View.GONE);
        }
    }


    /**
     * Pairs a type name from the server with its serviceId; in this class only the name is read,
     * for the spinner labels and the numbers request.
     */
    public class NumberType {
        public int serviceId;
        public String type;

        public NumberType(int serviceId, String type) {
            super();
            this.serviceId = serviceId;
            this.type = type;
        }

    }

}
