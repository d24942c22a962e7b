package com.syvorix.testbuild.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;

/**
 * Call-mode chooser opened from the app's row in the contacts app. The row's data URI arrives
 * as the intent data; CallModesFragmentT1 (R.id.callModesFragment in the layout) reads the
 * number from it and closes this activity when done.
 */
public class CallingDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_dialog);
    }
}
