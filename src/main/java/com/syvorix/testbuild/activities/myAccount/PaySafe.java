/*
 * Redeems a prepaid card code in two server round trips, swapping three panels (main_content,
 * bottomPart, confirmLayout) by visibility to show each step. Redeem hides the entry form and
 * calls checkCard, whose reply fills the balance line and the ticket spinner and shows the confirm
 * layout. onConfirm then sends the same code with the chosen ticket as amount and ends in a
 * success or failure dialog. The spinner listener writes amount and onConfirm reads it, so a
 * confirm only carries a ticket after a successful check.
 */
package com.syvorix.testbuild.activities.myAccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.utils.FNImageLoader;
import com.syvorix.testbuild.utils.FNskin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySafe extends AppCompatActivity {

    private ImageView paysafeCardImg;
    private Button redeem, confirm, findShops;
    private EditText codeView;
    private Spinner ticketSpinner;
    private View main_content, confirmLayout, bottomPart;
    /**
     * Text of the ticket last reported by the spinner. It is set only inside checkCard's success
     * path and read by onConfirm, and it stays null until a selection has been reported.
     */
    private String amount;
    private TextView yourBalance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysafe);
        paysafeCardImg = findViewById(R.id.paysafeCardImg);
        // The card artwork comes from the shared image loader by key, not from app resources.
        paysafeCardImg.setImageBitmap(FNImageLoader.getInstance().getBitmap("services paysafe-card-image"));
        redeem = findViewById(R.id.redeem);
        codeView = findViewById(R.id.codeView);
        ticketSpinner = findViewById(R.id.ticketSpinner);
        main_content = findViewById(R.id.main_content);
        confirmLayout = findViewById(R.id.confirmLayout);
        bottomPart = findViewById(R.id.bottomPart);
        yourBalance = findViewById(R.id.yourBalance);
        confirm = findViewById(R.id.confirm);
        findShops = findViewById(R.id.findShops);
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code field makes Redeem do nothing: no request is sent and the panels
                // stay as they are.
                if(codeView.getText().toString().isEmpty())
                    return;
                if (codeView != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeView.getWindowToken(), 0);
                }
                // The form is hidden and bottomPart shown before the request goes out. checkCard's
                // error and parse-failure paths reverse both changes.
                main_content.setVisibility(View.GONE);
                bottomPart.setVisibility(View.VISIBLE);

                checkCard();
            }
        });
        // The skin is applied here and again on every onResume, so the button colours follow any
        // change to FNskin while the screen is in the background.
        applySkin();
    }

    public void checkCard() {
        // The code is placed into the check URL as typed, encoded, with no trimming, so stray
        // spaces are part of the request.
        String url = String.format(Const.CHECK_SAFECARD, Const.APP_ID, Uri.encode(codeView.getText().toString()));
        // The reply is read as {error, data:{pin:{balance, currency, tickets[]}}}. If error is
        // true, the form returns and the failure dialog opens. Otherwise bottomPart stays visible
        // and confirmLayout is shown as well.
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                try {
                    if (data.getBoolean("error")) {
                        main_content.setVisibility(View.VISIBLE);
                        bottomPart.setVisibility(View.GONE);
                        unSuccessfulTopUp();
                    } else {
                        ArrayList<String> ticketList = new ArrayList<>();
                        // The balance and currency are joined by a space and put into the you_have
                        // string. For example, balance "10.00" and currency "EUR" become "10.00
                        // EUR".
                        yourBalance.setText(String.format(getString(R.string.you_have),data.getJSONObject("data").getJSONObject("pin").getString("balance")
                                + " " + data.getJSONObject("data").getJSONObject("pin").getString("currency")));
                        // Each ticket entry is copied as a string in server order. Tickets
                        // ["5","10"] give spinner items "5" and "10".
                        for (int i = 0; i < data.getJSONObject("data").getJSONObject("pin").getJSONArray("tickets").length(); i++) {
                            ticketList.add(data.getJSONObject("data").getJSONObject("pin").getJSONArray("tickets").getString(i));
                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PaySafe.this,
                                android.R.layout.simple_spinner_item, ticketList);
                        dataAdapter.setDropDownViewResource
                                (android.R.layout.simple_spinner_dropdown_item);
                        ticketSpinner.setAdapter(dataAdapter);
                        ticketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Choosing position 1 in that example sets amount to "10", which
                                // onConfirm later places into the pay URL.
                                amount = ticketList.get(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that can't be read brings the form back as an error does.
                    main_content.setVisibility(View.VISIBLE);
                    bottomPart.setVisibility(View.GONE);
                    unSuccessfulTopUp();
                }
            }
        });
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySkin();
    }

    public void applySkin() {
        // One tinted drawable is built here and set on both redeem and confirm.
        Drawable background = getResources().getDrawable(R.drawable.round_button);
        background.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        redeem.setBackground(background);
        redeem.setTextColor(FNskin.defaultTextColor);
        redeem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While a finger is down, the button shows the untinted round_button. On release
                // it gets a freshly tinted copy back.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackground(getResources().getDrawable(R.drawable.round_button));

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable background = getResources().getDrawable(R.drawable.round_button);
                    background.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    view.setBackground(background);
                }
                // Returning false leaves the touch unconsumed, so the view's normal click handling
                // still runs after this feedback.
                return false;
            }
        });
        confirm.setBackground(background);
        confirm.setTextColor(FNskin.defaultTextColor);
        confirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackground(getResources().getDrawable(R.drawable.round_button));

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable background = getResources().getDrawable(R.drawable.round_button);
                    background.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    view.setBackground(background);
                }
                return false;
            }
        });
        // findShops rests on the gray stroke outline and shows the plain round_button only while
        // pressed.
        Drawable background2 = getResources().getDrawable(R.drawable.gray_stroke);
        findShops.setBackground(background2);
        findShops.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackground(getResources().getDrawable(R.drawable.round_button));

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackground(getResources().getDrawable(R.drawable.gray_stroke));
                }
                return false;
            }
        });
    }

    public void onConfirm(View view) {
        Const.showProgress(this);
        // The code is encoded the same way as in checkCard, and the selected ticket text goes in
        // as the amount.
        String url = String.format(Const.PAY_SAFECARD, Const.APP_ID, Uri.encode(codeView.getText().toString()), amount);
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                try {
                    // Whatever the outcome, the panels go back to the entry form and the code
                    // field is cleared before the dialog is chosen, so the next redemption starts
                    // fresh.
                    confirmLayout.setVisibility(View.GONE);
                    main_content.setVisibility(View.VISIBLE);
                    bottomPart.setVisibility(View.GONE);
                    codeView.setText("");
                    // The progress indicator is hidden before the error flag is read. A reply
                    // without that flag still stops the progress, but only logs the exception and
                    // shows no dialog.
                    Const.hideProgress();
                    if(data.getBoolean("error")) {
                        unSuccessfulTopUp();
                    }else {
                        successfulTopUp();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void successfulTopUp() {
        // Success dialog. Tapping anywhere on its layout dismisses it.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.credits_send, null);
        alertDialogBuilder.setView(dialogLayout);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    private void unSuccessfulTopUp() {
        // Failure dialog, used by both check and confirm. It closes either through its tryAgain
        // view or by a tap on the whole layout.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.credits_not_send, null);
        alertDialogBuilder.setView(dialogLayout);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        dialogLayout.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialogBuilder.setView(dialogLayout);
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    public void onFindShops(View v) {
        Payment payment = new Payment("paysafecard");
        // The shop-finder link is handed to FNPaymentActivity through its static url field, so
        // that field must be set before the activity is started.
        FNPaymentActivity.url = payment.getFindShopsLink();
        Intent snIntent = new Intent(this, FNPaymentActivity.class);
        startActivity(snIntent);
    }
}
