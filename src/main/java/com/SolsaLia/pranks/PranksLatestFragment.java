/*
 * Pages through the newest pranks from the API with Retrofit, filtered by mQuery and mTags.
 * loadPranks requests page currentPage + 1. Its callback either builds the adapter from the first
 * page or appends later pages to prankList, and on page 1 it also builds the horizontal category
 * list. When the list reaches its end, onLoadMore appends a null loading row and requests the next
 * page. performSearch, performCategory and changeLanguage reset the paging state and the adapter,
 * then load again from page 1. mPranksCall holds the latest request, and only that request's
 * callbacks change the screen.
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
 * A fragment listing the newest pranks, page by page.
 */
public class PranksLatestFragment extends PranksBaseFragment {

    private OnListFragmentInteractionListener mListener;
    // UI Related Variables
    private RecyclerView recyclerView;
    private RecyclerView mCategoryRecyclerView;
    private ProgressBar progressBar;
    private LinearLayout mEmptyPlaceholder;

    // API Related
    private String mQuery = "";
    /**
     * Category name sent to the API and handed to the category adapter as its first selection; an
     * empty string means no category.
     */
    private String mTags = "";
    /**
     * hashCode of the Gson JSON of the tag list last used to build the category adapter; 0 forces
     * the next non-empty tag list to be built.
     */
    private int mCategoryHash = 0;
    /**
     * Set from whether the response has a next link; onLoadMore requests nothing while it is
     * false.
     */
    private Boolean hasNextPage = false;
    /**
     * Last page received; the next request asks for currentPage + 1, so 0 requests page 1.
     */
    private Integer currentPage = 0;
    /**
     * Most recent page request; responses to any other request are ignored.
     */
    private Call<Pranks> mPranksCall;

    /**
     * adapter and prankList are both null until a first page arrives; that state makes the
     * callback create the adapter instead of appending.
     */
    private PranksRecyclerViewAdapter adapter;
    private List<PranksDatum> prankList;

    private ApplicationSettings settings;

    /**
     * Passed to the category adapter, so that a tapped category calls performCategory on this
     * fragment.
     */
    private PranksBaseFragment mFragment;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PranksLatestFragment() {
    }

