package com.TeldeRia;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.ChoosePayment;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: picking a prank in SelectPrankList, opened from CreatePrank for result 99. */
@RunWith(RobolectricTestRunner.class)
public class SelectPrankTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        OldApp.newDevice();
    }

    private static List<String> titles(Activity list) {
        ListView lv = list.findViewById(R.id.selectprank_list);
        shadowOf(lv).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            titles.add(((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity list, int i) {
        ListView lv = list.findViewById(R.id.selectprank_list);
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    @Test
    public void newestPrankPreviewedThenPickedComesBackToCreatePrank() {
        AppHost host = new AppHost();
        OldApp.start(host).findViewById(R.id.createprank_prankpager).performClick();
        Activity list = host.followTasks();
        list.findViewById(R.id.selectprank_toggle_newest).performClick();
        row(list, 0).findViewById(R.id.preview_button).performClick();
        Activity preview = host.follow();
        assertEquals(PlayUrlPopupActivitySimple.class, preview.getClass());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.play_url_popup_layout_simple_progress).getVisibility());
        list = host.back();
        row(list, 0).performClick();
        Activity create = host.followTasks();

        assertEquals(CreatePrank.class, create.getClass());
        assertTrue(AppHost.texts(create.findViewById(R.id.createprank_prankpager)).contains("Boss Raise"));
    }

    @Test
    public void languageAndSearchFilterTheList() {
        AppHost host = new AppHost();
        OldApp.start(host).findViewById(R.id.createprank_prankpager).performClick();
        Activity list = host.followTasks();
        list.findViewById(R.id.selectprank_toggle_language).performClick();
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.selectprank_toggle_language_spanish).performClick();
        assertEquals(Arrays.asList("Tacos Gratis"), titles(list));
        list.findViewById(R.id.selectprank_toggle_search).performClick();
        ((EditText) list.findViewById(R.id.selectprank_search_filter)).setText("pizza");
        AppHost.settle();
        assertEquals(Arrays.asList("Pizza Delivery"), titles(list));
    }

    @Test
    public void premiumPrankIsLockedForFreeUser() {
        AppHost host = new AppHost();
        OldApp.start(host).findViewById(R.id.createprank_prankpager).performClick();
        Activity list = host.followTasks();
        row(list, titles(list).indexOf("\u2605 Secret Admirer")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_tokens).performClick();
        assertEquals(ChoosePayment.class, host.followTasks().getClass());
    }
}
