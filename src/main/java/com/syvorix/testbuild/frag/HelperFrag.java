/*
 * Base fragment for payment screens that need country filtering. On view creation it fetches the
 * supported country ISO codes once and stores them in static fields shared by every instance. On a
 * background thread it then builds filteredList from the phone contacts whose country is
 * supported. The check methods test a phone number or ISO code against that list, and
 * checkTransactionFee fills a fee row for a payment. selectedContactView is not set here and has
 * to be set before the country row is tapped.
 */
package com.syvorix.testbuild.frag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.InternationalPayment;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class HelperFrag extends Fragment {

    /**
     * Static, so the fetched ISO list and the filtered contacts outlive any one fragment and are
     * shared by all instances; null means not loaded yet.
     */
    public static ArrayList<String> countries;
    public static ArrayList<ContactItem> filteredList;

    protected String selectedCountry = null;

    protected Animation fadeIn, fadeOut;

    protected ImageView defaultFlag;
    protected EditText search;

    private Spinner countrySpinner;

    private View countrySelect;
    protected View selectedContactView;

    private boolean isFirst = true, isFirstNothing = true;

    /**
     * Empty hook that subclasses can override to react when a country is chosen.
     */
    protected void onCountrySelected(){};

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countrySpinner = view.findViewById(R.id.countrySpinner);
        countrySelect = view.findViewById(R.id.countrySelect);
        defaultFlag = view.findViewById(R.id.defaultFlag);

        // Loads only when either static list is missing, so later instances reuse the earlier
        // result.
        if (filteredList == null || countries == null)
            loadCountries();

        fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        // Fill-after keeps each animation's end state, so a faded-out view stays transparent
        // instead of snapping back.
        fadeOut.setFillAfter(true);
        fadeIn.setFillAfter(true);

        countrySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the country row acts as a tap on selectedContactView; this throws if
                // that view has not been set.
                selectedContactView.performClick();
            }
        });


    }

    /**
     * Requests the ISO list and parses the response's data array with Gson into countries. It then
     * scans PhoneUtil.gContactList off the UI thread. The progress indicator stays up until the
     * scan finishes or parsing throws.
     */
    private void loadCountries() {

        final String url = String.format(Const.LOAD_COUNTRIES, Const.APP_ID);
        // Kept for the worker below, which may finish after this fragment is detached.
        final Activity activity = getActivity();

        Const.showProgress(activity);

        Interaction.getInstance().sendRequestA(false, url, null,
                new Interaction.RequestListener() {

                    @Override
                    public void onReceived(JSONObject response) {

                        try {
                            Gson gson = new Gson();
                            Type typeArrayList = new TypeToken<ArrayList<String>>() {
                            }.getType();

                            countries = gson.fromJson(response.getJSONArray("data").toString(), typeArrayList);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // filteredList is replaced with a new empty list and then
                                    // filled in place. countries is already set at this point, so
                                    // checkCountryByISO sees the newly loaded codes.
                                    filteredList = new ArrayList<ContactItem>();
                                    for (ContactItem cur : PhoneUtil.gContactList)
                                        if (checkCountryByISO(cur.getCountryIso()))
                                            filteredList.add(cur);
                                    // Only hiding the progress indicator needs the UI thread.
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Const.hideProgress();
                                        }
                                    });
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Const.hideProgress();
                        }

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A number that does not start with 0 gets a leading plus and is read as international, e.g.
     * "4420..." becomes "+4420...". A leading 0 is read as a national number in
     * Const.currentCountryIso. The parsed number's region code must appear in countries.
     */
    public boolean checkCountry(String number) {
        String num = number;
        if (!num.startsWith("0"))
            num = "+" + number;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto = null;
        try {
            numberProto = phoneUtil.parse(num, Const.currentCountryIso);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        // A parse failure leaves numberProto null, and a failed load leaves countries null; either
        // gives false.
        if (countries != null)
            for (String curIso : countries)
                if (numberProto != null && curIso.equals(phoneUtil.getRegionCodeForNumber(numberProto)))
                    return true;
        return false;
    }

    /**
     * Lowercases each stored code but not the argument, so the argument must already be lowercase:
     * stored "US" matches "us" but not "US". A null countries list throws inside the try and
     * yields false.
     */
    public boolean checkCountryByISO(String iso) {
        try {
            for (String countryIso : countries)
                if (countryIso.toLowerCase().equals(iso)) {
                    return true;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Hides the fee row when the payment has no fee. A fee ending in % is a percentage of amount:
     * "2.5%" on amount "40" gives 40 * 2.5 / 100, shown as "1.00" in the default locale, plus the
     * currency. Any other fee is shown as given. A zero fee hides the row, but the text is still
     * set. A non-numeric fee or amount throws NumberFormatException.
     */
    protected void checkTransactionFee(View root, InternationalPayment payment, String amount) {
        View vFeeContainer = root.findViewById(R.id.transactionFee);

        if (payment.getTransactionFee() == null || payment.getTransactionFee().isEmpty()) {
            vFeeContainer.setVisibility(View.GONE);
            return;
        }

        TextView vTransFee = root.findViewById(R.id.transactionFeeAmount);

        String fee = null;
        if (payment.getTransactionFee().contains("%")) {
            float feePercent = Float.parseFloat(payment.getTransactionFee().substring(0, payment.getTransactionFee().length() - 1));
            if (feePercent == 0) {
                vFeeContainer.setVisibility(View.GONE);
            }
            fee = String.format(Locale.getDefault(), "%.2f", Float.parseFloat(amount) * feePercent / 100)
                    + " " + payment.getDenominationCurrency();

        } else {
            if (Float.parseFloat(payment.getTransactionFee()) == 0) {
                vFeeContainer.setVisibility(View.GONE);
            }
            fee = payment.getTransactionFee() + " " + payment.getDenominationCurrency();
        }

        vTransFee.setText(fee);
    }


}
