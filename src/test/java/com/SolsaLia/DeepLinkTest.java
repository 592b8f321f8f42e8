package com.SolsaLia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.SolsaLia.news.NewsActivity;
import com.SolsaLia.profile.ProfileActivity;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.BuyTokensActivity;
import com.SolsaLia.ui.InviteFriendActivity;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.PrankDetailsActivity;
import com.SolsaLia.ui.ReactionDetailActivity;
import com.SolsaLia.ui.SplashActivity;
import com.SolsaLia.ui.SupportActivity;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.roughike.bottombar.BottomBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each route of the deep-link loader, opened as a link, reaches its screen through DeepLinkActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void eachRouteOpensItsScreenWithItsParameters() {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15556660001");
        host.launch();
        // link, the screen it opens, a parameter the screen is handed and its value, a line the screen shows
        Object[][] routes = {
                {"android-app://com.SolsaLia/tokens/buy?promo=BONUS50", BuyTokensActivity.class, "promo", "BONUS50", "15 tokens"},
                {"https://funnyphone.example/reactions/trending", MainActivity.class, DeepLink.URI, "https://funnyphone.example/reactions/trending", "Trending"},
                {"http://www.funnyphone.example/tokens/invite", InviteFriendActivity.class, null, null, "Copy link"},
                {"https://www.funnyphone.example/profile/oldtimer", ProfileActivity.class, "USERNAME", "oldtimer", "/users/oldtimer"},
                {"https://funnyphone.example/reactions/r2", ReactionDetailActivity.class, "REACTION_ID", "r2", "Forty pizzas!"},
                {"android-app://com.SolsaLia/pranks/tacos-gratis", PrankDetailsActivity.class, "URI_NAME", "tacos-gratis", "Ganaste tacos gratis para toda la vida."},
                {"http://funnyphone.example/support", SupportActivity.class, null, null, "SolsaLia"},
                {"https://funnyphone.example/news", NewsActivity.class, null, null, "Customize your pranks"},
                {"https://funnyphone.example/", SplashActivity.class, null, null, "SolsaLia"},
        };
        for (Object[] route : routes) {
            ByteArrayOutputStream screens = new ByteArrayOutputStream();
            host.log = new PrintStream(screens, true);
            Activity top = host.start(new Intent(Intent.ACTION_VIEW, Uri.parse((String) route[0])));
            String shown = screens.toString();
            String screen = "Screen: " + ((Class<?>) route[1]).getName() + "\n";
            assertTrue(route[0] + " showed\n" + shown, shown.contains(screen) && shown.substring(shown.indexOf(screen)).contains(route[4] + "\n"));
            if (top.getClass() == route[1]) {
                assertTrue(top.getIntent().getBooleanExtra(DeepLink.IS_DEEP_LINK, false));
                if (route[2] != null) {
                    assertEquals(route[3], top.getIntent().getStringExtra((String) route[2]));
                }
            }
            if (top instanceof MainActivity && route[2] != null) { // the reactions tab, on its trending page
                assertEquals(3, ((BottomBar) top.findViewById(R.id.bottomBar)).getCurrentTabPosition());
                assertEquals(1, ((ViewPager) top.findViewById(R.id.viewpager)).getCurrentItem());
            }
        }
    }
}
