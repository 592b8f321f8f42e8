package com.SolsaLia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.SolsaLia.models.CallsDatum;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.HistoryDetailActivity;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.PrankDetailsActivity;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call's detail screen, opened from its history row. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDetailTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        AppHost.firstRunDone();
        AppHost.serveBinding(AudioService.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void detailPlaysSharesRatesPublishesAndSendsThePrankAgain() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHost host = new AppHost();
        host.signInByPhone("+15557770011");
        int call = AppHost.placeCall(1, "+12025557201", false);
        AppHost.awaitEnded(call);
        host.launch();
        Activity detail = openNewestCall(host, host.followTo(MainActivity.class));
        assertTrue(AppHost.describe(detail).contains("Pizza Delivery\n  (202) 555-7201"));
        assertEquals(View.GONE, detail.findViewById(R.id.lostTokenButton).getVisibility()); // a free call

        detail.findViewById(R.id.audioToggleImageButton).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.audioVisualizer).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());

        detail.findViewById(R.id.shareButton).performClick();
        detail.findViewById(R.id.greatQualityImageView).performClick();
        AppHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.callQualityConfirmSection).getVisibility());

        detail.findViewById(R.id.submitReactionButton).performClick();
        AppHost.settle();
        AlertDialog publish = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) publish.findViewById(R.id.descriptionEditText)).setText("She ordered more");
        ((CheckBox) publish.findViewById(R.id.checkBox)).setChecked(true);
        publish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        CallsDatum held = AppHost.api().getUserCall(call).execute().body();
        assertEquals(1, (int) held.getShared());
        assertEquals(3, (int) held.getQuality());
        assertEquals(1, (int) held.getPublic());
        assertEquals("She ordered more", held.getDescription());

        detail.findViewById(R.id.removeReactionButton).performClick();
        AppHost.settle();
        assertEquals(0, (int) AppHost.api().getUserCall(call).execute().body().getPublic());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.submitReactionButton).getVisibility());

        detail.findViewById(R.id.sendPrankButton).performClick();
        Activity again = host.follow();
        assertEquals(PrankDetailsActivity.class, again.getClass());
        assertTrue(AppHost.describe(again).contains("Pizza Delivery"));
    }

    @Test
    public void aTokenPaidCallReportsItsLostTokenWithAReasonTheServerGave() throws Exception {
        AppHost host = new AppHost();
        host.signInByPhone("+15557770012");
        host.launch();
        Activity main = host.followTo(MainActivity.class);
        main.findViewById(R.id.bottomBarItemTokens).performClick();
        host.follow();
        main.findViewById(R.id.buyTokensButton).performClick();
        Activity buy = host.follow();
        BillingProcessor.setTestPurchase("tokens_10", new TransactionDetails("GPA.7", "purchase-token"));
        try {
            ((RecyclerView) buy.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
            host.follow();
        } finally {
            BillingProcessor.setTestPurchase("tokens_10", null);
        }
        int call = AppHost.placeCall(2, "+12025557202", true);
        host.launch();
        Activity detail = openNewestCall(host, host.followTo(MainActivity.class));

        detail.findViewById(R.id.lostTokenButton).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        String reason = ((Spinner) report.findViewById(R.id.reasonSpinner)).getSelectedItem().toString();
        ((EditText) report.findViewById(R.id.explainationEditText)).setText("It hung up at once");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        assertEquals(reason.equals("The call did not connect") ? "3" : "4", AppHost.server.reportReason(call));
    }

    @Test
    public void theContactsNameShowsOnceTheContactsPermissionIsGranted() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        AppHost host = new AppHost();
        host.signInByPhone("+15557770013");
        AppHost.placeCall(4, "+12025557203", true);
        host.launch();
        Activity detail = openNewestCall(host, host.followTo(MainActivity.class));
        assertEquals("(202) 555-7203", ((TextView) detail.findViewById(R.id.phoneNumberDisplay)).getText().toString());

        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("Aunt May", ((TextView) detail.findViewById(R.id.phoneNumberDisplay)).getText().toString());
    }

    private static Activity openNewestCall(AppHost host, Activity main) {
        main.findViewById(R.id.bottomBarItemHistory).performClick();
        host.follow();
        ((RecyclerView) main.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = host.follow();
        assertEquals(HistoryDetailActivity.class, detail.getClass());
        return detail;
    }

    /** The phone's contacts: one person, found by number as the contacts lookup finds one. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor people = new MatrixCursor(projection);
            if ("+12025557203".equals(uri.getLastPathSegment())) {
                people.addRow(new Object[]{"Aunt May"});
            }
            return people;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
