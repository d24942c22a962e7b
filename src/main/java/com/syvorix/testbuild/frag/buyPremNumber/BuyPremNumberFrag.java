/*
 * Runs the premium version of the number-buying screen on top of BuyNumberFrag, replacing how
 * options and numbers are loaded and bought. loadTypes fills the country and type lists, each with
 * a prompt entry first, and binds them to the spinners. loadNumbers turns the two selections into
 * a request and shows the available numbers, whose buy action leads to sendCreditsDialog. onPay
 * builds the confirmation dialog, whose send button calls buyNumber with the chosen alias and
 * optional forwarding target. A successful purchase saves the number as the SMS number and sets
 * needUpdateHistory on BuyNumberActivity.
 */
package com.syvorix.testbuild.frag.buyPremNumber;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.services.BuyNumberActivity;
import com.syvorix.testbuild.adapters.FNNumbersAdapter;
import com.syvorix.testbuild.frag.buyNumber.BuyNumberFrag;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyPremNumberFrag extends BuyNumberFrag {
    private String numberName;
    /**
     * Assigned only when onPay builds the confirmation dialog; buyNumber reads the alias from it.
     */
    private EditText numberAliasED;

    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_buy_prem_number, container, false);
        }
        return view;
    }

    @Override
    protected void loadTypes() {
        // The category comes from stored setting "8", while the final 8 is passed as an integer.
        String link = String.format(Const.NUMBERS_TYPES, Const.APP_ID, DBController.getInstance().getSettingProperty("8", "numbersCategory"), 8);
        // Fresh lists on every call keep repeated loads from appending duplicate entries.
        countries = new ArrayList <> ();
        countriesIso = new ArrayList <> ();
        types = new ArrayList <> ();
        typesStr = new ArrayList <> ();
        Interaction.getInstance().sendRequestA(false, link, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject result) {
                try {
                    Logger.e("" + result);
                    JSONArray jCountries = result.getJSONObject("data").getJSONArray("countries");
                    // countries and typesStr get a prompt at index 0 that countriesIso and types
                    // lack, so spinner position p maps to index p - 1; position 1 picks
                    // countriesIso entry 0.
                    countries.add(getString(R.string.country));
                    for (int i = 0; i < jCountries .length(); i++) {
                        // Only the display-name lookup uses the uppercased code; countriesIso
                        // keeps the server's spelling for the request in loadNumbers.
                        countries.add(PhoneUtil.getCountryByIso(jCountries.getString(i).toUpperCase()));
                        countriesIso.add(jCountries.getString(i));
                    }

                    typesStr.add(getString(R.string.choseType));
                    JSONArray jTypes = result.getJSONObject("data").getJSONArray("types");
                    for (int i = 0; i < jTypes.length(); i++) {
                        typesStr.add(jTypes.getJSONObject(i).getString("type"));
                        types.add(new NumberType(jTypes.getJSONObject(i).getInt("serviceId"), jTypes.getJSONObject(i).getString("type")));
                    }

                    ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, countries); //selected item will look like a spinner set from XML
                    countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    countrySpinner.setAdapter(countryAdapter);

                    ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typesStr); //selected item will look like a spinner set from XML
                    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    typeSpinner.setAdapter(typeAdapter);

                    // Progress is hidden on success, on a parse failure and in onError alike.
                    Const.hideProgress();
                } catch (Exception ex) { Const.hideProgress(); ex.printStackTrace(); }
            }

            @Override
            public void onError(VolleyError er) { super.onError(er); Const.hideProgress(); }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forwarding controls stay only when setting "8" has canForwardNumbers equal to "1". Any
        // other value hides them after the parent has set up the view.
        if (!DBController.getInstance().getSettingProperty("8", "canForwardNumbers").equals("1")) {
            hideForwarding();
        }
    }

    @Override
    protected void buyNumber(String number) {

        // The forwarding spinner also has a prompt at position 0, so its position is reduced by 1
        // before indexing fNumbers. With no forwarding chosen (or hidden) the target is empty.
        String forwardTo;
        try {
            forwardTo = fNumbers[forwardingNumber.getSelectedItemPosition() - 1];
        } catch (Exception e) {
            e.printStackTrace();
            forwardTo = "";
        }
        // numberAliasED is assigned only in onPay, so this depends on the confirmation dialog
        // having been built first, as the send button ensures.
        String link = String.format(Const.BUY_NUMBER, Const.APP_ID, number, "8", forwardTo,
                numberAliasED.getText().toString(), selectedForwardingName);

        processing();
        Interaction.getInstance().sendRequestA(false, link, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject result) {
                try {
                    if (!result.getBoolean("error")) {
                        // A reply without the error flag but with alreadyOwner equal to 1 still
                        // counts as a failed purchase. Only a real purchase saves the SMS number
                        // and sets needUpdateHistory, so NumbersList reloads on its next view
                        // creation.
                        if (result.has("alreadyOwner") && result.getInt("alreadyOwner") == 1) unSuccessfulTopUp(number);
                        else {
                            successfulTopUp();
                            Const.saveSmsNumber(number);
                            ((BuyNumberActivity) getActivity()).needUpdateHistory = true;
                            initScreen();
                        }
                        // The available list refreshes after either outcome of a reply without the
                        // error flag, but not after a reported error.
                        loadNumbers();
                    } else unSuccessfulTopUp(number);
                } catch (Exception ex) { ex.printStackTrace(); }
            }

            @Override
            public void onError(VolleyError er) { super.onError(er); unSuccessfulTopUp(number);}
        });
    }

    @Override
    protected void onPay(final com.syvorix.testbuild.model.Number number, final String currency) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.buy_number_dialog, null);
        final String phone = number.getPhone();
        // Price and currency are joined with a space for display, and the fee row shows
        // getVelocity as returned.
        String amount = number.getPrice() + " " + currency;
        String transactionFee = number.getVelocity();
        ((TextView)dialogView.findViewById(R.id.receive)).setText(number.getNumberType());
        ((TextView)dialogView.findViewById(R.id.title)).setText(String.format(getString(R.string.buyNumberTitle), Const.appName));
        ((TextView)dialogView.findViewById(R.id.number)).setText(PhoneUtil.getFormatedPhone(phone));
        numberAliasED = dialogView.findViewById(R.id.numberName);

        // Uses the same position - 1 mapping as buyNumber; with the prompt selected the lookup
        // throws and the forwarding row is hidden.
        try {
            ((TextView)dialogView.findViewById(R.id.forwardingNumber)).setText(PhoneUtil.getFormatedPhone(fNumbers[forwardingNumber.getSelectedItemPosition() - 1]));
        } catch (Exception ex) {
            ex.printStackTrace();
            ((LinearLayout) dialogView.findViewById(R.id.forwarding)).setVisibility(View.GONE);
        }

        ((TextView)dialogView.findViewById(R.id.amount)).setText(amount);
        ((TextView)dialogView.findViewById(R.id.transactionFeeAmount)).setText(transactionFee);
        // The send button takes the skin's default background and text colours.
        dialogView.findViewById(R.id.send).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        ((Button)dialogView.findViewById(R.id.send)).setTextColor(FNskin.defaultTextColor);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        dialogView.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Change only closes the dialog and leaves the selections as they were.
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before buyNumber runs, but numberAliasED still holds its text
                // field, so the typed alias is read afterwards.
                alertDialog.dismiss();
                buyNumber(number.getPhone());
            }
        });
        alertDialog.show();
    }

    @Override
    protected void loadNumbers() {
        // Both spinners must be on a real entry: at position 0 the lookup uses index -1 and throws
        // here, outside the try block, before any request is sent.
        String iso = countriesIso.get(countrySpinner.getSelectedItemPosition() - 1);
        String type = types.get(typeSpinner.getSelectedItemPosition() - 1).type;
        String link = String.format(Const.GET_NUMBERS, Const.APP_ID, iso, type, "8");
        Interaction.getInstance().sendRequestA(false, link, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject result) {
                try {
                    // An error reply shows a dialog but parsing goes on; if data is then missing,
                    // the catch hides the progress.
                    if (result.getString("error").equals("true")) Const.showErrorDialog(getActivity(), result.getString("message"));
                    Gson g = new Gson();
                    // The numbers field is a JSON string inside data and is parsed by Gson. The
                    // currency from the same object goes to the adapter for display.
                    ArrayList<com.syvorix.testbuild.model.Number> numbers = g.fromJson(result.getJSONObject("data").getString("numbers"), new TypeToken<List<com.syvorix.testbuild.model.Number>>(){}.getType());
                    Logger.e("" + numbers);
                    FNNumbersAdapter fnNumbersAdapter = new FNNumbersAdapter(getActivity(), numbers);
                    fnNumbersAdapter.setCurrency(result.getJSONObject("data").getString("currency"));
                    numbersList.setAdapter(fnNumbersAdapter);
                    fnNumbersAdapter.setOnBuyListener(new FNNumbersAdapter.CallBack() {
                        @Override
                        public void onClick(com.syvorix.testbuild.model.Number number, String currency) {
                            // Each row's buy action passes its number and the reply's currency to
                            // sendCreditsDialog.
                            sendCreditsDialog(number, currency);
                        }
                    });
                    Const.hideProgress();
                    // The list becomes visible only after the adapter is set; on a failed request
                    // the listener's default onError hides the progress indicator.
                    numbersList.setVisibility(View.VISIBLE);
                } catch (Exception ex) { Const.hideProgress(); ex.printStackTrace(); }
            }
        });
    }
}
