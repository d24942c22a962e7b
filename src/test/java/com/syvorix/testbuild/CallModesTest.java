package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.FNSplashActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.frag.CallModesFragment;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The call-mode sheet of the tab screen: local, internet and callback calls, and the call-from number. */
public class CallModesTest extends AppTest {

    private static final String DEST = "+49 30 1234567";

    private FNTabActivity tabs;
    private CallModesFragment sheet;

    /** A signed-in customer with credit on the tab screen, the sheet opened on a German contact. */
    private void openSheet(boolean granted) {
        String login = signIn("+447700900555");
        server.addBalance(login, "10.00");
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECORD_AUDIO);
        FNSplashActivity splash = Robolectric.buildActivity(FNSplashActivity.class).setup().get();
        tabs = next(splash, FNTabActivity.class);
        waitFor("tab pages", () -> tabs.recentFragment != null && tabs.recentFragment.getView() != null);
        ContactItem contact = new ContactItem();
        contact.setName("Hans");
        contact.setPhone(DEST);
        sheet = tabs.getCallModesFragment();
        sheet.setSelectedContact(contact);
        tabs.showCallModes(true);
        waitFor("sheet", () -> tabs.callModesView.isShown());
    }

    private ContactItem lastRecent() {
        ContactItem last = null;
        for (ContactItem c : DBController.getInstance().getRecentWithDSD())
            if (last == null) last = c;
        return last;
    }

    @Test
    public void callbackShowsOverlayAndStoresRecent() {
        openSheet(true);
        sheet.callBack.performClick();
        waitFor("callback overlay", () -> tabs.cbOverlay.getVisibility() == View.VISIBLE);
        ContactItem recent = lastRecent();
        assertEquals("Hans", recent.getName());
        assertEquals(101, recent.getCallMode());
    }
}
