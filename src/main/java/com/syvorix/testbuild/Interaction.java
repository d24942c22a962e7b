package com.syvorix.testbuild;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.model.FNOnline;
import com.syvorix.testbuild.model.FNRateItem;
import com.syvorix.testbuild.model.RealmServSettings;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Interaction {
    /**
     * Log tag shared by all request logging in this class.
     */
    private static final Object TAG = "onJsonRelieved";

    // Data members.
    private static Interaction ourInstance = new Interaction();
    private final RequestQueue queue;
    /**
     * 1 asks checkOnline for the full online list, 0 for changes only. It starts at 1 so the first
     * check gets everything, goes back to 1 after a server error, and is set to 0 after each
     * processed response.
     */
    public int needUpdateOnline = 1;

    /**
     * Preference key for the local time of the last rate update. It is sent to the server as the
     * "since" marker, or as an empty string if rates were never updated.
     */
    private static final String KEY_UPDATED_DATE = "lastRateUpdate";
    /**
     * Holds only the most recently started request task. Each sendRequestA call overwrites it.
     */
    private AsyncTask<Void, String, String> requestTask;
    private String cookieStr = null;

    static final String COOKIES_HEADER = "Set-Cookie";

    private AsyncTask<Void, String, String> tempRequest;
    private RequestListener settingsListener;
    private RequestListener skinListener;

    /**
     * One cookie store shared by every request. sendRequestA installs it as the process-wide
     * default CookieHandler.
     */
    public static CookieManager msCookieManager = new CookieManager();

    //region getInstance methods
    public static Interaction getInstance() {
        return ourInstance;
    }

    private Interaction() {
        queue = Volley.newRequestQueue(FNApplication.getAppContext());
    }

    /**
     * Offline, this restores the cached balances and local rates and returns without contacting
     * the server. Online, it syncs contacts first, then serves local rates or downloads them.
     */
    public void loadData(final Context ctx, final RequestListener listener) {
        if (!Const.isConnectedNetwork()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            try {
                // "%.02f" may print a comma decimal separator in some locales, so it is replaced
                // before parsing. For example, 3.5f becomes "3,50", then "3.50", then 3.5. Any
                // exception leaves the previous balance values in place.
                Const.balance = Double.parseDouble(String.format("%.02f", Float.parseFloat(prefs.getString("Balance", "0"))).replace(",", "."));
                Const.freeBalance = Double.parseDouble(String.format("%.02f", Float.parseFloat(prefs.getString("freeBalance", "0"))).replace(",", "."));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Const.balanceStr = prefs.getString("Balance", "");
            Const.freeStr = prefs.getString("freeBalance", "");

            // Local rates are loaded only when someone is listening. The listener gets null
            // because no server response exists.
            if (listener != null) {
                Const.rates = DBController.getInstance().getRates();
                listener.onReceived(null);
            }
            return;
        }

        // true means the phone contacts changed since the last sync. The contact lists are sent to
        // the server only in that case.
        final boolean hasChanges = PhoneUtil.fetchContacts(ctx);
        try {
            Const.rates = DBController.getInstance().getRates();
            // Cached rates are delivered right away and then refreshed in the background. The
            // refresh runs only when a listener was given.
            if (Const.rates != null && Const.rates.size() > 0) {
                Logger.d(this, "     RATES FROM LOCAL");
                if (listener != null) {
                    listener.onReceived(null);
                    updateRates(ctx, hasChanges);
                }
            } else {
                loadRates(ctx, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadRates(ctx, listener);
        }
    }

    /**
     * Incremental update of the major rates since the stored date. The listener overwrites
     * matching rows in the local database, then reloads Const.rates from it.
     */
    public void updateRates(final Context ctx, final boolean hasChanges) {
        Logger.d(this, "     UPDATE RATES FROM SERVER");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        String lastUpdate = prefs.getString(KEY_UPDATED_DATE, "");
        // Format args: the app id and the last-update key, which is empty on the first run.
        final String request = String.format(Const.UPDATE_MAJOR_RATES, Const.APP_ID, lastUpdate);

        HashMap<String, String> map = new HashMap<>();
        if (hasChanges) {
            map.put("internationalContacts", PhoneUtil.getInterNumbers());
            map.put("nationalContacts", PhoneUtil.getLocalNumbers());
        }

        getInstance().sendRequestA(false, request, map, new RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                try {
                    if (data.getBoolean("error")) {
                        Const.showErrorDialog(ctx, data.getString("message"));
                    } else {
                        Gson gson = new Gson();
                        final ArrayList<FNRateItem> array = gson.fromJson(data.getJSONObject("data").getString("rates"), new TypeToken<List<FNRateItem>>() {
                        }.getType());
                        DBController.getInstance().updateRates(array);
                        Const.rates = DBController.getInstance().getRates();
                        // The date is stamped only after a successful update, so a failed response
                        // is retried from the same point next time.
                        prefs.edit().putString(KEY_UPDATED_DATE, getDate()).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Walks a two-level JSON object and stores every leaf string as a (section, key, value)
     * setting. Top-level values that are not objects are skipped. A JSONException skips that
     * section and the loop goes on with the rest.
     */
    public void parseServices(JSONObject data){
        Iterator<String> keys = data.keys();

        while (keys.hasNext()) {
            String key1 = keys.next();

            try {
                if (data.get(key1) instanceof JSONObject) {
                    Iterator<String> keys2 = ((JSONObject) data.get(key1)).keys();

                    while (keys2.hasNext()) {
                        String key2 = keys2.next();
                        String value2 = ((JSONObject) data.get(key1)).getString(key2);
                        Logger.d(FNskin.class, "     PARSED  " + key1 + "  " + key2 + " = " + value2);

                        RealmServSettings setting = new RealmServSettings(key1, key2, value2);
                        DBController.getInstance().saveSetting(setting);

                        Object resp = DBController.getInstance().loadSkin();
                        Logger.d(FNskin.class, " SERV SETT = " + String.valueOf(resp));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full download: major rates first, then the local rates as a chained second request. Contact
     * lists go in the POST body only when they differ from the copy saved last time.
     */
    public void loadRates(final Context ctx, final RequestListener listener) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        Logger.d(this, "     RATES FROM SERVER");
        final String request = String.format(Const.GET_MAJOR_RATES, Const.APP_ID);

        String oldContacts = PhoneUtil.getOldInterContact(ctx);
        final String newInter = PhoneUtil.getInterNumbers();
        HashMap<String, String> map = null;
        // A null map makes sendRequestA issue a GET instead of a POST.
        if (oldContacts == null || !oldContacts.equals(newInter)) {
            map = new HashMap<>();
            map.put("internationalContacts", newInter);
        }

        getInstance().sendRequestA(false, request, map, new RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                try {
                    if (data.getBoolean("error")) {
                        Const.showErrorDialog(ctx, data.getString("message"));
                    } else {
                        // The new contact list is saved only after a successful response, so a
                        // failed call sends the same contacts again next time.
                        PhoneUtil.saveInterNumber(newInter, ctx);
                        Gson gson = new Gson();
                        ArrayList<FNRateItem> array = gson.fromJson(data.getJSONObject("data").getString("rates"), new TypeToken<List<FNRateItem>>() {
                        }.getType());

                        // Saved rates replace Const.rates before the listener runs, so the
                        // listener sees the fresh list.
                        Const.rates = array;
                        DBController.getInstance().saveRates(Const.rates);
                        if (listener != null) {
                            listener.onReceived(data);

                            // Local rates are fetched only when a listener was given, and only
                            // after the major rates came back.
                            final String request2 = String.format(Const.GET_RATES, Const.APP_ID);
                            String oldLocal = PhoneUtil.getOldLocalContact(ctx);
                            final String newLocal = PhoneUtil.getLocalNumbers();
                            HashMap<String, String> map2 = null;
                            if (oldLocal == null || !oldLocal.equals(newLocal)) {
                                map2 = new HashMap<>();
                                map2.put("nationalContacts", PhoneUtil.getLocalNumbers());
                            }
                            getInstance().sendRequestA(false, request2, map2, new RequestListener() {
                                @Override
                                public void onReceived(JSONObject data2) {
                                    Gson gson = new Gson();
                                    try {
                                        ArrayList<FNRateItem> array2 = gson.fromJson(data2.getJSONObject("data").getString("rates"), new TypeToken<List<FNRateItem>>() {
                                        }.getType());
                                        // Local contacts are marked as sent only once the rate
                                        // payload parsed.
                                        PhoneUtil.saveLocalNumber(newLocal, ctx);
                                        Logger.d(this, DBController.getInstance().getRates().toString());
                                        DBController.getInstance().saveRates(array2);
                                        Const.rates = DBController.getInstance().getRates();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // This is stamped after the first response even if the chained local-rate
                        // request has not finished.
                        prefs.edit().putString(KEY_UPDATED_DATE, getDate()).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getAll true omits dateUpdate, so the server returns every rate. false asks only for changes
     * since the stored date.
     */
    public void updateRates(final boolean getAll) {
        String request = String.format(Const.UPDATE_RATES, Const.APP_ID);
        if (!getAll) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
            String lastUpdate = prefs.getString(KEY_UPDATED_DATE, "");
            request += "&dateUpdate=" + lastUpdate;
        }

        getInstance().sendRequestA(false, request, null, new RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                try {
                    Gson gson = new Gson();
                    ArrayList<FNRateItem> array = gson.fromJson(data.getJSONObject("data").getString("rates"), new TypeToken<List<FNRateItem>>() {
                    }.getType());

                    DBController.getInstance().updateRates(array);
                    // The same response also carries general settings. A missing "generalSettings"
                    // object throws JSONException and skips everything below it, including the
                    // date stamp.
                    Const.parseGeneralSettings(data.getJSONObject("data").getJSONObject("generalSettings"));

                    Const.rates = DBController.getInstance().getRates();
                    FNTabActivity.getInstance().updateData();
                    PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).edit().putString(KEY_UPDATED_DATE, getDate()).apply();

                    // Acknowledges to the server that the update was applied.
                    String urlConf = String.format(Const.UPDATE_RATES_CONFITM, Const.APP_ID);
                    getInstance().sendRequestA(false, urlConf, null, new RequestListener() {
                        @Override
                        public void onReceived(JSONObject object) {
                            try {
                                boolean error = object.getBoolean("error");
                                // When the acknowledgement reports an error, the whole update is
                                // repeated with the same flag. This repeats for as long as the
                                // server keeps answering with an error.
                                if (error) {
                                    updateRates(getAll);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }
        });
    }

    /**
     * Polls contact online status plus server-side flags for an app update, new settings, a new
     * balance and new rates. requestListener is called only when online data was applied.
     */
    public void checkOnline(final RequestListener requestListener) {
        String url = String.format(Const.CHECK_ONLINE, Const.APP_ID, needUpdateOnline);
        sendRequestA(false, url, null, new RequestListener() {
            @Override
            public void onReceived(JSONObject object) {
                Gson gson = new Gson();
                boolean hasOnlineData = true;
                try {
                    try {
                        if (object.getBoolean("error")) {
                            needUpdateOnline = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FNOnline onlineResponse = gson.fromJson(object.toString(), FNOnline.class);
                    Const.currOnline = onlineResponse;

                    // A full list only marks phones as online. An incremental reply also marks
                    // offline phones, and it counts as data only if either list is non-empty.
                    if (needUpdateOnline == 1) {
                        markAllOnline();
                        hasOnlineData = true;
                    } else {
                        hasOnlineData = applyOnlineChanges();
                    }
                    needUpdateOnline = 0;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Nothing to act on when no reply has been read yet; a reply without a data
                // section has no app-update flag.
                if (Const.currOnline == null)
                    return;
                // needAppUpdate 1 shows a blocking dialog that finishes the tab activity and stops
                // its polling timer.
                if (Const.currOnline.getData() != null && Const.currOnline.getData().getNeedAppUpdate() == 1) {
                    String text = DBController.getInstance().getGeneralProperty("needAppUpdateText");
                    Const.showDialog(FNTabActivity.getInstance(), "", text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FNTabActivity.getInstance().finish();
                        }
                    }, null);
                    FNTabActivity.getInstance().stopTimer();
                }

                if (Const.currOnline.getNeedUpdate() == 1) {
                    // The flag is cleared on the cached object so later reads of Const.currOnline
                    // do not trigger another settings fetch.
                    Const.currOnline.setNeedUpdate(0);
                    getAppSettings(new RequestListener() {
                        @Override
                        public void onReceived(JSONObject data) {
                        }
                    });
                }
                if (Const.currOnline.getUpdateBalance() == 1) {
                    Const.currOnline.setGetBalance(0);
                    loadBalance();
                }
                if (requestListener != null && hasOnlineData)
                    requestListener.onReceived(object);

                try {
                    // "1" means an incremental rate update and "2" a full one. Any other value is
                    // ignored.
                    if (object.has("needUpdateRates")) {
                        if (object.getString("needUpdateRates").equals("1")) {
                            Interaction.getInstance().updateRates(false);
                        } else if (object.getString("needUpdateRates").equals("2")) {
                            Interaction.getInstance().updateRates(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //endregion

    public void setSkinListener(RequestListener skinListener) {
        this.skinListener = skinListener;
    }

    public void setSettingsListener(RequestListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    //region sendRequest methods.
    public void sendRequest(final String url, final RequestListener requestListener) {
        sendRequest(url, null, requestListener);
    }

    public void sendRequest(final String url, JSONObject post, final RequestListener requestListener) {
        Logger.d(TAG, "request url: " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, post,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.i(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~|" + url + "|~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                        Logger.i(TAG, "Response: " + response.toString());
                        requestListener.onReceived(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e(TAG, "ERROR: " + error.toString());
                        // Only a failed DNS lookup shows the connection dialog, using Const.ctx.
                        // The listener gets onError in every case.
                        if (error.getMessage() != null && error.getMessage().contains("java.net.UnknownHostException")) {
                            Const.showErrorDialog(Const.ctx, Const.ctx.getString(R.string.connectionError));
                        }
                        requestListener.onError(error);
                    }
                }
        );
        // 20-second timeout with Volley's default retry count and backoff.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);
    }

    public RequestQueue getQueue() {
        return queue;
    }

    /**
     * Callback for both request paths. By default an error only hides the progress indicator.
     * Callers get onError(null) when the HTTP status is not 200/201, when an exception occurs, or
     * when the body is not JSON.
     */
    public abstract static class RequestListener {
        public abstract void onReceived(JSONObject data);

        public void onError(VolleyError error) {
            try {
                Const.hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default timeout of 50000 ms, used for both connect and read.
     */
    public void sendRequestA(final boolean isLogin, final String url, final HashMap<String, String> post, final RequestListener requestListener) {
        sendRequestA(isLogin, url, post, requestListener, 50000);
    }

    public void sendRequestA(final boolean isLogin, final String url, final HashMap<String, String> post, final RequestListener requestListener, final int timeout) {
        Logger.d(TAG, "request url: " + url);
        // Without a network the call returns at once and neither listener method is invoked.
        if (!Const.isNetworkAvailable()) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());

        // The saved cookie string has the form "name=value;name=value;" as written after login.
        // Each entry is restored into the shared store for Const.server.
        cookieStr = prefs.getString("COOKIE", null);
        try {
            // Restore the saved cookies into the cookie manager
            ArrayList<String> cookieList = new ArrayList<>();
            if (cookieStr != null) {
                for (String cookie : cookieStr.split(";")) {
                    String name = cookie.split("=")[0];
                    String val = cookie.split("=")[1];
                    HttpCookie c = new HttpCookie(name, val);
                    c.setDomain(Const.server);
                    c.setPath("/");
                    c.setVersion(0);
                    msCookieManager.getCookieStore().add(new URI(Const.server), c);
                    msCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
                    cookieList.add(cookie);
                }
                // Only the login request accepts new cookies into the store. All other requests
                // leave it unchanged.
                if (isLogin) {
                    msCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
                } else {
                    msCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_NONE);
                }
                CookieHandler.setDefault(msCookieManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestTask = new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HttpURLConnection con = null;
                try {
                    URL urlToRequest = new URL(url);
                    con = (HttpURLConnection) urlToRequest.openConnection();

                    // The login request sends no Cookie header, so it gets a fresh session. Other
                    // requests send the header only when a cookie string was saved.
                    if (!isLogin && cookieStr != null) {
                        con.setRequestProperty("Cookie",
                                TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
                    }
                    con.setUseCaches(false);
                    con.setAllowUserInteraction(false);
                    con.setConnectTimeout(timeout);
                    con.setReadTimeout(timeout);
                    Logger.w(TAG, " post: " + String.valueOf(post));
                    // A non-null map sends a form body by POST, even when the map is empty. A null
                    // map sends a GET.
                    if (post != null) {
                        /**
                         * body in POST request
                         * */
                        con.setRequestMethod("POST");
                        Logger.w(TAG, " post: " + String.valueOf(post));
                        con.setDoOutput(true);

                        OutputStream os = con.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));

                        String parameterString = getPostDataString(post);
                        Logger.d(TAG, "params " + parameterString);
                        writer.write(parameterString);

                        writer.flush();
                        writer.close();
                        os.close();
                    } else {
                        con.setRequestMethod("GET");
                        con.connect();
                    }
                    Logger.w(TAG, " connect ");
                    int status = con.getResponseCode();
                    Logger.w(TAG, " connect status " + status + " url " + url);

                    // Only 200 and 201 have their body read. Any other status reports
                    // onError(null) and returns null, so onPostExecute does nothing.
                    if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                        if (isLogin) {

                            // IMPORTANT: save the cookie
                            List<String> setCookie = con.getHeaderFields().get("Set-Cookie");
                            StringBuffer cookies = new StringBuffer();
                            if (setCookie != null) {
                                for (String setCookieSingle : setCookie) {
                                    cookies.append(HttpCookie.parse(setCookieSingle).get(0));
                                    cookies.append(";");
                                    // HttpCookie.parse(setCookie) will give you a cookie
                                    msCookieManager.getCookieStore().add(new URI(url), HttpCookie.parse(setCookieSingle).get(0));
                                }
                            }
                            cookieStr = cookies.toString(); //prepare cookie for later uses

                            // Persisted so later requests, and later app runs, can restore the
                            // session.
                            prefs.edit().putString("COOKIE", cookieStr).apply();
                        }
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        reader.close();

                        con.disconnect();
                        return sb.toString();
                    } else {
                        if (requestListener != null) {
                            requestListener.onError(null);
                        }
                        return null;
                    }
                } catch (IOException e) {
                    Logger.e(getClass().getName(), e);
                } catch (Exception e) {
                    Logger.e(TAG, "Response Error: " + e);
                }

                // Reached only after an exception: the connection is closed and the error is
                // reported.
                try {
                    if (con != null) {
                        con.disconnect();
                    }
                } catch (Exception e) {
                    Logger.e(getClass().getName(), e);
                }
                if (requestListener != null) {
                    requestListener.onError(null);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Failures were already reported from doInBackground, so a null result needs no
                // callback here.
                if (result == null) {
                    return;
                }
                try {
                    Logger.i(TAG, "Response: " + result);
                    final JSONObject object = new JSONObject(result);

                    try {
                        // "Not authorized" triggers a re-login with the stored credentials. After
                        // a successful login the same request is sent again and the listener gets
                        // the retry's response; after a failed one it gets this unauthorized one.
                        if (object.getString("message").contains("Not authorized")) {
                            tempRequest = requestTask;

                            final String authUrl = String.format(Const.AUTH_USER, Const.APP_ID, Const.getLogin(), Const.getCode(), Const.getDeviceId());
                            getInstance().sendRequestA(true, authUrl, null, new RequestListener() {
                                @Override
                                public void onReceived(JSONObject data) {
                                    try {
                                        if (!data.getBoolean("error")) {
                                            try {
                                                // The retry has its own "Not authorized" check, so
                                                // each failed login-then-retry cycle starts another.
                                                sendRequestA(isLogin, url, post, requestListener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (requestListener != null) {
                                        requestListener.onReceived(object);
                                    }
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (requestListener != null) {
                        requestListener.onReceived(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (requestListener != null) {
                        requestListener.onError(null);
                    }
                }
            }
        };
        requestTask.execute();
    }

    /**
     * Builds "k1=v1&k2=v2" in HashMap iteration order. Keys and values are written as they are,
     * without URL encoding. An empty map yields "".
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }
        return result.toString();
    }

    /*
     * Current date and time as yyyy-MM-dd HH:mm:ss
     * */
    private String getDate() {
        Date currentDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(currentDate);
    }
    //endregion

    public void loadBalance() {
        loadBalance(null);
    }

    /**
     * Stores balance and free credits as strings in Const and in preferences, then refreshes the
     * account screen if it exists. The listener gets null.
     */
    public void loadBalance(final RequestListener listener) {
        String request = String.format(Const.GET_BALANCE, Const.APP_ID);
        Interaction.getInstance().sendRequestA(false, request, null, new RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                try {
                    Const.balanceStr = data.getJSONObject("data").getString("balance");
                    Const.freeStr = data.getJSONObject("data").getString("freeCredits");

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
                    prefs.edit().putString("Balance", Const.balanceStr).apply();
                    prefs.edit().putString("freeBalance", Const.freeStr).apply();
                    try {
                        if (FNTabActivity.getInstance().accountFragment != null)
                            FNTabActivity.getInstance().accountFragment.updateInterface();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (listener != null) {
                        listener.onReceived(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The first run asks for all settings with getAll=1. Once a response is handled, "isUpdated"
     * is set and later calls omit getAll.
     */
    public void getAppSettings(final RequestListener listener) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
        boolean isSettUpdated = prefs.getBoolean("isUpdated", false);
        String req = "";
        if (isSettUpdated) {
            Const.updateSettings();
        } else {
            req = "&getAll=1";
        }
        final String request = String.format(Const.GET_APP_SETTINGS, Const.APP_ID, req);
        Logger.d("fono3", "request = "+request);
        getInstance().sendRequestA(false, request, null, new RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                Gson gson = new GsonBuilder().create();
                Logger.d("fono3", "request = "+request);
                try {

                    boolean isUIChanged = false;
                    boolean isLangChanged = false;

                    // Service settings are treated as a language change, so settingsListener is
                    // notified below.
                    if (data.getJSONObject("data").has("servicesSettings")) {
                        parseServices(data.getJSONObject("data").getJSONObject("servicesSettings"));
                        if (FNTabActivity.getInstance() != null) FNTabActivity.getInstance().updateData();
                        isLangChanged = true;
                    }

                    if (data.getJSONObject("data").has("generalSettings")) {
                        Const.parseGeneralSettings(data.getJSONObject("data").getJSONObject("generalSettings"));
                        // A new app name counts as a UI change, as do interface settings.
                        isUIChanged = data.getJSONObject("data").getJSONObject("generalSettings").has("appName");
                        if (settingsListener != null) {
                            isLangChanged = true;
                        }
                    }

                    if (data.getJSONObject("data").has("paymentGateways")) {
                        parseServices(data.getJSONObject("data").getJSONObject("paymentGateways"));
                    }

                    if (data.getJSONObject("data").has("customerSettings")) {
                        Const.parseCustomerSettings(data.getJSONObject("data").getJSONObject("customerSettings"));
                        try {
                            // Each flag is on only when the server value is exactly "1". Errors
                            // here, such as a missing field, are swallowed so the remaining
                            // sections are still applied.
                            Const.setEnableWifi(Const.customerSettings.getWifiCalls().equals("1"));
                            Const.setEnableCB(Const.customerSettings.getCallbackCalls().equals("1"));
                            Const.setEnableLocal(Const.customerSettings.getLocalCalls().equals("1"));
                            Const.setAutoTopup(Const.customerSettings.getAutoTopup().equals("1"));
                            if (FNTabActivity.getInstance().myAccFrag != null) {
                                FNTabActivity.getInstance().myAccFrag.updateSettings();
                            }
                        } catch (Exception e) {
                        }
                        if (settingsListener != null) {
                            isLangChanged = true;
                        }
                    }

                    // settingsListener is notified at most once, however many sections changed.
                    if (isLangChanged && settingsListener != null) {
                        try {
                            settingsListener.onReceived(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (data.getJSONObject("data").has("interfaceSettings")) {
                        FNskin.parseInterfaceSettings(data.getJSONObject("data").getJSONObject("interfaceSettings"));
                        isUIChanged = true;
                    }
                    if (isUIChanged) {
                        if (skinListener != null) {
                            try {
                                skinListener.onReceived(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (listener != null)
                        listener.onReceived(data);
                    Logger.d(this, "done");
                    prefs.edit().putBoolean("isUpdated", true).apply();

                    // Confirms to the server that the settings were saved. A reply containing
                    // "needUpdate" starts the whole fetch again with the same listener.
                    sendSaveSettings(listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendSaveSettings(final RequestListener listener) {
        // "1" clears the DSD data once. The flag is reset locally so the next pass does not clear
        // it again.
        if (Const.generalSettings.getClearDSD().equals("1")) {
            DBController.getInstance().clearDSD();
            Const.generalSettings.setClearDSD("0");
        }
        String request = String.format(Const.SAVE_SETTINGS, Const.APP_ID);
        Interaction.getInstance().sendRequestA(false, request, null, new RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                try {
                    if (data.has("needUpdate")) {
                        getAppSettings(listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Full-list case: marks every listed phone as online. Phones not listed keep their previous
     * state in onlineMap.
     */
    private void markAllOnline() {
        for (int i = 0; i < Const.currOnline.getOnline().size(); i++) {
            FNOnline.OnlineItem onl = Const.currOnline.getOnline().get(i);

            Const.onlineMap.put(onl.getPhone(), true);
        }
    }

    /**
     * Incremental case: online entries map to true and offline entries to false. Returns whether
     * either list had entries.
     */
    private boolean applyOnlineChanges() {
        boolean hasData = false;
        for (int i = 0; i < Const.currOnline.getOnline().size(); i++) {
            FNOnline.OnlineItem onl = Const.currOnline.getOnline().get(i);
            Const.onlineMap.put(onl.getPhone(), true);
        }
        for (int i = 0; i < Const.currOnline.getOffline().size(); i++) {
            FNOnline.OnlineItem onl = Const.currOnline.getOffline().get(i);
            Const.onlineMap.put(onl.getPhone(), false);
        }

        if (Const.currOnline.getOnline().size() != 0 || Const.currOnline.getOffline().size() != 0)
            hasData = true;
        return hasData;
    }
}
