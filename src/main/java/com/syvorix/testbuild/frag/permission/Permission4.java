/*
 * Runs the fourth step of the permission onboarding, which asks for fine location and passes every
 * outcome to PermissionActivity. On view creation, it sends the system request immediately, sets
 * the title and message from string resources formatted with the app name, and rebinds the
 * activity's shared confirmation dialog. Allow asks again through goNext(true). Not-allow opens
 * the dialog, and a second decline there calls goNext(false), which leaves the next move to the
 * activity's checkPermission. In both cases pos is first set to 4.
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

public class Permission4 extends Fragment {


    /**
     * Returns a fresh instance with no argument bundle. Shared state lives in PermissionActivity.
     */
    public static Permission4 newInstance() {
        return new Permission4();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission4, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // Set to true each time this step's view is built, before the request is sent.
        PermissionActivity.firstDeny = true;
        // The trailing comma is legal in a Java array initialiser, so the array holds exactly one
        // permission. Results go to the activity, not this fragment.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,}, PermissionActivity.MY_PERMISSIONS_REQUEST);
        ((TextView) view.findViewById(R.id.title)).setText(String.format(getString(R.string.optimizing_your_s), Const.appName));
        ((TextView) view.findViewById(R.id.msg)).setText(String.format(getString(R.string.p4Msg), Const.appName));
        view.findViewById(R.id.Allow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            goNext(true);
        }});
        // Not-allow shows the confirmation dialog rather than ending the step.
        view.findViewById(R.id.notAllow).setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(true);
        }});


        // Overwrites the caption, message and both listeners of the dialog that all steps share.
        // The step created last decides what the dialog shows and does.
        PermissionActivity.permissionActivity.dlgCaption.setText("Really? Are you sure?");
        PermissionActivity.permissionActivity.dlgMsg.setText("Allow unwanted charges when travelling.");
        // Confirming allow hides the dialog and clicks this step's Allow button, which reaches
        // goNext(true).
        PermissionActivity.permissionActivity.dlgAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
            view.findViewById(R.id.Allow).performClick();
        }});

        // A second decline hides the dialog and continues without a request.
        PermissionActivity.permissionActivity.dlgNotAllow.setOnClickListener (new View.OnClickListener() { @Override public void onClick(View v) {
            PermissionActivity.permissionActivity.showDialog(false);
            goNext(false);
        }});


        //setup colors
        Button btn = view.findViewById(R.id.Allow);
        // SRC_IN keeps the round shape of the drawable and paints it in the skin background
        // colour.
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
            // Returning false keeps the touch unconsumed, so the click listener on the same button
            // still fires.
            return false;
        }});

        super.onViewCreated(view, savedInstanceState);
    }


    public void goNext(boolean allow) {
        // Records step 4 before branching, so the activity knows which step is reporting.
        PermissionActivity.permissionActivity.pos = 4;

        if (allow) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,}, PermissionActivity.MY_PERMISSIONS_REQUEST);
        } else {

            // Makes no new request. The activity's checkPermission decides what follows.
            PermissionActivity.permissionActivity.checkPermission();
        }
    }
}
