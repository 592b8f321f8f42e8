package com.SolsaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.BuyTokensActivity;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.WhyTokensActivity;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.braintreepayments.api.BraintreePaymentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Tokens: bought, earned, and why they are worth having, reached from the app's start as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TokensTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void tokensTabBuysThroughGooglePlayWithPromotion() {
        AppHost host = new AppHost();
        Activity main = tokensTab(host, "+15550001101");
        main.findViewById(R.id.buyTokensButton).performClick();
        Activity buy = host.follow();
        assertTrue(AppHost.texts(row(buy, 1)).contains("Most popular\n  25 tokens\n  40¢ per token\n  $9.99"));

        promo(host, buy, "NOPE");
        assertEquals("This promotion code is not valid.", promoError(buy));
        promo(host, buy, "BONUS50");
        assertNull(promoError(buy));
        assertTrue(AppHost.texts(row(buy, 1)).contains("37 tokens\n  27¢ per token\n  25 tokens\n  40¢ per token"));

        buy.findViewById(R.id.googlePlayButton).performClick();
        row(buy, 1).performClick();
        host.follow();
        assertEquals(0, (int) AppHost.server.balance(new ApplicationSettings(buy).getUserId()));
        assertFalse(AppHost.describe(buy).contains("Dialog"));

        BillingProcessor.setTestPurchase("tokens_25", new TransactionDetails("GPA.1234", "play-token"));
        try {
            row(buy, 1).performClick();
            host.follow();
        } finally {
            BillingProcessor.setTestPurchase("tokens_25", null);
        }
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(thanks.getWindow().getDecorView()).contains("37 tokens have been added to your account."));
        thanks.findViewById(android.R.id.button1).performClick();
        Activity back = host.follow();
        assertEquals(MainActivity.class, back.getClass());
        assertEquals("37 tokens", ((TextView) back.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void deepLinkWithPromotionBuysByCard() {
        AppHost host = new AppHost();
        AppHost.firstRunDone();
        host.signInByPhone("+15550001102");
        Intent link = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName())
                .putExtra("deeplink", "android-app://com.SolsaLia/tokens/buy?promo=BONUS50");
        Activity buy = host.start(link);
        assertEquals(BuyTokensActivity.class, buy.getClass());
        assertTrue(AppHost.texts(row(buy, 0)).contains("15 tokens\n  33¢ per token\n  10 tokens"));

        buy.findViewById(R.id.creditCardButton).performClick();
        row(buy, 0).performClick();
        assertTrue(AppHost.describe(buy).contains("Wait while loading..."));
        host.follow();
        int user = new ApplicationSettings(buy).getUserId();
        assertEquals(0, (int) AppHost.server.balance(user));

        BraintreePaymentActivity.setTestPayment("card-nonce");
        row(buy, 0).performClick();
        host.follow();
        assertTrue(AppHost.describe(buy).contains("15 tokens have been added to your account."));
        assertEquals(15, (int) AppHost.server.balance(user));

        promo(host, buy, "BONUS50");
        assertEquals("You have already used this promotion code.", promoError(buy));
    }

    @Test
    public void tokensTabEarnsByVideoAndOffers() {
        AppHost host = new AppHost();
        Activity main = tokensTab(host, "+15550001103");
        assertTrue(AppHost.describe(main).contains("0 of 3 videos watched"));

        main.findViewById(R.id.earnVideoTokensButton).performClick();
        host.follow();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(more.getWindow().getDecorView()).contains("Watch 2 more videos to earn a free token."));
        assertTrue(AppHost.describe(main).contains("1 of 3 videos watched"));
        more.findViewById(android.R.id.button3).performClick();

        main.findViewById(R.id.earnTokensButton).performClick();
        host.follow();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokensTabExplainsWhyTokens() {
        AppHost host = new AppHost();
        Activity main = tokensTab(host, "+15550001104");
        main.findViewById(R.id.explainTokenButton).performClick();
        Activity why = host.follow();
        assertEquals(WhyTokensActivity.class, why.getClass());
        String shown = AppHost.describe(why);
        assertTrue(shown.contains("No ads"));
        assertTrue(shown.contains("Prank friends in other countries"));
        assertEquals(main, host.back());
    }

    /** Signs a new user in by phone, starts the app and opens its tokens tab. */
    private static Activity tokensTab(AppHost host, String phone) {
        AppHost.firstRunDone();
        host.signInByPhone(phone);
        AppHost.serveBinding(AudioService.class);
        Activity main = host.launch();
        main.findViewById(R.id.bottomBarItemTokens).performClick();
        AppHost.settle();
        return main;
    }

    /** Opens the promo sheet, types the code and redeems it. */
    private static void promo(AppHost host, Activity buy, String code) {
        buy.findViewById(R.id.promoHeader).performClick();
        ((EditText) buy.findViewById(R.id.promoEditText)).setText(code);
        buy.findViewById(R.id.redeemButton).performClick();
        host.follow();
    }

    private static String promoError(Activity buy) {
        CharSequence error = ((TextInputLayout) buy.findViewById(R.id.promoInputLayout)).getError();
        return error == null ? null : error.toString();
    }

    private static View row(Activity buy, int position) {
        RecyclerView list = buy.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
