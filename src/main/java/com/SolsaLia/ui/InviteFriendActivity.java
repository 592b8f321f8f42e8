/*
 * Shows and shares a per-user referral link. onCreate wires the share buttons and the copy button,
 * and hides the buttons and their spacers for messaging packages that are not installed. onResume
 * sends logged-out users to LoginActivity; otherwise it loads the link cached in
 * ApplicationSettings or, when that is empty, asks Branch for a short link. mUrl and mShareMessage
 * are filled only after that step, and every share handler reads whatever they hold at tap time. A
 * generated link is stored back in settings, so later resumes reuse it instead of generating
 * again.
 */
package com.SolsaLia.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.WebDeepLink;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

@WebDeepLink("/tokens/invite")
@AppDeepLink("/tokens/invite")
public class InviteFriendActivity extends AppCompatActivity {

    private ApplicationSettings settings;
    private TextView mUrlTextView;
    /**
     * Set from the cached link in onResume or from the link callback; the copy button reads it
     * when tapped.
     */
    private String mUrl;
    /**
     * The referral message string with mUrl formatted into it, shared by every share button and by
     * the toolbar share item.
     */
    private String mShareMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        settings = new ApplicationSettings(this);

        ImageView mSmsButton           = findViewById(R.id.shareSmsButton);
        ImageView mFacebookMessengerButton = findViewById(R.id.shareFacebookMessengerButton);
        ImageView mWhatsAppButton     = findViewById(R.id.shareWhatsAppButton);
        ImageView mEmailButton         = findViewById(R.id.shareEmailButton);
        TextView copyLinkButton        = findViewById(R.id.copyLinkButton);
        mUrlTextView                   = findViewById(R.id.urlTextView);

        PackageManager pm = getPackageManager();

        mSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSms(mShareMessage);
            }
        });

        // The matching Space is set to GONE along with the button, so no gap is left where the
        // button was.
        if(!Utilities.isPackageInstalled("com.facebook.orca", pm)) {
            mFacebookMessengerButton.setVisibility(View.GONE);
            Space fmbSpace = findViewById(R.id.fbmSpace);
            fmbSpace.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a GONE view takes no taps, so
        // it fires only when the package was found.
        mFacebookMessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFBMessenger(mShareMessage);
            }
        });

        if(!Utilities.isPackageInstalled("com.whatsapp", pm)) {
            mWhatsAppButton.setVisibility(View.GONE);
            Space waSpace = findViewById(R.id.waSpace);
            waSpace.setVisibility(View.GONE);
        }
        mWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWhatsApp(mShareMessage);
            }
        });

        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEmail(mShareMessage);
            }
        });

        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the bare link is copied, not the share message, and the clip label is
                // empty.
                ClipData clip = ClipData.newPlainText("", mUrl);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_referral_link_copied), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!settings.isUserLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // An empty cached link means none has been stored yet, so one is requested; the result
            // arrives asynchronously and the fields are filled in generateUrl's callback rather
            // than here.
            if(settings.getInviteFriendsLink().isEmpty()) {
                generateUrl(settings.getUserId(), settings);
            } else {
                mUrl = settings.getInviteFriendsLink();
                mUrlTextView.setText(mUrl);
                mShareMessage = getResources().getString(R.string.label_branchio_referral_message, mUrl);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.invite_friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                // An implicit ACTION_SEND with no target package, so the system decides which app
                // receives the text.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, mShareMessage);
                intent.setType("text/plain");
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    public void shareEmail(String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, message);
        // resolveActivity returns null when no app handles mailto:, and then the tap does nothing
        // instead of throwing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void shareFBMessenger(String message) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        // Unlike the other share methods, this one does not resolve the intent first; it catches
        // ActivityNotFoundException and shows a toast when the package cannot take the intent.
        intent.setPackage("com.facebook.orca");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Oops!Can't open Facebook messenger right now. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareWhatsApp(String message) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        // Pinning the package makes resolveActivity return null when that app is absent, so the
        // tap is ignored.
        intent.setPackage("com.whatsapp");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void shareSms(String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        // The text goes in the sms_body extra, which SMS apps read to prefill the message; the
        // bare sms: URI leaves the recipient empty.
        intent.putExtra("sms_body", message);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Builds a Branch content object that carries the user id under referring_user_id, plus link
     * properties for the referral channel with per-platform fallback URLs, then requests a short
     * link. generateShortUrl reports through the listener rather than returning the link, so
     * nothing is set until onLinkCreate runs.
     */
    private void generateUrl(Integer userId, final ApplicationSettings settings) {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("")
                .addContentMetadata("referring_user_id", String.valueOf(userId))
                .setTitle(getResources().getString(R.string.label_branchio_referral_title))
                .setContentDescription(getResources().getString(R.string.label_branchio_referral_desc))
                .setContentImageUrl("https://cdn-static.app-vendor.example/invite_friends/invite.png")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("referral")
                .setFeature("sharing")
                .addControlParameter("$desktop_url", "https://www.app-vendor.example")
                .addControlParameter("$ios_url", "https://itunes.apple.com/us/app/example-app/idAPP_STORE_ID")
                .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.SolsaLia");

        branchUniversalObject.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // On success the link is cached in settings so onResume reuses it. On failure only
                // an error text is shown, mUrl and mShareMessage keep their earlier values, and
                // nothing is cached, so the next resume tries again.
                if (error == null) {
                    mUrl = url;
                    settings.setInviteFriendsLink(mUrl);
                    mUrlTextView.setText(mUrl);
                    mShareMessage = getResources().getString(R.string.label_branchio_referral_message, mUrl);
                } else {
                    mUrlTextView.setText(getResources().getString(R.string.error_branchio_referral_link));
                }
            }
        });
    }
}
