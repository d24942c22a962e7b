/*
 * Runs the third step of the permission onboarding, which asks for microphone access and works
 * through PermissionActivity's static fields. On view creation, it sends the system request
 * straight away, fills in the title and message, and reconfigures the activity's shared
 * confirmation dialog with a caption and a message that names the app. Allow repeats the request
 * through goNext(true). Not-allow opens the dialog, whose choices either replay Allow or call
 * goNext(false). goNext stores step 3 in the activity's pos before branching.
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

public class Permission3 extends Fragment {


    /**
     * Creates an instance without arguments, because the fragment keeps no state of its own.
     */
    public static Permission3 newInstance() {
        return new Permission3();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission3, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        // Set to true every time this view is created, before the request goes out.
        PermissionActivity.firstDeny = true;
        // The activity receives the result in onRequestPermissionsResult under
        // MY_PERMISSIONS_REQUEST. The request is sent again each time the view is recreated.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, PermissionActivity.MY_PERMISSIONS_REQUEST);

        ((TextView) view.findViewById(R.id.title)).setText(String.format(getString(R.string.optimizing_your_s), Const.appName));
        ((TextView) view.findViewById(R.id.msg)).setText(String.format(getString(R.string.p3Msg), Const.appName));
        view.findViewById(R.id.Allow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            goNext(true);
        }});
        // Declining first shows the activity's confirmation dialog. The step ends only if the user
        // declines again there.
        view.findViewById(R.id.notAllow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(true);
        }});

        // The dialog is shared by all steps. Setting its text and listeners here replaces whatever
        // an earlier step put there.
        PermissionActivity.permissionActivity.dlgCaption.setText("No way!!!");
        // Concatenates Const.appName directly, so the name appears at the start of the message.
        PermissionActivity.permissionActivity.dlgMsg.setText(Const.appName+" is never going to work without access to your Mic");
        // Allowing from the dialog hides it and clicks the Allow button, which leads to
        // goNext(true).
        PermissionActivity.permissionActivity.dlgAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
            view.findViewById(R.id.Allow).performClick();
        }});

        // A second decline hides the dialog and takes the path in goNext that makes no request.
        PermissionActivity.permissionActivity.dlgNotAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
           goNext(false);
       }});



        //setup colors
        Button btn = view.findViewById(R.id.Allow);
        // SRC_IN paints the opaque pixels of round_button in the skin colour and keeps its
        // outline.
        Drawable drawable = getResources().getDrawable(R.drawable.round_button);
        drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        btn.setBackground(drawable );
        btn.setTextColor(FNskin.defaultTextColor);

        btn.setOnTouchListener (new View.OnTouchListener() { @Override public boolean onTouch(View v, MotionEvent event) {
            // Pressing tints the button light grey. Releasing, or a cancelled gesture, restores
            // the skin colour.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable drawable = getResources().getDrawable(R.drawable.round_button);
                drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                v.setBackground(drawable);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Drawable drawable = getResources().getDrawable(R.drawable.round_button);
                drawable.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                v.setBackground( drawable );
            }
            // Returning false lets the button process the touch as usual, so the click listener
            // still runs.
            return false;
        }});


        super.onViewCreated(view, savedInstanceState);
    }


    public void goNext(boolean allow) {
        // Set before branching, so the activity can attribute the next result or check to step 3.
        PermissionActivity.permissionActivity.pos = 3;
        if (allow) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, PermissionActivity.MY_PERMISSIONS_REQUEST);
        } else {

            // Hands control to the activity's checkPermission without asking the system again.
            PermissionActivity.permissionActivity.checkPermission();
        }
    }
}
