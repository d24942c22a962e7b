/*
 * Lets the user redeem a voucher code in two server round trips: the redeem button asks what the
 * code is worth, and onConfirm then spends it. Three panels carry the flow: main_content holds the
 * code entry, bottomPart replaces it while the check runs, and confirmLayout appears with the
 * balance once the check succeeds. Each reply handler switches these panels and ends in one of two
 * dialogs. The FNskin colours are applied to the buttons on creation and again on each resume.
 */
package com.syvorix.testbuild.activities.myAccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher extends AppCompatActivity {

    private ImageView voucherCardImg;
    private Button redeem, confirm, findShops;
    private Spinner ticketSpinner;
    private EditText codeView;
    private String amount;

    /**
     * Whenever redeem, checkCard or onConfirm set main_content and bottomPart, they give them
     * opposite visibilities, so the entry form and the waiting panel are not shown together.
     */
    private View main_content, confirmLayout, bottomPart;
    private TextView yourBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voucher);

        voucherCardImg = findViewById(R.id.paysafeCardImg);

        // The card picture is fetched by key from the shared FNImageLoader instead of being set
        // from a layout resource.
        Bitmap cardImgBitmap = FNImageLoader.getInstance().getBitmap("services voucher-card-image");
        voucherCardImg.setImageBitmap(cardImgBitmap);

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
                // An empty field stops here, so no request is sent and the panels stay as they
                // are; otherwise the keyboard is closed before the entry form is hidden.
                if (!codeView.getText().toString().isEmpty()){
                    if (codeView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(codeView.getWindowToken(), 0);
                    }
                }else{
                    return;
                }

                // The entry form is hidden before checkCard is called, so it stays hidden while
                // the request is in flight; checkCard brings it back only on an error reply.
                main_content.setVisibility(View.GONE);
                bottomPart.setVisibility(View.VISIBLE);

                checkCard();
            }
        });

        applySkin();
    }

    /**
     * Asks the server what the typed code is worth. The request URL takes the app id and
     * the text of the field, encoded. A malformed reply is only logged, and the screen stays as it
     * was.
     */
    public void checkCard(){
        // The typed code is escaped before it goes into the URL, so for example "12 34" is sent as
        // "12%2034".
        String url = String.format(Const.CHECK_VOUCHER, Const.APP_ID, Uri.encode(codeView.getText().toString()));
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject jsonObject) {
                try {
                    // An error flag puts the entry form back and shows the failure dialog; the
                    // field is not cleared here, so the code can be corrected and redeemed again.
                    if (jsonObject.getBoolean("error")){
                        main_content.setVisibility(View.VISIBLE);
                        bottomPart.setVisibility(View.GONE);

                        unSuccessfulTopUp();
                    }else {
                        // Balance and currency are read from data.pin and joined with a space, so
                        // 10.00 and EUR give "10.00 EUR", which fills the placeholder in
                        // R.string.you_have.
                        String balance = jsonObject.getJSONObject("data").getJSONObject("pin").getString("balance") + " " + jsonObject.getJSONObject("data").getJSONObject("pin").getString("currency");

                        yourBalance.setText(String.format(getString(R.string.you_have), balance));

                        // main_content stays hidden and bottomPart visible here; only onConfirm's
                        // reply resets all three panels.
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onBackClick(View view){
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The skin is applied again on every resume because applySkin reads the FNskin colours
        // afresh each time it runs.
        applySkin();
    }

    /**
     * Gives redeem and confirm the round_button shape tinted with the skin background colour, and
     * findShops a gray_stroke outline. Each touch listener swaps the background for pressed
     * feedback and returns false, so the click listeners still receive the event.
     */
    public void applySkin(){
        Drawable drawable = getResources().getDrawable(R.drawable.round_button);
        drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        redeem.setBackground(drawable);
        redeem.setTextColor(FNskin.defaultTextColor);
        redeem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // While the finger is down the button shows the untinted round_button, so the
                    // skin colour disappears as pressed feedback.
                    v.setBackground(getResources().getDrawable(R.drawable.round_button));
                }

                if (event.getAction() == MotionEvent.ACTION_UP){
                    // On release a newly loaded round_button is tinted again, restoring the look
                    // set by applySkin.
                    Drawable drawable = getResources().getDrawable(R.drawable.round_button);
                    drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    v.setBackground(drawable);
                }

                return false;
            }
        });
        // confirm receives the same tinted drawable object that was given to redeem.
        confirm.setBackground(drawable);
        confirm.setTextColor(FNskin.defaultTextColor);
        confirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackground(getResources().getDrawable(R.drawable.round_button));
                }

                if (event.getAction() == MotionEvent.ACTION_UP){
                    Drawable drawable = getResources().getDrawable(R.drawable.round_button);
                    drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    v.setBackground(drawable);
                }

                return false;
            }
        });

        // findShops is not tinted: it keeps the gray_stroke outline and shows the plain
        // round_button only while pressed.
        Drawable drawable1 = getResources().getDrawable(R.drawable.gray_stroke);
        findShops.setBackground(drawable1);
        findShops.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackground(getResources().getDrawable(R.drawable.round_button));
                }

                if (event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackground(getResources().getDrawable(R.drawable.gray_stroke));
                }

                return false;
            }
        });

    }

    /**
     * Spends the checked code through Const.PAY_VOUCHER, building the URL the same way as
     * checkCard. The progress indicator covers the screen until the reply arrives.
     */
    public void onConfirm(View view){
        Const.showProgress(this);

        String url = String.format(Const.PAY_VOUCHER, Const.APP_ID, Uri.encode(codeView.getText().toString()));
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject jsonObject) {
                // The progress indicator is hidden before any parsing, so a malformed reply cannot
                // leave it on screen.
                Const.hideProgress();

                try {
                    // Panels are reset and the field cleared before the error flag is read, so
                    // even a reply without a usable error field returns the screen to code entry.
                    confirmLayout.setVisibility(View.GONE);
                    main_content.setVisibility(View.VISIBLE);
                    bottomPart.setVisibility(View.GONE);
                    codeView.setText("");
                    if (jsonObject.getBoolean("error")){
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

    /**
     * Shows the credits_send layout as a dialog that closes on a tap anywhere in it. The
     * transparent window background leaves only the layout's own drawing visible.
     */
    private void successfulTopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View view = getLayoutInflater().inflate(R.layout.credits_send, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Builds the same kind of dialog from credits_not_send. Both its tryAgain button and the rest
     * of the layout only dismiss the dialog and start no new request.
     */
    private void unSuccessfulTopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View view = getLayoutInflater().inflate(R.layout.credits_not_send, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        view.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The find-shops link is passed to FNPaymentActivity through its static url field, which is
     * set before startActivity so it is in place when that screen opens.
     */
    public void onFindShops(View view) {
        FNPaymentActivity.url = new Payment("voucher").getFindShopsLink();
        startActivity(new Intent(this, FNPaymentActivity.class));
    }
}
