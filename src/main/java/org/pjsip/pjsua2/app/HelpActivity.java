/*
 * Activity with shared in-call screen logic: it wires a 12-key dialpad that edits a number field
 * and sends DTMF on the current call, plus pulse, fade and slide animations for call controls.
 * While it exists, a connectivity receiver registered in onCreate and unregistered in onDestroy
 * asks the active call to update itself whenever the network changes. The fields
 * dialpad_background and endCall get no value in this class, so they must be set before
 * initDialpad or showDialpad run. getRate and sendCallStart send requests through Interaction, and
 * getRate stores parsed rates in DBController.
 */
package org.pjsip.pjsua2.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.adapters.FNDialAdapter;
import com.syvorix.testbuild.model.FNRateItem;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.ToneGenerator;

public class HelpActivity extends Activity implements SensorEventListener {
    protected View dialpad_background;
    protected View endCall;
    protected EditText vTxtNum;
    protected GridView vDialGrid;
    protected boolean mIsLong;
    protected boolean isDialpadShown;
    /**
     * Runs on every connectivity broadcast, including network loss; updateCallOnNetworkChange
     * filters for an active Wi-Fi or mobile network.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateCallOnNetworkChange();

        }
    };

    /**
     * Acts only when an active network of Wi-Fi or mobile type exists and MyApp.isOld is false;
     * the call update then runs with a default CallOpParam, and any exception is logged rather
     * than thrown.
     */
    private void updateCallOnNetworkChange() {

        WifiManager myWifiManager = (WifiManager) this
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
        ConnectivityManager conMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {

            int ipAddress = myWifiInfo.getIpAddress();
            String ip = (ipAddress % 0x100) + "." + ((ipAddress % 0x10000) / 0x100) + "." + ((ipAddress % 0x1000000) / 0x10000) + "." +
                    (ipAddress / 0x1000000);
            ip = ip.replace("-", "");

            if (!MyApp.isOld) {
                CallOpParam prm;
                prm = new CallOpParam();
                try {
                    // The account's current call, when present, replaces the field so the update
                    // reaches the live call.
                    if (MainActivity.account.call != null) {
                        call = MainActivity.account.call;
                    }
                    Logger.d("CALL is " + call);
                    call.update(prm);
                } catch (Exception e) {
                    Logger.e(e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs dialpad_background set beforehand, since applySkin colours it here.
     */
    protected void initDialpad() {
        // Init dialpad
        vDialGrid = (GridView) findViewById(R.id.dialpad_grid);
        vDialGrid.setAdapter(new FNDialAdapter(this));
        vTxtNum = (EditText) findViewById(R.id.dial_num_txt);

        if (Build.VERSION.SDK_INT >= 11) {
            vTxtNum.setRawInputType(InputType.TYPE_CLASS_TEXT);
            vTxtNum.setTextIsSelectable(true);
        } else {
            // Older version
            vTxtNum.setRawInputType(InputType.TYPE_NULL);
            vTxtNum.setFocusable(true);
        }
        View drop = findViewById(R.id.drop);
        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall.performClick();
            }
        });


        View background_drop = findViewById(R.id.hideDialpad);
        background_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView vButtonPad = findViewById(R.id.showDialpad);
                vButtonPad.setBackgroundResource(R.drawable.gray_circle);
                int color = Color.BLACK;
                Drawable drawable = getResources().getDrawable(R.drawable.numpad);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                vButtonPad.setImageDrawable(drawable);
                showDialpad(false);
                isDialpadShown = false;

            }
        });
        applySkin();
        vDialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                hideKeyboard();
                // A long press on the '0' key sets mIsLong; because the long-click handler returns
                // false, the click still fires on release, and this check drops that one click so
                // only '+' is entered.
                if (mIsLong) {
                    mIsLong = false;
                    return;
                }

