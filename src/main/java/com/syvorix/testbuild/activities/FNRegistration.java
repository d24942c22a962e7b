/*
 * Registers a customer by phone or e-mail and then signs the device in. On creation the activity
 * starts WatchDogService, registers a local broadcast receiver, and shows or hides the e-mail,
 * phone and promo controls based on server-provided general properties. It also fills an e-mail
 * spinner from device accounts, applies skin colours, and asynchronously loads the country list
 * that fills the country spinner. Pressing done or next on a typed number, or choosing an e-mail,
 * asks for confirmation, sends REG_CUSTOMER and opens FNVerification. The FBLogin button instead
 * runs FirebaseUI phone sign-in, whose result flows through onActivityResult, signedInToUser and
 * REG_CUSTOMER_FB into saveAndSignIn, which stores credentials, sends AUTH_USER and moves on
 * through goNext. selectedCountry, regMode, currentCountry and the phone fields carry state
 * between these asynchronous callbacks.
 */
package com.syvorix.testbuild.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.model.FNCountry;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNImageLoader;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.syvorix.testbuild.utils.RefReceiver;
import com.syvorix.testbuild.utils.WatchDogService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FNRegistration extends AppCompatActivity {


    /**
     * Callback that takes a referrer string; the listener installed at the end of onCreate writes
     * it into the referrerCode field.
     */
    public interface ReferListener
    {
        void onReceive(String referrer);
    }

    /**
     * Static, so it can be reached without an activity reference; it holds the listener of the
     * most recently created instance, and that listener refers to that instance's views.
     */
    public static ReferListener referListener;

    public static boolean isAKStart=false;
    private String dnid;
    private String customerNum;
    private View phoneMode, mailMode, countryContainer;
    /**
     * Set by the FBLogin click (PHONE_REG) or the FBLoginMail click (EMAIL_REG) and read in the
     * REG_CUSTOMER_FB response to choose where the country ISO comes from.
     */
    private int regMode;
    private static final int EMAIL_REG = 0;
    private static final int PHONE_REG = 1;
    private ToggleButton tbPhoneMode, tbEmailMode;
    private boolean isFirst=true;
    /**
     * Null until getCountries finds a SIM match or the country spinner reports a selection; the
     * phone editor and signedInToUser both check it for null.
     */
    private FNCountry selectedCountry;
    /**
     * Filled in getCountries with each country's ISO code, in the same order as the spinner
     * entries.
     */
    private String[] whiteList;
    private Spinner countrySpinner;
    /**
     * Index into Const.countries of the country matching the SIM, or -1 when none matched;
     * initCountries uses it to choose the first selection.
     */
    private int currentCountry;
    private EditText phoneNumber;
    private ImageView flag;
    private TextView termsText;
    private TextView promoCode;

    /**
     * Request code attached to the FirebaseUI sign-in intent; onActivityResult handles only
     * results carrying it.
     */
    private static final int RC_SIGN_IN = 1994;
    private static final String TAG = "FNRegistration";
    private static final int APP_REQUEST_CODE = 99;

    /**
     * National number taken from the signed-in user in signedInToUser; when it stays null, the
     * REG_CUSTOMER_FB response builds the number from the prefix and the typed digits instead.
     */
    private String AKphoneNumberString;
    private String AKemail;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired on the
     * same instance.
     */
    private ResponseReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Initialised before any FirebaseAuth or AuthUI call this activity makes.
        FirebaseApp.initializeApp(this);

        startService(new Intent(FNRegistration.this, WatchDogService.class));

        // Only broadcasts sent through LocalBroadcastManager with WatchDogService.BROADCAST_ACTION
        // reach the receiver.
        IntentFilter intentFilter = new IntentFilter(WatchDogService.BROADCAST_ACTION);
        receiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);


        ImageView background = (ImageView)findViewById(R.id.background);

        // The background bitmap is fetched from FNImageLoader by its key string.
        background.setImageBitmap(FNImageLoader.getInstance().getBitmap("registration background-image"));

        countryContainer = findViewById(R.id.countryContainer);

        phoneMode = findViewById(R.id.phoneVerification);
        mailMode = findViewById(R.id.mailVerification);

        promoCode = (TextView) findViewById(R.id.promoCode);

        tbPhoneMode = (ToggleButton) findViewById(R.id.byPhone);
        tbEmailMode = (ToggleButton) findViewById(R.id.byEmail);
        flag=(ImageView)findViewById(R.id.flag);
        termsText=(TextView)findViewById(R.id.termsText);

        countrySpinner=(Spinner)findViewById(R.id.countriesList);

        // Each property acts as a switch: a control stays visible only when its value is exactly
        // "1", and null or any other value hides it. INVISIBLE keeps the control's layout space.
        String emailRestration = DBController.getInstance().getGeneralProperty("emailRegistration");
        String phoneRestration = DBController.getInstance().getGeneralProperty("phoneRegistration");
        String promoCode = DBController.getInstance().getGeneralProperty("textPromoCode");
        String showPromoCode = DBController.getInstance().getGeneralProperty("showPromoCode");
        if(emailRestration == null || !emailRestration.equals("1")){
            findViewById(R.id.FBLoginMail).setVisibility(View.INVISIBLE);
        }
        // this.promoCode is the TextView field, while the plain promoCode in this method is the
        // local String that shadows it.
        this.promoCode.setText(promoCode);
        if(showPromoCode == null || !showPromoCode.equals("1")){
            findViewById(R.id.promoCode).setVisibility(View.INVISIBLE);
        }
        if(phoneRestration == null || !phoneRestration.equals("1")){
            findViewById(R.id.FBLogin).setVisibility(View.INVISIBLE);
        }

        // The two toggles behave as a radio pair: the clicked one disables itself so it cannot be
        // unchecked, and the other is unchecked and enabled again.
        tbEmailMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailMode.setVisibility(View.VISIBLE);
                phoneMode.setVisibility(View.GONE);
                view.setEnabled(false);
                tbPhoneMode.setChecked(false);
                tbPhoneMode.setEnabled(true);
            }
        });

        tbPhoneMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailMode.setVisibility(View.GONE);
                phoneMode.setVisibility(View.VISIBLE);
                view.setEnabled(false);
                tbEmailMode.setChecked(false);
                tbEmailMode.setEnabled(true);
            }
        });


        phoneNumber = (EditText)findViewById(R.id.phoneNumber);

        phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(selectedCountry != null && (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT)){
                    // The selected country's prefix is put in front of the typed digits;
                    // selectedCountry is null until countries load or a SIM match is found, and
                    // until then the number is not taken. The handler returns true for every
                    // action, so the editor never falls back to default handling.
                    String number = selectedCountry.getPrefix() + textView.getText().toString();
                    // When the number fails PhoneUtil.isNumCorrect, nothing is shown here and no
                    // dialog opens.
                    if(PhoneUtil.isNumCorrect(FNRegistration.this, number)){
                        onPhoneSubmit(number);
                    }
                }
                return true;
            }
        });


        findViewById(R.id.FBLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mode is recorded before sign-in starts, so the later REG_CUSTOMER_FB
                // response reads PHONE_REG.
                regMode=PHONE_REG;//phone mode

                // FirebaseUI is limited to the phone provider; the result comes back to
                // onActivityResult under RC_SIGN_IN.
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setLogo(R.mipmap.ic_launcher)
                                .setTheme(R.style.firebaseTheme)
                                .setAvailableProviders(
                                        Arrays.asList(new AuthUI.IdpConfig.PhoneBuilder().build()))
                                .build(),
                        RC_SIGN_IN);
            }
        });

        findViewById(R.id.FBLoginMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mode is recorded here; the e-mail itself is submitted through the
                // e-mail spinner's selection.
                regMode=EMAIL_REG;//email mode
            }
        });

        Spinner emailSpinner = (Spinner) findViewById(R.id.email);
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        // Only account names that match Patterns.EMAIL_ADDRESS are offered; entry 0 is the
        // selectEmail prompt string.
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts =  accountManager.getAccounts();
        List<String> possibleEmails = new ArrayList<String>();
        possibleEmails.add(getString(R.string.selectEmail));

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmails.add(account.name);
            }
        }

        ArrayAdapter<String> emailAdapter = new ArrayAdapter<>(this, R.layout.email_spinner_item, possibleEmails);

        emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        emailSpinner.setAdapter(emailAdapter);

        emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, and a Spinner also reports its initial position once
                // it is laid out. Returning here keeps both cases from opening the confirmation
                // dialog.
                if(position == 0){
                    return;
                }
                String email = parent.getItemAtPosition(position).toString();
                onMailSubmit(email);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the view fields are looked up, because applySkin uses countryContainer,
        // termsText and promoCode.
        applySkin();


        // The country request is asynchronous, so selectedCountry can still be null while the user
        // interacts with the screen.
        getAvailableCountries();

        // Publishes this activity as Const.ctx.
        Const.ctx = this;

        referListener = new ReferListener() {
            @Override
            public void onReceive(String referrer) {
                ((EditText) findViewById(R.id.referrerCode)).setText(referrer);
            }
        };
    }

    /**
     * Tints the registration views with FNskin colours and installs press effects, the promo-code
     * reveal and the terms link.
     */
    private void applySkin() {
        FNskin.actionBar(this);
        // SRC_IN replaces the drawable's colour with the skin colour while keeping its shape.
        countryContainer.getBackground().setColorFilter(FNskin.getColor("main", "country-selector-color"), PorterDuff.Mode.SRC_IN);

        ((EditText) findViewById(R.id.referrerCode)).getBackground().setColorFilter(FNskin.getColor("main", "country-selector-color"), PorterDuff.Mode.SRC_IN);


        Button btn=(Button)findViewById(R.id.FBLogin);

        Drawable drawable=getResources().getDrawable(R.drawable.round_button);
        drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        findViewById(R.id.FBLogin).setBackground(drawable);
        // Index 0 is the left compound drawable, so the layout must give FBLogin a left drawable;
        // a null there would throw.
        btn.getCompoundDrawables()[0].setColorFilter(FNskin.defaultTextColor, PorterDuff.Mode.SRC_IN);
        btn.setTextColor(FNskin.defaultTextColor);
        // For FBLogin the untinted shape shows while the button is pressed and the tinted one
        // returns on release. FBLoginMail below does the reverse.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    view.setBackground(getResources().getDrawable(R.drawable.round_button));
                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    Drawable drawable=getResources().getDrawable(R.drawable.round_button);
                    drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    view.setBackground(drawable);
                }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still fires.
                return false;
            }
        });

        btn = (Button) findViewById(R.id.FBLoginMail);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    Drawable drawable=getResources().getDrawable(R.drawable.round_button);
                    drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    view.setBackground(drawable);

                }
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){

                    view.setBackground(getResources().getDrawable(R.drawable.round_button));

                }
                // Unconsumed for the same reason, so the FBLoginMail click listener still runs.
                return false;
            }


        });

        termsText.setTextColor(FNskin.getColor("main", "terms-text-color"));


        ((TextView) findViewById(R.id.yourPhoneHint)).setTextSize(FNskin.hintTxtSize);
        ((TextView) findViewById(R.id.yourPhoneHint)).setTextColor(FNskin.hintTxtColor);

        ((TextView) findViewById(R.id.yourEmailHint)).setTextSize(FNskin.hintTxtSize);
        ((TextView) findViewById(R.id.yourEmailHint)).setTextColor(FNskin.hintTxtColor);

        ((TextView) findViewById(R.id.verificationSecHint)).setTextSize(FNskin.hintTxtSize);
        ((TextView) findViewById(R.id.verificationSecHint)).setTextColor(FNskin.hintTxtColor);

        ((TextView) findViewById(R.id.verificationSecurityHintMail)).setTextSize(FNskin.hintTxtSize);
        ((TextView) findViewById(R.id.verificationSecurityHintMail)).setTextColor(FNskin.hintTxtColor);


        // The edit_text_alter background is set first so that the colour filter on the next line
        // applies to it.
        findViewById(R.id.phoneNumber).setBackgroundResource(R.drawable.edit_text_alter);
        ((EditText) findViewById(R.id.phoneNumber)).getBackground().setColorFilter(FNskin.editTextColor, PorterDuff.Mode.SRC_IN);
        // Cursor colours are set through an FNskin helper and match the edit-text tint.
        FNskin.setCursorDrawableColor(((EditText) findViewById(R.id.phoneNumber)), FNskin.editTextColor);
        FNskin.setCursorDrawableColor(((EditText) findViewById(R.id.referrerCode)), FNskin.editTextColor);


        findViewById(R.id.countryCode).setBackgroundResource(R.drawable.edit_text_alter);
        ((EditText) findViewById(R.id.countryCode)).getBackground().setColorFilter(FNskin.editTextColor, PorterDuff.Mode.SRC_IN);

        promoCode.setTextColor(FNskin.getColor("main", "promo-text-color"));

        // Tapping the promo text fades it out and reveals the referrer code field in its place.
        promoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promoCode.startAnimation(AnimationUtils.loadAnimation(FNRegistration.this, android.R.anim.fade_out));
                promoCode.setVisibility(View.GONE);
                findViewById(R.id.referrerCode).setVisibility(View.VISIBLE);
                findViewById(R.id.referrerCode).startAnimation(AnimationUtils.loadAnimation(FNRegistration.this, android.R.anim.fade_in));
            }
        });

        // ACTION_VIEW opens termsUrl in whatever app handles the URI, and only when Const reports
        // a network connection; otherwise the connectionError dialog is shown.
        findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Const.isConnectedNetwork()){
                    String termsUrl = DBController.getInstance().getGeneralProperty("termsUrl");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(termsUrl));
                    startActivity(myIntent);
                }else{
                    Const.showErrorDialog(FNRegistration.this, getString(R.string.connectionError));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The referrerCode field is refilled from RefReceiver.referrer on every resume, which
        // replaces any text typed before the pause. Exceptions are only printed.
        super.onResume();
        try {
            ((EditText) findViewById(R.id.referrerCode)).setText(RefReceiver.referrer);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm the address and, on yes, sends REG_CUSTOMER with an "email="
     * argument and a JSON body. A reply without error opens FNVerification with the e-mail and
     * finishes this activity.
     */
    public void onMailSubmit(final String  email){

        final String title = getString(R.string.verifyEmailTitle);
        String message = String.format(
                getString(R.string.verifyEmailMsg),
                email
        );
        final String screenParams = Const.getScreenParams(this);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Arguments must follow the placeholder order of Const.REG_CUSTOMER: app
                        // id, identifier, push token, device id, app version, country ISO, screen
                        // parameters, device name.
                        String request = String.format(
                                Const.REG_CUSTOMER,
                                Const.APP_ID,
                                "email="+ email,
                                Const.getPushTockn(),
                                Const.getDeviceId(),
                                Const.getAppVer(),
                                Const.currentCountryIso,
                                screenParams,
                                Const.getDeviceName()
                        );
                        // Only the e-mail request sends a body (pushId and deviceId);
                        // onPhoneSubmit uses the overload without one.
                        Map<String, Object> params = new HashMap<>();
                        params.put("pushId", Const.getPushTockn());
                        params.put("deviceId", Const.getDeviceId());
                        JSONObject jsonBody = new JSONObject(params);

                        // No code here hides the progress indicator; on success it is hidden in
                        // onPause as this activity finishes.
                        Const.showProgress(FNRegistration.this);

                        Interaction.getInstance().sendRequest(request, jsonBody, new Interaction.RequestListener() {
                            @Override
                            public void onReceived(JSONObject json) {
                                try {
                                    // A reply without an "error" key throws JSONException, which
                                    // is only printed, so nothing visible happens.
                                    if (json.getBoolean("error")) {
                                        Const.showErrorDialog(FNRegistration.this, json.getString("message"));
                                    } else {

                                        Intent i = new Intent(FNRegistration.this, FNVerification.class);
                                        i.putExtra("email", email);
                                        startActivity(i);
                                        finish();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }

                })
                .setIcon(null)
                .show();
    }

    /**
     * Same flow as onMailSubmit, but every "+" is removed from the number before it is sent; for
     * example "+44123" becomes "phone=44123".
     */
    public void onPhoneSubmit(final String  phone){
        final String screenParams = Const.getScreenParams(this);
        final String title = getString(R.string.verifyPhone);
        String message = String.format(
                getString(R.string.verifyPhoneMsg),
                phone
        );
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String request = String.format(
                                Const.REG_CUSTOMER,
                                Const.APP_ID,
                                "phone="+ phone.replace("+", ""),
                                Const.getPushTockn(),
                                Const.getDeviceId(),
                                Const.getAppVer(),
                                Const.currentCountryIso,
                                screenParams,
                                Const.getDeviceName()
                        );

                        Const.showProgress(FNRegistration.this);

                        Interaction.getInstance().sendRequest(request, new Interaction.RequestListener() {
                            @Override
                            public void onReceived(JSONObject json) {

                                // Cleared before parsing, so a failed or error reply never leaves
                                // an earlier verification number behind.
                                dnid = null;

                                try {
                                    if (json.getBoolean("error")) {
                                        Const.showErrorDialog(FNRegistration.this, json.getString("message"));
                                    } else {
                                        // Both values come from the reply's data object. The extra
                                        // named "phone" carries the server's customerNumber, not
                                        // the number the user typed.
                                        dnid = json.getJSONObject("data").getString("verificationNumber");
                                        customerNum = json.getJSONObject("data").getString("customerNumber");

                                        Intent i=new Intent(FNRegistration.this,FNVerification.class);
                                        i.putExtra("phone",customerNum);
                                        i.putExtra("dnid",dnid);
                                        startActivity(i);
                                        finish();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }

                })
                .setIcon(null)
                .show();
    }

    /**
     * Builds the "Name (prefix)" spinner labels in Const.countries order and looks for the SIM's
     * country. The spinner listener depends on this order, because it maps position i straight to
     * Const.countries.get(i).
     */
    private ArrayList<String> getCountries(){
        String simIso= PhoneUtil.simCountryIso(this);

        ArrayList<String> countriestList=new ArrayList<>();

        whiteList=new String[Const.countries.size()];

        int i=0;
        boolean found=false;
        for(FNCountry c:Const.countries){

            countriestList.add(c.getName() + " (" + c.getPrefix() + ")");
            whiteList[i]=c.getCountryIso();

            // Only the country ISO is lower-cased, so the SIM ISO must already be lower case: "GB"
            // becomes "gb" and matches "gb", but not "GB". If several countries match, the last
            // one wins.
            if(simIso!=null && c.getCountryIso()!=null && c.getCountryIso().toLowerCase().equals(simIso)){
                currentCountry=i;
                selectedCountry=Const.countries.get(i);

                found=true;
            }
            i++;
        }

        // -1 marks that nothing matched, and initCountries then falls back to position 0.
        if(!found){
            currentCountry=-1;
        }


        return countriestList;

    }


    /**
     * Requests the country list, stores it in Const.countries and builds the spinner. The error
     * branch returns before hideProgress, so the indicator is hidden here only after a successful
     * parse or a JSONException.
     */
    private void getAvailableCountries(){
        Const.showProgress(FNRegistration.this);

        String request = String.format(
                Const.GET_COUNTRIES,
                Const.APP_ID
        );

        Interaction.getInstance().sendRequest(request, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    if (json.getBoolean("error")) {
                        Const.showErrorDialog(FNRegistration.this, json.getString("message"));
                        return;
                    } else {
                        Gson gson =  new Gson();
                        // data.countries is read as a string and parsed by Gson into a List of
                        // FNCountry, which replaces Const.countries.
                        Const.countries = gson.fromJson(json.getJSONObject("data").getString("countries"), new TypeToken<List<FNCountry>>(){}.getType());

                        initCountries();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Const.hideProgress();
            }
        });
    }

    /**
     * Binds the country labels to the spinner. Each selection updates selectedCountry, the
     * countryCode field, Const.currentCountryIso and the flag.
     */
    private void initCountries(){

        ArrayAdapter<String> ctrAdapter = new ArrayAdapter<> (this, R.layout.email_spinner_item, getCountries());
        ctrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(ctrAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                ((TextView)adapterView.getChildAt(0)).setTextColor( FNskin.getColor("main", "country-selector-color") );

                selectedCountry = Const.countries.get(i);
                ((EditText) findViewById(R.id.countryCode)).setText(selectedCountry.getPrefix());

                // This ISO is the one later sent by onMailSubmit and onPhoneSubmit in
                // REG_CUSTOMER.
                Const.currentCountryIso = selectedCountry.getCountryIso();

                // PhoneUtil.getFlag is looked up by the lower-cased ISO.
                flag.setImageResource(PhoneUtil.getFlag(selectedCountry.getCountryIso().toLowerCase()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Without a SIM match the first country in the list is selected, and the listener then
        // sets selectedCountry to it.
        if(currentCountry!=-1){
            countrySpinner.setSelection(currentCountry);
        } else         {
            countrySpinner.setSelection(0);
        }
    }

    /**
     * Saves the app version and leaves registration. From API 23, where permissions are granted at
     * run time, it hands over to PermissionActivity. Below that it reads contacts, starts a data
     * load and opens FNTabActivity.
     */
    private static void goNext(final Activity activity){
        Const.saveAppVer();

        if (Build.VERSION.SDK_INT >= 23) {

            Intent i = new Intent(activity, PermissionActivity.class);
            activity.startActivity(i);
            activity.finish();

        }else {
            Const.showProgress(activity);

            // The Handler binds to the calling thread's Looper, and the work runs 100 ms later on
            // that thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // loadData's listener is empty, so FNTabActivity starts without waiting for
                    // the load to finish.
                    PhoneUtil.fetchContacts(activity);
                    Interaction.getInstance().loadData(activity, new Interaction.RequestListener() {
                        @Override
                        public void onReceived(JSONObject json) {

                        }
                    });

                    Intent i = new Intent(activity, FNTabActivity.class);
                    activity.startActivity(i);
                    activity.finish();
                }
            }, 100);
        }

    }


    /**
     * Receives WatchDogService.BROADCAST_ACTION broadcasts while it is registered between onCreate
     * and onDestroy.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String dataString = DateFormat.getTimeInstance().format(new Date());
        }
    }

    /**
     * Returns the ISO of the first country whose prefix begins the given number, or null. List
     * order settles overlaps: with prefixes "1" and "1242" both matching "1242555", whichever
     * comes first in Const.countries wins.
     */
    private String getCountryIso(String prefix){
        for(FNCountry c:Const.countries){
            if((prefix).startsWith(c.getPrefix())){
                return  c.getCountryIso();
            }
        }
        return null;
    }


    @Override
    protected void onPause() {
        // Hides the shared progress indicator whenever this activity loses the foreground,
        // including when it finishes after a successful request.
        Const.hideProgress();
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are ignored.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            // Successfully signed in
            if (resultCode == RESULT_OK) { //login success
                FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();

                // The UID must be non-empty because signedInToUser sends it as the "code"
                // parameter.
                if(user!=null && !user.getUid().isEmpty()){ //user authenticated
                    signedInToUser(user);
                }
                return;
            } else {
                // Sign in failed
                if (response == null) {
                    // User pressed back button
                    Toast.makeText(FNRegistration.this, R.string.sign_in_cancelled, Toast.LENGTH_SHORT).show();
                    return;
                }

                // no network
                if (response.getError() != null && response.getError().getErrorCode() == 1) {
                    Toast.makeText(FNRegistration.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    return;
                }

                // account disabled
                if (response.getError() != null && response.getError().getErrorCode() == 12) {
                    Toast.makeText(FNRegistration.this, R.string.account_disabled, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any other error is toasted and logged. A non-null response without an error is
                // treated like a cancellation.
                if(response.getError()!=null ) {
                    Toast.makeText(FNRegistration.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Sign-in error: ", response.getError());

                }else{
                    Toast.makeText(FNRegistration.this, R.string.sign_in_cancelled, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


    /**
     * Collects the referrer code, e-mail and phone number from the signed-in user, works out the
     * country ISO and prefix, and sends REG_CUSTOMER_FB. A reply without error passes the returned
     * code and "cli" to saveAndSignIn.
     */
    private void signedInToUser(FirebaseUser user){
        String refercode;


        String actCode=user.getUid();
        String screenParams = Const.getScreenParams(this);
        refercode=((EditText)findViewById(R.id.referrerCode)).getText().toString();

        if(!TextUtils.isEmpty(user.getEmail())){
            AKemail=user.getEmail();
        }

        String num="";
        // num stays "" when the user has no phone number, and the else branch then stores that
        // empty string.
        if(!TextUtils.isEmpty(user.getPhoneNumber())){
            num=user.getPhoneNumber();
        }

        // strip the international prefix from the signed-in phone number
        String iso = selectedCountry == null ? null : selectedCountry.getCountryIso();
        String prefix = selectedCountry == null ? null : selectedCountry.getPrefix();
        if(num.startsWith("+")) {
            // The country code is dropped whatever its length ("+44" + 10 digits gives the 10
            // digits). Without a chosen country, the number's own country and code stand in.
            try {
                // Parsing with a null region only works for numbers in international form, which
                // the "+" check guarantees. If parsing throws, AKphoneNumberString keeps its
                // earlier value and iso and prefix are unchanged.
                Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(num, null);
                AKphoneNumberString = PhoneNumberUtil.getInstance().getNationalSignificantNumber(parsed);
                if (selectedCountry == null) {
                    // libphonenumber maps the country calling code to its region; for example 44
                    // gives "GB" and prefix becomes "44", with no plus sign.
                    iso = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(parsed.getCountryCode());
                    prefix = String.valueOf(parsed.getCountryCode());
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        else{
            AKphoneNumberString=num;
        }


        // referCode is always sent, even when empty. pushId and deviceId are sent only when
        // non-null, and code only when the UID is non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("referCode", refercode);

        if(Const.getPushTockn() != null) {
            params.put("pushId", Const.getPushTockn());

        }
        if(Const.getDeviceId() != null) {
            params.put("deviceId", Const.getDeviceId());
        }
        if(!actCode.isEmpty()){
            params.put("code", actCode);
        }

        Const.showProgress(FNRegistration.this);

        // selectedCountry is set only by a SIM match in getCountries or by a spinner selection; if
        // the country list has not loaded yet, the signed-in number's country is used.
        Const.currentCountryIso = iso;
        final String countryPrefix = prefix;

        String lang = Locale.getDefault().getLanguage();

        String request = String.format(
                Const.REG_CUSTOMER_FB,
                Const.APP_ID,
                Const.getAppVer(),
                lang,
                Const.currentCountryIso,
                screenParams,
                Const.getDeviceName()
        );
        // The cast holds because params was created as a HashMap.
        Interaction.getInstance().sendRequestA(true,request, (HashMap<String, String>) params, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    if (!json.getBoolean("error")) {

                        String number;

                        // AKphoneNumberString can only be null here if parsing failed on the first
                        // attempt; the number then becomes countryPrefix followed by the digits
                        // typed into phoneNumber.
                        if(AKphoneNumberString != null) {

                            number = AKphoneNumberString;

                        }

                        else
                        {
                            number = countryPrefix + phoneNumber.getText().toString();  //phone typed by user
                        }

                        // The server's "cli" value is saved as the login in saveAndSignIn.
                        String phoneFb = json.getJSONObject("data").getString("cli");
                        // Email registration keeps the ISO chosen in the spinner; phone
                        // registration derives it from the server's "cli" value by prefix match
                        // and may be null if no country prefix matches; without a country list it
                        // keeps the signed-in number's country.
                        String countryIso = regMode == EMAIL_REG || Const.countries == null ? Const.currentCountryIso : getCountryIso(phoneFb) ;

                        saveAndSignIn(FNRegistration.this, json.getJSONObject("data").getString("code"), phoneFb,
                                countryIso, countryPrefix, number);
                    } else {
                        // The progress indicator is hidden here only on error; on success it stays
                        // up through saveAndSignIn and goNext.
                        Const.hideProgress();
                        Const.showErrorDialog(FNRegistration.this, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the customer the server created (its login and code), signs in with AUTH_USER and goes
     * on with goNext. Every registration mode ends here: the Firebase sign-in above and
     * FNVerification's confirmed call or e-mail.
     */
    static void saveAndSignIn(final Activity activity, String code, String login, String countryIso, String prefix, String number) {
        // The server's code is stored as its MD5 digest. saveUser must run before the request is
        // built, because AUTH_USER reads the login and code back through Const.getLogin and
        // Const.getCode.
        Const.saveUser(
                Const.makeMD5Digest(code),
                login,
                countryIso,
                prefix
        );

        // The number the user registered with is kept in a Const static.
        Const.gPhoneNumer = number;

        String request = String.format(
                Const.AUTH_USER,
                Const.APP_ID,
                Const.getLogin(),
                Const.getCode(),
                Const.getDeviceId()
        );
        // goNext runs only when the reply's "error" is false. An error reply, or one missing the
        // key, leaves the current screen as it is, with the exception printed.
        Interaction.getInstance().sendRequestA(true, request, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {

                try {
                    if (!json.getBoolean("error")) {

                        // Any exception thrown by goNext is caught and printed, so it does not
                        // escape the response callback.
                        try {
                            goNext(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
