package com.TeldeRia;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.LoginMulti;
import com.TeldeRia.Activities.Tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 2: the first-run tutorial, started as Splash starts it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        OldApp.newDevice();
    }

    private static Activity tutorial(AppHost host) {
        return host.start(new Intent(AppHost.app(), TutorialActivity.class).putExtra("from_splash", true));
    }

    @Test
    public void signUpOnTheLastPageOpensCreatePrankThenItsLogin() {
        AppHost host = new AppHost();
        Activity tutorial = tutorial(host);
        TextView right = tutorial.findViewById(R.id.right_button);
        for (int page = 0; page < 4; page++) {
            right.performClick();
        }
        assertEquals("Sign up", right.getText().toString());
        right.performClick();
        assertEquals(LoginMulti.class, host.follow().getClass());
    }

    @Test
    public void skipOpensCreatePrank() {
        AppHost host = new AppHost();
        tutorial(host).findViewById(R.id.left_button).performClick();
        assertEquals(CreatePrank.class, host.follow().getClass());
    }
}
