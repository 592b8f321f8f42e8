package com.SolsaLia;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.SolsaLia.models.CallsRequest;
import com.SolsaLia.ui.CallActivity;
import com.SolsaLia.ui.CustomPrankSearchActivity;
import com.SolsaLia.ui.CustomizePrankActivity;
import com.SolsaLia.ui.PrankDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Customizing a prank's phrases and sending the customized call. */
@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void chosenOptionsGoOutWithTheCall() {
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15555550140"); // a paying user with tokens
        Activity details = PlaceCallTest.openPrank(host, "pizza-delivery");

        details.findViewById(R.id.customizeButton).performClick();
        Activity customize = host.follow();
        assertEquals(CustomizePrankActivity.class, customize.getClass());
        RecyclerView phrases = customize.findViewById(R.id.phrasesRecyclerView);
        assertTrue(AppHost.texts(phrases).contains("I have your order of forty \ufffc pizzas.")); // \ufffc: the pencil

        phrases.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Topped with": a short list
        AppHost.settle();
        RecyclerView sheet = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        sheet.findViewHolderForAdapterPosition(1).itemView.performClick(); // pineapple
        AppHost.settle();
        assertTrue(AppHost.texts(phrases).contains("pineapple"));

        phrases.findViewHolderForAdapterPosition(2).itemView.performClick(); // "Delivering to": a long list
        Activity search = host.follow();
        assertEquals(CustomPrankSearchActivity.class, search.getClass());
        ((EditText) search.findViewById(R.id.searchEditText)).setText("ash");
        AppHost.settle();
        RecyclerView towns = search.findViewById(R.id.phraseOptionRecyclerView);
        towns.findViewHolderForAdapterPosition(0).itemView.performClick(); // Ashland
        host.follow();
        assertTrue(AppHost.texts(phrases).contains("Ashland"));

        customize.findViewById(R.id.updateCustomizeButton).performClick();
        assertEquals(PrankDetailsActivity.class, host.follow().getClass());
        ((EditText) details.findViewById(R.id.destinationEditText)).setText("2025550166");
        AppHost.settle();
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("This call costs 3 tokens")); // 1, and 2 for customizing
        details.findViewById(R.id.sendPrankButton).performClick();
        Activity call = host.follow();

        assertEquals(CallActivity.class, call.getClass());
        CallsRequest placed = call.getIntent().getParcelableExtra("CALL_OBJ");
        assertEquals(Map.of("101", "1001", "102", "1004", "103", "1017"), AppHost.server.callTimeline(placed.getId()));
    }

    @Test
    public void freeAccountIsHeldBackFromCustomizing() {
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity details = PlaceCallTest.openPrank(host, "pizza-delivery");

        details.findViewById(R.id.customizeButton).performClick();
        Activity customize = host.follow();
        customize.findViewById(R.id.updateCustomizeButton).performClick();
        AppHost.settle();

        assertEquals(customize, host.follow());
        assertTrue(AppHost.describe(customize).contains("Not enough tokens"));
    }
}
