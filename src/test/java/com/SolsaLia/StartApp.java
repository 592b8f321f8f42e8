package com.SolsaLia;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: `mvn -B -q test -Dtest=StartApp` runs the Application from the manifest and the
 * launcher activity under Robolectric, against the server stand-in, and prints each screen that shows
 * with its visible texts.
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
        AppHost host = new AppHost();
        host.log = System.out;
        host.launch();
    }
}
