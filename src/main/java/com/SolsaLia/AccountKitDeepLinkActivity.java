/*
 * Finishes itself right after creation, so starting it displays nothing of its own.
 */
package com.SolsaLia;

import android.app.Activity;
import android.os.Bundle;

public class AccountKitDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
