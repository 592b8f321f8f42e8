package com.SolsaLia;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.SolsaLia.models.User;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.profile.ProfileActivity;
import com.SolsaLia.profile.ProfileRecyclerViewAdapter;
import com.SolsaLia.reactions.ReactionsFragment;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;

/** A user's profile, opened from a comment: the user and their reactions, page by page, each voted on as in the reactions tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void commenterOpensProfileWithReactionsPageByPageAndVoteUp() throws Exception {
        // oldtimer, signed in by token ID elsewhere, comments on their own reaction
        RequestInterface api = ServiceGenerator.createService(RequestInterface.class);
        User oldtimer = api.getLogin("token", "TK1002", "phone", "d1", "108", "android", "9", "0", "en-US").execute().body();
        RequestInterface asOldtimer = ServiceGenerator.createService(RequestInterface.class, "Bearer " + oldtimer.getToken());
        assertEquals(200, asOldtimer.sendComment("reactions", "r2", "My best one").execute().code());

        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        AppHost host = new AppHost();
        host.signInByPhone("+15552220002");
        MainActivity main = (MainActivity) host.launch();
        main.findViewById(R.id.bottomBarItemReactions).performClick();
        host.follow();
        ReactionsFragment tab = (ReactionsFragment) main.getSupportFragmentManager().findFragmentByTag("REACTIONS");
        Fragment hot = tab.getChildFragmentManager().getFragments().get(0);
        ((RecyclerView) hot.getView().findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        host.follow().findViewById(R.id.commentButton).performClick();
        Activity comments = host.follow();
        RecyclerView commentList = comments.findViewById(R.id.list);
        TextView commenter = commentList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.userTextView);
        assertEquals("oldtimer", commenter.getText().toString());

        commenter.performClick();
        Activity profile = host.follow();
        assertEquals(ProfileActivity.class, profile.getClass());
        assertEquals("oldtimer", ((TextView) profile.findViewById(R.id.userTextView)).getText().toString());
        // six reactions, four a page: the last two came with page 2
        RecyclerView reactions = profile.findViewById(R.id.list);
        assertEquals(6, reactions.getAdapter().getItemCount());

        View row = reactions.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.toggleAudioButton).performClick();
        AppHost.settle();
        row.findViewById(R.id.voteUpButton).performClick();
        AppHost.settle();
        row.performClick();
        Activity detail = host.follow();
        assertEquals("Tacos para todos", ((TextView) detail.findViewById(R.id.prankTitle)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.voteUpButton)).getText().toString());

        host.back();
        host.back(); // the profile closes, and its list lets the audio service go
        assertEquals(0, AppHost.boundBy(ProfileRecyclerViewAdapter.class));
    }
}
