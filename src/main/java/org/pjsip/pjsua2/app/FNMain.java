/*
 * Main screen that starts SIP use: on creation it asks Interaction for app settings, shows the
 * main layout, sets up the Sip singleton with this activity and schedules a login 1500 ms later.
 * onSipLogin and onCall take a View so layout buttons can call them, and both hand this activity
 * to Sip. The MyAppObserver and Handler.Callback methods are left empty, so registration, call and
 * buddy events have no effect on this screen.
 */
package org.pjsip.pjsua2.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Interaction;

import org.json.JSONObject;
import org.pjsip.pjsua2.pjsip_status_code;

public class FNMain extends AppCompatActivity implements Handler.Callback, MyAppObserver{


    private static final String TAG = "MainActivity";
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener ignores every response; it serves both for the one-off settings request and
        // as the standing settings listener, which onDestroy clears.
        Interaction.RequestListener settingsListener = new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {

            }
        };

        Interaction.getInstance().getAppSettings(settingsListener);
        Interaction.getInstance().setSettingsListener(settingsListener);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Sip is created here, before the delayed login below calls Sip.login.
        Sip.getInstance().create(this);
        // The Handler is bound to the main looper, so the delayed login runs on the UI
        // thread, 1500 ms after onCreate returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passes null because no view triggers this call.
                onSipLogin(null);
            }
        }, 1500);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Neither a pending login nor the settings listener keeps this activity once it is gone.
        handler.removeCallbacksAndMessages(null);
        Interaction.getInstance().setSettingsListener(null);
        super.onDestroy();
    }

    public void onSipLogin(View view) {
        Sip.getInstance().login(this);
    }

    public void onCall(View view) {
        Sip.getInstance().call(this, "15555550100");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public static final int MY_PERMISSIONS_REQUEST = 100;

    @Override
    public void notifyRegState(pjsip_status_code code, String reason, int expiration) {

    }

    @Override
    public void notifyIncomingCall(MyCall call) {

    }

    @Override
    public void notifyCallState(MyCall call) {

    }

    @Override
    public void notifyCallMediaState(MyCall call) {

    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {

    }

}
