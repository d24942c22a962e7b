/*
 * Shows the user's referral link and lets them share it or copy it. The link text is the general
 * referLink property with the customer's referId appended directly. The share button sends that
 * link after the general referText through a plain-text chooser, and tapping the link field copies
 * the displayed text to the clipboard. The button tint is applied on each resume.
 */
package com.syvorix.testbuild.activities.myAccount;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;

public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Button shareButton = findViewById(R.id.shareButton);
        final EditText link = findViewById(R.id.shareLink);
        // A null raw input type keeps the soft keyboard from treating the field as text entry, so
        // it serves as a display and tap target.
        link.setRawInputType(InputType.TYPE_NULL);
        // No separator is added, so referLink "L" and referId "42" show as "L42".
        link.setText(DBController.getInstance().getGeneralProperty("referLink") + DBController.getInstance().getCustomerProperty("referId"));
        shareButton.setTextColor(FNskin.defaultTextColor);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The body is referText, a space, then the same link. For example, "T", "L" and
                // "42" give "T L42".
                String shareBody = DBController.getInstance().getGeneralProperty("referText") + " " + DBController.getInstance().getGeneralProperty("referLink")
                        + DBController.getInstance().getCustomerProperty("referId");
                String shareSub = "Invite";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        TextView shareDesc = findViewById(R.id.shareDesc);
        shareDesc.setText(String.format(getString(R.string.invite_your_friends), Const.appName));

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The displayed field text is what gets copied, labelled with the app name. The
                // toast appears before the clip is set.
                ClipData clipData = ClipData.newPlainText("Invite to " + Const.appName,link.getText());
                Toast.makeText(ShareActivity.this, "link copied", Toast.LENGTH_SHORT).show();
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tinted background and press feedback are rebuilt on every resume, so they follow the
        // current FNskin colours.
        Button shareButton = findViewById(R.id.shareButton);
        Drawable background = getResources().getDrawable(R.drawable.round_button);
        background.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
        shareButton.setBackground(background);
        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackground(getResources().getDrawable(R.drawable.round_button));

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Drawable background = getResources().getDrawable(R.drawable.round_button);
                    background.setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
                    view.setBackground(background);
                }
                // Returning false lets the click listener still fire after the press feedback.
                return false;
            }
        });
    }

    public void onBackClick(View v) {
        finish();
    }
}
