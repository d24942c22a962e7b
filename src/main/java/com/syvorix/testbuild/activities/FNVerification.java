/*
 * Verifies a customer in one of two ways, chosen from the launching intent: by sending an emailed
 * code, or by dialing a number and then polling the server until the account is found. Both paths
 * end in FNRegistration.saveAndSignIn with the returned code and cli. In the call path, onConfirm
 * fires a verify request and at once calls checkCustomer. checkCustomer places the call, going
 * through the permission request when needed. Five seconds later it starts checkCustomerProc,
 * whose retries all share the tryCount field.
 */
package com.syvorix.testbuild.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.model.FNCountry;
import com.syvorix.testbuild.utils.FNskin;

import org.json.JSONException;
import org.json.JSONObject;

public class FNVerification extends GmailActivity {

    /**
     * Extras read in onCreate: email decides which mode is shown, customerPhone is the number
     * polled for and used for sign-in, and dnid is the number dialed.
     */
    private String customerPhone;
    private String dnid;
    private String email;

    /**
     * Poll budget shared by every retry of checkCustomerProc; checkCustomer resets it before each
     * call.
     */
    private int tryCount = Const.CHECK_TRY_COUNT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        TextView makeFreeCallHint = (TextView)findViewById(R.id.makeFreeCallHint);
        TextView freeCallMsg = (TextView)findViewById(R.id.freeCallMsg);
        TextView makeFreeCallBackHint = (TextView)findViewById(R.id.makeFreeCallBackHint);
        // Masking with 0xffffff drops the alpha byte so the color fits an HTML hex color, e.g.
        // 0xFF3366CC becomes "#3366CC".
        String hexValue = "#" + String.format ("%06X", FNskin.editTextColor & 0xffffff);
        // The FREE word is wrapped in a font tag of that color and substituted into the
        // makeFreeCall string; Html.fromHtml renders it, and both hint views show the same result.
        String pointText = String.format(getString(R.string.makeFreeCall), "<font color="+hexValue+">"+getString(R.string.FREE)+"</font>");
        makeFreeCallHint.setText(Html.fromHtml(pointText));
        makeFreeCallHint.setTextSize(FNskin.hintTxtSize);
        makeFreeCallHint.setTextColor(FNskin.hintTxtColor);
        makeFreeCallBackHint.setText(Html.fromHtml(pointText));
        makeFreeCallBackHint.setTextSize(FNskin.hintTxtSize);
        makeFreeCallBackHint.setTextColor(FNskin.hintTxtColor);

        freeCallMsg.setTextSize(FNskin.hintTxtSize);
        freeCallMsg.setTextColor(FNskin.hintTxtColor);
        FNskin.actionBar(this);

        Intent intent = getIntent();


        email = intent.getStringExtra("email");
        customerPhone = intent.getStringExtra("phone");
        dnid = intent.getStringExtra("dnid");
        // Const.ctx is pointed at this activity, so code that reads it gets this screen.
        Const.ctx = this;

        // A missing or empty email shows the call mode; any other value shows the email-code mode.
        if (email == null || email.isEmpty())
            findViewById(R.id.makeCallMode).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.sendMailMode).setVisibility(View.VISIBLE);
    }

    public void onConfirmEmail(View view) {
        // The typed code is trimmed, so spaces around it are not sent.
        String code = ((EditText) findViewById(R.id.emailCode)).getText().toString().trim();
        String reqUrl = String.format(Const.CHECK_CUSTOMER_EMAIL, Const.APP_ID, email, code);
        Interaction.getInstance().sendRequest(reqUrl, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    // A true error flag shows the server message and stops; otherwise data.code
                    // and data.cli sign the user in with the current country and its prefix.
                    // Malformed JSON only prints a stack trace and leaves the screen as it is.
                    if (json.getBoolean("error")) {
                        Const.showErrorDialog(FNVerification.this, json.getString("message"));
                        return;
                    }
                    FNRegistration.saveAndSignIn(FNVerification.this, json.getJSONObject("data").getString("code"),
                            json.getJSONObject("data").getString("cli"), Const.currentCountryIso,
                            getPrefix(Const.currentCountryIso), email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onConfirm(View view) {
        // The verify request sends the phone with every '+' removed, plus the dial-in number. Its
        // reply only raises a toast showing the error field; if that field is missing, the toast
        // shows the exception instead.
        String reqUrl = String.format(Const.VERIFY_CUSTOMER, "call", Const.APP_ID, customerPhone.replace("+", ""), this.dnid);
        Interaction.getInstance().sendRequest(reqUrl, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try{
                    Toast.makeText(FNVerification.this, "verify error " + json.getString("error"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FNVerification.this, "VERIFY ERROR TRUE " + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The call is placed without waiting for the verify reply.
        checkCustomer(customerPhone);
    }

    private void checkCustomer(final String phone) {
        // Each call attempt starts with the full budget, so a retry after a permission grant or a
        // second tap is not cut short.
        tryCount = Const.CHECK_TRY_COUNT;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+" + this.dnid));
        // Without CALL_PHONE no call is made; permission is requested with code 1, and
        // onRequestPermissionsResult calls this method again on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        startActivity(callIntent);

        // set a delay for 5 seconds before checking customer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCustomerProc(phone);
            }
        }, 5000); // delay 5 seconds
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call asked for in checkCustomer is placed once the permission is granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            checkCustomer(customerPhone);
    }

    private void checkCustomerProc(final String number) {
        // Retries stop once tryCount drops below zero. Each response decrements it, and an error
        // reply calls back here. With CHECK_TRY_COUNT of 2, checks run at tryCount 2, 1 and 0, so
        // three requests are made, each after CHECK_TRY_DELAY.
        if (tryCount < 0)
            return;
        // set a delay for 3 seconds before checking customer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                String reqUrl = String.format(Const.CHECK_CUSTOMER, Const.APP_ID, number.replace("+", ""));
                Interaction.getInstance().sendRequest(reqUrl, new Interaction.RequestListener() {
                    @Override
                    public void onReceived(JSONObject json) {
                        tryCount--;
                        try {
                            // An error reply schedules the next check before showing the toast;
                            // JSON that cannot be read ends polling with no retry.
                            if (json.getBoolean("error")) {
                                checkCustomerProc(number);
                                Toast.makeText(FNVerification.this, "CHECK_CUSTOMER error " + json.getString("error"), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // The country comes from the first entry of Const.countries whose
                            // prefix starts the phone, so list order decides overlapping prefixes;
                            // with no match, both the country and the prefix are null.
                            String countryIso = getCountryIso(customerPhone);
                            FNRegistration.saveAndSignIn(FNVerification.this, json.getJSONObject("data").getString("code"),
                                    json.getJSONObject("data").getString("cli"), countryIso, getPrefix(countryIso), customerPhone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, Const.CHECK_TRY_DELAY); // delay 3 seconds
    }

    private String getCountryIso(String phone) {
        for (FNCountry country : Const.countries) {
            if (phone.startsWith(country.getPrefix()))
                return country.getCountryIso();
        }

        return null;
    }

    /**
     * Reverse lookup that returns the prefix of the first country whose ISO equals the argument; a
     * null argument or no match gives null.
     */
    private String getPrefix(String countryIso) {
        for (FNCountry country : Const.countries) {
            if (country.getCountryIso().equals(countryIso))
                return country.getPrefix();
        }

        return null;
    }

}
