package com.SolsaLia;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.SupportActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support and FAQ from the account tab: the form refuses bad fields, then posts; FAQ opens the settings' address. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void supportFormRefusesBadFieldsThenPostsAndFaqOpens() {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity main = host.launch();
        main.findViewById(R.id.bottomBarItemAccount).performClick();
        host.follow();
        int before = AppHost.server.tickets().size();

        Activity support = clickRow(host, main, 1);
        assertEquals(SupportActivity.class, support.getClass());
        ((EditText) support.findViewById(R.id.emailEditText)).setText("me@example");
        ((EditText) support.findViewById(R.id.descriptionEditText)).setText("The call never rang.");
        shadowOf(support).clickMenuItem(R.id.send);
        assertEquals(support.getString(R.string.error_email_missing), error(support, R.id.emailTextInput));

        ((EditText) support.findViewById(R.id.emailEditText)).setText("me@example.com");
        shadowOf(support).clickMenuItem(R.id.send);
        assertNull(error(support, R.id.emailTextInput));
        assertEquals(support.getString(R.string.error_subject_missing), error(support, R.id.subjectTextInput));
        assertEquals(before, AppHost.server.tickets().size());

        ((EditText) support.findViewById(R.id.subjectEditText)).setText("No ring");
        shadowOf(support).clickMenuItem(R.id.send);
        assertEquals(main, host.follow());
        assertEquals(support.getString(R.string.toast_ticket_created), ShadowToast.getTextOfLatestToast());
        String ticket = AppHost.server.tickets().get(before);
        assertTrue(ticket, ticket.contains("\"email\":\"me@example.com\",\"subject\":\"No ring\",\"description\":\"The call never rang.\""));

        clickRow(host, main, 2);
        Intent faq = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(new ApplicationSettings(main).getFaqUrl(), faq.getDataString());
        assertEquals(AppHost.server.url() + "/faq", faq.getDataString());
    }

    private static Activity clickRow(AppHost host, Activity main, int position) {
        ListView rows = main.findViewById(R.id.menuListView);
        rows.performItemClick(rows.getChildAt(position), position, rows.getAdapter().getItemId(position));
        return host.follow();
    }

    private static String error(Activity a, int layoutId) {
        CharSequence error = ((TextInputLayout) a.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }
}
