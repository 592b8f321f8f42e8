package com.SolsaLia;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.SolsaLia.comments.CommentsActivity;
import com.SolsaLia.reactions.ReactionsFragment;
import com.SolsaLia.reactions.ReactionsRecyclerViewAdapter;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.ReactionDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reactions tab: lists by order page by page in the chosen language, play, vote, detail and comments. */
@RunWith(RobolectricTestRunner.class)
public class ReactionsTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void hotReactionsPagePlayVoteUpAndOpenWithComments() throws Exception {
        AppHost.serveBinding(AudioService.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15552220001");
        MainActivity main = (MainActivity) host.launch();

        main.findViewById(R.id.bottomBarItemReactions).performClick();
        host.follow();
        // a page holds four: the fifth English reaction came with page 2 (other tests may publish more after it)
        assertEquals(List.of("Forty pizzas!", "She believed every word", "He asked for a date", "Asked for a raise", "Wrong again"),
                titles(hotList(main)).subList(0, 5));

        View row = hotList(main).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.toggleAudioButton).performClick();
        AppHost.settle();
        row.findViewById(R.id.voteUpButton).performClick();
        AppHost.settle();
        row.performClick();
        Activity detail = host.follow();
        assertEquals(ReactionDetailActivity.class, detail.getClass());
        assertTrue(AppHost.describe(detail).contains("Forty pizzas!\n  oldtimer\n  121 plays"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.voteUpButton)).getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.voteDownButton)).getText().toString());
        detail.findViewById(R.id.voteDownButton).performClick();
        AppHost.settle();
        assertEquals("0", ((TextView) detail.findViewById(R.id.voteUpButton)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.voteDownButton)).getText().toString());

        detail.findViewById(R.id.commentButton).performClick();
        Activity comments = host.follow();
        assertEquals(CommentsActivity.class, comments.getClass());
        assertEquals("reactions", comments.getIntent().getStringExtra("TYPE"));

        host.back();
        host.back();
        ((Spinner) main.findViewById(R.id.languageSpinner)).setSelection(1); // Español
        AppHost.settle();
        assertEquals(List.of("Tacos para todos"), titles(hotList(main)));

        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false);
        AppHost.settle();
        pager.setCurrentItem(0, false);
        AppHost.settle();
        assertEquals(List.of("Tacos para todos"), titles(hotList(main)));

        // English again, and the connection drops before page 2
        ((Spinner) main.findViewById(R.id.languageSpinner)).setSelection(0);
        AppHost.stepUntil(() -> hotList(main).getAdapter().getItemCount() == 4);
        host.followOffline();
        assertEquals(4, hotList(main).getAdapter().getItemCount()); // no loading row is left
        hotList(main).scrollBy(0, 50);
        host.follow();
        assertTrue(titles(hotList(main)).size() > 4); // page 2 came, each row a reaction

        host.back(); // to the first tab: the lists let the audio service go
        assertEquals(0, AppHost.boundBy(ReactionsRecyclerViewAdapter.class));
    }

    private static RecyclerView hotList(MainActivity main) {
        ReactionsFragment tab = (ReactionsFragment) main.getSupportFragmentManager().findFragmentByTag("REACTIONS");
        Fragment hot = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        assertEquals("hot", hot.getArguments().getString("order"));
        return hot.getView().findViewById(R.id.list);
    }

    /** The titles the list holds, as its rows show them. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.prankTitle)).getText().toString());
        }
        return titles;
    }
}
