package com.SolsaLia;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.SolsaLia.models.User;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.InviteFriendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite friends from the tokens tab: the Branch link for the user, copied or shared. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void tokensTabInviteMakesTheUsersLinkToCopyAndShare() {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15553330001");
        Activity main = host.launch();
        main.findViewById(R.id.bottomBarItemTokens).performClick();
        host.follow();

        main.findViewById(R.id.inviteFriendButton).performClick();
        Activity invite = host.follow();
        assertEquals(InviteFriendActivity.class, invite.getClass());
        String link = ((TextView) invite.findViewById(R.id.urlTextView)).getText().toString();
        assertTrue(link, link.startsWith("https://invite.link.example/?referring_user_id="
                + new ApplicationSettings(invite).getUserId() + "&~channel=referral&~feature=sharing"));

        invite.findViewById(R.id.copyLinkButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(invite).clickMenuItem(R.id.share);
        host.follow();
        Intent shared = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(invite.getString(R.string.label_branchio_referral_message, link), shared.getStringExtra(Intent.EXTRA_TEXT));

        User.performLogout(invite);
        assertEquals("", new ApplicationSettings(invite).getInviteFriendsLink());
    }
}
