/*
 * Account tab: shows the balance, currency and login, plus four switches for auto top-up,
 * callback, local and Wi-Fi calls, backed by values in Const. A tap on a switch writes the new
 * value to Const only when online; offline it shows an error and resets the switch. All four
 * switch states are sent to the server when the fragment detaches. updateSettings lets other code
 * resync the switches from Const, and the fragment registers itself as the activity's myAccFrag.
 */
package com.syvorix.testbuild.frag;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.utils.DBController;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Account tab with balance, invite, support and call setting switches.
 *
 */
public class MyAccTabFragment extends Fragment {

    /**
     * Switch references are kept because onDetach and updateSettings read or set them after view
     * creation.
     */
    private Switch autoTopup;
    private Switch enableCallback;
    private Switch enableLocal;
    private Switch enableWifi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.myacc_tab_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.credits)).setText(Const.balanceStr);
        ((TextView) view.findViewById(R.id.currency)).setText(Const.generalSettings.getCurrencySymbol());

        ((FNTabActivity) getActivity()).myAccFrag = this;

        // Tinted with the secondary colour; a tap hands off to the tab activity's top-up screen.
        Button addCR = (Button) view.findViewById(R.id.addCredit);
        addCR.getBackground().setColorFilter(getResources()
                .getColor(R.color.secondaryColor), PorterDuff.Mode.SRC_IN);
        addCR.setTextColor(Color.WHITE);
        addCR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FNTabActivity.getInstance().selectTopup();
            }
        });

        ((ImageView) view.findViewById(R.id.invite_icon)).getDrawable().setColorFilter(getResources()
                .getColor(R.color.secondaryColor), PorterDuff.Mode.SRC_IN);

        ((TextView) view.findViewById(R.id.userPhone)).setText(Const.getLogin());

        view.findViewById(R.id.inviteFriends).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopupFragment.showInviteDialog(getActivity(), "invite");
            }
        });

        autoTopup = (Switch) view.findViewById(R.id.autoTopup);

        enableCallback = (Switch) view.findViewById(R.id.enableCallback);

        enableLocal = (Switch) view.findViewById(R.id.enableLocal);

        enableWifi = (Switch) view.findViewById(R.id.enableWifi);

        ((TextView) view.findViewById(R.id.creditsHint)).setText(
                getString(R.string.Credits, Const.appName));
        autoTopup.setChecked(Const.isAutoTopup());
        enableCallback.setChecked(Const.isEnableCB());
        enableLocal.setChecked(Const.isEnableLocal());
        enableWifi.setChecked(Const.isEnableWifi());

        // A server setting of "0" disables the matching switch, and callback and local calls are
        // also disabled for e-mail logins. Each setting must be non-null for equals to be called.
        // Disabled switches keep their stored state, which onDetach still reports.
        if (Const.generalSettings.getWifiCalls().equals("0"))
            enableWifi.setEnabled(false);
        if (Const.generalSettings.getCallbackCalls().equals("0") || Const.isEmail())
            enableCallback.setEnabled(false);
        if (Const.generalSettings.getLocalCalls().equals("0") || Const.isEmail())
            enableLocal.setEnabled(false);

        // All four switches follow the same pattern. When offline the click is undone by setting
        // the switch back to the value stored in Const. When online only Const is updated here,
        // and the server receives the value in onDetach.
        autoTopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(getActivity(),
                            getString(R.string.connectionError));
                    autoTopup.setChecked(Const.isAutoTopup());
                } else {
                    Const.setAutoTopup(((Switch) v).isChecked());
                }
            }
        });

        enableCallback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(getActivity(),
                            getString(R.string.connectionError));
                    enableCallback.setChecked(Const.isEnableCB());
                } else {
                    Const.setEnableCB(((Switch) v).isChecked());
                }
            }
        });

        enableLocal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(getActivity(),
                            getString(R.string.connectionError));
                    enableLocal.setChecked(Const.isEnableLocal());
                } else {
                    Const.setEnableLocal(((Switch) v).isChecked());
                }
            }
        });

        enableWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(getActivity(),
                            getString(R.string.connectionError));
                    enableWifi.setChecked(Const.isEnableWifi());
                } else {
                    Const.setEnableWifi(((Switch) v).isChecked());
                }
            }
        });

        view.findViewById(R.id.contactSupport).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds a mailto intent to the supportEmail general property from DBController,
                // with the app name plus " support" as subject and Const.getSystemInfo() as body.
                // A chooser lets the user pick the mail app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", DBController.getInstance().getGeneralProperty("supportEmail"), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, Const.appName + " support");
                emailIntent.putExtra(Intent.EXTRA_TEXT, Const.getSystemInfo());

                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

    }

    /**
     * Runs even if nothing changed: it sends each switch as "1" or "0", plus the push and device
     * ids, to UPDATE_SETTINGS formatted with the app id, app version and default-locale language
     * code, e.g. "en". The response is only logged, so nothing on screen reflects the result.
     * onViewCreated must have run first, or the switches are null.
     */
    @Override
    public void onDetach() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("autoTopup", autoTopup.isChecked() ? "1" : "0");
        data.put("localCalls", enableLocal.isChecked() ? "1" : "0");
        data.put("callbackCalls", enableCallback.isChecked() ? "1" : "0");
        data.put("wifiCalls", enableWifi.isChecked() ? "1" : "0");
        data.put("pushId", Const.getPushTockn());
        data.put("deviceId", Const.getDeviceId());
        String lang = Locale.getDefault().getLanguage();
        String url = String.format(Const.UPDATE_SETTINGS, Const.APP_ID, Const.getAppVer(), lang);

        Interaction.getInstance().sendRequestA(false, url, data,
                new Interaction.RequestListener() {

                    @Override
                    public void onReceived(JSONObject response) {
                        Logger.d(MyAccTabFragment.this, "update setting response " + response.toString());
                    }
                });

        super.onDetach();
    }

    /**
     * Resyncs the four switches from Const without running their click listeners, since setChecked
     * does not trigger an OnClickListener. The view must already have been created.
     */
    public void updateSettings() {
        autoTopup.setChecked(Const.isAutoTopup());
        enableCallback.setChecked(Const.isEnableCB());
        enableLocal.setChecked(Const.isEnableLocal());
        enableWifi.setChecked(Const.isEnableWifi());
    }

}
