/*
 * Runs the first step of the permission onboarding, which covers contacts and external storage,
 * and passes every outcome to the hosting PermissionActivity through its static fields. When the
 * view is created, it sends the system permission request at once and fills the title and message
 * with the app name. It also rewires the activity's shared confirmation dialog for this step.
 * Allow asks again for the same permissions. Not-allow opens the dialog, which either replays
 * Allow or falls through to the activity's checkPermission.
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

public class Permission1 extends Fragment {


    /**
     * Sets no argument bundle, so the fragment holds no state of its own and reads everything it
     * needs from PermissionActivity.
     */
    public static Permission1 newInstance() {
        return new Permission1();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission1, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        // Set to true each time this step's view is built, before the request below is sent.
        PermissionActivity.firstDeny = true;
        // Because the activity is passed, the result goes to the activity's
        // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST, not to this fragment. This
        // request runs again whenever the view is recreated.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionActivity.MY_PERMISSIONS_REQUEST);



        ((TextView) view.findViewById(R.id.title)).setText(String.format(getString(R.string.optimizing_your_s), Const.appName));
        ((TextView) view.findViewById(R.id.msg)).setText(String.format(getString(R.string.p1Msg), Const.appName));
        // Allow sends the same two-permission request again through goNext.
        view.findViewById(R.id.Allow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            goNext(true);
        }});
        // Not-allow does not finish the step right away. It opens the activity's confirmation
        // dialog first.
        view.findViewById(R.id.notAllow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(true);
        }});


        // The dialog widgets belong to the activity and every step shares them. Each step
        // overwrites the caption, the message and both listeners, so the step that built its view
        // last owns the dialog.
        PermissionActivity.permissionActivity.dlgCaption.setText("Really? Are you sure?");
        PermissionActivity.permissionActivity.dlgMsg.setText("Calling your contacts requires access to your contacts list.");
        // Confirming allow hides the dialog and clicks this step's Allow button, so both routes
        // end in goNext(true).
        PermissionActivity.permissionActivity.dlgAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
            view.findViewById(R.id.Allow).performClick();
        }});

        // Declining a second time hides the dialog and takes the no-request path in goNext.
        PermissionActivity.permissionActivity.dlgNotAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
            goNext(false);
        }});


        //setup colors
        Button btn = view.findViewById(R.id.Allow);
        // SRC_IN keeps the shape and alpha of round_button and paints its visible pixels in the
        // skin background colour.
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
            // Returning false leaves the event unconsumed, so the button still handles it and the
            // click listener above still fires.
            return false;
        }});

        super.onViewCreated(view, savedInstanceState);
    }


    public void goNext(boolean allow) {
        // Written before either branch, so the activity can tell that step 1 produced the outcome
        // it handles next.
        PermissionActivity.permissionActivity.pos = 1;


        if (allow) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionActivity.MY_PERMISSIONS_REQUEST);
        } else {

            // No request is made on this path. The activity's checkPermission decides how to
            // continue.
            PermissionActivity.permissionActivity.checkPermission();
        }
    }
}
