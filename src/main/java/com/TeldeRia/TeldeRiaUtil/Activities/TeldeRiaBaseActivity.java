package com.TeldeRia.TeldeRiaUtil.Activities;

import android.app.Activity;

/**
 * Activity subclass with no members of its own, adding nothing to Activity.
 */
public class TeldeRiaBaseActivity extends Activity {

}