    /**
     * @return A new instance of fragment PranksLatestFragment.
     */
    @SuppressWarnings("unused")
    public static PranksLatestFragment newInstance(int columnCount) {
        PranksLatestFragment fragment = new PranksLatestFragment();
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
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_pranks_list, container, false);
        Appsee.startScreen("PranksLatestFragment");

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.list);
        mEmptyPlaceholder = view.findViewById(R.id.emptyPlaceholder);

        // Set the layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Set Fragment
        mFragment = this;

        settings = new ApplicationSettings(getContext());

        // The news button is shown only when news display is enabled and the server country is
        // "US".
        if (settings.getDisplayNews() && settings.getServerCountry().equals("US")) {
            final FloatingActionButton mNewsFab = view.findViewById(R.id.newsFab);
            mNewsFab.setVisibility(View.VISIBLE);

            mNewsFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), NewsActivity.class);
                    startActivity(intent);
                }
            });
        }

        // The banner ad is loaded and shown only for free accounts with ads enabled.
        if (settings.isFreeAccount() && settings.getDisplayAds()) {

            AdView mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down removes the root view's bottom padding; scrolling up, or dy of 0,
                // sets it back to 60dp converted to pixels.
                if (dy > 0)
                    view.setPadding(0, 0, 0, 0);
                else view.setPadding(0, 0, 0, Utilities.convertDPtoPX(getContext(), 60));
            }
        });

        mCategoryRecyclerView = view.findViewById(R.id.categoriesList);

        // A new view starts from page 1 with a new adapter, and a hash of 0 makes the category
        // list be built into the new view.
        adapter = null;
        prankList = null;
        currentPage = 0;
        hasNextPage = false;
        mCategoryHash = 0;
        loadPranks();

        settings.setLastViewedPrankTab("latest");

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

    private void loadRecyclerView() {
        Log.v("loadRecyclerView", "LOADING INITIAL RECYCLERVIEW");
        // The same prankList object is passed here, and later appends call this adapter's notify
        // methods for the added range.
        adapter = new PranksRecyclerViewAdapter(prankList, mListener, recyclerView, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (hasNextPage) {
                    // Placeholder row at the end while the next page loads
                    prankList.add(null);
                    adapter.notifyDataSetChanged();
                    // Load next page
                    loadPranks();
                }
            }
        });
    }

    private void loadPranks() {
        //creating object for our interface
        ApplicationSettings settings = new ApplicationSettings(this.getContext());
        // A service is created on each request with the current JWT token from settings.
        RequestInterface api = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken(), this.getContext());
        // For example, with currentPage 2 this requests page 3 of "newest" for the preferred
        // language.
        Call<Pranks> call = api.getPranks("newest", (currentPage + 1), settings.getPreferredLanguage(), mQuery, mTags);
        // Stored before enqueue, so both callbacks can tell whether their call is still the
        // latest.
        mPranksCall = call;

        //finally performing the call
        call.enqueue(new Callback<Pranks>() {
            @Override
            public void onResponse(Call<Pranks> call, Response<Pranks> response) {
                // A filter change during a page request makes that request stale, and its response
                // is dropped here, so old results are never added to a new list.
                if (call != mPranksCall) {
                    return;
                }

                progressBar.setVisibility(View.GONE);

                if (!response.isSuccessful()) {

                    try {
                        // The error body is read as a string for ErrorUtils; an IOException while
                        // reading it is only printed, and the empty placeholder is shown either
                        // way.
                        ErrorUtils.handleError(getContext(), response.code(), response.errorBody().string());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    mEmptyPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    Pranks jsonResponse = response.body();

                    // A null body, or a pagination count of 0, shows the empty placeholder and
                    // leaves the list unchanged.
                    if (jsonResponse == null || jsonResponse.getMeta().getPagination().getCount() == 0) {
                        mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    } else {

                        // Set Next Page Variables
                        hasNextPage = jsonResponse.getMeta().getPagination().getLinks().getNext() != null;
                        // The page number comes from the server, not from the requested number.
                        currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();

                        Tapjoy.trackEvent("pagination", "pranks_newest", currentPage.intValue());

                        // The category list is built or checked only on page 1.
                        if (currentPage == 1) {
                            if (jsonResponse.getData().size() == 0) {
                                mEmptyPlaceholder.setVisibility(View.VISIBLE);
                                return;
                            }

                            // Build Categories
                            Gson gson = new GsonBuilder().create();

                            Log.d("CATEGORY", "HASH: " + mCategoryHash);
                            Log.d("CATEGORY", "HASH: " + (jsonResponse.getTags() != null ? gson.toJson(jsonResponse.getTags().getData()) : "null"));
                            // The list is rebuilt only when the tags are non-empty and their JSON
                            // hash differs. After performCategory, a page-1 response with the same
                            // tags keeps the existing adapter, so its selected row stays in place.
                            if (jsonResponse.getTags() != null && jsonResponse.getTags().getData().size() > 0 && gson.toJson(jsonResponse.getTags().getData()).hashCode() != mCategoryHash) {
                                mCategoryHash = gson.toJson(jsonResponse.getTags().getData()).hashCode();

                                Log.d("CATEGORY", "AFTER HASH: " + mCategoryHash);

                                mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                                PranksCategoriesHorizontalRecyclerViewAdapter categoryAdapter = new PranksCategoriesHorizontalRecyclerViewAdapter(jsonResponse.getTags().getData(), null,
                                        mCategoryRecyclerView, getContext(), mTags, mFragment);
                                mCategoryRecyclerView.setAdapter(categoryAdapter);
                                mCategoryRecyclerView.setVisibility(View.VISIBLE);
                                categoryAdapter.notifyItemInserted(jsonResponse.getTags().getData().size());
                            } else {

                                // Keep the category list shown only if it matches the one already built
                                if (jsonResponse.getTags() != null && gson.toJson(jsonResponse.getTags().getData()).hashCode() == mCategoryHash) {
                                    mCategoryRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    // Hidden when the response has no tags, or when the tag list
                                    // is empty and its hash does not match.
                                    mCategoryRecyclerView.setVisibility(View.GONE);
                                }
                            }

                            Log.d("CATEGORY", "OUTSIDE HASH: " + mCategoryHash);
                        }


                        if (prankList != null && prankList.size() > 0) {
                            // Drops the last row, which on later pages is the null loading row
                            // that onLoadMore appended; after a reset prankList is null and this
                            // is skipped.
                            prankList.remove(prankList.size() - 1);
                            adapter.notifyItemRemoved(prankList.size());
                        }

                        if (adapter != null && prankList != null) {
                            // Start of the inserted range: with 20 rows left after the removal and
                            // a page count of 20, positions 20 to 39 are reported.
                            int lastItem = 0;
                            if (prankList != null) {
                                lastItem = prankList.size();
                            }
                            prankList.addAll(jsonResponse.getData());
                            adapter.notifyItemRangeInserted(lastItem, jsonResponse.getMeta().getPagination().getCount());
                            // Lets the adapter call onLoadMore again.
                            adapter.setLoaded();
                        } else {
                            // First page: the response's list becomes prankList, and the adapter
                            // is built around it.
                            prankList = jsonResponse.getData();

                            loadRecyclerView();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Pranks> call, Throwable t) {
                if (call != mPranksCall) {
                    return;
                }
                // A failed later page takes its loading row away and lets the list ask again
                if (prankList != null && !prankList.isEmpty() && prankList.get(prankList.size() - 1) == null) {
                    prankList.remove(prankList.size() - 1);
                    adapter.notifyItemRemoved(prankList.size());
                }
                if (adapter != null) {
                    // Without this, a failed page would leave the adapter in its loading state.
                    adapter.setLoaded();
                }
                progressBar.setVisibility(View.GONE);
                mEmptyPlaceholder.setVisibility(View.VISIBLE);
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });

    }

    @Override
    public void changeLanguage() {
        // Unlike a search, this also clears the query, the category and the hash, so the category
        // list is built again from the tags in the new language.
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        mCategoryRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        prankList = null;
        currentPage = 0;
        hasNextPage = false;

        mQuery = "";
        mTags = "";
        mCategoryHash = 0;
        adapter = null;
        prankList = null;
        loadPranks();
    }

    // Search Here
    @Override
    public void performSearch(String query) {
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        prankList = null;
        currentPage = 0;
        hasNextPage = false;

        adapter = null;
        prankList = null;
        // The category is cleared so the search covers all categories; mCategoryHash is kept, so
        // the same tag list is shown again without a rebuild.
        mQuery = query;
        mTags = "";
        loadPranks();
    }

    @Override
    public void performCategory(String tags) {
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        prankList = null;
        currentPage = 0;
        hasNextPage = false;

        if (adapter != null) {
            // Playback in the old adapter stops before its reference is dropped.
            adapter.stopPlayback();
            adapter.notifyDataSetChanged();
            adapter = null;
        }

        // A category filter replaces any search query; the two are never sent together from here.
        mTags = tags;
        mQuery = "";
        loadPranks();
    }

    /**
     * Extends the list adapter's listener type, so mListener can be passed straight to
     * PranksRecyclerViewAdapter.
     */
    public interface OnListFragmentInteractionListener extends PranksRecyclerViewAdapter.OnListFragmentInteractionListener {
        @Override
        void onListFragmentInteraction(PranksDatum item);
    }

    public interface OnFragmentInteractionListener {
        void onPranksLatestFragmentInteraction(String uri);
    }
}
