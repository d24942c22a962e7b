/*
 * Lets the user pick a share of their balance in fixed steps on a seek bar and send it to a phone
 * number, either typed or chosen through SelectUserForPayment. onViewCreated wires all views once,
 * derives the bar range from Const.balance and a step setting, and starts loadCountries. The
 * server's country list from loadCountries decides which flag is shown and which contacts go into
 * HelperFrag.filteredList. Redeem reads the number, confirmDialog shows a summary, and send issues
 * the request while the processing dialog is open. The reply closes that dialog, shows a success
 * or failure dialog and, on success, lowers Const.balance and the bar range; these Const and
 * HelperFrag values are static, so the writes are visible outside this fragment.
 */
package com.syvorix.testbuild.frag.transferBalance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.SelectUserForPayment;
import com.syvorix.testbuild.activities.services.TransferBalance;
import com.syvorix.testbuild.frag.HelperFrag;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.InternationalPayment;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class TransferBalanceFrag extends Fragment{
    /**
     * Root view kept across onCreateView calls, so a re-created view hierarchy reuses the same
     * inflated views and their listeners.
     */
    View view;
    /**
     * Highest seek bar position: the whole steps that fit in the balance, minus one, because
     * position i stands for i+1 steps.
     */
    private int count;
    /**
     * Amount per seek bar position, read from the transferBalance stepAmount setting.
     */
    private float step;
    /**
     * number is the destination read when redeem is pressed and later used by the confirm dialog's
     * send button; destination keeps the last value passed to send.
     */
    private String number, lastPaymentNumber,destination;
    private InternationalPayment currentPayment;
    /**
     * Country codes allowed by the server, filled by loadCountries; null until that reply arrives.
     */
    public ArrayList<String> countries;
    /**
     * Held in a field so the request callbacks in send can close it.
     */
    private AlertDialog processingDialog;
    /**
     * Contact picked by search or by SelectUserForPayment; when set, its raw phone replaces the
     * typed text on redeem.
     */
    public ContactItem currentItem;
    private View currentContactView, selectedContactView, remove, networksContainer, numberNotValid;
    private Button redeem;
    private TextView minValue, maxValue, shareAmount, currentBalance, search;
    private ImageView defaultFlag, confirm;
    private SeekBar toTransfer;
    private CheckBox sendMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only the first time; later calls hand back the same view with its state and
        // listeners intact.
        if (view == null) {
            view = inflater.inflate(R.layout.transfer_balance_frag, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // defaultFlag is set only by this setup, so a second call for the cached view returns
        // early instead of wiring every listener twice.
        if (defaultFlag != null)
            return;
        defaultFlag    = (ImageView) rootView.findViewById(R.id.defaultFlag);
        defaultFlag.setImageResource(R.drawable.globe);
        currentContactView   = rootView.findViewById(R.id.currentContactView);
        currentContactView.setVisibility(View.INVISIBLE);
        selectedContactView   = rootView.findViewById(R.id.selectedContactView);
        search = (EditText) rootView.findViewById(R.id.search);
        confirm   = (ImageView) rootView.findViewById(R.id.confirm);
        remove   = rootView.findViewById(R.id.remove);
        numberNotValid = rootView.findViewById(R.id.numberNotValid);
        networksContainer = rootView.findViewById(R.id.networksContainer);
        networksContainer.setVisibility(View.GONE);
        toTransfer = (SeekBar) rootView.findViewById(R.id.toTransfer);
        maxValue = (TextView) rootView.findViewById(R.id.maxValue);
        sendMessage = (CheckBox) rootView.findViewById(R.id.checkBox);
        // Const.balance is refreshed from its string form before the bar range is derived from it.
        Const.balance = Double.parseDouble(Const.balanceStr);
        step = Float.parseFloat(DBController.getInstance().getSettingProperty("transferBalance", "stepAmount"));
        // Steps that fit in the balance, truncated: a balance of 10.30 with step 0.50 gives (int)
        // 20.6 = 20, so the fraction below one step is left out of the range.
        count = (int) (Const.balance / step);
        // Minus one because position 0 already means one step: 20 steps give max 19, and positions
        // 0..19 cover 0.50..10.00.
        count = count-1;
        toTransfer.setMax(count);

        shareAmount = (TextView) rootView.findViewById(R.id.shareAmount);
        redeem = (Button) rootView.findViewById(R.id.redeem);
        redeem.setBackgroundResource(R.drawable.round_button);
        redeem.getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        redeem.setTextColor(FNskin.defaultTextColor);
        // Redeem reads the destination at click time; with a contact chosen its raw phone wins
        // over the typed text, and an empty result opens no dialog.
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                number = search.getText().toString();
                if(currentItem != null){
                    number = currentItem.getRawPhone();
                }
                if(number.equals("")) return;
                confirmDialog();
            }
        });
        minValue = (TextView) rootView.findViewById(R.id.minValue);
        sendMessage.setText(getString(R.string.shareMessage)+" "+DBController.getInstance().getSettingProperty("transferBalance", "notificationMessage"));
        // The US currency format puts a dollar sign first, e.g. $0.50; each substring(1) below
        // drops it so only the number sits beside the ISO code label.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        String min = formatter.format(1*step);

        minValue.setText(min.substring(1));
        // (count+1)*step is the whole-step part of the balance, 10.00 in the example above, not
        // the exact balance.
        String max = formatter.format((count+1)*step);
        maxValue.setText(max.substring(1));
        shareAmount.setText(minValue.getText().toString());

        currentBalance = (TextView) rootView.findViewById(R.id.currentBalance);
        // Until the bar moves, the remaining balance label shows that same whole-step maximum.
        currentBalance.setText(maxValue.getText().toString());

        ((TextView) rootView.findViewById(R.id.balanceCurrency)).setText(Const.generalSettings.getCurrencyIsoCode());
        ((TextView) rootView.findViewById(R.id.shareCurrency)).setText(Const.generalSettings.getCurrencyIsoCode());

        toTransfer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
                String amount  = formatter.format((i+1) * step);
                shareAmount.setText(amount.substring(1));
                String balance  = formatter.format((count-i) * step);
                currentBalance.setText(balance.substring(1));
            }

            // Touch start and stop need no action, since the labels follow every progress change.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts at the middle position; when that differs from the current progress, the listener
        // above runs and replaces the labels set earlier.
        toTransfer.setProgress(count/2);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Opens the payment contact picker with request code 1, which onActivityResult
                    // handles; any exception from starting it is only printed.
                    startActivityForResult(new Intent(getActivity(), SelectUserForPayment.class), 1);
                    numberNotValid.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Remove returns to the empty state: no contact and no text, globe flag, networks hidden,
        // and the entry view shown and clicked.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setText("");
                currentItem = null;
                numberNotValid.setVisibility(View.GONE);
                currentContactView.setVisibility(View.GONE);
                selectedContactView.setVisibility(View.VISIBLE);
                selectedContactView.performClick();
                networksContainer.setVisibility(View.GONE);
                defaultFlag.setImageResource(R.drawable.globe);
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action, not only done or go, reveals the networks section.
                networksContainer.setVisibility(View.VISIBLE);

                // When the typed number belongs to a known contact, that contact becomes
                // currentItem and is shown in place of the entry view; otherwise currentItem is
                // cleared.
                ContactItem item = PhoneUtil.findContactByPhone(search.getText().toString());
                currentItem = item;
                if(item != null){

                    currentContactView.setVisibility(View.VISIBLE);
                    selectedContactView.setVisibility(View.GONE);
                    // A missing or empty image URI, or one that fails to load, falls back to the
                    // default contact icon.
                    if(currentItem.getImage() == null || currentItem.getImage().toString().isEmpty()){
                        ((ImageView)getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                    }else{
                        try {
                            ((ImageView) getView().findViewById(R.id.localCallImg)).setImageURI(currentItem.getImage());
                        } catch (Exception e) {
                            Logger.e(this, "img error Contacts adapter");
                            ((ImageView)getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                        }
                    }
                    try {
                        // An exception from the flag lookup is only logged.
                        if(currentItem.getCountryIso() != null){
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.VISIBLE);
                            ((ImageView)getView().findViewById(R.id.contactCountryFlag)).setImageResource(PhoneUtil.getFlag(currentItem.getCountryIso()));
                        }else{
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logger.e(this, e);
                    }

                    // The icon tells mobile numbers from other numbers.
                    if(currentItem.isMobile()){
                        ((ImageView)getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_mobi);
                    }else{
                        ((ImageView)getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_local);
                    }
                    ((TextView)getView().findViewById(R.id.contactName)).setText(currentItem.getName());
                    ((TextView)getView().findViewById(R.id.message)).setText(currentItem.getPhone());
                }
                // Returning false lets the system still apply its default handling for the action.
                return false;
            }
        });
        // Tapping the flag opens the same picker as the confirm icon, but leaves the
        // invalid-number notice as it is.
        defaultFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getActivity(), SelectUserForPayment.class), 1);
            }
        });
        // The country list is fetched when either this fragment's list or the shared filtered
        // contact list is missing.
        if(HelperFrag.filteredList == null || countries == null){
            loadCountries();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the picker's code 1 with RESULT_OK is handled here; every result still reaches the
        // superclass call at the end.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            String phone = data.getStringExtra("phoneNumber");
            {
                search.setVisibility(View.VISIBLE);
                search.setText(phone);

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumberProto;
                try {
                    // A missing plus is added so the digits are read as an international number,
                    // with Const.currentCountryIso as the fallback region; a parse failure leaves
                    // the proto null.
                    phoneNumberProto = phoneUtil.parse(phone.toString().startsWith("+") ? phone.toString() : "+" +phone.toString(), Const.currentCountryIso);
                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                    phoneNumberProto = null;
                }
                // Region codes come back uppercase, e.g. GB for country code 44, and are
                // lowercased because checkCountryByISO compares against lowercased list entries.
                String countryRegion = phoneNumberProto == null || phoneUtil.getRegionCodeForNumber(phoneNumberProto) == null ? null : phoneUtil.getRegionCodeForNumber(phoneNumberProto).toLowerCase();
                // A flag is shown only for a country in the server list; unparsed or unlisted
                // numbers show the globe.
                if(countryRegion != null && checkCountryByISO(countryRegion)) {
                    defaultFlag.setImageResource(PhoneUtil.getFlag(countryRegion));
                }else{
                    defaultFlag.setImageResource(R.drawable.globe);
                }


                // The chosen contact is read from the picker's static field, and the contact card
                // is filled exactly as in the search editor listener.
                if((currentItem = SelectUserForPayment.currentItem) != null){

                    currentContactView.setVisibility(View.VISIBLE);
                    selectedContactView.setVisibility(View.GONE);
                    if(currentItem.getImage() == null || currentItem.getImage().toString().isEmpty()){
                        ((ImageView)getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                    }else{
                        try {
                            ((ImageView) getView().findViewById(R.id.localCallImg)).setImageURI(currentItem.getImage());
                        } catch (Exception e) {
                            Logger.e(this, "img error Contacts adapter");
                            ((ImageView)getView().findViewById(R.id.localCallImg)).setImageResource(R.drawable.user_contact);
                        }
                    }
                    try {
                        if(currentItem.getCountryIso() != null){
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.VISIBLE);
                            ((ImageView)getView().findViewById(R.id.contactCountryFlag)).setImageResource(PhoneUtil.getFlag(currentItem.getCountryIso()));
                        }else{
                            getView().findViewById(R.id.contactCountryFlag).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logger.e(this, e);
                    }

                    if(currentItem.isMobile()){
                        ((ImageView)getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_mobi);
                    }else{
                        ((ImageView)getView().findViewById(R.id.phoneType)).setImageResource(R.drawable.number_type_local);
                    }
                    ((TextView)getView().findViewById(R.id.contactName)).setText(currentItem.getName());
                    ((TextView)getView().findViewById(R.id.message)).setText(currentItem.getPhone());
                }
            }
            // The networks section is shown after every successful pick, with or without a
            // contact.
            networksContainer.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the confirmation dialog from the current number and share amount; the balance line
     * shows Const.balanceStr, the balance before this transfer.
     */
    private void confirmDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customView = getActivity().getLayoutInflater().inflate(R.layout.transfer_balance_dialog, null);

        // This local shadows the destination field, which only send sets.
        String destination = number;
        String amount = shareAmount.getText().toString();
        String balance = Const.balanceStr;

        ((TextView)customView.findViewById(R.id.number)).setText(destination);
        ((TextView)customView.findViewById(R.id.amount)).setText(amount+" "+Const.generalSettings.getCurrencyIsoCode());
        ((TextView)customView.findViewById(R.id.balance)).setText(balance+" "+Const.generalSettings.getCurrencyIsoCode());

        customView.findViewById(R.id.send).getBackground().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        ((Button)customView.findViewById(R.id.send)).setTextColor(FNskin.defaultTextColor);
        builder.setView(customView);

        final AlertDialog confirmAlert = builder.create();

        // Change only closes the dialog, so the user can edit the number or amount and press
        // redeem again.
        customView.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmAlert.dismiss();
            }
        });
        // Send closes this dialog before the request; send then opens the processing dialog.
        customView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAlert.dismiss();
                send(number);
            }
        });
        confirmAlert.show();
    }
    /**
     * Sends the transfer request and, on success, updates the local balance and bar range.
     */
    private void send(String destination){
        this.destination = destination;
        // Const.SHARE_BALANCE takes the app id, the destination, the amount text, and "1" or "0"
        // for whether the notification message is sent along.
        String url = String.format(Const.SHARE_BALANCE, Const.APP_ID, destination, shareAmount.getText(), sendMessage.isChecked() ? "1" : "0");
        // The processing dialog must exist before the request starts, since both callbacks dismiss
        // it.
        processing();
        Logger.d("start loading "+url);
        Interaction.getInstance().sendRequestA(false, url, null,  new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try{
                    Logger.d("done "+json);
                    processingDialog.dismiss();
                    // Any value of error other than the string true counts as success; a reply
                    // without an error key throws, is printed, and shows neither dialog.
                    if(!json.getString("error").equals("true")){
                        successfulTopUp();
                        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
                        // The new balance subtracts the amount for the current bar position:
                        // balance 10.00, step 0.50 and position 3 give 10.00 - 2.00 = 8.00.
                        double balance = Const.balance - (toTransfer.getProgress()+1) * step;

                        try{
                            Const.balance = balance;
                            // Stored with two decimals in US form, so onViewCreated can parse it
                            // and the confirm dialog can show it.
                            Const.balanceStr = String.format(Locale.US, "%.2f", balance);
                            // The range is rebuilt as in onViewCreated: 8.00 / 0.50 gives 16 steps
                            // and a max label of 8.00, and the decrement below makes 15 the new
                            // bar maximum.
                            count = (int) (Const.balance / step);
                            String max = formatter.format(count * step);
                            maxValue.setText(max.substring(1));
                            ((TextView)getView().findViewById(R.id.currentBalance)).setText(maxValue.getText().toString());
                            count--;
                            // After the new maximum is set, the hosting TransferBalance activity
                            // is flagged with setNeedUpdate(true); any exception here, such as a
                            // failed cast, is only printed.
                            toTransfer.setMax(count);
                            ((TransferBalance)getActivity()).setNeedUpdate(true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        unSuccessfulTopUp();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                Logger.e("on error");
                // Errors may arrive off the main thread, so dialog work is posted to the UI
                // thread. The failure is shown only while the screen is still there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        processingDialog.dismiss();
                        if (getActivity() != null)
                            unSuccessfulTopUp();
                    }
                });
            }
        });
    }


    /**
     * Matches iso against each list entry lowercased, so iso must already be lowercase; a null iso
     * never matches, and a null list throws inside the loop and the catch turns that into false.
     */
    public boolean checkCountryByISO(String iso){
        try {
            for (String country : countries) {
                if (country.toLowerCase().equals(iso)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Fetches the list of allowed countries and a progress indicator is shown meanwhile. The
     * indicator is hidden after the contact filtering below has finished, or when the reply holds
     * no country list.
     */
    private void loadCountries(){

        String url = String.format(Const.LOAD_COUNTRIES, Const.APP_ID);
        Const.showProgress(getActivity());
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try{
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>() {}.getType();
                    // Gson reads the reply's data array into the country list through a
                    // string-list type token.
                    countries = gson.fromJson(json.getJSONArray("data").toString(), type);

                    // Filtering runs on a worker thread; only hiding the progress is posted back
                    // to the main looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A new list is assigned first and then filled with each contact whose
                            // country passes checkCountryByISO, so only a lowercase ISO from the
                            // contact can match.
                            HelperFrag.filteredList = new ArrayList<>();
                            for (ContactItem item : PhoneUtil.gContactList) {
                                if(checkCountryByISO(item.getCountryIso())){
                                    HelperFrag.filteredList.add(item);
                                }
                            }

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Const.hideProgress();
                                }
                            });
                        }
                    }).start();



                }catch (Exception e){
                    e.printStackTrace();
                    Const.hideProgress();
                }

            }
        });
    }
    /**
     * Checks a raw phone against the country list by libphonenumber region code. Numbers not
     * starting with 0 get a plus and are read as international; a leading 0 is parsed as a
     * national number of Const.currentCountryIso. The comparison is exact, so list entries must
     * match the uppercase codes, unlike in checkCountryByISO.
     */
    public boolean checkCountry(String phone){
        if(!phone.startsWith("0")){
            phone = "+"+phone;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberProto = null;
        try {
            phoneNumberProto = phoneUtil.parse(phone, Const.currentCountryIso);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        for (String country: countries
        ) {

             // An unparsable number leaves the proto null, so no entry matches and the result is
             // false.
             if(phoneNumberProto != null && country.equals(phoneUtil.getRegionCodeForNumber(phoneNumberProto)) ){
               return true;
            }
        }
        return false;
    }

    /**
     * Shows the success dialog on a transparent window; a tap anywhere on its view closes it.
     */
    private void successfulTopUp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.credits_send, null);
        builder.setView(customView);
        final AlertDialog creditsSend = builder.create();

        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditsSend.dismiss();
            }
        });
        creditsSend.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        creditsSend.show();
    }

    /**
     * Shows the failure dialog; both the try-again button and a tap elsewhere on the view only
     * close it, with no new request.
     */
    private void unSuccessfulTopUp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.credits_not_send, null);
        builder.setView(customView);
        final AlertDialog creditsNotSend = builder.create();
        customView.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditsNotSend.dismiss();
            }
        });
        builder.setView(customView);
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditsNotSend.dismiss();
            }
        });
        creditsNotSend.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        creditsNotSend.show();
    }
    /**
     * Creates the waiting dialog and keeps it in processingDialog; the user may close it by
     * tapping, which does not cancel the request.
     */
    private void processing(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.number_processing, null);
        builder.setView(customView);
        processingDialog = builder.create();

        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processingDialog.dismiss();
            }
        });
        customView.findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processingDialog.dismiss();
            }
        });
        processingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        processingDialog.show();
    }
}
