/*
 * Hosts the main tabbed screen: a pager of four or five pages (five when imSettings' active value
 * is "1"), a call-mode popup, callback and local-call overlays, and a contact-info panel. onCreate
 * wires the views and may pick a starting page from a screenID extra. It then calls applySkin,
 * which ends in updateIM; updateIM builds the SectionsPagerAdapter, tab icons and tints, and moves
 * the pager to the static selectedTab. Other code reaches this screen through getInstance and the
 * public fragment fields, and pushes refreshes through updateData and the skin listener. onResume
 * starts a repeating online-check timer that onPause cancels, and the two also track suspend
 * state.
 */
package com.syvorix.testbuild.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.custom.FastViewPager;
import com.syvorix.testbuild.fcm.FCMService;
import com.syvorix.testbuild.frag.AccountFragment;
import com.syvorix.testbuild.frag.CallModesFragment;
import com.syvorix.testbuild.frag.ContactsFragment;
import com.syvorix.testbuild.frag.InternationalTopup;
import com.syvorix.testbuild.frag.MyAccTabFragment;
import com.syvorix.testbuild.frag.PaymentTabFragment;
import com.syvorix.testbuild.frag.RecentFragment;
import com.syvorix.testbuild.frag.ServicesFragment;
import com.syvorix.testbuild.model.ServicesSettings;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.pjsip.pjsua2.app.FNMain;

public class FNTabActivity extends FNMain {

    /**
     * Set in onCreate and again on every onResume, so getInstance returns the most recently
     * created or resumed instance; getItem also uses it as the Logger tag.
     */
    private static FNTabActivity thiz;
    public boolean isPopUpShown;
    public PaymentTabFragment paymentTab;
    public View callModesView, cbOverlay, popupOverlay, localOverlay;
    /**
     * Null until the first onResume, false while resumed, and true after a pause that pushReceived
     * did not flag.
     */
    public Boolean isSuspend = null;
    /**
     * When set before onPause, that pause leaves isSuspend unchanged; onPause clears it again, so
     * the flag covers one pause only.
     */
    public boolean pushReceived = false;
    private View btnsContainer;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    public ContactsFragment contactsFragment;
    public ServicesFragment servicesFragment;
    public AccountFragment accountFragment;
    public InternationalTopup internationalTopUp;
    public RecentFragment recentFragment;
    public MyAccTabFragment myAccFrag;
    private View contactInfo;
    private TabLayout tabLayout;
    private FastViewPager mViewPager;
    /**
     * Tab icons in page order; updateIM replaces this with a five- or four-entry array that
     * matches the adapter's getCount, so each tab index has an icon.
     */
    private int[] imageResId = {
            R.drawable.chat,
            R.drawable.contacts_ico,
            R.drawable.dialpad_ico,
            R.drawable.settings_ico,
            R.drawable.services_ico
    };

    /**
     * Static and shared: the page listener writes it while scrolling and on selection, onCreate
     * sets it from the screenID extra, updateIM moves the pager to it, and onBackPressed compares
     * it with the dialpad page index.
     */
    public static int selectedTab;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private int cbRequest = -1;
    private Timer checkOnlineTimer;
    public static final int CONTACTS_PERMISSIONS_REQUEST = 105;

    /**
     * Blocks showCallModes for 700 ms after the popup opens, so a quick second call cannot close
     * or reopen it mid-animation.
     */
    private boolean isShowing = false;
    private String dialogToStart = null;
    /**
     * Re-read from ServicesSettings in updateIM; an active value of "1" selects the five-page
     * layout, and any other non-empty value selects the four-page layout.
     */
    private ServicesSettings imSettings;


    public static FNTabActivity getInstance() {
        return thiz;
    }

