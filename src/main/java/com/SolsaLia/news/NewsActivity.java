/*
 * Shows a paged list of news items fetched from the network. It loads page one on creation and
 * further pages as the user scrolls near the end. Each request asks for currentPage + 1, and the
 * response sets currentPage and hasNextPage from its pagination metadata. The adapter's load-more
 * callback appends a null row, which the adapter renders as a spinner, and then requests the next
 * page; the response handlers remove that row and call setLoaded so the adapter can trigger again.
 * newsList is shared with the adapter, so changes are made here and the adapter is notified of
 * each one.
 */
package com.SolsaLia.news;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.models.News;
import com.SolsaLia.models.NewsDatum;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@AppDeepLink("/news")
@WebDeepLink("/news")
public class NewsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<NewsDatum> newsList;
    private NewsRecyclerViewAdapter adapter;
    private RelativeLayout mProgressWrapper;
    private LinearLayout mEmptyPlaceholder;
    /**
     * True only when the last response carried a next-page link; the first request is made
     * directly from onCreate, not through this flag.
     */
    private Boolean hasNextPage = false;
    /**
     * Number of the last page received; it is 0 before any response, so the first request asks for
     * page 1.
     */
    private Integer currentPage = 0;

    private Activity mActivity;
    private ApplicationSettings settings;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        mActivity = this;
        mEmptyPlaceholder = findViewById(R.id.emptyPlaceholder);
        mProgressWrapper = findViewById(R.id.progressBarWrapper);
        FloatingActionButton closeFab = findViewById(R.id.floatingActionButton);
        closeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        settings = new ApplicationSettings(this);
        // The progress wrapper stays visible until this first request's response or failure hides
        // it.
        getNews();
    }

    /**
     * Load the recycler view adapter
     */
    private void loadRecyclerView() {
        // The adapter keeps this same list instance, so later additions and removals here are what
        // it displays.
        adapter = new NewsRecyclerViewAdapter(newsList, null, recyclerView, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a next page no loader row is added and no request is made; the adapter's
                // loading flag then stays set, so scrolling does not call back again.
                if (hasNextPage) {
                    // The null entry is the loader row, which getItemViewType maps to the spinner
                    // layout.
                    newsList.add(null);
                    adapter.notifyItemInserted(newsList.size() - 1);
                    getNews();
                }
            }
        });
    }

    /**
     * Get news paginated items
     */
    private void getNews() {
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class);
        // Page numbers start at one: with currentPage 0 this asks for page 1, and after page 3 it
        // asks for page 4.
        Call<News> call = requestInterface.getNews(currentPage + 1);
        call.enqueue(new retrofit2.Callback<News>() {

            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                mProgressWrapper.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    // Dropping the spinner row and clearing the loading flag lets a later scroll
                    // retry the same page.
                    removeLoaderRow();
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    News jsonResponse = response.body();

                    // Handle pagination
                    currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();
                    hasNextPage = jsonResponse.getMeta().getPagination().getLinks().getNext() != null;
                    Tapjoy.trackEvent("pagination", "news", currentPage);

                    // An empty first page means there is nothing to show, so only the placeholder
                    // appears and no adapter is created.
                    if (currentPage == 1 && jsonResponse.getData().size() == 0){
                        mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        // Remove loader item from recycler view
                        if (newsList != null) {
                            // On later pages the list ends with the null loader row added in
                            // onLoadMore; on the first page the list is still null, so this is
                            // skipped.
                            newsList.remove(newsList.size() - 1);
                            adapter.notifyItemRemoved(newsList.size());
                        }

                        // Load recycler view adapter if there is no data
                        if (adapter == null) {
                            // First successful page: the response's own list becomes the backing
                            // list and the adapter is built around it.
                            newsList = jsonResponse.getData();
                            loadRecyclerView();
                            adapter.notifyItemInserted(newsList.size());
                            adapter.setLoaded();
                        } else {  // or load new paginated items
                            // Put new items to recycler view adapter
                            int lastItem = 0;
                            if (newsList != null) {
                                // New items start right after the old last item; for example, with
                                // 20 items present they begin at position 20.
                                lastItem = newsList.size();
                            }
                            newsList.addAll(jsonResponse.getData());
                            // The length of the inserted range is taken from the count field of
                            // the pagination metadata.
                            adapter.notifyItemRangeInserted(lastItem, jsonResponse.getMeta().getPagination().getCount());
                            adapter.setLoaded();
                        }

                        if (jsonResponse.getData().size() == 0){
                            // Reached for an empty later page, which shows the placeholder over
                            // the existing list.
                            mEmptyPlaceholder.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                mProgressWrapper.setVisibility(View.GONE);
                // A network failure shows the empty placeholder even when earlier pages are
                // already listed.
                mEmptyPlaceholder.setVisibility(View.VISIBLE);
                removeLoaderRow();
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Remove the trailing null loader row, if present, and allow further loads
     */
    private void removeLoaderRow() {
        // Acts only when the last entry is the null loader row, so it does nothing on the first
        // request or once the row is gone.
        if (newsList != null && !newsList.isEmpty() && newsList.get(newsList.size() - 1) == null) {
            newsList.remove(newsList.size() - 1);
            adapter.notifyItemRemoved(newsList.size());
            // Clearing the loading flag lets the scroll listener request the same page again.
            adapter.setLoaded();
        }
    }


}
