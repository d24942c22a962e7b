package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.PhoneUtil;

import org.json.JSONObject;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;

/**
 * Entry point to the SIP stack: starts it, registers MainActivity.account from the SIP settings
 * and starts internet calls.
 */
public class Sip {

    private static final Sip instance = new Sip();

    public static Sip getInstance() {
        return instance;
    }

    /** Starts the SIP library once; the observer (the latest FNMain) gets its events. */
    public void create(MyAppObserver observer) {
        MyApp.observer = observer;
        try {
            MyApp.init();
        } catch (Exception e) {
            Logger.e(this, e);
        }
    }

    /**
     * Registers MainActivity.account as Const.customerSettings' SIP user at the SIP server and
     * realm of Const.generalSettings, with the stored password digest. On failure sipRegError is
     * set in SipPrefs.
     */
    public void login(Context context) {
        try {
            MyApp.init();
            String user = Const.generalSettings.getSipUserName();
            String realm = Const.generalSettings.getSipRealm();
            AccountConfig cfg = new AccountConfig();
            cfg.setIdUri("sip:" + user + "@" + realm);
            cfg.getRegConfig().setRegistrarUri("sip:" + Const.generalSettings.getSip());
            cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", realm, user, 0, Const.getCode()));
            if (MainActivity.account == null) {
                MyAccount account = new MyAccount();
                account.create(cfg);
                MainActivity.account = account;
            } else {
                MainActivity.account.modify(cfg);
            }
        } catch (Exception e) {
            Logger.e(this, e);
            setRegError(true);
        }
    }

    /** Starts an internet call to number, as the call-modes panel does. */
    public void call(Activity activity, String number) {
        String request = String.format(Const.WAKEUP_WIFI, Const.APP_ID, number);
        Interaction.getInstance().sendRequestA(false, request, null, new Interaction.RequestListener() {
            public void onReceived(JSONObject data) {
            }
        });
        ContactItem contact = PhoneUtil.findContactByPhone(number);
        if (contact == null) {
            contact = new ContactItem();
            contact.setName(number);
            contact.setPhone(number);
        }
        CallActivity.currentContact = contact;
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("phoneNumber", number);
        MainActivity.showLoad = true;
        activity.startActivity(i);
    }

    /** The SIP URI dialled for a number: at the To realm kept in SipPrefs, else at the SIP realm. */
    public String toUri(String number) {
        String realm = FNApplication.getAppContext().getSharedPreferences(Const.SIP_PREFS, Context.MODE_MULTI_PROCESS)
                .getString("ToRealm", "");
        if (realm == null || realm.isEmpty()) realm = Const.generalSettings.getSipRealm();
        return "sip:" + number + "@" + realm;
    }

    void setRegError(boolean error) {
        FNApplication.getAppContext().getSharedPreferences(Const.SIP_PREFS, Context.MODE_MULTI_PROCESS)
                .edit().putBoolean(Const.SIP_REG_ERROR, error).apply();
    }
}
