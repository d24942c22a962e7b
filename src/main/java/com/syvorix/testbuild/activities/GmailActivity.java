/*
 * Empty AppCompatActivity base that FNVerification extends; it adds no behavior.
 */
package com.syvorix.testbuild.activities;

import androidx.appcompat.app.AppCompatActivity;

public class GmailActivity extends AppCompatActivity {
}
