package com.SolsaLia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.SolsaLia.services.AudioService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: `mvn -B -q test -Dtest=StartApp` runs the Application from the manifest and the
 * launcher activity under Robolectric, against the server stand-in, and prints each screen that shows
 * with its visible texts; as a first-run user it accepts the terms and starts from the intro.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
        System.out.println("Server stand-in: " + AppHost.server.url());
    }

    @Test
    public void start() {
        AppHost.serveBinding(AudioService.class);
        AppHost host = new AppHost();
        host.log = System.out;
        host.launch();
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms instanceof AlertDialog && terms.isShowing()) {
            ((AlertDialog) terms).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.follow();
        }
        View start = host.top().findViewById(R.id.startButton);
        if (start != null) {
            start.performClick();
            host.follow();
        }
    }
}
