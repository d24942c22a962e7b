/*
 * Declares an activity with no behavior beyond Activity's defaults.
 */
package com.syvorix.testbuild.activities;

import android.app.Activity;

public class FNSmsActivity extends Activity
{
}
