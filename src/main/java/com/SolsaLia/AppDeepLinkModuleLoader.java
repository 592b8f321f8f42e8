package com.SolsaLia;

import com.SolsaLia.news.NewsActivity;
import com.SolsaLia.profile.ProfileActivity;
import com.SolsaLia.ui.BuyTokensActivity;
import com.SolsaLia.ui.InviteFriendActivity;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.PrankDetailsActivity;
import com.SolsaLia.ui.ReactionDetailActivity;
import com.SolsaLia.ui.SplashActivity;
import com.SolsaLia.ui.SupportActivity;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the library's Parser contract, so the dispatcher can ask this class for the entry
 * matching a link; it keeps no state beyond the static table.
 */
public final class AppDeepLinkModuleLoader implements Parser {
    /**
     * Order matters because lookup stops at the first match. The literal paths /reactions/fresh
     * and /reactions/trending sit above the /reactions/{REACTION_ID} templates, so they reach
     * MainActivity rather than the detail screen, even though the placeholder could otherwise take
     * those segments. Braced names such as {USERNAME} and {URI_NAME} are placeholders filled from
     * the link, so /profile/abc matches the ProfileActivity entries. Every entry has type CLASS
     * and a null method, so the activity class itself is launched. The list is unmodifiable, so a
     * new route must be added here in code, not at runtime.
     */
    public static final List<DeepLinkEntry> REGISTRY = Collections.unmodifiableList(Arrays.asList(
        new DeepLinkEntry("android-app://com.SolsaLia/tokens/buy", DeepLinkEntry.Type.CLASS, BuyTokensActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/tokens/buy", DeepLinkEntry.Type.CLASS, BuyTokensActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/tokens/buy", DeepLinkEntry.Type.CLASS, BuyTokensActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/tokens/buy", DeepLinkEntry.Type.CLASS, BuyTokensActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/tokens/buy", DeepLinkEntry.Type.CLASS, BuyTokensActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/account/history", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/reactions/fresh", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/reactions/trending", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/account/history", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/reactions/fresh", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/reactions/trending", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/account/history", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/reactions/fresh", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/reactions/trending", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/account/history", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/reactions/fresh", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/reactions/trending", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/account/history", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/reactions/fresh", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/reactions/trending", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/tokens/invite", DeepLinkEntry.Type.CLASS, InviteFriendActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/tokens/invite", DeepLinkEntry.Type.CLASS, InviteFriendActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/tokens/invite", DeepLinkEntry.Type.CLASS, InviteFriendActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/tokens/invite", DeepLinkEntry.Type.CLASS, InviteFriendActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/tokens/invite", DeepLinkEntry.Type.CLASS, InviteFriendActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/profile/{USERNAME}", DeepLinkEntry.Type.CLASS, ProfileActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/profile/{USERNAME}", DeepLinkEntry.Type.CLASS, ProfileActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/profile/{USERNAME}", DeepLinkEntry.Type.CLASS, ProfileActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/profile/{USERNAME}", DeepLinkEntry.Type.CLASS, ProfileActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/profile/{USERNAME}", DeepLinkEntry.Type.CLASS, ProfileActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/reactions/{REACTION_ID}", DeepLinkEntry.Type.CLASS, ReactionDetailActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/reactions/{REACTION_ID}", DeepLinkEntry.Type.CLASS, ReactionDetailActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/reactions/{REACTION_ID}", DeepLinkEntry.Type.CLASS, ReactionDetailActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/reactions/{REACTION_ID}", DeepLinkEntry.Type.CLASS, ReactionDetailActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/reactions/{REACTION_ID}", DeepLinkEntry.Type.CLASS, ReactionDetailActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/pranks/{URI_NAME}", DeepLinkEntry.Type.CLASS, PrankDetailsActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/pranks/{URI_NAME}", DeepLinkEntry.Type.CLASS, PrankDetailsActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/pranks/{URI_NAME}", DeepLinkEntry.Type.CLASS, PrankDetailsActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/pranks/{URI_NAME}", DeepLinkEntry.Type.CLASS, PrankDetailsActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/pranks/{URI_NAME}", DeepLinkEntry.Type.CLASS, PrankDetailsActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/support", DeepLinkEntry.Type.CLASS, SupportActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/support", DeepLinkEntry.Type.CLASS, SupportActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/support", DeepLinkEntry.Type.CLASS, SupportActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/support", DeepLinkEntry.Type.CLASS, SupportActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/support", DeepLinkEntry.Type.CLASS, SupportActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/account", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/pranks", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/newest", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/reactions", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/account", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/pranks", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/newest", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/reactions", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/account", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/pranks", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/newest", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/reactions", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/account", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/pranks", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/newest", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/reactions", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/account", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/pranks", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/newest", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/reactions", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/news", DeepLinkEntry.Type.CLASS, NewsActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/news", DeepLinkEntry.Type.CLASS, NewsActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/news", DeepLinkEntry.Type.CLASS, NewsActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/news", DeepLinkEntry.Type.CLASS, NewsActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/news", DeepLinkEntry.Type.CLASS, NewsActivity.class, null),
        new DeepLinkEntry("android-app://com.SolsaLia/", DeepLinkEntry.Type.CLASS, SplashActivity.class, null),
        new DeepLinkEntry("https://www.funnyphone.example/", DeepLinkEntry.Type.CLASS, SplashActivity.class, null),
        new DeepLinkEntry("http://www.funnyphone.example/", DeepLinkEntry.Type.CLASS, SplashActivity.class, null),
        new DeepLinkEntry("https://funnyphone.example/", DeepLinkEntry.Type.CLASS, SplashActivity.class, null),
        new DeepLinkEntry("http://funnyphone.example/", DeepLinkEntry.Type.CLASS, SplashActivity.class, null)));

    /**
     * Scheme, host and path must all fit an entry. For example, a link with path
     * /reactions/trending first matches a MainActivity entry, while /reactions/42 fails the
     * literal rows and falls through to a ReactionDetailActivity entry.
     */
    public DeepLinkEntry parseUri(String uri) {
        // A plain linear scan, so the cost grows with the table's size and every lookup sees the
        // entries in declaration order.
        for (DeepLinkEntry entry : REGISTRY) {
            // Returns at once on the first hit, and later entries that would also match are never
            // considered. This is why the more specific literal paths must stay above templates
            // that share their prefix.
            if(entry.matches(uri)) return entry;
        }
        // Null means no route exists for the string, for example a supported path on a host or
        // scheme absent from the table, so callers need to check for it.
        return null;
    }
}