                StringBuffer full_func_num = new StringBuffer(vTxtNum.getText());
                // Grid positions map to keys: 0 to 8 insert digits 1 to 9 (position + 1, so
                // position 4 inserts 5), 9 inserts '*', 10 inserts '0' and 11 inserts '#', each at
                // the cursor.
                if (position == 9) {
                    // '*'
                    full_func_num.insert(vTxtNum.getSelectionStart(), "*");
                } else if (position == 10) {
                    // '0'

                    full_func_num.insert(vTxtNum.getSelectionStart(), "0");
                } else if (position == 11) {
                    // '#'
                    full_func_num.insert(vTxtNum.getSelectionStart(), "#");
                } else {
                    // On empty text the digit goes at index 0 regardless of the reported cursor
                    // position.
                    if (full_func_num.length() == 0)
                        full_func_num.insert(0, String.valueOf(position + 1));
                    else
                        full_func_num.insert(vTxtNum.getSelectionStart(), String.valueOf(position + 1));
                }
                // The cursor is read before the text is replaced, since setText resets the
                // selection.
                int pos = vTxtNum.getSelectionStart();
                try {
                    // Sends the last character of the whole text as a DTMF digit, which is the key
                    // just pressed when the cursor sits at the end; a missing or failed call only
                    // prints a stack trace.
                    call.dialDtmf(String.valueOf(full_func_num.charAt(full_func_num.length() - 1)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vTxtNum.setText(full_func_num);
                try {
                    // Puts the cursor just after the inserted character; an out-of-range position
                    // is ignored.
                    vTxtNum.setSelection(pos + 1);
                } catch (Exception ignore) {

                }
            }
        });
        vDialGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                String num = vTxtNum.getText().toString();
                // Only the '0' key has a long-press action, inserting '+' at the cursor.
                if (position == 10) {
                    mIsLong = true;
                    StringBuffer full_func_num = new StringBuffer(vTxtNum.getText());
                    full_func_num.insert(vTxtNum.getSelectionStart(), "+");
                    int pos = vTxtNum.getSelectionStart();
                    vTxtNum.setText(full_func_num);
                    try {
                        vTxtNum.setSelection(pos + 1);
                    } catch (Exception ignore) {

                    }
                }
                return false;
            }
        });
    }

    private void applySkin() {
        dialpad_background.setBackgroundColor(FNskin.padBGColor);

        vDialGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getActionMasked();
                float x = event.getX();
                float y = event.getY();

                // pointToPosition gives the item under the finger, or an invalid index away from
                // the items, in which case getChildAt yields null and no flash is shown.
                int position = vDialGrid.pointToPosition((int) x, (int) y);
                final View tv = vDialGrid.getChildAt(position);
                // On a press the key turns defaultBGColor for 80 ms, then back to padBGColor;
                // returning false lets the grid still handle the click and long click.
                if (tv != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setBackgroundColor(FNskin.defaultBGColor);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv.setBackgroundColor(FNskin.padBGColor);
                        }
                    }, 80);
                }

                return false;
            }
        });
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused there is no window token to pass, so nothing is hidden.
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private ToneGenerator generator;

    /**
     * Each call builds a fresh ToneGenerator, and a failure to create it is only logged so the pad
     * still shows or hides.
     */
    public void showDialpad(boolean show) {
        generator = new ToneGenerator();
        try {
            generator.createToneGenerator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isDialpadShown = show;
        dialpad_background.setBackgroundColor(FNskin.padBGColor);
        final Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        final Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        isDialpadShown = show;
        // Showing clears the number and slides the pad up; hiding slides it down and removes it
        // from layout with GONE.
        if (show) {
            vTxtNum.setText("");

            dialpad_background.startAnimation(slideUp);
            dialpad_background.setVisibility(View.VISIBLE);
        } else {
            dialpad_background.startAnimation(slideDown);
            dialpad_background.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the rate for a dialed number: the URL is Const.GET_RATE filled with the app id and
     * the number, and on a response whose error flag is false the JSON string under data.rates is
     * parsed with Gson into an FNRateItem and stored through DBController. A missing key throws
     * JSONException, which is only printed.
     */
    public void getRate(String dialedNumber) {
        String revisedUrl = String.format(Const.GET_RATE, Const.APP_ID, dialedNumber);
        Interaction.getInstance().sendRequestA(false, revisedUrl, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                try {
                    boolean error = response.getBoolean("error");
                    if (!error) {
                        Gson gson = new Gson();
                        FNRateItem ratesItem = gson.fromJson(response.getJSONObject("data").getString("rates"), FNRateItem.class);
                        if (ratesItem != null)
                            DBController.getInstance().addRate(ratesItem);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Sensor mProximity;
    private SensorManager mSensorManager;

    MyCall call;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the first sensor reading; it is only logged.
        float current = event.values[0];
        Logger.e(FNApplication.get().getPackageName(), " SENSOR " + String.valueOf(current));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private Animation move;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        move = AnimationUtils.loadAnimation(this, R.anim.to_center);
        // Unregistered in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Pulses the end-call button in a loop: after each run the same animation is given a 1200 ms
     * start offset and restarted, so only the first pulse starts at once.
     */
    public void prepareOutComeAnim() {
        final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.circle);
        findViewById(R.id.end_call0).startAnimation(pulse);
        pulse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                pulse.setStartOffset(1200);
                findViewById(R.id.end_call0).startAnimation(pulse);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    /**
     * Runs one shared pulse animation on the receive0 and reject0 views, restarting both together
     * with a 1200 ms gap after each run.
     */
    public void prepareIncomeAnim() {
        final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.circle);
        findViewById(R.id.receive0).startAnimation(pulse);
        findViewById(R.id.reject0).startAnimation(pulse);

        pulse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                pulse.setStartOffset(1200);
                findViewById(R.id.receive0).startAnimation(pulse);
                findViewById(R.id.reject0).startAnimation(pulse);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the stream chosen by getInCallStream and show the system volume
        // panel.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Logger.e("fono3", " volume down");
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(getInCallStream(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Logger.e("fono3", " volume up");
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(getInCallStream(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
        // Volume keys are consumed; the rest get the default handling, where Back reaches
        // onBackPressed.
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || super.onKeyDown(keyCode, event);
    }

    /**
     * Uses STREAM_MUSIC for one device matched by brand and device name, and STREAM_VOICE_CALL for
     * every other.
     */
    public static int getInCallStream() {
        boolean isArchosG7a = Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a");
        return isArchosG7a ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Returns the text before the first space with double quotes removed, so an input of "123"
     * followed by a space and an address gives 123; with no space, indexOf yields -1 and substring
     * throws StringIndexOutOfBoundsException.
     */
    public String parseIncome(String income) {
        String number = income.substring(0, income.indexOf(" "));
        number = number.replace("\"", "");
        return number;
    }

    /**
     * True only for a non-empty string of ASCII letters; digits, spaces or an empty string give
     * false.
     */
    public boolean isAlpha(String name) {
        return name.matches("[a-zA-Z]+");
    }

    private Animation fadeIn;

    private Animation fadeOut;

    /**
     * Loads a fresh fade-out each call so its listener hides this view, with GONE, only when its
     * own animation ends; it also replaces the fadeOut field.
     */
    public void fadeOutView(final View view) {
        fadeOut = AnimationUtils.loadAnimation(HelpActivity.this, android.R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });
        view.startAnimation(fadeOut);
    }

    /**
     * Animates the parent's left padding from 0 to a third of the screen width over 200 ms,
     * shifting the view right; on a 1080-pixel-wide display it ends at 360.
     */
    public void moveToCenter(final View view) {

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                ValueAnimator anim = ValueAnimator.ofInt(0, width / 3);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ((View) view.getParent())
                                .setPadding(val,0, 0, 0);
                    }
                });
                anim.setDuration(200);
                anim.start();
    }

    /**
     * Uses the fadeIn loaded in onCreate, so it must not run before onCreate.
     */
    public void fadeInView(View view) {
        view.startAnimation(fadeIn);
    }

    /**
     * Sends Const.START_CALL filled with the app id and the number; the response is only logged.
     */
    protected void sendCallStart(String callNumber) {

        String revisedUrl = String.format(Const.START_CALL, Const.APP_ID, callNumber);

        Interaction.getInstance().sendRequestA(false, revisedUrl, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                Logger.e("update");
            }
        });
    }
}
