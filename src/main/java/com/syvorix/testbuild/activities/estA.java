/*
 * As soon as the activity_est layout is set, shows an error dialog reading "ERROR" through
 * Const.showErrorDialog; nothing else happens.
 */
package com.syvorix.testbuild.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;

public class estA extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_est);


        Const.showErrorDialog(estA.this, "ERROR");
    }
}
