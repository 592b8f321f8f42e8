/*
 * Shows a paged list of popular pranks fetched from the server, with an optional horizontal
 * category strip, news button and banner ad. onCreateView, changeLanguage, performSearch and
 * performCategory each reset the paging fields and call loadPranks, which requests page
 * currentPage + 1 with the current query and tags. The response callback builds the list adapter
 * on the first page through loadRecyclerView and appends later pages to prankList. The adapter's
 * load-more callback adds a null loading row and calls loadPranks again while hasNextPage holds.
 * mPendingCall ties each response to the latest request, so a reset discards answers to older
 * ones.
 */
package com.SolsaLia.pranks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.models.Pranks;
import com.SolsaLia.models.PranksDatum;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.news.NewsActivity;
import com.appsee.Appsee;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of popular pranks.
 */
public class PranksPopularFragment extends PranksBaseFragment {

    private OnListFragmentInteractionListener mListener;
    private ProgressBar progressBar;
    private RecyclerView mCategoryRecyclerView;
    private String mQuery = "";
    private String mTags = "";
    private LinearLayout mEmptyPlaceholder;
    private PranksBaseFragment mFragment;
    /**
     * Hash of the JSON form of the tag list last used to build the category strip; 0 after a
     * reset, so the next first page rebuilds the strip.
     */
    private int mCategoryHash = 0;
    private ApplicationSettings settings;

    // data
    private RecyclerView recyclerView;
    private PranksRecyclerViewAdapter adapter;
    /**
     * Set from whether the last page's pagination links include a next link; onLoadMore fetches
     * only while it is true.
     */
    private Boolean hasNextPage = false;
    /**
     * Last page number the server reported; loadPranks asks for currentPage + 1, so a reset to 0
     * requests page 1.
     */
    private Integer currentPage = 0;
    /**
     * Items shown by the adapter; null until the first page arrives. While a later page is being
     * fetched, its last entry is a null that the adapter renders as a loading row.
     */
    private List<PranksDatum> prankList;
    /**
     * Most recent request; the callback drops any response whose call is not this one.
     */
    private Call<Pranks> mPendingCall;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PranksPopularFragment() {
    }

    @SuppressWarnings("unused")
    public static PranksPopularFragment newInstance(int columnCount) {
        PranksPopularFragment fragment = new PranksPopularFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pranks_list, container, false);

        Appsee.startScreen("PranksPopularFragment");

