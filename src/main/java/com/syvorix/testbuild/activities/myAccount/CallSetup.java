/*
 * Lets the user switch three call modes on or off (callback, local and internet calls), each shown
 * as a row with an icon, title, description and status tick. Each row's state lives in a boolean
 * field that starts from the matching Const getter; a tap flips the field, redraws the tick and
 * writes the new value back through Const, and is refused while offline. Rows are greyed out and
 * made inert when general settings turn the mode off or, for callback and local, when
 * Const.isEmail() is true. When the screen stops, all three flags are sent in one settings
 * request.
 */
package com.syvorix.testbuild.activities.myAccount;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class CallSetup extends AppCompatActivity {

    private View local;
    private ImageView localImg;
    private TextView localTitle;
    private TextView localDesc;
    private ImageView localStatus;
    /**
     * Mirrors Const.isEnableLocal() from onCreate on; the cb and inet groups below follow the same
     * pattern for callback and internet calls.
     */
    private boolean localChecked;

    private View cb;
    private ImageView cbImg;
    private TextView cbTitle;
    private TextView cbDesc;
    private ImageView cbStatus;
    private boolean cbChecked;

    private View inet;
    private ImageView inetImg;
    private TextView inetTitle;
    private TextView inetDesc;
    private ImageView inetStatus;
    private boolean inetChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_setup);

        local = findViewById(R.id.local);
        localImg = (ImageView) findViewById(R.id.localImg);
        localTitle = (TextView) findViewById(R.id.localTitle);
        localDesc = (TextView) findViewById(R.id.localDesc);
        localStatus = (ImageView) findViewById(R.id.localStatus);

        cb = findViewById(R.id.cb);
        cbImg = (ImageView) findViewById(R.id.cbImg);
        cbTitle = (TextView) findViewById(R.id.cbTitle);
        cbDesc = (TextView) findViewById(R.id.cbDesc);
        cbStatus = (ImageView) findViewById(R.id.cbStatus);

        inet = findViewById(R.id.inet);
        inetImg = (ImageView) findViewById(R.id.inetImg);
        inetTitle = (TextView) findViewById(R.id.inetTitle);
        inetDesc = (TextView) findViewById(R.id.inetDesc);
        inetStatus = (ImageView) findViewById(R.id.inetStatus);

        // Disabling greys out a row, hides its status icon and turns the row off, so a tap does
        // not flip its flag.
        if (Const.generalSettings.getWifiCalls().equals("0")) {

            disable(inet, inetImg, inetTitle, inetDesc, inetStatus);
        }

        // Callback and local rows are also disabled whenever Const.isEmail() returns true,
        // whatever the general settings say.
        if (Const.generalSettings.getCallbackCalls().equals("0") || Const.isEmail()) {
            disable(cb, cbImg, cbTitle, cbDesc, cbStatus);
        }

        if (Const.generalSettings.getLocalCalls().equals("0") || Const.isEmail()) {

            disable(local, localImg, localTitle, localDesc, localStatus);
        }

        // Ticks are drawn for disabled rows too, though their status views are already hidden.
        setChecked(cbStatus, Const.isEnableCB());
        setChecked(localStatus, Const.isEnableLocal());
        setChecked(inetStatus, Const.isEnableWifi());

        // The fields copy Const so the first tap flips from the saved value; with callback saved
        // as on, one tap sets cbChecked to false and writes false back.
        cbChecked = Const.isEnableCB();
        localChecked = Const.isEnableLocal();
        inetChecked = Const.isEnableWifi();

        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline, the tap is dropped: the field keeps its value and the tick is redrawn
                // from Const, so it matches the last saved state.
                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(CallSetup.this, getString(R.string.connectionError));
                    setChecked(cbStatus, Const.isEnableCB());
                    return;
                }

                // Flip first, then draw, then save, so field, tick and Const hold the same value
                // afterwards.
                cbChecked = !cbChecked;
                setChecked(cbStatus, cbChecked);
                Const.setEnableCB(cbChecked);
            }
        });

        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(CallSetup.this, getString(R.string.connectionError));
                    setChecked(localStatus, Const.isEnableLocal());
                    return;
                }

                localChecked = !localChecked;
                setChecked(localStatus, localChecked);
                Const.setEnableLocal(localChecked);
            }
        });

        inet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(CallSetup.this, getString(R.string.connectionError));
                    setChecked(inetStatus, Const.isEnableWifi());
                    return;
                }

                inetChecked = !inetChecked;
                setChecked(inetStatus, inetChecked);
                Const.setEnableWifi(inetChecked);
            }
        });
    }

    /**
     * A null view is skipped; true draws the checked image and false the unchecked one.
     */
    public void setChecked(ImageView v, boolean checked) {

        if (v != null)
            v.setImageResource(checked ? R.drawable.checked : R.drawable.uncheck);
    }

    @Override
    protected void onStop() {

        HashMap<String, String> data = new HashMap<>();
        // Flags go out as "1" or "0" taken from the fields, not from Const; a disabled row still
        // sends the value it loaded in onCreate.
        data.put("localCalls", localChecked ? "1" : "0");
        data.put("callbackCalls", cbChecked ? "1" : "0");
        data.put("wifiCalls", inetChecked ? "1" : "0");

        data.put("pushId", Const.getPushTockn());
        data.put("deviceId", Const.getDeviceId());

        String deviceLang = Locale.getDefault().getLanguage();

        // The format call fills Const.UPDATE_SETTINGS with the app id, the app version and the device
        // language code, in that order.
        String url = String.format(Const.UPDATE_SETTINGS, Const.APP_ID, Const.getAppVer(), deviceLang);

        // The request is sent on every stop, even if no row changed, and the reply is only logged.
        Interaction.getInstance().sendRequestA(false, url, data, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject result) {

                Logger.d(CallSetup.this, "update setting response " + result.toString());
            }
        });

        // super.onStop() runs last, after the request has been handed to Interaction.
        super.onStop();
    }

    public void onBackClick(View v) {

        finish();
    }

    /**
     * Only the look and clickability change; the row's flag and its Const value stay as they were.
     */
    private void disable(View root, ImageView icon, TextView title, TextView desc, View status) {

        root.setBackgroundResource(R.drawable.settings_btn_disable);
        root.setEnabled(false);

        icon.setBackgroundResource(R.drawable.dis_bg);

        title.setTextColor(Color.LTGRAY);
        desc.setTextColor(Color.LTGRAY);

        status.setVisibility(View.GONE);
    }

    /**
     * Redraws the three ticks from Const only; the checked fields are left as they are, so the
     * next tap flips from the field's value and onStop sends the field's value.
     */
    public void updateSettings() {

        setChecked(cbStatus, Const.isEnableCB());
        setChecked(localStatus, Const.isEnableLocal());
        setChecked(inetStatus, Const.isEnableWifi());
    }
}
