package com.TeldeRia;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.AbstractGetTokensDialogActivity;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.ChoosePayment;
import com.TeldeRia.Activities.SavedPranks;
import com.TeldeRia.Activities.WhyTokensRockActivity;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.TeldeRia.services.PrankIntentService;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.tapjoy.TapjoyConnect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getting tokens on the older screens: buying them, earning them on the offer wall, and the screens that lead there. */
@RunWith(RobolectricTestRunner.class)
public class GetTokensTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** The token packages as the startup sync stores them. */
    private static void productsSynced() {
        new PrankdialAPI(AppHost.app()).getProducts(new PDPrefsManager(AppHost.app()));
    }

    /** Billing set up, as the startup's PrankIntentService leaves it (its flag is kept for the process, the helper is not). */
    private static void billingSetUp() {
        PrankdialApplication.getInstance().getIabHelper().startSetup(null);
    }

    @Test
    public void buyingAsGuestCreditsTheEmailsAccountAndTheScreenBelowTellsSo() {
        productsSynced();
        billingSetUp();
        IabHelper.setTestPurchase(new Purchase("tokens_10", "order-guest-buy", "token-guest-buy"));
        AppHost host = new AppHost();
        Activity saved = host.start(new Intent(AppHost.app(), SavedPranks.class));
        saved.findViewById(R.id.baseactivity_topbar2_gettokens).performClick();
        host.follow().findViewById(R.id.choosepayment_in_app).performClick();
        Activity buy = host.follow();
        ((EditText) buy.findViewById(R.id.et_email)).setText("buyer@example.com");
        GridView packages = (GridView) buy.findViewById(R.id.gv_token_packages);
        assertTrue(AppHost.texts(packages.getAdapter().getView(0, null, packages)).contains("10"));
        packages.performItemClick(null, 0, 0);
        assertTrue(AppHost.settleUntil(() -> "Your tokens have been added!".equals(ShadowToast.getTextOfLatestToast())));

        assertEquals(saved, host.back());
        assertEquals("Your tokens have been added to your account. Happy pranking!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PDPrefsManager prefs = new PDPrefsManager(saved);
        assertEquals("10", ((TextView) saved.findViewById(R.id.baseactivity_tokeninfo_count)).getText().toString());
        assertEquals(Integer.valueOf(10), AppHost.server.balance(Integer.parseInt(prefs.user.getPersonId())));
    }

    @Test
    public void anOwnedPurchaseTheServerRefusesAtStartupIsToldOnTheSidePanel() {
        productsSynced();
        billingSetUp();
        Purchase owned = new Purchase("tokens_25", "order-refused", "token-refused");
        IabHelper.setTestPurchase(owned);
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), ChoosePayment.class));
        Intent load = new Intent(AppHost.app(), PrankIntentService.class).setAction(PrankIntentService.ACTION_LOAD_INVENTORY);
        Robolectric.buildIntentService(PrankIntentService.class, load).create().handleIntent();

        assertTrue(AppHost.settleUntil(() -> "The purchase could not be completed. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        PrankdialApplication.getInstance().getIabHelper().consumeAsync(owned, null);
    }

    @Test
    public void earningRegistersTheDeviceWithTheEmailThenOpensTheOfferWall() {
        TapjoyConnect.requestTapjoyConnect(AppHost.app(), "TAPJOY_APP_ID", "TAPJOY_SECRET");
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), ChoosePayment.class)).findViewById(R.id.choosepayment_earn).performClick();
        Activity email = host.follow();
        ((EditText) email.findViewById(R.id.login3_emailinput)).setText("earner@example.com");
        email.findViewById(R.id.login3_submit).performClick();
        host.follow();

        assertTrue(AppHost.settleUntil(() -> "earner@example.com".equals(AppHost.server.offerwall(BaseActivity.device_id))));
    }

    @Test
    public void whyTokensRuleListsTheBenefits() {
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), ChoosePayment.class)).findViewById(R.id.choosepayment_whyTokensRule).performClick();
        Activity why = host.follow();

        assertEquals(WhyTokensRockActivity.class, why.getClass());
        ListView list = (ListView) why.findViewById(R.id.lvWhyTokensRockList);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("No subscription"));
    }

    @Test
    public void getTokensDialogShowsItsMessageAndLeadsToChoosePayment() {
        AppHost host = new AppHost();
        Activity dialog = host.start(new Intent(AppHost.app(), AbstractGetTokensDialogActivity.class).putExtra("message", "Out of free calls"));
        assertTrue(AppHost.texts(dialog.findViewById(R.id.agtda_message)).contains("Out of free calls"));
        dialog.findViewById(R.id.agtda_ok_button).performClick();

        assertEquals(ChoosePayment.class, host.follow().getClass());
    }
}
