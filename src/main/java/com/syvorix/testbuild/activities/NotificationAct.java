/*
 * Only inflates the notification layout on creation; the activity keeps no state and adds no
 * listeners or logic.
 */
package com.syvorix.testbuild.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;

public class NotificationAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
