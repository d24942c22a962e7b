/*
 * Plain platform Activity, not AppCompat, that only shows the native selector layout; it holds no
 * state and handles no input.
 */
package com.syvorix.testbuild.activities;

import android.app.Activity;
import android.os.Bundle;

import com.syvorix.main.R;

public class NativeSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_selector);
    }
}
