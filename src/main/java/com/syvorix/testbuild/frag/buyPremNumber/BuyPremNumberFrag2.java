/*
 * Lets the user pick a country and a number type from two spinners, lists the numbers the server
 * offers for that pair, and buys one after a confirmation dialog. onViewCreated wires the views
 * and listeners and then calls loadTypes, which fills both spinners. Choosing a type calls
 * loadNumbers, and tapping buy in a list row leads through sendCreditsDialog to buyNumber.
 * buyNumber opens the processing dialog held in processingDialog, and successfulTopUp or
 * unSuccessfulTopUp dismisses it and shows the outcome. Both spinners have a placeholder at
 * position 0, so countriesIso and types are indexed by spinner position minus one.
 */
package com.syvorix.testbuild.frag.buyPremNumber;

import android.app.AlertDialog;
import android.graphics.Color;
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
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyPremNumberFrag2 extends BaseFrag {

    /**
     * Inflated layout, kept across onCreateView calls so the same view and its spinner state are
     * reused when the fragment's view is recreated.
     */
    private View view;
    /**
     * countries holds display names with a placeholder at index 0, while countriesIso holds the
     * raw codes without it, so country spinner position p maps to countriesIso.get(p - 1).
     * typesStr holds the type spinner labels, also with a placeholder at index 0.
     */
    private ArrayList<String> countries, countriesIso, typesStr;
    /**
     * Types parsed from the server in response order; type spinner position p maps to types.get(p
     * - 1). A non-null value means loadTypes has already run.
     */
    private ArrayList<NumberType> types;
    private Spinner countrySpinner, typeSpinner;
    private ImageView contactCountryFlag;
    ListView numbersList;
    private View typeBtn, countryBtn, helpBack1, helpBack2;
    private TextView typeBtnText, helpBack1text, helpBack2text;
    /**
     * Dialog opened by processing() and dismissed by whichever purchase result handler runs.
     */
    private AlertDialog processingDialog;
    private boolean isCancel = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_buy_prem_number, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looked up before the early return, so this field is reassigned on every call.
        numbersList = view.findViewById(R.id.numbersList);
        // Once types exists, the views, listeners and data were already set up on the cached view,
        // so the rest is skipped and loadTypes is not repeated.
        if (types != null) {
            return;
        }
        helpBack2 = view.findViewById(R.id.helpBack2);
        helpBack2text = view.findViewById(R.id.helpBack2text);
        helpBack1 = view.findViewById(R.id.helpBack1);
        helpBack1text = view.findViewById(R.id.helpBack1text);
        countryBtn = view.findViewById(R.id.countryBtn);
        typeBtn = view.findViewById(R.id.typeBtn);
        typeBtnText = view.findViewById(R.id.typeBtnText);
        // Initial state highlights the country-step hint in the skin colors and hides the
        // type-step hint.
        helpBack2.setBackground(null);
        helpBack2text.setVisibility(View.GONE);
        helpBack1.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        helpBack1text.setTextColor(FNskin.defaultTextColor);
        typeSpinner = view.findViewById(R.id.typeSpinner);
        countrySpinner = view.findViewById(R.id.countrySpinner);
        contactCountryFlag = view.findViewById(R.id.contactCountryFlag);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the country placeholder: reset to the initial state with an empty
                // number list and the type spinner hidden behind its button text.
                if (position == 0) {
                    contactCountryFlag.setImageResource(R.drawable.globe);
                    ((ArrayAdapter) typeSpinner.getAdapter()).clear();
                    // An empty adapter replaces any numbers shown for the previous country.
                    FNNumbersAdapter adapter = new FNNumbersAdapter(getActivity(), new ArrayList<Number>());
                    numbersList.setAdapter(adapter);
                    adapter.setOnBuyListener(new FNNumbersAdapter.CallBack() {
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
                    // Rebuilds the type labels from types each time, because choosing the
                    // placeholder country cleared the type adapter.
                    typesStr = new ArrayList<>();
                    typesStr.add(getString(R.string.choseType));
                    for (int i = 0; i < types.size(); i++) {
                        typesStr.add(types.get(i).type);
                    }
                    ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typesStr);
                    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    typeSpinner.setAdapter(typeAdapter);
                    // Offset by one for the placeholder: with countries [placeholder, A, B],
                    // choosing position 2 reads countriesIso.get(1). The code is lowercased before
                    // the flag lookup.
                    contactCountryFlag.setImageResource(PhoneUtil.getFlag(countriesIso.get(countrySpinner.getSelectedItemPosition() - 1).toLowerCase()));
                    // If a real type is still selected, the old numbers are dropped and the type
                    // spinner goes back to its placeholder, so numbers for the new country are
                    // fetched only after a type is chosen again.
                    if (typeSpinner.getSelectedItemPosition() > 0) {
                        numbersList.setAdapter(null);
                        typeSpinner.setSelection(0);
                    }
                    // Moves the hint highlight from the country step to the type step.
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
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type placeholder shows an empty list; any real type fetches numbers for the
                // current country and type.
                if (position == 0) {
                    FNNumbersAdapter adapter = new FNNumbersAdapter(getActivity(), new ArrayList<Number>());
                    numbersList.setAdapter(adapter);
                    adapter.setOnBuyListener(new FNNumbersAdapter.CallBack() {
                        @Override
                        public void onClick(Number number, String currency) {
                            sendCreditsDialog(number, currency);
                        }
                    });
                } else {
                    // Hides the type-step hint, since both choices are now made.
                    helpBack2.setBackground(null);
                    helpBack2text.setVisibility(View.INVISIBLE);
                    typeBtn.setBackgroundResource(R.drawable.button_fg_selected);
                    // loadNumbers reads both spinner positions, so it runs here only when the type
                    // position is above 0.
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
     * Fills the confirmation dialog from the chosen number. Send dismisses it and starts
     * buyNumber; Change only dismisses it.
     */
    private void sendCreditsDialog(final Number number, String currency) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.buy_number_dialog, null);
        final String phone = number.getPhone();
        // Price and currency joined by a space, e.g. price 4.99 with currency USD shows as "4.99
        // USD".
        String amount = number.getPrice() + " " + currency;
        // The fee field shows the value returned by number.getVelocity().
        String transactionFee = number.getVelocity();
        TextView type = dialogView.findViewById(R.id.receive);
        type.setText(number.getNumberType());
        TextView title = dialogView.findViewById(androidx.media.R.id.title);
        title.setText(String.format(getString(R.string.buyNumberTitle), Const.appName));
        TextView numberTV = dialogView.findViewById(R.id.number);
        numberTV.setText(phone);
        TextView amountTV = dialogView.findViewById(R.id.amount);
        amountTV.setText(amount);
        TextView transactionFeeAmount = dialogView.findViewById(R.id.transactionFeeAmount);
        transactionFeeAmount.setText(transactionFee);
        dialogView.findViewById(R.id.send).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        ((Button) dialogView.findViewById(R.id.send)).setTextColor(FNskin.defaultTextColor);
        builder.setView(dialogView);
        // The dialog is created before the listeners are attached so each click handler can
        // dismiss it.
        final AlertDialog alertDialog = builder.create();
        dialogView.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Buys the same phone that the dialog displays.
                buyNumber(number.getPhone());
            }
        });
        alertDialog.show();
    }

    /**
     * The processing dialog is shown before the request, so processingDialog is set by the time
     * either result handler dismisses it.
     */
    private void buyNumber(final String phone) {
        String url = String.format(Const.BUY_NUMBER, Const.APP_ID, phone, "8");
        processing();
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                try {
                    // A false error flag combined with alreadyOwner equal to 1 is still reported
                    // as a failure; only a false error flag without that marker counts as a
                    // purchase.
                    boolean hasError = response.getBoolean("error");
                    if (!hasError) {
                        if (response.has("alreadyOwner") && response.getInt("alreadyOwner") == 1) {
                            unSuccessfulTopUp(phone);
                        } else {
                            successfulTopUp();
                            // Records the number and flags the host activity so PremNumbersList
                            // reloads its history the next time its view is created. The cast
                            // requires this fragment to be hosted by BuyNumberActivity.
                            Const.saveSmsNumber(phone);
                            ((BuyNumberActivity) getActivity()).needUpdateHistory = true;
                        }
                        // After any non-error response the offered numbers are fetched again, so
                        // the list reflects the purchase.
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
                // Network errors show the failure dialog, which offers a retry for the same phone.
                super.onError(error);
                unSuccessfulTopUp(phone);
            }
        });
    }

    private void successfulTopUp() {
        // The dismiss is wrapped so that an exception there, such as processingDialog still being
        // null, does not block the success dialog.
        try {
            processingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.number_bought, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // A transparent window background leaves only the inflated layout visible; a tap anywhere
        // on it closes the dialog.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Builds a new dialog on each call and overwrites processingDialog, so the field refers to the
     * most recent one.
     */
    private void processing() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.number_processing, null);
        builder.setView(view);
        processingDialog = builder.create();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processingDialog.dismiss();
            }
        });
        // Dismisses the dialog and sets isCancel.
        view.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                processingDialog.dismiss();
            }
        });
        processingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        processingDialog.show();
    }

    private void unSuccessfulTopUp(final String phone) {
        // Same guarded dismiss as in successfulTopUp.
        try {
            processingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.credits_not_send, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // Retry calls buyNumber with the same phone, which opens a fresh processing dialog and
        // sends the request again.
        view.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                buyNumber(phone);
            }
        });
        builder.setView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The title feature is requested before show(), while the window feature can still be
        // changed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Requests the countries and types offered for the category stored in settings, then fills
     * both spinners.
     */
    private void loadTypes() {
        String url = String.format(Const.NUMBERS_TYPES, Const.APP_ID, DBController.getInstance().getSettingProperty("8", "numbersCategory"), 8);
        // The lists are replaced before the request is sent, so types is non-null from here on and
        // onViewCreated will not call this again.
        countries = new ArrayList<>();
        countriesIso = new ArrayList<>();
        types = new ArrayList<>();
        typesStr = new ArrayList<>();
        // The progress indicator is hidden on success, on a parse failure and on a network error.
        Const.showProgress(getActivity());
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                try {
                    Logger.e("" + response);
                    JSONArray countriesList = response.getJSONObject("data").getJSONArray("countries");
                    // Placeholder first, then one display name per code; countriesIso gets the
                    // same codes in the same order without a placeholder. E.g. codes ["us", "de"]
                    // give countries [placeholder, name of US, name of DE] and countriesIso ["us",
                    // "de"].
                    countries.add(getString(R.string.country));
                    for (int i = 0; i < countriesList.length(); i++) {
                        countries.add(PhoneUtil.getCountryByIso(countriesList.getString(i).toUpperCase()));
                        countriesIso.add(countriesList.getString(i));
                    }
                    typesStr.add(getString(R.string.choseType));
                    JSONArray typesList = response.getJSONObject("data").getJSONArray("types");
                    // Each type entry supplies a serviceId and a type label; the label goes into
                    // both typesStr and types.
                    for (int i = 0; i < typesList.length(); i++) {
                        typesStr.add(typesList.getJSONObject(i).getString("type"));
                        types.add(new NumberType(typesList.getJSONObject(i).getInt("serviceId"),
                                typesList.getJSONObject(i).getString("type")));
                    }
                    // Setting the adapters makes both spinners start at their placeholder in
                    // position 0.
                    ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, countries);
                    countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    countrySpinner.setAdapter(countryAdapter);
                    ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typesStr);
                    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    typeSpinner.setAdapter(typeAdapter);
                    Const.hideProgress();
                } catch (Exception e) {
                    Const.hideProgress();
                    e.printStackTrace();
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
     * Precondition: both spinners are past their placeholder; at position 0, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private void loadNumbers() {
        String country = countriesIso.get(countrySpinner.getSelectedItemPosition() - 1);
        String type = types.get(typeSpinner.getSelectedItemPosition() - 1).type;
        // The type label, not serviceId, is sent as the type parameter.
        String url = String.format(Const.GET_NUMBERS, Const.APP_ID, country, type, "8");
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                try {
                    // error is compared as the string "true". The message dialog is shown, but
                    // parsing still continues; if data or numbers is missing, the exception is
                    // caught and only printed.
                    if (response.getString("error").equals("true")) {
                        Const.showErrorDialog(getActivity(), response.getString("message"));
                    }
                    // numbers arrives as a JSON string inside data, and Gson parses it into Number
                    // objects.
                    List<Number> list = new Gson().fromJson(response.getJSONObject("data").getString("numbers"), new TypeToken<List<Number>>() {
                    }.getType());
                    Logger.e("" + list);
                    FNNumbersAdapter adapter = new FNNumbersAdapter(getActivity(), list);
                    // The currency from data is given to the adapter, which passes it back with
                    // the tapped number to sendCreditsDialog.
                    adapter.setCurrency(response.getJSONObject("data").getString("currency"));
                    numbersList.setAdapter(adapter);
                    adapter.setOnBuyListener(new FNNumbersAdapter.CallBack() {
                        @Override
                        public void onClick(Number number, String currency) {
                            sendCreditsDialog(number, currency);
                        }
                    });
                    // Every country change sets the list to INVISIBLE, so it reappears only after
                    // numbers load.
                    numbersList.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs a server service id with its type label; this fragment reads only type.
     */
    private class NumberType {
        public int serviceId;
        public String type;

        public NumberType(int serviceId, String type) {
            this.serviceId = serviceId;
            this.type = type;
        }
    }
}
