package com.SolsaLia;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.SolsaLia.models.PranksDatum;
import com.SolsaLia.pranks.PranksFragment;
import com.SolsaLia.pranks.PranksLatestFragment;
import com.SolsaLia.pranks.PranksPopularFragment;
import com.SolsaLia.pranks.PranksRecyclerViewAdapter;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.PrankDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing pranks from the pranks tab: lists, categories, search, language, preview, details. */
@RunWith(RobolectricTestRunner.class)
public class PranksTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** bindService reaches AudioService as on a device, and its player plays any source for 30 s. */
    static AudioService serveAudio() {
        AudioService service = AppHost.serveBinding(AudioService.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        return service;
    }

    @Test
    public void popularPranksFilterPlayAndOpen() throws Exception {
        AudioService audio = serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        MainActivity main = (MainActivity) host.launch();
        RecyclerView list = list(main);
        // the first page holds 4 pranks; the short list asks for the next page at once
        assertEquals(List.of("Wrong Number", "Lost Puppy", "Pizza Delivery", "Secret Admirer", "Boss Raise"), titles(list));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        RecyclerView newest = page(main, PranksLatestFragment.class).getView().findViewById(R.id.list);
        assertEquals(List.of("Boss Raise", "Pizza Delivery", "Secret Admirer", "Lost Puppy", "Wrong Number"), titles(newest));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();

        RecyclerView categories = page(main, PranksPopularFragment.class).getView().findViewById(R.id.categoriesList);
        categories.findViewHolderForAdapterPosition(2).itemView.performClick(); // Food
        AppHost.settle();
        assertEquals(List.of("Pizza Delivery"), titles(list(main)));

        // all of them again, and the connection drops before page 2
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.stepUntil(() -> list(main).getAdapter().getItemCount() == 4);
        host.followOffline();
        assertEquals(4, list(main).getAdapter().getItemCount()); // no loading row is left
        list(main).scrollBy(0, 50);
        host.follow();
        assertEquals(5, list(main).getAdapter().getItemCount());
        categories.findViewHolderForAdapterPosition(2).itemView.performClick(); // Food
        AppHost.settle();

        main.findViewById(R.id.action_search).performClick();
        AppHost.find(main.getWindow().getDecorView(), SearchView.class).setQuery("puppy", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
        assertEquals(List.of("Lost Puppy"), titles(list(main)));

        ArrayList<View> collapse = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(collapse, "Collapse", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        collapse.get(0).performClick(); // the search closes, and the full list comes back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.settle();
        ((Spinner) main.findViewById(R.id.languageSpinner)).setSelection(1); // Español
        AppHost.settle();
        assertEquals(List.of("Tacos Gratis"), titles(list(main)));

        View row = list(main).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.toggleAudioButton).performClick();
        AppHost.settle();
        assertTrue(audio.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sendPrankButton).getVisibility());

        row.performClick();
        Activity details = host.follow();
        assertEquals(PrankDetailsActivity.class, details.getClass());
        assertEquals("Tacos Gratis", ((TextView) details.findViewById(R.id.prankTitle)).getText().toString());

        host.back();
        main.findViewById(R.id.bottomBarItemHistory).performClick();
        host.follow(); // the pranks tab is left, and its lists let the audio service go
        assertEquals(0, AppHost.boundBy(PranksRecyclerViewAdapter.class));
    }

    private static Fragment page(MainActivity main, Class<? extends Fragment> type) {
        PranksFragment tab = (PranksFragment) main.getSupportFragmentManager().findFragmentByTag("PRANKS");
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static RecyclerView list(MainActivity main) {
        return page(main, PranksPopularFragment.class).getView().findViewById(R.id.list);
    }

    /** The prank names the list holds, page by page as loaded. */
    private static List<String> titles(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.prankTitle)).getText().toString());
        }
        return names;
    }
}
