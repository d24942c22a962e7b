/*
 * Steps the user through four runtime permissions one at a time, showing an explaining fragment in
 * the container view for each one still missing. Once none remain, it fetches contacts, opens
 * FNTabActivity and finishes. The int pos is the cursor: getUnchecked advances it past granted
 * permissions and returns the fragment for the first missing one, and checkPermission either shows
 * that fragment or leaves. Results with code MY_PERMISSIONS_REQUEST re-enter checkPermission. The
 * static permissionActivity and the public dialog views let other code reach this screen and its
 * overlay.
 */
package com.syvorix.testbuild.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.syvorix.main.R;
import com.syvorix.testbuild.frag.permission.Permission1;
import com.syvorix.testbuild.frag.permission.Permission2;
import com.syvorix.testbuild.frag.permission.Permission3;
import com.syvorix.testbuild.frag.permission.Permission4;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

public class PermissionActivity extends AppCompatActivity{

    /**
     * Request code matched in onRequestPermissionsResult; results under any other code are
     * ignored.
     */
    public static final int MY_PERMISSIONS_REQUEST = 100;
    private View container;
    private View dlgback, dialog;
    public TextView dlgMsg, dlgCaption;
    public Button dlgAllow;
    public TextView dlgNotAllow;
    /**
     * Static, so once any result sets it false it stays false for later instances in the same
     * process.
     */
    public static boolean firstDeny = true;

    public static PermissionActivity permissionActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        permissionActivity = this;
        dlgMsg = (TextView)findViewById(R.id.dlgMsg);
        dlgCaption = (TextView)findViewById(R.id.dlgCaption);
        dlgAllow = (Button)findViewById(R.id.dlgAllow);
        dlgNotAllow = (TextView) findViewById(R.id.dlgNotAllow);
        container = findViewById(R.id.container);
        dlgback = findViewById(R.id.dialogBack);

        // Tapping the dimmed backdrop hides the overlay.
        dlgback.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                showDialog(false);
            }
        });


        dialog = findViewById(R.id.dialog);
        // Consumes taps on the dialog itself so they do not fall through to the backdrop and close
        // it.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        // The overlay starts hidden until showDialog(true) is called.
        dlgback.setVisibility(View.GONE);
        ColorDrawable colorDrawable = new ColorDrawable(FNskin.defaultBGColor);
        dlgAllow.setBackground(colorDrawable);
        dlgAllow.setTextColor(FNskin.defaultTextColor);

        // Pressed-state feedback: light gray on press, skin color on release. Returning false lets
        // the button's own click handling still run.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackground(new ColorDrawable(Color.LTGRAY));
                }
                if(event.getAction() == MotionEvent.ACTION_UP){
                    view.setBackground(new ColorDrawable(FNskin.defaultBGColor));
                }
                return false;
            }
        };

        dlgAllow.setOnTouchListener(listener);

        checkPermission();
    }

    public void checkPermission() {
        // A non-null fragment means the permission at pos is still missing; it replaces the
        // container content after any back-stack entry is popped. Null means all four are past, so
        // contacts are fetched, the tab screen opens and this activity finishes.
        final Fragment frag = getUnchecked();
        if (frag != null && pos != 4) {
            getFragmentManager().popBackStack();
            FragmentManager fragmentManager =   getFragmentManager();
            FragmentTransaction ft =  fragmentManager.beginTransaction();
            ft.replace(R.id.container, frag);
            ft.commit();
        } else {
            PhoneUtil.fetchContacts(this);
            Intent startIntent = new Intent(this, FNTabActivity.class);
            startActivity(startIntent);
            finish();
        }
    }

    public String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION
};
    public int pos = 0;

    public Fragment getUnchecked() {
        // Each block returns its fragment only when its permission is missing and pos sits on it;
        // otherwise pos moves one step. pos is not advanced when a fragment is returned, so a
        // permission that stays denied is offered again. Example: contacts granted and call denied
        // gives pos 1 and Permission2. Once call is granted, the next pass moves through 2 and 3,
        // and with all granted, pos ends at 4 and null is returned.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED  && pos == 0) {
            return new Permission1();
        }
        if (pos == 0)
            pos++;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED  && pos == 1) {
            return new Permission2();
        }
        if (pos == 1)
            pos++;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED  && pos == 2) {
            return new Permission3();
        }
        if (pos == 2)
            pos++;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED  && pos == 3) {
            return new Permission4();
        }
        if (pos == 3)
            pos++;
        return null;
    }

    public boolean needRequest = true;

    /**
     * true shows the dimmed overlay; false hides it.
     */
    public void showDialog(boolean transparent) {
        if (transparent) {
            dlgback.setVisibility(View.VISIBLE);
        } else {
            dlgback.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // A grant moves on to the next permission. The first denial leaves the current
                // fragment on screen. Later denials call checkPermission, which shows a new
                // instance of the same fragment because pos did not move.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                } else {
                    if (!firstDeny) checkPermission();
                }
                firstDeny = false;
            }
        }
    }
}
