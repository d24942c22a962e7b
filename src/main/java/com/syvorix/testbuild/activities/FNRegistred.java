/*
 * Registration-complete screen: onCreate styles the action bar through FNskin and stores itself in
 * Const.ctx; onContinue opens FNTabActivity and finishes this activity, so Back does not return to
 * it.
 */
package com.syvorix.testbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.utils.FNskin;

public class FNRegistred extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registred);
        FNskin.actionBar(this);
        Const.ctx=FNRegistred.this;
    }

    public void onContinue(View v)
    {
        Intent main = new Intent(this, FNTabActivity.class);
        startActivity(main);
        finish();
    }
}
