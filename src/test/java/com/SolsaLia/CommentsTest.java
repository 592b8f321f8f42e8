package com.SolsaLia;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.SolsaLia.comments.CommentsActivity;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The comments of a published call, read page by page and written by its caller. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private static final String[] POSTS = {"first", "second", "third", "fourth", "fifth"};

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        AppHost.firstRunDone();
        AppHost.serveBinding(AudioService.class);
    }

    @Test
    public void postedCommentsJoinTheListAndComeBackPageByPage() throws Exception {
        AppHost host = new AppHost();
        host.signInByPhone("+15557770031");
        int call = AppHost.placeCall(1, "+12025557401", false);
        AppHost.awaitEnded(call);
        AppHost.api().updatePublicReaction(call, 1, "Forty pizzas").execute();
        host.launch();
        Activity main = host.followTo(MainActivity.class);
        main.findViewById(R.id.bottomBarItemHistory).performClick();
        host.follow();
        ((RecyclerView) main.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = host.follow();

        detail.findViewById(R.id.commentButton).performClick();
        Activity comments = host.follow();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.emptyPlaceholder).getVisibility());
        for (String post : POSTS) {
            ((EditText) comments.findViewById(R.id.commentEditText)).setText(post);
            comments.findViewById(R.id.sendButton).performClick();
            AppHost.settle();
        }
        RecyclerView list = comments.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(list.getChildAt(0)).contains("fifth"));

        host.back();
        detail.findViewById(R.id.commentButton).performClick();
        list = host.follow().findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getItemCount()); // four a page: the first came with page 2
        list.scrollToPosition(4);
        AppHost.settle();
        assertTrue(AppHost.texts(list.findViewHolderForAdapterPosition(4).itemView).contains("first"));
    }

    @Test
    public void anEmptyCommentIsRefusedAndNotShownAsPosted() {
        AppHost host = new AppHost();
        host.signInByPhone("+15557770032");
        Activity comments = host.start(new Intent(AppHost.app(), CommentsActivity.class)
                .putExtra("TYPE", "pranks").putExtra("ITEM_ID", "lost-puppy"));
        RecyclerView list = comments.findViewById(R.id.list);
        int shown = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();

        comments.findViewById(R.id.sendButton).performClick();
        AppHost.settle();

        assertEquals(shown, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        assertTrue(AppHost.describe(comments).contains("A comment has 1 to 500 characters."));
        assertTrue(comments.findViewById(R.id.sendButton).isEnabled());
    }
}
