/*
 * Shows a user's profile: it reads a username from the launching intent, fetches that profile with
 * its reactions one page at a time through a Retrofit call, and fills a header plus a RecyclerView
 * list. getProfile always asks for currentPage + 1, and its response handler updates currentPage,
 * hasNextPage and the shared reactionList. The load-more listener therefore exists only after a
 * first non-empty page has created the adapter. Before each later request a null entry is appended
 * to reactionList, and it is removed when that page arrives or fails. Ads load only for free
 * accounts that have ads enabled.
 */
package com.SolsaLia.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.models.User;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectCore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * USERNAME in both routes matches the intent extra key that onCreate reads.
 */
@AppDeepLink("/profile/{USERNAME}")
@WebDeepLink("/profile/{USERNAME}")
public class ProfileActivity extends AppCompatActivity {

    private String mUsername;
    private List<ReactionDatum> reactionList;
    /**
     * Stays false until a response carries a next-page link, so load-more does nothing before
     * then.
     */
    private Boolean hasNextPage = false;
    /**
     * Starts at 0 so that the first request asks for page 1.
     */
    private Integer currentPage = 0;
    private ProfileRecyclerViewAdapter.OnListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private ApplicationSettings settings;
    private ProfileRecyclerViewAdapter adapter;
    private RelativeLayout mProgressWrapper;
    private LinearLayout mEmptyPlaceholder;
    /**
     * Kept so the anonymous callback can reach this activity for resources, Glide and error
     * handling.
     */
    private AppCompatActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mUsername = getIntent().getStringExtra("USERNAME");

        // Without a username there is nothing to request, so the activity closes.
        if (mUsername == null) {
            finish();
        }

        mActivity = this;

        mEmptyPlaceholder = (LinearLayout) findViewById(R.id.emptyPlaceholder);
        mProgressWrapper = (RelativeLayout) findViewById(R.id.progressBarWrapper);

        recyclerView = (RecyclerView) findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must be set before getProfile runs, because it supplies the JWT token for every request.
        settings = new ApplicationSettings(this);

        // Load ads
        if (settings.isFreeAccount() && settings.getDisplayAds()) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }

        // load profile data
        getProfile();
    }

    /**
     * Loads recyclerview
     */
    private void loadRecyclerView() {
        // The adapter gets the same list object, so later remove and addAll calls on reactionList
        // change what it shows once the matching notify call is made.
        adapter = new ProfileRecyclerViewAdapter(reactionList, mListener, recyclerView, this);

        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasNextPage) {
                    // The null entry is appended last, and the next response removes it before
                    // adding that page's items.
                    reactionList.add(null);
                    adapter.notifyItemInserted(reactionList.size() - 1);

                    getProfile();
                }
            }
        });
    }

    /**
     * Gets profile data
     */
    private void getProfile() {
        RequestInterface requestInterface = ServiceGenerator.createService(
                RequestInterface.class, settings.getJwtToken());

        // Page numbers are 1-based: with currentPage 0 this requests page 1, and after page 3 has
        // loaded it requests page 4.
        final Call<User> call = requestInterface.getProfile(mUsername, currentPage + 1);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Hidden on every response, successful or not.
                mProgressWrapper.setVisibility(View.GONE);

                if (! response.isSuccessful()) {
                    // A 404 shows a toast and closes the screen. Other error codes go to
                    // ErrorUtils with the body text, and an IOException while reading that body is
                    // only printed.
                    if (response.code() == 404) {
                        Toast.makeText(TapjoyConnectCore.getContext(), mActivity.getResources().getString(R.string.toast_profile_not_found), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        try {
                            ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                final User jsonResponse = response.body();

                // The page number is taken from the server's pagination data rather than counted
                // locally.
                currentPage = jsonResponse.getReactions().getMeta().getPagination().getCurrentPage();

                // The header fields are filled only from the first page.
                if (currentPage == 1) {
                    // Load user information
                    TextView username = (TextView) findViewById(R.id.userTextView);
                    username.setText(jsonResponse.getUsername());

                    TextView profileTextView = (TextView) findViewById(R.id.profileTextView);
                    profileTextView.setText(jsonResponse.getLinks().getPartial());
                    profileTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) ProfileActivity.this.getSystemService(CLIPBOARD_SERVICE);
                            // The text view shows the partial link, but a tap copies the full
                            // link.
                            ClipData clip = ClipData.newPlainText(null, jsonResponse.getLinks().getFull());
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_profile_link_copied), Toast.LENGTH_SHORT).show();
                        }
                    });

                    ImageView profileAvatar = (CircleImageView) findViewById(R.id.profileAvatar);
                    Glide.with(mActivity).load(jsonResponse.getAvatar()).into(profileAvatar);
                }

                // A missing next link ends paging.
                hasNextPage = jsonResponse.getReactions().getMeta().getPagination().getLinks().getNext() != null;

                Tapjoy.trackEvent("pagination", "profile", currentPage);

                // An empty first page shows the placeholder and never creates the adapter.
                if (currentPage == 1 && jsonResponse.getReactions().getData().size() == 0) {
                    mEmptyPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    if (reactionList != null) {
                        // Once reactionList exists, its last entry is the null row added in
                        // onLoadMore. After the removal, size() equals the removed row's index.
                        reactionList.remove(reactionList.size() - 1);
                        adapter.notifyItemRemoved(reactionList.size());
                    }

                    if (adapter == null) {
                        // The first non-empty page's list becomes the shared list itself.
                        reactionList = jsonResponse.getReactions().getData();
                        loadRecyclerView();
                        adapter.notifyItemInserted(reactionList.size());
                        adapter.setLoaded();
                    } else {
                        int lastItem = 0;

                        if (reactionList != null) {
                            lastItem = reactionList.size();
                        }

                        reactionList.addAll(jsonResponse.getReactions().getData());

                        // The range starts at the old size and its length comes from the
                        // pagination count. For example, 20 existing items plus a page of 10
                        // inserts positions 20 to 29.
                        adapter.notifyItemRangeInserted(lastItem, jsonResponse.getReactions().getMeta().getPagination().getCount());
                        adapter.setLoaded();
                    }

                    // An empty later page also shows the placeholder.
                    if (jsonResponse.getReactions().getData().size() == 0) {
                        Log.d("Profile", "Current count was 0");
                        mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                mProgressWrapper.setVisibility(View.GONE);
                // Any transport failure shows the placeholder.
                mEmptyPlaceholder.setVisibility((View.VISIBLE));

                // A failed later page takes its loading row away and lets the list ask again
                if (reactionList != null && !reactionList.isEmpty() && reactionList.get(reactionList.size() - 1) == null) {
                    reactionList.remove(reactionList.size() - 1);
                    adapter.notifyItemRemoved(reactionList.size());
                }
                if (adapter != null) {
                    // Without this the adapter would not ask for more pages again.
                    adapter.setLoaded();
                }
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
