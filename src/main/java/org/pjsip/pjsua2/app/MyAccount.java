package org.pjsip.pjsua2.app;

import android.content.Context;
import android.content.Intent;

import com.syvorix.testbuild.FNApplication;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The app's SIP account (MainActivity.account). It reports registration to Sip and the observer,
 * and opens the call screen for an incoming call.
 */
public class MyAccount extends Account {

    /** The account's incoming call, which HelpActivity updates after a network change. */
    public MyCall call;

    @Override
    public void onRegState(OnRegStateParam prm) {
        Sip.getInstance().setRegError(prm.getCode() != pjsip_status_code.PJSIP_SC_OK);
        if (MyApp.observer != null)
            MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    /**
     * The incoming call becomes MainActivity.currentCall, and CallActivity opens with
     * "incomingCall" to ring it.
     */
    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        MyCall incoming = new MyCall(this, prm.getCallId());
        call = incoming;
        MainActivity.currentCall = incoming;
        if (MyApp.observer != null)
            MyApp.observer.notifyIncomingCall(incoming);
        Context context = FNApplication.getAppContext();
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("incomingCall", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
