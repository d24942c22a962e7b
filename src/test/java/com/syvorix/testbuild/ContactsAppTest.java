package com.syvorix.testbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Data;

import com.syvorix.main.R;
import com.syvorix.testbuild.activities.CallingDialog;
import com.syvorix.testbuild.activities.FNSplashActivity;
import com.syvorix.testbuild.activities.FNTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's row in the phone's Contacts app, in a process where the tab screen has not run (the
 * other contacts tests open it, and it stays in their process).
 */
public class ContactsAppTest extends AppTest {

    @Test
    public void appRowOfAReadContactDialsALocalCall() {
        DeviceContacts.install("Anna Berg", "+49 151 23456789");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        String login = signIn("+447700900631");
        server.addBalance(login, "5.00");
        // the app starts and reads the phone's contacts; the tab screen it goes on to is not opened
        FNSplashActivity splash = Robolectric.buildActivity(FNSplashActivity.class).setup().get();
        waitFor("rates", splash::isFinishing);

        // the Contacts app shows the app's row of Anna Berg and opens it
        Cursor row = splash.getContentResolver().query(Data.CONTENT_URI, new String[]{Data._ID, Data.DATA3},
                Data.MIMETYPE + " = ? AND " + Data.DISPLAY_NAME + " = ?", new String[]{Const.MIMETYPE, "Anna Berg"}, null);
        assertTrue(row.moveToFirst());
        assertEquals("Fono Call (+4915123456789)", row.getString(1));
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ContentUris.withAppendedId(Data.CONTENT_URI, row.getLong(0)), Const.MIMETYPE);
        assertEquals(CallingDialog.class.getName(),
                splash.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<CallingDialog> opened = Robolectric.buildActivity(CallingDialog.class, view).setup();
        Activity dialog = opened.get();
        assertNull(FNTabActivity.getInstance());
        dialog.findViewById(R.id.localCallBtn).performClick();
        // the sheet closes the dialog, which the system destroys before the server's answer
        assertTrue(dialog.isFinishing());
        opened.pause().stop().destroy();

        Intent[] dial = new Intent[1];
        waitFor("a dialled number", () -> {
            Intent i = shadowOf(dialog).getNextStartedActivity();
            if (i != null && Intent.ACTION_CALL.equals(i.getAction())) dial[0] = i;
            return dial[0] != null;
        });
        assertEquals("tel:+442079460001", dial[0].getDataString());
    }
}