        progressBar =  (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        mEmptyPlaceholder = (LinearLayout) view.findViewById(R.id.emptyPlaceholder);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFragment = this;

        settings = new ApplicationSettings(this.getContext());

        // Show the news FAB only when news is enabled and the server country is US
        if (settings.getDisplayNews()&& settings.getServerCountry().equals("US")){
            FloatingActionButton mNewsFab = (FloatingActionButton) view.findViewById(R.id.newsFab);
            mNewsFab.setVisibility(View.VISIBLE);
            mNewsFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(),NewsActivity.class);
                    startActivity(intent);
                }
            });
        }


        // Ads load only for free accounts with ads enabled; otherwise the ad view is left as the
        // layout declares it.
        if (settings.isFreeAccount() && settings.getDisplayAds()) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }

        // Adjust bottom padding while scrolling to avoid ads blocking content.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) drops the bottom padding; scrolling up or a zero delta
                // restores 60 dp of room below the list.
                if (dy > 0) {
                    view.setPadding(0, 0, 0, 0);
                } else {
                    view.setPadding(0, 0, 0, Utilities.convertDPtoPX(PranksPopularFragment.this.getContext(), 60));
                }
            }
        });

        mCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.categoriesList);

        settings.setLastViewedPrankTab("popular");

        // Clears paging state so a recreated view starts again from page 1 with a new adapter
        // instead of appending to a list bound to the old view; the query and tags are kept.
        adapter = null;
        prankList = null;
        currentPage = 0;
        hasNextPage = false;
        mCategoryHash = 0;
        loadPranks();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called only for the first page, when no adapter exists; later pages are appended to
     * prankList by loadPranks and announced to this adapter with notify calls.
     */
    private void loadRecyclerView(){
        Log.v("loadRecyclerView","LOADING INITIAL RECYCLERVIEW");
        adapter = new PranksRecyclerViewAdapter(prankList, mListener,recyclerView, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the last page had no next link, no loading row is added and no request is
                // sent.
                if(hasNextPage){
                    //add null , so the adapter will check view_type and show progress bar at bottom
                    prankList.add(null);
                    adapter.notifyDataSetChanged();
                    loadPranks();
                }
            }
        });
    }

    /**
     * Each request carries the JWT token, preferred language, query and tags as they are at call
     * time, and storing mPendingCall before enqueue makes this call the only one whose response is
     * applied.
     */
    private void loadPranks(){
        ApplicationSettings settings = new ApplicationSettings(getContext());
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken(), getContext());
        Call<Pranks> call = requestInterface.getPranks("popular",currentPage + 1, settings.getPreferredLanguage(), mQuery, mTags);
        mPendingCall = call;
        call.enqueue(new Callback<Pranks>()
                     {
                         @Override
                         public void onResponse(Call<Pranks> call, Response<Pranks> response)
                         {
                             // A reset may have started a newer request while this one was in
                             // flight; without this check an old page could land in the new list.
                             if (call != mPendingCall) {
                                 return;
                             }
                             progressBar.setVisibility(View.GONE);

                             if (!response.isSuccessful()) {

                                 // The error body is read as a string for ErrorUtils; an
                                 // IOException while reading it is only printed, and the empty
                                 // placeholder is shown either way.
                                 try {
                                     ErrorUtils.handleError(getContext(), response.code(), response.errorBody().string());
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                 }
                                 mEmptyPlaceholder.setVisibility(View.VISIBLE);
                                 return;
                             } else {
                                 Pranks jsonResponse = response.body();

                                 // A missing body or a zero item count shows the placeholder and
                                 // returns before hasNextPage or currentPage change.
                                 if (jsonResponse == null || jsonResponse.getMeta().getPagination().getCount() == 0) {
                                     mEmptyPlaceholder.setVisibility(View.VISIBLE);
                                     return;
                                 }

                                 hasNextPage = (jsonResponse.getMeta().getPagination().getLinks().getNext() != null);

                                 // The page number comes from the server rather than the request,
                                 // so the next load asks for one past whatever page it returned.
                                 currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();
                                 // Track TapJoy event
                                 Tapjoy.trackEvent("pagination", "pranks_popular", currentPage);

                                 if (currentPage == 1) {
                                     // Show empty placeholder
                                     if (jsonResponse.getData().size() == 0) {
                                         mEmptyPlaceholder.setVisibility(View.VISIBLE);
                                         return;
                                     }

                                     /* Because we are using TAGS field returned from the server
                                      * in the json as categories, will be null in that case just
                                      * fail silently.
                                      */

                                     Gson tagsGson = new GsonBuilder().create();
                                     // The strip is rebuilt only when tags exist and their JSON
                                     // hash differs from the stored one. A first page returning
                                     // the same tags as before keeps the current strip and just
                                     // re-shows it; no tags, or an empty changed list, hides it.
                                     if (jsonResponse.getTags() != null && jsonResponse.getTags().getData().size() > 0 && tagsGson.toJson(jsonResponse.getTags().getData()).hashCode() != mCategoryHash) {
                                         // Add tags visual categories
                                         mCategoryHash = tagsGson.toJson(jsonResponse.getTags().getData()).hashCode();
                                         mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                         PranksCategoriesHorizontalRecyclerViewAdapter categoryAdapter = new PranksCategoriesHorizontalRecyclerViewAdapter(jsonResponse.getTags().getData(), null, mCategoryRecyclerView, getContext(), mTags, mFragment);
                                         mCategoryRecyclerView.setAdapter(categoryAdapter);
                                         mCategoryRecyclerView.setVisibility(View.VISIBLE);
                                         categoryAdapter.notifyItemInserted(jsonResponse.getTags().getData().size());
                                     } else if (jsonResponse.getTags() != null && tagsGson.toJson(jsonResponse.getTags().getData()).hashCode() == mCategoryHash) {
                                         mCategoryRecyclerView.setVisibility(View.VISIBLE);
                                     } else {
                                         mCategoryRecyclerView.setVisibility(View.GONE);
                                     }

                                 }

                                 // Drops the trailing entry, which on a later page is the null
                                 // loading row added by onLoadMore; on the first page after a
                                 // reset prankList is null and this step is skipped.
                                 if (prankList != null && prankList.size() > 0) {
                                     prankList.remove(prankList.size() - 1);
                                     adapter.notifyItemRemoved(prankList.size());
                                 }


                                 // Append the new page to the existing list
                                 if (adapter != null && prankList != null) {
                                     // Appends after the existing items: with 20 items left after
                                     // removing the loading row and a page count of 20, positions
                                     // 20 to 39 are announced as inserted, and setLoaded then lets
                                     // the adapter ask for the next page.
                                     int lastItem = 0;
                                     if (prankList != null) {
                                         lastItem = prankList.size();
                                     }
                                     prankList.addAll(jsonResponse.getData());
                                     adapter.notifyItemRangeInserted(lastItem, jsonResponse.getMeta().getPagination().getCount());
                                     adapter.setLoaded();
                                 } else {
                                     // First page: the response's list becomes prankList and the
                                     // adapter is built over it.
                                     prankList = jsonResponse.getData();
                                     loadRecyclerView();
                                 }

                             }

                         }

                         @Override
                         public void onFailure(Call<Pranks> call, Throwable t) {
                             // Runs for any failed call, whether or not it is the pending one,
                             // hiding the spinner and showing the placeholder.
                             progressBar.setVisibility(View.GONE);
                             mEmptyPlaceholder.setVisibility(View.VISIBLE);
                             // A failed later page takes its loading row away and lets the list ask again
                             if (prankList != null && !prankList.isEmpty() && prankList.get(prankList.size() - 1) == null) {
                                 prankList.remove(prankList.size() - 1);
                                 adapter.notifyItemRemoved(prankList.size());
                             }
                             if (adapter != null) {
                                 adapter.setLoaded();
                             }
                             Log.d("Error", String.valueOf(t.getMessage()));
                         }
                     }
        );




    }

    @Override
    public void changeLanguage() {
        //Reset, hide recycler, show spinner
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Full reset, including query, tags and category hash, so the strip is rebuilt from the
        // new language's tags; the new call replaces mPendingCall, so responses in the old
        // language are ignored.
        adapter = null;
        prankList = null;
        currentPage = 0;
        hasNextPage = false;
        mQuery = "";
        mTags ="";
        mCategoryHash = 0;
        // Send a call for content based on changed language
        loadPranks();
    }

    @Override
    public void performSearch(String query) {
        // Reloads only when the query changes; a search clears any chosen tags but keeps
        // mCategoryHash, so an unchanged tag list on page 1 reuses the existing strip.
        if (!mQuery.equals(query)) {
            Log.d("SEARCH", query);
            //Reset, hide recycler, show spinner
            recyclerView.setVisibility(View.GONE);
            mEmptyPlaceholder.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            adapter = null;
            prankList = null;
            currentPage = 0;
            hasNextPage = false;
            mQuery = query;
            mTags = "";
            loadPranks();
        }
    }

    /**
     * Reloads the list filtered by the given category tags.
     * @param tags
     */
    @Override
    public void performCategory(String tags) {
        // Hide recycler
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        prankList = null;
        currentPage = 0;
        hasNextPage = false;
        // Playback in the old adapter is stopped before it is dropped. mCategoryHash is not reset,
        // so the strip stays in place when page 1 returns the same tags.
        if (adapter != null) {
            adapter.stopPlayback();
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        // Tags and search are exclusive: choosing tags clears the query, just as a search clears
        // the tags.
        mTags = tags;
        mQuery = "";
        loadPranks();
    }

    public interface OnFragmentInteractionListener {
        void onPranksPopularFragmentInteraction(String data);
    }

    /**
     * Callback for interactions with items in the prank list.
     */
    public interface OnListFragmentInteractionListener extends PranksRecyclerViewAdapter.OnListFragmentInteractionListener {
        @Override
        void onListFragmentInteraction(PranksDatum item);
    }
}
