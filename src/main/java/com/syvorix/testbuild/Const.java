/*
 * Holds app-wide static state and helpers that other classes read directly. It keeps server URL
 * templates filled with String.format, downloaded rate and settings objects, and preference-backed
 * login, feature and version values that are loaded into static fields on first read. Settings
 * arrive as JSON and are stored one key at a time through DBController; updateSettings then
 * rebuilds generalSettings and customerSettings from the stored values. The isEnable* checks
 * dereference generalSettings, so updateSettings has to run before them. Other methods show
 * dialogs, probe the server, match call rates by number prefix and share the referral link.
 */
package com.syvorix.testbuild;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.CustomerSettings;
import com.syvorix.testbuild.model.FNCountry;
import com.syvorix.testbuild.model.FNOnline;
import com.syvorix.testbuild.model.FNRateItem;
import com.syvorix.testbuild.model.GeneralProperty;
import com.syvorix.testbuild.model.GeneralSettings;
import com.syvorix.testbuild.model.ServicesSettings;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Const {

    /**
     * Preference keys shared by saveUser and the getters. PREF_CODE holds the MD5 hex digest of
     * the password, not the password itself. PREF_CCODE holds an int parsed from the country code
     * string.
     */
    public static final String PREF_IS_UPDATED = "isUpdated";
    public static final String PREF_CODE = "fonoCode";
    private static final String PREF_LOGIN = "fonoLogin";
    private static final String PREF_CISO = "country_iso";
    private static final String PREF_CCODE = "country_code";
    public static final String MIMETYPE = "vnd.android.cursor.item/com.syvorix.main";

    /**
     * Read once from the "app.server" system property, with a fixed fallback. Every URL constant
     * below is concatenated from it during class initialisation, so assigning a new value to
     * server later does not change those constants.
     */
    public static   String server = System.getProperty("app.server", "http://api.service.example");

    public static final String gPrefUrl = "http://prefs.service.example";

    /**
     * rates is the list searched by getRateWithPrefix and getRateItem; while it is null every
     * lookup returns null.
     */
    public static ArrayList<FNRateItem> rates;
    public static ArrayList<FNRateItem> majorRates;
    public static ArrayList<FNCountry> countries;

    public static HashMap<String, ServicesSettings> servicesSettings;
    /**
     * customerSettings and generalSettings start null. updateSettings creates them on its first
     * run and afterwards only overwrites their fields, so references held elsewhere keep pointing
     * at the same objects.
     */
    public static CustomerSettings customerSettings;
    public static GeneralSettings generalSettings;

    /**
     * The Boolean wrappers here and below use null to mean "not yet read from preferences". The
     * matching getters fill them on the first call, and the setters write both the field and the
     * preference.
     */
    public static Boolean autoTopup;
    public static  double balance;
    public static  double freeBalance;
    /**
     * code and login cache the stored values; saveUser assigns them directly, so the getters then
     * skip the preference read.
     */
    private static   String code;
    private static   String login;
    public static   String gPassword;
    public static   String freeStr;
    public static   String balanceStr;
    public static  String currentCountryIso;
    private static   Boolean email;
    private static   Boolean enableCB;
    private static   Boolean enableWifi;
    private static   Boolean enableLocal;

    public static  FNOnline currOnline;
    public static   Context ctx;
    /**
     * gProgress is the one progress dialog shared by showProgress and hideProgress.
     */
    public static   Dialog gProgress;
    public static int gFlurry;
    public static   int gSupersonic;
    public static    int gFyber;
    public static    String gUnit;
    public static    String gVoice;
    public static    String pushID;
    /**
     * Stores the current build number under "AppVer"; after this, isAppVerrChange returns false
     * until getAppVer returns a different number.
     */
    public static   void  saveAppVer() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("AppVer", getAppVer());
        editor.apply();
    }

    public static final int CHECK_TRY_COUNT = 3;
    public static final int CHECK_TRY_DELAY = 3000;

    public static final String SIP_REG_END = "regFinished";
    public static final String SIP_REG_ERROR = "sipRegError";
    public static final String ERROR = "error";

    public static String appName = "Tu Talk";

    public static final String SIP_PREFS = "SipPrefs";

    public static final long ONLINE_TIMER_UPDATE = 30000;

    public static final int APP_ID = 1;

    /**
     * Each call mode has its own int value from 100 to 105; this class only declares them.
     */
    public static final int LOCAL_CALL_MODE = 100;
    public static final int WIFI_CALL_MODE = 101;
    public static final int CALLBACK_CALL_MODE = 102;
    public static final int WIFI_CALL_MODE_ACCEPTED = 103;
    public static final int WIFI_CALL_MODE_MISSED = 104;
    public static final int WIFI_CALL_MODE_REJECTED = 105;

    /**
     * Templates are filled positionally by String.format, so argument order must match the %s
     * order, and values are inserted as given with no URL encoding here. REG_CUSTOMER and
     * REG_CUSTOMER2 each have a bare %s segment after appId, so the caller supplies a whole
     * name=value pair for it.
     */
    public static final String REG_CUSTOMER = server + "/api/app/registerCustomer?os=android&appId=%s&%s&pushId=%s&deviceId=%s&appVer=%s&lang=en&countryIso=%s&dimension=%s&deviceModel=%s";
    public static final String REG_CUSTOMER2 = server + "/api/app/registerCustomer?os=android&appId=%s&%s&appVer=%s&lang=en";
    public static final String VERIFY_CUSTOMER = server + "/api/app/verifyCustomer?mode=%s&appId=%s&phone=%s&dnid=%s";

    public static final String CHECK_CUSTOMER = server + "/api/app/checkCustomer?appId=%s&phone=%s";
    public static final String CHECK_CUSTOMER_EMAIL = server + "/api/app/verifyCustomerByEmail?appId=%s&email=%s&code=%s";
    public static final String AUTH_USER = server + "/api/app/authCustomer?appId=%s&login=%s&code=%s&deviceId=%s";
    public static final String GET_MAJOR_RATES = server + "/api/app/getRatesByContacts?appId=%s";
    /**
     * GET_MAJOR_RATES and GET_RATES build the same URL; UPDATE_MAJOR_RATES adds the dateUpdate
     * parameter to it.
     */
    public static final String GET_RATES = server + "/api/app/getRatesByContacts?appId=%s";
    public static final String GET_COUNTRIES = server + "/api/app/getAvailableCountries?appId=%s";
    /**
     * The second %s directly follows the appId value with no separator, so it takes either an
     * empty string or text starting with "&".
     */
    public static final String GET_APP_SETTINGS = server + "/api/app/getApplicationSettings?appId=%s%s";
    public static final String GET_RATE = server + "/api/app/getRateByNumber?appId=%s&destinationPhone=%s";
    public static final String UPDATE_MAJOR_RATES = server + "/api/app/getRatesByContacts?appId=%s&dateUpdate=%s";
    public static final String GET_DSD = server + "/api/app/getDsd?appId=%s&destinationPhone=%s";
    public static final String GET_BALANCE = server + "/api/app/getCustomerBalance?appId=%s";
    public static final String CHECK_ONLINE = server + "/api/app/imOnline?appId=%s&allOnline=%s";

    /**
     * Sends the same device details as registration: app version, device id, model and screen
     * string.
     */
    public static final String GET_SKIN = server + "/api/app/getApplicationInterfaceSettings?appId=%s&appVer=%s&deviceId=%s&deviceModel=%s&dimension=%s&os=android";
    public static final String SAVE_SETTINGS = server + "/api/app/applicationSettingsSaved?appId=%s";

    public static final String REG_CUSTOMER_AK = server + "/api/app/registerCustomerAccountKit?os=android&appId=%s&appVer=%s&lang=%s&countryIso=%s&dimension=%s&deviceModel=%s";
    public static final String REG_CUSTOMER_FB = server + "/api/app/createCustomerFirebase?os=android&appId=%s&appVer=%s&lang=%s&countryIso=%s&dimension=%s&deviceModel=%s";

    public static final String UPDATE_SETTINGS = server + "/api/app/updateCustomerSettings?appId=%s&appVer=%s&lang=%s";

    public static final String MAKE_CALLBACK = server + "/api/app/makeCallback?appId=%s&destination=%s";
    public static final String CHECK_FOR_INTER = server + "/api/app/checkDestinationForInternationalTopup?appId=%s&destination=%s";
    public static final String LOAD_CARDS = server + "/api/app/getCustomerCreditCards?appId=%s";
    public static final String GET_RECENT_TOPUP = server + "/api/app/getRecentInternationalTopups?appId=%s";
    public static final String SEND_CREDIT = server + "/api/app/makeInternationalTopupWithExistingCard?appId=%s&cardEnding=%s&destination=%s&amount=%s&networkId=%s";

    public static final String WAKEUP_WIFI = server + "/api/app/wakeUpDestination?appId=%s&destination=%s";

    /**
     * CHECK_SAFECARD and PAY_SAFECARD share one endpoint; the pay form differs only by the added
     * amount parameter.
     */
    public static final String CHECK_SAFECARD = server + "/api/app/paysafecardTopup?appId=%s&pin=%s";
    public static final String PAY_SAFECARD = server + "/api/app/paysafecardTopup?appId=%s&pin=%s&amount=%s";

    public static final String CHECK_VOUCHER = server + "/api/app/checkVoucher?appId=%s&pin=%s";
    public static final String PAY_VOUCHER = server + "/api/app/voucherTopup?appId=%s&pin=%s";
    /**
     * Uses the same endpoint as SEND_CREDIT but passes a type where SEND_CREDIT passes cardEnding.
     */
    public static final String SEND_CREDIT_BALANCE = server + "/api/app/makeInternationalTopupWithExistingCard?appId=%s&type=%s&destination=%s&amount=%s&networkId=%s";
    public static final String LOAD_COUNTRIES = server + "/api/app/getCountriesForInternationalTopup?appId=%s";
    /**
     * START_CALL and START_ACCEPT log to the same endpoint and are told apart by the fixed type
     * value.
     */
    public static final String START_CALL = server + "/api/app/saveAppToAppCallLog?appId=%s&destination=%s&type=calling";

    public static final String START_ACCEPT = server + "/api/app/saveAppToAppCallLog?appId=%s&type=receive";


    public static final String GET_IM_USERS = server + "/api/app/getCustomerIMContacts?appId=%s";
    public static final String GET_IM_USERS_CONFIRM = server + "/api/app/confirmGetIMContacts?appId=%s";
    public static final String SEND_PUSH = server + "/api/app/sendPushToDestinationAboutMessage?appId=%s&destinationId=%s&shortText=%s&dialogId=%s";

    public static final String SEND_SMS = server + "/api/app/sendSMSInIM?appId=%s";

    public static final String UPDATE_RATES = server + "/api/app/getCustomerNewRates?appId=%s";
    public static final String UPDATE_RATES_CONFITM = server + "/api/app/confirmCustomerNewRates?appId=%s";

    public static final String GET_NUMBERS = server + "/api/app/getNumberForOrder?appId=%s&countryId=%s&type=%s&serviceId=%s";
    public static final String BUY_NUMBER = server + "/api/app/buyNumber?appId=%s&phone=%s&serviceId=%s&forwardTo=%s&numberName=%s&forwardToName=%s";
    public static final String NUMBERS_HISTORY = server + "/api/app/getCustomerNumberHistory?appId=%s&serviceId=%s";
    public static final String NUMBERS_TYPES = server + "/api/app/getNumbersServiceInfo?appId=%s&numbersCategory=%s&serviceId=%s";
    public static final String CARDS_COUNTRIES = server + "/api/app/getCountriesForGiftCards?appId=%s";
    public static final String GET_CARDS =  server + "/api/app/getGiftCardsByCountry?appId=%s&countryId=%s";
    public static final String BUY_CARD =  server + "/api/app/buyGiftCard?appId=%s&networkId=%s&amount=%s&countryId=%s";
    public static final String GET_RECENT_CARDS =  server + "/api/app/getRecentGiftCardsOrders?appId=%s";
    public static final String CANCEL_NUMBER =  server + "/api/app/cancelNumber?appId=%s&phone=%s&serviceId=%s";
    public static final String SHARE_BALANCE =  server + "/api/app/transferBalance?appId=%s&destination=%s&amount=%s&sendMessage=%s";

    public static final String SHARE_HISTORY = server + "/api/app/getTransferBalanceHistory?appId=%s";
    /**
     * Holds the bare server address with no path, fixed at class initialisation like the
     * templates.
     */
    public static final String CHECK_CONNECTION = "" + server;
    public static final String GET_ACTIVE_CALL_PHONES = server + "/api/app/getCustomerActiveCallNumbers?appId=%s";
    /**
     * EDIT_NUMBER and SET_DEFAULT_NUMBER share the editDID endpoint with different parameter sets.
     */
    public static final String EDIT_NUMBER =  server + "/api/app/editDID?appId=%s&did=%s&didName=%s&voiceMail=%s&forwardTo=%s&forwardToName=%s";
    public static String gPhoneNumer = null;
    /**
     * deviceId caches ANDROID_ID after the first getDeviceId call.
     */
    private static String deviceId = null;

    public static final String SET_DEFAULT_NUMBER = server + "/api/app/editDID?appId=%s&did=%s&default=%s";

    /**
     * onlineMap is created once and never replaced here; it is a plain HashMap, which Java does
     * not synchronize.
     */
    @SuppressWarnings("SpellCheckingInspection")

    public static HashMap<String, Boolean> onlineMap = new HashMap<>();

    /**
     * SIP holds three static strings that start empty; this class never assigns them.
     */
    public static class SIP {
        public static String ip = "";
        public static String realm = "";
        public static String tunel = "";
    }

    /**
     * lastCheck and badConnection throttle and record server probes for isConnectedNetwork.
     * lastCheck starts at 0, so the first connected call always probes.
     */
    private static long lastCheck;
    private static boolean badConnection;
    /**
     * updateSettings builds gPublicUrl from referLink plus the customer's referId. It is the text
     * that every share helper below sends.
     */
    public static String gPublicUrl= "";

    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException before
     * anything is written.
     */
    public static   void saveQUser(Integer userId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("QBloxUserId", userId);
        ed.apply();
    }


    /**
     * The SMS number and the two forwarding values below are stored as plain strings; each getter
     * returns "" when nothing was saved.
     */
    public static   void saveSmsNumber(String smsNumber) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("SMSNumber", smsNumber);
        ed.apply();
    }

    public static   String getSmsNumber() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        return pref.getString("SMSNumber", "");
    }

    public static   void saveForwarding(String forwarding) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("selectedForwarding", forwarding);
        ed.apply();
    }

    public static   String getForwarding() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        return pref.getString("selectedForwarding", "");
    }

    public static   void saveForwardingAlias(String forwarding) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("selectedForwardingAlias", forwarding);
        ed.apply();
    }

    public static   String getForwardingAlias() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        return pref.getString("selectedForwardingAlias", "");
    }


    /**
     * Returns 0 when saveQUser has never been called.
     */
    public static   int getQUserId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        return pref.getInt("QBloxUserId", 0);
    }


    /**
     * Stored AppVer defaults to 0, so a fresh install reports a change. For example, stored 0
     * against getAppVer 276 gives true; after saveAppVer, stored 276 gives false.
     */
    public static   boolean isAppVerrChange() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        int ver = pref.getInt("AppVer", 0);
        if (getAppVer() != ver) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The preference defaults to true, so auto top-up is on until setAutoTopup(false) is called.
     * Once read, the value is cached and the preference is not read again.
     */
    public static   boolean isAutoTopup() {
        if (autoTopup == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            autoTopup = pref.getBoolean("autoTopup", true);
        }
        return autoTopup;
    }

    /**
     * Updates the cache before writing the preference, so the next isAutoTopup sees the new value
     * even though apply writes to disk later.
     */
    public static   void setAutoTopup(boolean autoTopup) {
        Const.autoTopup = autoTopup;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("autoTopup", autoTopup);
        ed.apply();
    }
    /**
     * The checks run in order. An email login disables callback; then a server value of "0"
     * disables it whatever the user chose; only after that is the user preference (default true)
     * consulted. generalSettings must already be set by updateSettings, otherwise this throws
     * NullPointerException.
     */
    public static   boolean isEnableCB() {
        if (isEmail()) {
            return false;
        }
        if (generalSettings.getCallbackCalls().equals("0")) {
            return false;
        }
        if (enableCB == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            enableCB = pref.getBoolean("enableCB", true);
        }
        return enableCB;
    }

    public static   void setEnableCB(boolean enableCB) {
        Const.enableCB = enableCB;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("enableCB", Const.enableCB);
        ed.apply();
    }

    /**
     * Follows the same order as isEnableCB, using the localCalls server flag and the enableLocal
     * preference.
     */
    public static   boolean isEnableLocal() {
        if (isEmail()) {
            return false;
        }
        if (generalSettings.getLocalCalls().equals("0")) {
            return false;
        }
        if (enableLocal == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            enableLocal = pref.getBoolean("enableLocal", true);
        }
        return enableLocal;
    }

    public static   void setEnableLocal(boolean enableLocal) {
        Const.enableLocal = enableLocal;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("enableLocal", Const.enableLocal);
        ed.apply();
    }

    /**
     * Unlike callback and local calls, Wi-Fi calling is not turned off for email logins. Only a
     * server wifiCalls value of "0" or the preference can disable it.
     */
    public static   boolean isEnableWifi() {
        if (generalSettings.getWifiCalls().equals("0")) {
            return false;
        }

        if (enableWifi == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            enableWifi = pref.getBoolean("enableWifi", true);
        }
        return enableWifi;
    }

    public static   void setEnableWifi(boolean enableWifi) {
        Const.enableWifi = enableWifi;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("enableWifi", Const.enableWifi);
        ed.apply();
    }

    /**
     * Hashes the password with makeMD5Digest and keeps the hex digest both in memory and in
     * preferences. The static code and login fields are set before Integer.parseInt runs. A
     * non-numeric code therefore throws NumberFormatException after the cache has changed but
     * before apply, so the preferences stay untouched.
     */
    public static   void saveUser(String password, String login, String iso, String code) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        SharedPreferences.Editor ed = pref.edit();

        String md5 = makeMD5Digest(password);

        Const.code = md5;
        Const.login = login;

        ed.putString(PREF_CODE , md5);
        ed.putString(PREF_LOGIN , login);
        ed.putString(PREF_CISO, iso);
        ed.putInt(PREF_CCODE, Integer.parseInt(code));
        ed.apply();
    }

    /**
     * A null result is not cached, so while nothing is stored the preference is read again on each
     * call. Once a digest is cached it is not re-read.
     */
    public static   String getCode() {
        if (code == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            code = pref.getString(PREF_CODE, null);
        }
        return code;
    }
    public static   String getLogin() {
        if (login == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            login = pref.getString(PREF_LOGIN, null);
        }
        return login;
    }
    /**
     * Reads the ISO saved by saveUser on every call without caching and returns null if none was
     * saved; getCurrentCountryCode returns -1 in that case.
     */
    public static   String getCurrentCountryIso() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        return pref.getString(PREF_CISO, null);
    }
    public static     int getCurrentCountryCode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        return pref.getInt(PREF_CCODE, -1);
    }

    /**
     * Treats the login as email when it contains "@": "user@mail" gives true and "15551234" gives
     * false. The answer is cached, and saveUser does not clear it. getLogin must return non-null
     * here.
     */
    public static   boolean isEmail() {
        if (email == null){
            email = getLogin().contains("@");
        }
        return email;
    }

    /**
     * Builds a newline-separated report with one "Label: value" line each for the device fields,
     * the stored login and the build number.
     */
    public static   String getSystemInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("Brand: ").append(Build.BRAND).append("\n");
        builder.append("Device: ").append(Build.DEVICE).append("\n");
        builder.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        builder.append("Model: ").append(Build.MODEL).append("\n");
        builder.append("Version: ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("Phone: ").append(Const.getLogin()).append("\n");
        builder.append("Build: ").append(getAppVer()).append("\n");

        return builder.toString();
    }

    /**
     * OK closes the dialog and finishes the given activity; No only closes the dialog. Any
     * exception while building or showing it is printed, and no dialog appears.
     */
    public static   void showExitDialog(final FNTabActivity activity) {
        try {
            Drawable icon = activity.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
            // Tints the stock alert icon with an opaque colour using SRC_IN, so the colour fills
            // only where the icon has pixels.
            icon.setColorFilter(Color.argb(255, 240, 200, 10), PorterDuff.Mode.SRC_IN);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.exitTitle)
                    .setMessage(R.string.exit)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(icon)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no listenerNo the dialog has only OK and is made non-cancelable, so back presses and
     * outside taps cannot dismiss it. A null listenerOk still lets OK close the dialog, as
     * AlertDialog buttons do by default.
     */
    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerNo) {
        try {
            Drawable icon = context.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
            icon.setColorFilter(Color.argb(255, 240, 200, 10), PorterDuff.Mode.SRC_IN);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listenerOk)
                    .setIcon(icon);
            if(listenerNo != null) {
                builder.setNegativeButton(android.R.string.no, listenerNo);
            }else{
                builder.setCancelable(false);
            }
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only one progress dialog. If the current one is showing the call returns; otherwise a
     * new dialog replaces the reference. It stays cancelable, so the back key can close it without
     * hideProgress.
     */
    public static   void showProgress(Context activity) {

        if (gProgress != null) {
            if (gProgress.isShowing()) {
                return;
            }
        }

        try {
            gProgress = new Dialog(activity, R.style.NewDialog);
            gProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gProgress.setContentView(R.layout.fragment_dialog);
            // Stretches the window to fill the screen so the progress layout covers the whole
            // activity.
            gProgress.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gProgress.setCancelable( true );
            gProgress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the shared dialog but keeps the reference; showProgress then sees it is not
     * showing and builds a fresh one.
     */
    public static   void hideProgress() {
        try {
            Logger.d("adas", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~   HIDE   ~~~~~~~~~~~~~~~~");
            if (gProgress != null) {
                gProgress.dismiss();
            }
        } catch (Exception e) {
            Logger.e("Const", e);
        }
    }

    /**
     * Digests the message bytes in the platform default charset and writes them as lowercase hex,
     * 32 characters on success. For example, a byte of -1 becomes 0xFF & -1 = 255, written "ff".
     * Returns "" only when MD5 is unavailable; a null message throws NullPointerException.
     */
    public static   String makeMD5Digest(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(message.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(0xFF & b);
                // pad each byte to two hex digits
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }

            return hexString.toString();

        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Produces "m" followed by the current millisecond time plus a random offset from 0 to
     * 1999998; a time of 1000 and an offset of 5 give "m1005".
     */
    public static   String getKey() {
        Random rand = new Random();
        int random = rand.nextInt(1999999);
        return "m" + (System.currentTimeMillis() + random);
    }

    /**
     * First requires a connected mobile or Wi-Fi network. The final answer then depends on the
     * badConnection flag as last set by a probe callback.
     */
    public static   boolean isConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) FNApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm==null){
            return false;
        }

        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {

            // A new probe starts only when more than 5000 ms have passed since the previous one
            // started.
            if ((System.currentTimeMillis() - lastCheck) > 5000) {
                lastCheck = System.currentTimeMillis();
                checkServerConnection();
            }

            // While the last probe failed, every call starts another probe so recovery can be
            // noticed, and the call reports no connection.
            if (badConnection) {
                checkServerConnection();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same mobile-or-Wi-Fi state test as isConnectedNetwork but never contacts the
     * server.
     */
    public static   boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) FNApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm==null){
            return false;
        }
        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        }else{
            return false;
        }

    }

    /**
     * Probes the server with the balance request for APP_ID, for example server +
     * "/api/app/getCustomerBalance?appId=1", passing a 50000 timeout to Interaction. A received
     * reply clears badConnection and an error sets it; no other code here writes that flag.
     */
    private static void checkServerConnection() {
        String url = String.format(Const.GET_BALANCE,
                APP_ID);


        int timeout = 50000;

        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject json) {
                try {
                    badConnection = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                badConnection = true;
            }
        }, timeout);

    }

    /**
     * Reads Settings.Secure.ANDROID_ID once and keeps it for the life of the process.
     */
    public static   String getDeviceId() {
        if (deviceId == null){
            deviceId =  Settings.Secure.getString(FNApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static   String getPushTockn(){
        // Asks FirebaseInstanceId for the token on every call; nothing is cached here.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Shows a one-button dialog titled with R.string.error and the tinted alert icon. Exceptions
     * are printed and swallowed.
     */
    public static   void showErrorDialog(Context context, String error) {

        try {
            Drawable icon = context.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
            icon.setColorFilter(Color.argb(255, 240, 200, 10), PorterDuff.Mode.SRC_IN);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(error)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .setIcon(icon)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the given title and text with a single OK button and no icon; failures are printed and
     * swallowed.
     */
    public static   void showMsgDialog(Context context, String title, String result) {

        try {
            Drawable icon = context.getResources().getDrawable(android.R.drawable.ic_dialog_alert);
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(result)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips "+", "-", spaces and parentheses, removes a leading "00", then looks up prefixes of
     * length 1 to 7. For "+44 (20) 1234" the digits are "44201234". If rates hold prefixes "4" and
     * "4420", both lookups hit and the "4420" item is returned. Returns null when no prefix
     * matches or rates is null.
     */
    public static   FNRateItem getRateItem(String number) {

        FNRateItem rateItem = null;
        FNRateItem tmp;

        number = number.replace("+", "");
        number = number.replace("-", "");
        number = number.replace(" ", "");
        number = number.replace("(", "");
        number = number.replace(")", "");
        // Removing "00" makes "004420..." match the same prefixes as "+4420..."; a string of only
        // two characters, such as "00", is left as is.
        if (number.length() > 2) {
            if (number.substring(0, 2).equals("00")) {
                number = number.substring(2, number.length());
            }
        }

        // the longest matching prefix (up to 7 digits) wins
        for (int i = 1; i <= 7 ; i++) {
            if (i <= number.length()) {
                tmp = getRateWithPrefix(number.substring(0, i));
                if (tmp != null) {
                    rateItem = tmp;
                }
            }

        }
        return rateItem;
    }

    /**
     * Scans the whole list without stopping, so with duplicate prefixes the last matching entry is
     * returned. Null entries and entries without a prefix are skipped.
     */
    public static   FNRateItem getRateWithPrefix(String prefix) {

        FNRateItem rateItem = null;

        if (rates != null && prefix != null) {
            for (int i = 0; i < rates.size(); i++) {

                if (rates.get(i) != null && rates.get(i).getPrefix() != null && rates.get(i).getPrefix().equals(prefix)) {
                    rateItem = rates.get(i);
                }
            }
        }

        return rateItem;
    }

    /**
     * Callers get the input back as is; no formatting is applied.
     */
    public static   String formatNum(String oNumber) {
        return oNumber;
    }

    /**
     * Formats the default display size and density as widthXheight:density; a 1080 by 1920 screen
     * at density 3.0 gives "1080X1920:3.0".
     */
    public static String getScreenParams(Activity activity) {
        String result;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        result = size.x + "X" + size.y + ":" + activity.getResources().getDisplayMetrics().density;

        return result;
    }

    /**
     * Avoids repeating the maker when the model already starts with it, then URL-encodes the
     * result for use in query strings. Maker "Maker" with model "Maker M1" gives "Maker+M1"; model
     * "M2" gives "Maker+M2". Returns "" if UTF-8 encoding is unsupported.
     */
    public static   String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            try {
                return URLEncoder.encode(model, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            try {
                return URLEncoder.encode(manufacturer + " " + model, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Fixed build number; isAppVerrChange compares it with the stored "AppVer", and getSystemInfo
     * reports it.
     */
    public static int getAppVer(){
        return 276;
    }

    //SETTINGS

    public static void parseGeneralSettings(JSONObject settings){
        // Stores every top-level key as a GeneralProperty with its string value, then rebuilds the
        // settings objects. A key whose value cannot be read is printed and skipped, and the
        // remaining keys are still processed.
        Iterator<?> keys = settings.keys();
        while( keys.hasNext() ){
            String key = (String)keys.next();
            try {
                String val = settings.getString(key);
                Logger.d(FNskin.class, "     PARSED  " + key + " = " + val);
                DBController.getInstance().saveSettings(new GeneralProperty(key, val));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d(FNskin.class, " SETTINGS = " + DBController.getInstance().loadSettings());
        updateSettings();
    }

    /**
     * Works like parseGeneralSettings, but each key is saved with a "c_" prefix; for example
     * "wifiCalls" is stored as "c_wifiCalls".
     */
    public static void parseCustomerSettings(JSONObject settings){
        Iterator<?> keys = settings.keys();
        while( keys.hasNext() ){
            String key = (String)keys.next();
            try {
                String customerKey = "c_"+key;
                String val = settings.getString(key);
                Logger.d(FNskin.class, "     PARSED  " + customerKey + " = " + val);
                DBController.getInstance().saveSettings(new GeneralProperty(customerKey, val));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d(FNskin.class, " SETTINGS = " + DBController.getInstance().loadSettings());
        updateSettings();

    }

    /**
     * Rebuilds generalSettings and customerSettings from whatever DBController currently holds, so
     * it can run after either parse method or on its own. The objects are created only while still
     * null; after that each field is overwritten.
     */
    public static void updateSettings(){
        if(generalSettings  == null){
            generalSettings = new GeneralSettings();
        }

        generalSettings.setSipServerIP(DBController.getInstance().getGeneralProperty("sipIp"));
        generalSettings.setSipRealm(DBController.getInstance().getGeneralProperty("sipRealm"));
        generalSettings.setSipPort(DBController.getInstance().getGeneralProperty("sipPort"));
        generalSettings.setSipTunnelIP(DBController.getInstance().getGeneralProperty("sipProxyIp"));
        generalSettings.setSipTunnelPort(DBController.getInstance().getGeneralProperty("sipProxyPort"));
        generalSettings.setSipTunnelKey(DBController.getInstance().getGeneralProperty("sipKey"));
        generalSettings.setSipTunnelPrefix(DBController.getInstance().getGeneralProperty("sipPrefix"));
        generalSettings.setCurrencySymbol(DBController.getInstance().getGeneralProperty("currencySymbol"));
        generalSettings.setCurrencyIsoCode(DBController.getInstance().getGeneralProperty("currencyIsoCode"));
        generalSettings.setProtocol(DBController.getInstance().getGeneralProperty("sipPreCallProtocol"));
        generalSettings.setCallbackCalls(DBController.getInstance().getGeneralProperty("callBackCall"));
        generalSettings.setWifiCalls(DBController.getInstance().getGeneralProperty("wifiCall"));
        generalSettings.setLocalCalls(DBController.getInstance().getGeneralProperty("localCall"));
        generalSettings.setClearDSD(DBController.getInstance().getGeneralProperty("clearDSD"));
        generalSettings.setPaymentLink(DBController.getInstance().getGeneralProperty("paymentLink"));
        generalSettings.setClearDSD(DBController.getInstance().getGeneralProperty("clearDSD"));
        generalSettings.setToRealm(DBController.getInstance().getGeneralProperty("sipToRealm"));
        generalSettings.setAppName(DBController.getInstance().getGeneralProperty("appName"));

        // Copies the realm into the separate SipPrefs preference file, which is opened with
        // MODE_MULTI_PROCESS.
        SharedPreferences prefs = FNApplication.getAppContext().getSharedPreferences(SIP_PREFS, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ToRealm", generalSettings.getToRealm()).apply();

        // Integer.parseInt throws on a missing or non-numeric value. The exception is caught, so
        // the previous encoding stays and the rest of the refresh continues.
        try {
            generalSettings.setSipEncoding(Integer.parseInt(DBController.getInstance().getGeneralProperty("sipEncoding")));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Customer fields are refreshed inside their own try block. An exception here stops the
        // remaining customer fields and gPublicUrl from updating, but the tab activity refresh
        // below still runs.
        try {
            if (customerSettings  == null) {
                customerSettings = new CustomerSettings();
            }

            customerSettings.setCallbackCalls(DBController.getInstance().getCustomerProperty("callbackCalls"));
            customerSettings.setWifiCalls(DBController.getInstance().getCustomerProperty("wifiCalls"));
            customerSettings.setLocalCalls(DBController.getInstance().getCustomerProperty("localCalls"));
            customerSettings.setAutoTopup(DBController.getInstance().getCustomerProperty("autoTopup"));
            customerSettings.setSipUsername(DBController.getInstance().getCustomerProperty("sipUsername"));
            customerSettings.setReferId(DBController.getInstance().getCustomerProperty("referId"));
            // If either referLink or referId is null, Java string concatenation inserts the text
            // "null" into gPublicUrl.
            gPublicUrl = DBController.getInstance().getGeneralProperty("referLink") + customerSettings.getReferId();
            customerSettings.setFreeCredits(DBController.getInstance().getCustomerProperty("freeCredits"));



        }catch (Exception e){
            e.printStackTrace();
        }
        // Tells the tab activity to reload its data only when an instance exists.
        if (FNTabActivity.getInstance() != null){
            FNTabActivity.getInstance().updateData();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    public static boolean isWhatsappInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks for any text/plain ACTION_SEND handler whose activity class name contains "facebook";
     * a matching package name alone does not count. isTwitterInstalled applies the same test with
     * "twitter".
     */
    public static boolean isFacebookInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Facebook share" );
        intent.putExtra(Intent.EXTRA_TEXT, Const.gPublicUrl );
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                if(info.activityInfo.name.contains("facebook")){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTwitterInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Twitter share" );
        intent.putExtra(Intent.EXTRA_TEXT, Const.gPublicUrl );
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                if(info.activityInfo.name.contains("twitter")){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the same share intent. For a handler whose class name contains "facebook", it sets
     * that handler as the explicit component and starts it in a new task with the referral link as
     * text.
     */
    public static void postToFacebook(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, "Facebook share" );
        intent.putExtra(Intent.EXTRA_TEXT, Const.gPublicUrl );
        intent.setType("text/plain");

        List<ResolveInfo> resInfo = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo info : resInfo) {
                if(info.activityInfo.name.contains("facebook")){
                    ActivityInfo activity = info.activityInfo;
                    ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(name);
                    context.startActivity(intent);
                }
            }
        }
    }


    /**
     * getPackageInfo checks that the package exists before anything starts; if it does not,
     * NameNotFoundException leads to a short toast instead. On success, setPackage limits the
     * chooser to that package.
     */
    public static void postToWhatsApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);

        try {
            i.setType("text/plain");
            PackageInfo info = packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            Toast.makeText( context, info.packageName, Toast.LENGTH_SHORT).show();
            i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_TEXT, Const.gPublicUrl);
            context.startActivity(Intent.createChooser(i,"Share with"));

        }
        catch (PackageManager.NameNotFoundException e) {
            Toast.makeText( context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the referral link to the package set by setPackage. If no activity there handles the
     * intent, ActivityNotFoundException is caught and nothing is shown.
     */
    public static void postToFacebookMessanger(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, Const.gPublicUrl);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Copies gPublicUrl to the clipboard with the text-only ClipboardManager.setText call.
     */
    public static void saveToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) FNApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(Const.gPublicUrl);
    }

    /**
     * Opens the system app details screen for this package, identified by a package: URI, where
     * the user can change permissions.
     */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void saveRates() {}
}
