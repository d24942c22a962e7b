/*
 * Lists the device contacts with a search filter. When one is tapped, it hides the keyboard and
 * opens the messaging app addressed to that contact with a referral text. The body is the stored
 * referLink followed directly by the customer's referId, both read from DBController.
 * getPrivateUrlFS is a separate helper: it asks the server for a per-number referral URL and
 * passes that URL, or Const.gPublicUrl on any failure, to a URLAcquireCallback.
 */
package com.syvorix.testbuild.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.adapters.ContactsAdapter;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsActivity extends AppCompatActivity {

    private ContactsAdapter contactsAdapter;
    private ListView lvContacts;
    private ContactItem selectedContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        lvContacts = (ListView) findViewById(R.id.list);
        EditText search = (EditText)findViewById(R.id.search);
        // The adapter gets its own copy of PhoneUtil.gContactList; it is built as an ArrayList, so
        // the cast in the constructor call succeeds.
        List<ContactItem> all = new ArrayList<ContactItem>();
        all.addAll(PhoneUtil.gContactList);
        contactsAdapter = new ContactsAdapter(this, R.layout.contacts_row, (ArrayList<ContactItem>) all, false);
        contactsAdapter.isSms = true;
        lvContacts.setAdapter(contactsAdapter);

        findViewById(R.id.header).setBackgroundColor(FNskin.defaultBGColor);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (contactsAdapter != null) {
                    contactsAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        lvContacts.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                selectedContact = (ContactItem) contactsAdapter.getItem(i);
                // The keyboard is hidden only when a view has focus, since the window token comes
                // from that view.
                View focusedView = SmsActivity.this.getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                sendSMS(selectedContact.getRawPhone());
            }
        });
    }

    public void sendSMS(String phoneNumber) {
        try {
            // setType clears the tel: data given to the constructor, so the number reaches the
            // messaging app through the address extra, while the type routes the intent to an
            // SMS/MMS app.
            Uri uri = Uri.parse("tel:" + phoneNumber);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);

            // The referral body is the link and the id joined with no separator.
            String refLink = DBController.getInstance().getGeneralProperty("referLink");
            String refId = DBController.getInstance().getCustomerProperty("referId");
            it.putExtra("sms_body", (refLink + refId));
            it.putExtra("address", phoneNumber);
            it.setType("vnd.android-dir/mms-sms");
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(this, "SMS failed, please try again later!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void getPrivateUrlFS(String nationalNumber, final SmsActivity.URLAcquireCallback acquireCallback) {
        // When offline, the public URL is returned at once and no request is made.
        if (Const.isConnectedNetwork()) {
            String key = Const.getKey();
            // hash is MD5(MD5(phone + password) + key), with key from Const.getKey() also sent in
            // the query; the phone parameter drops every '+'.
            String hash = Const.makeMD5Digest(Const.makeMD5Digest(Const.gPhoneNumer + Const.gPassword) + key);
            String requestUrl = String.format("%s/api/getcustomerreferurl?login=%s&key=%s&hash=%s&json=1&phone=%s",
                    Const.server, Const.gPhoneNumer, key, hash, nationalNumber.replace("+", ""));
            Interaction.getInstance().sendRequestA(false, requestUrl, null, new Interaction.RequestListener() {
                @Override
                public void onReceived(JSONObject json) {
                    if (json != null) {
                        try {
                            // Only an error string of "0" counts as success, and data is then the
                            // URL. Any other error value, unreadable JSON or a null reply falls
                            // back to the public URL. Each branch calls the callback once.
                            if (json.getString("error").equals("0")) {
                                acquireCallback.onURLAcquired(json.getString("data"));
                            } else {
                                acquireCallback.onURLAcquired(Const.gPublicUrl);
                            }

                        } catch (JSONException e) {
                            acquireCallback.onURLAcquired(Const.gPublicUrl);
                        }
                    } else {
                        acquireCallback.onURLAcquired(Const.gPublicUrl);
                    }
                }
            });
        } else {
            acquireCallback.onURLAcquired(Const.gPublicUrl);
        }
    }

    /**
     * Receives either the per-number URL or the public fallback.
     */
    public interface URLAcquireCallback {
        void onURLAcquired(String privateUrl);
    }
}
