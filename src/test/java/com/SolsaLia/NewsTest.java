package com.SolsaLia;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.SolsaLia.news.NewsActivity;
import com.SolsaLia.services.AudioService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News from the pranks screen's button: the items page by page, an item opens its content. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void newsButtonListsItemsPageByPageAndOpensOne() {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity main = host.launch();

        AppHost.find(main.findViewById(R.id.main_container), android.support.design.widget.FloatingActionButton.class).performClick();
        Activity news = host.follow();
        assertEquals(NewsActivity.class, news.getClass());
        RecyclerView list = news.findViewById(R.id.list);
        // a page holds four: the fifth item came with page 2
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(list).startsWith("  Customize your pranks\n  Pick the words your prank says.\n"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.follow();
        Intent opened = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(AppHost.server.url() + "/news/1", opened.getDataString());
    }
}
