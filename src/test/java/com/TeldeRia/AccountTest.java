package com.TeldeRia;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.Account;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.Utils.LoginHelper;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older account screen: the purchases list and the reminder setting. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void purchasesListTheBoughtPackageAndTheReminderToggleReachesTheServer() {
        PDPrefsManager prefs = new PDPrefsManager(AppHost.app());
        LoginHelper.saveLoginObjectIntoPrefs(new PrankdialAPI(AppHost.app()).sendPurchase("tokens_25", "token-account", "order-account", null,
                "account@example.com", BaseActivity.getDeviceID(AppHost.app())), prefs);
        prefs.app.setReminderEmail(true);
        AppHost host = new AppHost();
        Activity account = host.start(new Intent(AppHost.app(), Account.class));
        ListView list = (ListView) account.findViewById(R.id.account_history_list);

        account.findViewById(R.id.account_toggle_purchases).performClick();
        AppHost.settleUntil(() -> list.getAdapter().getCount() == 1);
        String row = AppHost.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("25") && row.contains("9.99"));

        account.findViewById(R.id.account_toggle_settings).performClick();
        AppHost.settle();
        assertTrue(AppHost.texts(list).contains("Reminder e-mails\n  ON"));
        list.getChildAt(0).findViewById(R.id.settings_toggle).performClick();
        assertTrue(AppHost.texts(list).contains("OFF"));
        int user = Integer.parseInt(prefs.user.getPersonId());
        assertTrue(AppHost.settleUntil(() -> !AppHost.server.reminder(user)));
        assertFalse(prefs.app.getReminderEmail());
    }
}