    /**
     * On API 24 and above, colors the status bar and sets the light flag so the system draws dark
     * status icons; setSystemUiVisibility replaces the view's earlier UI flags with this single
     * flag. On older versions nothing changes.
     */
    public void setLightStatusBar(View view, Activity activity) {
        if (Build.VERSION.SDK_INT > 23) {
            activity.getWindow().setStatusBarColor(this.getColor(R.color.statusBarBG));
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        getWindow();


        ActivityCompat.checkSelfPermission(FNTabActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());

        // The language stored on the previous launch; empty on first run.
        String oldLang = prefs.getString("lang", "");

        String lang = Locale.getDefault().getLanguage();

        // A settings update is sent only when a stored language differs from the device's. For
        // example, stored "en" with the device now on "de" sends a request with lang "de"; a first
        // run with nothing stored sends nothing. The new language is stored below in both cases.
        if (oldLang.length() > 0 && !oldLang.equals(lang)) {
            String url =
                    String.format(Const.UPDATE_SETTINGS, Const.APP_ID, Const.getAppVer(), lang);
            HashMap<String, String> dataSet = new HashMap<>();
            dataSet.put("pushId", Const.getPushTockn());
            dataSet.put("deviceId", Const.getDeviceId());
            // The app version is saved only when the response's "error" field is the string
            // "false"; a missing field throws JSONException, which is only logged.
            Interaction.getInstance().sendRequestA(false, url, dataSet, new Interaction.RequestListener() {
                @Override
                public void onReceived(JSONObject response) {
                    try {
                        if (response.getString("error").equals("false"))
                            Const.saveAppVer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        prefs.edit().putString("lang", lang).apply();


        String number = DBController.getInstance().getGeneralProperty("callbackNumber");

        PhoneUtil.updateContact(this, Const.appName, number);


        // A default color of 0 is treated as a skin not yet loaded, so FNskin.update runs before
        // applySkin and the tab tints read any colors.
        if (FNskin.defaultBGColor == 0)
            FNskin.update();

        thiz = this;
        btnsContainer = findViewById(R.id.btnsContainer);
        setLightStatusBar(btnsContainer, this);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (FastViewPager) findViewById(R.id.container);

        cbOverlay = findViewById(R.id.cbOverlay);
        localOverlay = findViewById(R.id.localOverlay);
        tabLayout.setSmoothScrollingEnabled(false);
        setLightStatusBar(btnsContainer, this);

        imSettings = new ServicesSettings("5");
        if (imSettings.getActive().equals("1"))
            selectedTab = 1;

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callModesView = findViewById(R.id.popupContainer);
        popupOverlay = findViewById(R.id.popupOverlay);
        contactInfo = findViewById(R.id.contactInfo);
        contactInfo.setVisibility(View.GONE);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the leftmost visible page, so selectedTab follows the
                // scroll before a page settles.
                selectedTab = position;
            }

            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
                // Every tab is tinted inactive first and then the selected one gets the skin
                // color. The call-mode popup and contact panel are then closed so neither stays
                // over the new page.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabLayout.getTabAt(i).getIcon().setColorFilter(FNskin.tabInac, PorterDuff.Mode.SRC_IN);
                }
                tabLayout.getTabAt(selectedTab).getIcon().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                showCallModes(false);
                showContactInfo(false);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view = getCurrentFocus();
                //If no view currently has focus, there is no keyboard to hide
                if (view == null) {
                    return;
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Registers the listener that reapplies the skin and refreshes the fragments when
        // Interaction reports a skin update.
        Interaction.getInstance().setSkinListener(skinUpdateListener);

        popupOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallModes(false);
            }
        });
        // Page 0 is the default unless the screenID extra below picks another page.
        selectedTab = 0;
        if (getIntent().getStringExtra("screenID") != null) {

            // Later checks override earlier ones, so an ID that starts with SCREENS[6] or
            // SCREENS[5] wins over an exact match found earlier.
            String screenID = getIntent().getStringExtra("screenID");


            // The indices of FCMService.SCREENS map to the pages of the five-page layout (IM on)
            // as listed here; without IM the chat page is missing and the others come one earlier.
            if (screenID.equals(FCMService.SCREENS[4]))
            {
                selectedTab = 4;
            }
            if (screenID.equals(FCMService.SCREENS[3]))
            {
                selectedTab = 3;
            }
            if (screenID.equals(FCMService.SCREENS[2]))
            {
                selectedTab = 2;
            }
            if (screenID.equals(FCMService.SCREENS[1]))
            {
                selectedTab = 1;
            }
            if (screenID.equals(FCMService.SCREENS[0]))
            {
                selectedTab = 0;
            }
            if (screenID.startsWith(FCMService.SCREENS[6]))
            {   selectedTab = 3;

                try {
                    // Takes the second segment of screenID split at underscores as a service
                    // number; for a segment "12" the value is 12. With no underscore, index 1
                    // throws, and a non-numeric segment throws NumberFormatException; both are
                    // logged and page 3 is still chosen.
                    ServicesFragment.serviceToStart = Integer.parseInt(screenID.split("_")[1]);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (screenID.startsWith(FCMService.SCREENS[5]))
            {
                selectedTab = 4;
                // The whole screenID, not only a suffix, is handed to AccountFragment.
                AccountFragment.serviceToStart = screenID;
            }
            // Shifts the page down by one when imSettings is not "1", because the four-page layout
            // lacks the first page. For example, SCREENS[3] gives 3 and then 2, while page 0 stays
            // 0.
            if (!imSettings.getActive().equals("1") && selectedTab > 0)
                selectedTab--;
        }


        // applySkin ends in updateIM, which sets the pager's first adapter and moves it to
        // selectedTab; until then the pager has no pages.
        applySkin();

    }

    /**
     * Needs accountFragment to be set, since it is dereferenced directly; selects that fragment's
     * tab at index 1.
     */
    public void selectTopup() {
        accountFragment.selectTab(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fntab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onOverlayClick(View v) {
        showCallModes(false);
    }

    public void onCBCancel(View v) {
        // Takes a View so it can serve as a click handler; it only hides the callback overlay.
        cbOverlay.setVisibility(View.GONE);
    }

    public void onLocalCancel(View v) {

        // Same handler shape as onCBCancel, for the local-call overlay.
        localOverlay.setVisibility(View.GONE);
    }

    /**
     * Refreshes each fragment that is set, each in its own try so one failure does not stop the
     * rest. It then rebuilds the pages if imSettings changed, and refreshes the call-mode rates; a
     * missing call-mode fragment throws and the error is logged.
     */
    public void updateData() {
        if (contactsFragment != null)
            try {
                contactsFragment.updateData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (recentFragment != null)
            try {
                recentFragment.updateData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (accountFragment != null)
            try {
                accountFragment.updateData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (servicesFragment != null)
            try {
                servicesFragment.updateData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Compares the cached active value with a fresh read; for example, cached "1" and fresh
        // "0" makes updateIM switch to four pages.
        if (!imSettings.getActive().equals(new ServicesSettings("5").getActive())) {
            updateIM();
        }

        try {
            getCallModesFragment().refreshRates();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void enableScroll(boolean enable) {
        // Paging on or off is delegated to FastViewPager.setPagingEnabled.
        mViewPager.setPagingEnabled(enable);
    }

    public void stopTimer() {
        if (checkOnlineTimer != null)
            try {
                // A cancelled Timer cannot be rescheduled, so onResume creates a new one through
                // onlineListener.
                checkOnlineTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    public String getDialogToStart() {
        return dialogToStart;
    }

    @Override
    protected void onResume() {

        super.onResume();

        isSuspend = false;
        thiz = this;

        // If the contact list is not loaded, the user is sent to the splash screen and this
        // activity finishes; the rest of onResume still runs on this call.
        if (PhoneUtil.gContactList == null) {
            startActivity(new Intent(this, FNSplashActivity.class));
            finish();
        }


        try {
            if (recentFragment != null)
                recentFragment.updateRecent();

        } catch (Exception e) {
            e.printStackTrace();
        }

        Interaction.getInstance().loadBalance();

        // Each resume creates one new timer and each pause cancels it, so checks run only while
        // the screen is resumed.
        onlineListener();
        try {
            if (accountFragment != null)
                accountFragment.updateInterface();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resends the push and device identifiers with the current language when the stored app
        // version differs. The version is saved only on an "error" value of "false", so a failed
        // request repeats on the next resume.
        if (Const.isAppVerrChange()) {
            HashMap<String, String> dataSet = new HashMap<>();
            dataSet.put("pushId", Const.getPushTockn());
            dataSet.put("deviceId", Const.getDeviceId());
            String lang = Locale.getDefault().getLanguage();
            String url =
                    String.format(Const.UPDATE_SETTINGS, Const.APP_ID, Const.getAppVer(), lang);
            Interaction.getInstance().sendRequestA(false, url, dataSet, new Interaction.RequestListener() {
                @Override
                public void onReceived(JSONObject response) {
                    try {
                        if (response.getString("error").equals("false"))
                            Const.saveAppVer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    @Override
    protected void onPause() {
        // Relies on onResume having run first, because onResume creates the timer.
        checkOnlineTimer.cancel();
        // A pause flagged by pushReceived keeps the earlier isSuspend value; the flag is then
        // reset for the next pause.
        if (!pushReceived)
            isSuspend = true;
        pushReceived = false;
        if (cbOverlay.getVisibility() == View.VISIBLE) {
            cbOverlay.setVisibility(View.GONE);
        }

        Interaction.getInstance().needUpdateOnline = 1;

        super.onPause();

    }

    /**
     * Colors the tab bar and indicator and fills the callback message with the app name through a
     * format string. It then rebuilds the pages through updateIM, so every skin apply also
     * recreates the adapter.
     */
    private void applySkin() {
        tabLayout.setBackgroundColor(getResources().getColor(R.color.statusBarBG));
        tabLayout.setSelectedTabIndicatorColor(FNskin.defaultBGColor);

        TextView willCB = findViewById(R.id.willCB);
        String callBackStr = getString(R.string.will_call_you_back);
        callBackStr = String.format(callBackStr, Const.appName);
        willCB.setText(callBackStr);
        updateIM();
    }

    Interaction.RequestListener skinUpdateListener = new Interaction.RequestListener() {
        @Override
        public void onReceived(JSONObject json) {
            // applySkin already rebuilds the pages, so the fragments refreshed below may be
            // replaced by the new adapter's instances.
            applySkin();
            TextView willCB = findViewById(R.id.willCB);
            willCB.setText(String.format(getString(R.string.will_call_you_back), Const.appName));
            showCallModes(false);
            try {
                // Failures from contactsFragment are logged, while those from the other three are
                // dropped silently; a fragment that is still null throws NullPointerException and
                // is skipped this way.
                contactsFragment.updateInterface();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recentFragment.updateInterface();
            } catch (Exception e) {
            }
            try {
                accountFragment.updateInterface();
            } catch (Exception e) {
            }
            try {
                servicesFragment.updateInterface();
            } catch (Exception e) {
            }
        }
    };

    private void updateIM() {

        imSettings = new ServicesSettings("5");

        // An empty active value leaves the current adapter and tabs unchanged; any other value
        // rebuilds them.
        if (!imSettings.getActive().equals("")) {

            // A new adapter is made on every call, so the pager asks getItem for fresh page
            // fragments.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mSectionsPagerAdapter);


            // setupWithViewPager creates one tab per page titled by getPageTitle; the loop below
            // clears that text and sets the icons.
            tabLayout.setupWithViewPager(mViewPager);

            if (imSettings.getActive().equals("1")) {

                imageResId = new int[]{
                        R.drawable.chat,
                        R.drawable.contacts_ico,
                        R.drawable.dialpad_ico,
                        R.drawable.settings_ico,
                        R.drawable.services_ico
                };

            } else {

                imageResId = new int[]{
                        R.drawable.contacts_ico,
                        R.drawable.dialpad_ico,
                        R.drawable.settings_ico,
                        R.drawable.services_ico
                };
            }

            for (int i = 0; i < tabLayout.getTabCount(); i++)
            {
                tabLayout.getTabAt(i).setIcon(imageResId[i]);
                tabLayout.getTabAt(i).setText("");
            }
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++)
                tabLayout.getTabAt(i).getIcon().setColorFilter(FNskin.tabInac, PorterDuff.Mode.SRC_IN);

            try {
                // selectedTab can exceed the last tab index, for example 4 in the four-page
                // layout. getTabAt then returns null and the exception is caught, leaving every
                // tab tinted inactive.
                tabLayout.getTabAt(selectedTab).getIcon().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mViewPager.setCurrentItem(selectedTab, false);
            // re-apply the selected page in case the pager reset it meanwhile
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 2000 ms the pager is moved again only if it is not already on
                    // selectedTab.
                    if (mViewPager.getCurrentItem() != selectedTab) {
                        mViewPager.setCurrentItem(selectedTab, false);
                    }
                }
            }, 2000);

        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press, in this order: callback overlay, local overlay, contact
        // panel, call-mode popup, then the dialpad on the recent page. Only after that does the
        // default back run, once the international top-up tab is reset to -1.
        if (cbOverlay.getVisibility() == View.VISIBLE) {
            cbOverlay.setVisibility(View.GONE);
            return;
        } else if (localOverlay.getVisibility() == View.VISIBLE) {
            localOverlay.setVisibility(View.GONE);
            return;
        } else if (contactInfo.getVisibility() == View.VISIBLE) {
            showContactInfo(false);
            return;
        }

        if (isPopUpShown)
            showCallModes(false);
        else {
            try {
                // The recent page is index 2 in the five-page layout and index 1 in the four-page
                // layout.
                if (RecentFragment.isDialpadshown && selectedTab == (imSettings.getActive().equals("1") ? 2 : 1)) {
                    recentFragment.showDialpad(false);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (internationalTopUp != null)
                internationalTopUp.currentTab = -1;

            super.onBackPressed();
        }

    }

    public CallModesFragment getCallModesFragment() {
        // Looked up by layout id in the support fragment manager, so it is null when that fragment
        // is absent; callers such as updateData catch the resulting exception.
        return (CallModesFragment) getSupportFragmentManager().findFragmentById(R.id.callModesFragment);
    }

    public void showCallModes(boolean show) {
        // A request is ignored while the opening debounce runs or when the popup is already in the
        // requested state.
        if (isShowing)
            return;
        if (isPopUpShown == show)
            return;

        // forceCall may handle the request itself, with an error dialog or a direct mode click;
        // the popup then stays closed.
        if (show && forceCall())
            return;

        isPopUpShown = show;
        if (show) {
            isShowing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowing = false;
                }
            }, 700);


            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up);

            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            // The overlay fades in at once, while the panel and the fragment's show follow 300 ms
            // later.
            popupOverlay.startAnimation(anim);
            popupOverlay.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callModesView.setVisibility(View.VISIBLE);
                    getCallModesFragment().show();
                }
            }, 300);

        } else {
            // Closing takes effect immediately and does not set isShowing.
            Animation bottomDown = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_down);

            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            popupOverlay.startAnimation(anim);
            popupOverlay.setVisibility(View.GONE);
            callModesView.setVisibility(View.GONE);

        }
    }

    /**
     * Counts usable call modes, where local counts only if the fragment is not already local. Zero
     * shows an error and returns true, and more than one returns false so the popup opens. Exactly
     * one clicks that mode's button and returns true. For example, with callback and local enabled
     * and the fragment already local, the count is 1 and only callBack is clicked.
     */
    public boolean forceCall() {
        int enabledCount = 0;
        if (Const.isEnableCB())
            enabledCount++;
        if (Const.isEnableLocal() && !getCallModesFragment().isLocal())
            enabledCount++;
        if (Const.isEnableWifi())
            enabledCount++;


        if (enabledCount == 0) {
            Const.showErrorDialog(this, getString(R.string.selectCallMode));
            return true;
        }
        if (enabledCount > 1)
            return false;

        if (Const.isEnableCB())
            getCallModesFragment().callBack.performClick();
        if (Const.isEnableLocal() && !getCallModesFragment().isLocal())
            getCallModesFragment().localCall.performClick();
        if (Const.isEnableWifi())
            getCallModesFragment().inetCall.performClick();

        return true;
    }


    /**
     * Returns true if any of the three modes is enabled; otherwise it shows the same error as
     * forceCall.
     */
    private boolean checkState() {
        if (Const.isEnableCB() || Const.isEnableLocal() || Const.isEnableWifi())
            return true;
        else {
            Const.showErrorDialog(this, getString(R.string.selectCallMode));
            return false;
        }
    }

    public void onclickover(View v) {
    }

    public void showContactInfo(boolean show) {
        if (show)
            contactInfo.setVisibility(View.VISIBLE);
        else
            contactInfo.setVisibility(View.GONE);
    }

    private void onlineListener() {
        // The first check runs immediately (delay 0), then every Const.ONLINE_TIMER_UPDATE ms on
        // the Timer's background thread. Each response refreshes the contacts list when that
        // fragment is set.
        checkOnlineTimer = new Timer();
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                Interaction.getInstance().checkOnline(new Interaction.RequestListener() {
                    @Override
                    public void onReceived(JSONObject responce) {
                        if (contactsFragment != null)
                            contactsFragment.updateList();
                    }
                });

            }
        };
        checkOnlineTimer.schedule(updateTask, 0, Const.ONLINE_TIMER_UPDATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                // A permission counts as failed only when it is denied and no rationale can be
                // shown, the case Android reports once the user has chosen not to be asked again;
                // a denial that can still be re-asked does not open settings.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !shouldShowRequestPermissionRationale(permissions[i])) {
                    allGranted = false;
                    break;
                }
            }
            if (!allGranted) {
                Toast.makeText(this, "Please grant the permissions.", Toast.LENGTH_SHORT).show();
                Const.openPermissionSettings(this);
            }
            return;
        }
        if (requestCode == CONTACTS_PERMISSIONS_REQUEST) {
            // grantResults can be empty if the request was interrupted; that case falls through
            // to the denied branch, which then leaves the user where they are.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, the notice is hidden, contacts are fetched and passed to updateRates,
                // and the fragment is refreshed and re-initialised; if the fragment is not yet
                // created, nothing happens.
                if (contactsFragment != null) {
                    contactsFragment.notAllowed.setVisibility(View.GONE);
                    Interaction.getInstance().updateRates(this, PhoneUtil.fetchContacts(this));
                    contactsFragment.updateInterface();
                    contactsFragment.init();
                }
            } else {
                // If the request was interrupted or a rationale can still be shown, the user is
                // not sent to settings.
                if (permissions.length == 0 || shouldShowRequestPermissionRationale(permissions[0]))
                    return;
                Toast.makeText(this, "Please grant the permission for contacts.", Toast.LENGTH_SHORT).show();
                Const.openPermissionSettings(this);
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The empty public constructor lets the framework recreate the fragment after a
         * configuration change.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number is kept in the arguments bundle, so it survives recreation and
            // onCreateView can read it back.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the pager attaches the page view itself.
            View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private long baseId = 0;

        /**
         * State-saving pager adapter: pages may be destroyed and recreated through getItem as the
         * user moves away and back.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.d(thiz, "on get item " + position);
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment for any page without its own fragment.
            if (imSettings.getActive().equals("1")) {
                // In the five-page layout, position 0 has no branch and falls through to a
                // placeholder numbered 1; in the four-page layout, positions 0 to 3 map to the
                // four fragments.
                if (position == 1)
                    return ContactsFragment.newInstance();
                if (position == 2)
                    return RecentFragment.newInstance();
                if (position == 3)
                    return ServicesFragment.newInstance();
                if (position == 4)
                    return AccountFragment.newInstance();
            } else {
                if (position == 0)
                    return ContactsFragment.newInstance();
                if (position == 1)
                    return RecentFragment.newInstance();
                if (position == 2)
                    return ServicesFragment.newInstance();
                if (position == 3)
                    return AccountFragment.newInstance();
            }
            // Numbers are 1-based, so position 0 gives a placeholder labelled with 1.
            return PlaceholderFragment.newInstance(position + 1);

        }

        /**
         * Must match the length of the imageResId array that updateIM builds: 5 when active is
         * "1", 4 otherwise.
         */
        @Override
        public int getCount() {
            //  if is  IM
            if (imSettings.getActive().equals("1"))
                return 5;

            // if is not IM
            return 4;
        }



        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the initial tab text, which updateIM then replaces with empty
            // text.
            switch (position) {


                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
                case 4:
                    return "SECTION 5";
                default:
                    return null;
            }
        }
    }


}
