/*
 * Runs the second step of the permission onboarding, which asks for the phone-call permission and
 * reports back to PermissionActivity through its static fields. On view creation, it sends the
 * system request immediately, sets the title and message with the app name, and takes over the
 * activity's shared confirmation dialog. Allow asks again through goNext(true). Not-allow shows
 * the dialog. Declining there also clears the activity's needRequest flag before goNext(false)
 * hands control to checkPermission.
 */
package com.syvorix.testbuild.frag.permission;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.activities.PermissionActivity;
import com.syvorix.testbuild.utils.FNskin;

public class Permission2 extends Fragment {


    /**
     * Returns a bare instance with no arguments. All state shared with the activity lives in
     * PermissionActivity's statics.
     */
    public static Permission2 newInstance() {
        return new Permission2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission2, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        // Reset to true whenever this step's view is built, just before the request is sent.
        PermissionActivity.firstDeny = true;
        // The result reaches the activity's onRequestPermissionsResult with
        // MY_PERMISSIONS_REQUEST, because the activity, not this fragment, is passed.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PermissionActivity.MY_PERMISSIONS_REQUEST);


        ((TextView) view.findViewById(R.id.title)).setText(String.format(getString(R.string.optimizing_your_s), Const.appName));
        ((TextView) view.findViewById(R.id.msg)).setText(String.format(getString(R.string.p2Msg), Const.appName));
        view.findViewById(R.id.Allow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            goNext(true);
        }});
        // Not-allow goes through the confirmation dialog instead of ending the step directly.
        view.findViewById(R.id.notAllow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(true);
        }});

        // Overwrites the caption, message and listeners of the dialog that every step shares.
        // Whichever step built its view most recently controls what the dialog shows and does.
        PermissionActivity.permissionActivity.dlgCaption.setText("Really? Are you sure?");
        PermissionActivity.permissionActivity.dlgMsg.setText("if you want to avoid expansive call charges, please allow this.");
        // Allowing from the dialog clicks this step's Allow button, so it follows exactly the same
        // path as a direct Allow.
        PermissionActivity.permissionActivity.dlgAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
            view.findViewById(R.id.Allow).performClick();
        }});

        PermissionActivity.permissionActivity.dlgNotAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
            // Only this step clears needRequest on a second decline. It is set before goNext, so
            // checkPermission already sees the new value.
            PermissionActivity.permissionActivity.needRequest = false;
            goNext(false);
        }});

        //setup colors
        Button btn = view.findViewById(R.id.Allow);
        // SRC_IN keeps the round shape of the drawable and replaces its colour with the skin
        // background.
        Drawable drawable = getResources().getDrawable(R.drawable.round_button);
        drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        btn.setBackground(drawable );
        btn.setTextColor(FNskin.defaultTextColor);

        btn.setOnTouchListener (new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable drawable = getResources().getDrawable(R.drawable.round_button);
                drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                v.setBackground(drawable);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Drawable drawable = getResources().getDrawable(R.drawable.round_button);
                drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                v.setBackground( drawable );
            }
            // Returns false so the touch is not consumed and the click listener still receives it.
            return false;
        }});
        super.onViewCreated(view, savedInstanceState);
    }


    public void goNext(boolean allow) {
        // Records step 2 before either branch, so the activity knows which step the outcome comes
        // from.
        PermissionActivity.permissionActivity.pos = 2;



        if (allow) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, PermissionActivity.MY_PERMISSIONS_REQUEST);
        } else {
            // No new request is made here. The activity's checkPermission takes over.
            PermissionActivity.permissionActivity.checkPermission();
        }
    }
}
