/*
 * Picks a payment recipient from a contact list or from a typed number and returns it to the
 * caller in a RESULT_OK intent under PHONE_NUMBER. The choice is also stored in the payment tab of
 * FNTabActivity when that tab exists, and in the static currentItem for list taps only. Typing
 * filters the list and swaps the flag icon to the region libphonenumber finds in the text, falling
 * back to a globe.
 */
package com.syvorix.testbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.adapters.FNContactAdapter;
import com.syvorix.testbuild.frag.HelperFrag;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

public class SelectUserForPayment extends AppCompatActivity {

    private ListView list;
    private ImageView defaultFlag;
    private ImageView confirm;
    private View remove;
    private EditText search;

    private FNContactAdapter tmpContactsAdapter;

    /**
     * Extra key under which the chosen phone number is returned.
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    /**
     * Set only by a list tap; it stays null after a typed-number confirm or when the screen closes
     * without a choice.
     */
    public static ContactItem currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_for_payment);
        list = (ListView) findViewById(R.id.list);
        defaultFlag = (ImageView) findViewById(R.id.defaultFlag);
        defaultFlag.setImageResource(R.drawable.globe);
        confirm = (ImageView) findViewById(R.id.confirm);
        remove = (View) findViewById(R.id.remove);
        search = (EditText) findViewById(R.id.search);

        // The adapter gets a fresh list copied from HelperFrag.filteredList, so adding or removing
        // items in it leaves the shared list unchanged.
        List<ContactItem> all = new ArrayList<>();
        all.addAll(HelperFrag.filteredList);
        tmpContactsAdapter = new FNContactAdapter(this, all, false);
        tmpContactsAdapter.notClearFilter = true;
        list.setAdapter(tmpContactsAdapter);

        // Cleared so a choice from an earlier visit is not read as this one.
        currentItem = null;

        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        // Any editor action, not only Done, runs the confirm path; returning false leaves the
        // keyboard's default handling in place.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                confirm.performClick();
                return false;
            }
        });

        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // Position i is resolved through the adapter, so after filtering it maps to the
                // filtered item; the contact's raw phone is returned.
                ContactItem item = (ContactItem) tmpContactsAdapter.getItem(i);
                currentItem = item;
                if (FNTabActivity.getInstance().paymentTab != null)
                    FNTabActivity.getInstance().paymentTab.currentItem = item;
                Intent resultIntent = new Intent();
                resultIntent.putExtra(PHONE_NUMBER, item.getRawPhone());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        confirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Intent resultIntent = new Intent();
                // The typed text with '+' stripped is looked up among contacts, and the result
                // goes to the payment tab. The result extra carries the text exactly as typed, '+'
                // included.
                ContactItem item = PhoneUtil.findContactByPhone(search.getText().toString().replace("+", ""));
                if (FNTabActivity.getInstance().paymentTab != null)
                    FNTabActivity.getInstance().paymentTab.currentItem = item;
                resultIntent.putExtra(PHONE_NUMBER, search.getText().toString());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (tmpContactsAdapter != null) {
                    // toFilter is set before filtering starts, so the adapter already holds the
                    // current text when it filters.
                    tmpContactsAdapter.toFilter = charSequence.toString();
                    tmpContactsAdapter.getFilter().filter(charSequence);

                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber phone = null;
                    try {
                        String phoneNumber = charSequence.toString();
                        // A '+' is prepended so the digits parse as an international number, whose
                        // country code sets the region rather than Const.currentCountryIso; typed
                        // "44..." is parsed as "+44...".
                        if (!phoneNumber.startsWith("+"))
                            phoneNumber =  "+" + charSequence.toString();

                        phone =  phoneUtil.parse(phoneNumber, Const.currentCountryIso);
                    } catch (NumberParseException e) {
                        System.err.println("NumberParseException was thrown: " + e.toString());
                    }
                    String isoCountry = null;
                    // phone stays null when parsing failed, such as while a name is being typed,
                    // and the globe is then shown.
                    if (phone != null) {
                        String region = phoneUtil.getRegionCodeForNumber(phone);
                        if (region != null)
                            isoCountry = phoneUtil.getRegionCodeForNumber(phone).toLowerCase();
                    }

                    // The flag is shown only if the lowercased region is one of
                    // HelperFrag.countries; otherwise, or when there is no region, the globe is
                    // shown.
                    if (isoCountry != null && checkCountryByISO(isoCountry))
                        defaultFlag.setImageResource(PhoneUtil.getFlag(isoCountry));
                    else
                        defaultFlag.setImageResource(R.drawable.globe);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Compares each entry, lowercased, against input as given, so input must already be lowercase.
     * Any exception while scanning, such as a null list or entry, yields false.
     */
    public boolean checkCountryByISO(String input) {
        try {
            for (String country : HelperFrag.countries) {
                if (country.toLowerCase().equals(input))
                    return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
