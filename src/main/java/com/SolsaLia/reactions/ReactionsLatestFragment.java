/*
 * Shows a paged list of reactions fetched from the server with the "fresh" sort, adding more pages
 * as the user scrolls. onCreateView binds the views and sends the first loadReactions request. Its
 * Retrofit callback either builds the adapter through loadRecyclerView for the first page or
 * appends later pages to the shared reactionList. While hasNextPage is true, the adapter's
 * load-more callback appends a null loading row and asks for the next page; each reply or failure
 * removes that row and calls setLoaded. changeLanguage clears the list, adapter and page counter
 * so the next reply starts a fresh list.
 */
package com.SolsaLia.reactions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.models.Reactions;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of Items.
 */
public class ReactionsLatestFragment extends Fragment {

    private RecyclerView recyclerView;
    private ReactionsRecyclerViewAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout mEmptyPlaceholder;
    private ApplicationSettings settings;
    private OnListFragmentInteractionListener mListener;
    /**
     * Backing list shared with the adapter; a trailing null entry marks the loading row while a
     * later page is in flight.
     */
    private List<ReactionDatum> reactionList;
    /**
     * Set from the reply's pagination next link, and checked by onLoadMore before it requests
     * another page.
     */
    private Boolean hasNextPage = false;
    /**
     * Last page number confirmed by the server, or 0 before any load; loadReactions asks for the
     * page after it.
     */
    private Integer currentPage = 0;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReactionsLatestFragment() {
    }

    @SuppressWarnings("unused")
    public static ReactionsLatestFragment newInstance(int columnCount) {
        ReactionsLatestFragment fragment = new ReactionsLatestFragment();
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

        final View view = inflater.inflate(R.layout.fragment_reactions_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        mEmptyPlaceholder = (LinearLayout) view.findViewById(R.id.emptyPlaceholder);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        settings = new ApplicationSettings(getContext());

        // Free accounts get a banner ad and a scroll listener on the root view's bottom padding:
        // scrolling down sets it to 0, and any other scroll (dy <= 0) sets it to 60dp converted to
        // pixels.
        if(settings.isFreeAccount()) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        // Scroll Down
                        view.setPadding(0,0,0,0);
                    } else {
                        // Scroll Up
                        view.setPadding(0,0,0, Utilities.convertDPtoPX(getContext(), 60));
                    }
                }
            });
        }

        // The first page request goes out here, after settings is set, because loadReactions reads
        // the token and language from it.
        loadReactions();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Drops the view and list references, so callbacks that arrive later find null and skip
        // their view updates through their null checks.
        super.onDetach();
        mListener = null;
        recyclerView = null;
        mEmptyPlaceholder = null;
        progressBar = null;
        adapter = null;
        reactionList = null;
    }

    /**
     * Builds the adapter over reactionList, so reactionList must already hold the first page;
     * later pages extend this same list object in place.
     */
    private void loadRecyclerView() {
        Log.v("loadRecyclerView","LOADING INITIAL RECYCLERVIEW");

        if(recyclerView != null) {
            adapter = new ReactionsRecyclerViewAdapter(reactionList, mListener, recyclerView, getActivity());
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Example: with 10 rows loaded, a null is added at index 10 and announced as
                    // an insertion there, giving the adapter a loading row until the reply removes
                    // it.
                    if(hasNextPage) {
                        reactionList.add(null);
                        adapter.notifyItemInserted(reactionList.size() - 1);
                        loadReactions();
                    }
                }
            });
        }
    }

    private void loadReactions() {
        // A service authorised with the stored JWT is built for each call.
        RequestInterface requestService = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken(), getContext());

        // Pre-increments currentPage, so after changeLanguage resets it to 0 the request asks for
        // page 1; on success the server's page number overwrites it.
        Call<Reactions> call = requestService.getReactions("fresh", ++currentPage, settings.getPreferredLanguage());
        call.enqueue(new Callback<Reactions>() {

            @Override
            public void onResponse(Call<Reactions> call, Response<Reactions> response) {

                if(progressBar != null) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }


                // Errors go to ErrorUtils with the status code and body text; reading the body can
                // throw IOException, which is only printed, and the placeholder is shown either
                // way.
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(getContext(), response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(mEmptyPlaceholder != null) {
                        mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    }

                } else {

                    Reactions jsonResponse = response.body();

                    if(jsonResponse == null) {
                        if(mEmptyPlaceholder != null) {
                            mEmptyPlaceholder.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hasNextPage = jsonResponse.getMeta().getPagination().getLinks().getNext() != null;
                        currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();

                        Tapjoy.trackEvent("pagination", "reactions_fresh", currentPage);

                        // An empty first page only shows the placeholder and leaves the adapter
                        // and list untouched, so setLoaded is not called.
                        if(currentPage == 1 && jsonResponse.getData().size() == 0) {
                            if(mEmptyPlaceholder != null) {
                                mEmptyPlaceholder.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Drops the last row, which on a later page is the null loading row;
                            // continuing the example, it removes index 10 and notifies removal at
                            // 10.
                            if(reactionList != null && reactionList.size() > 0) {
                                reactionList.remove(reactionList.size() - 1);
                                adapter.notifyItemRemoved(reactionList.size());
                            }

                            // No adapter means this is the first page, or the first after
                            // changeLanguage: the reply's list becomes reactionList and the
                            // adapter is built over it.
                            if(adapter == null) {
                                reactionList = jsonResponse.getData();
                                // load first set of reactions into recyclerview
                                loadRecyclerView();
                            } else {
                                // Appended rows start at the old size: 10 existing rows plus 10
                                // new ones notifies an insertion of 10 items starting at index 10.
                                int insertStart = reactionList.size();
                                reactionList.addAll(jsonResponse.getData());
                                adapter.notifyItemRangeInserted(insertStart, jsonResponse.getData().size());
                            }


                            // Lets the adapter fire onLoadMore again.
                            if(adapter != null) {
                                adapter.setLoaded();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Reactions> call, Throwable t) {
                if(progressBar != null) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
                // The placeholder is shown on failure even when rows are already listed.
                if(mEmptyPlaceholder != null) {
                    mEmptyPlaceholder.setVisibility(View.VISIBLE);
                }
                // A failed later page takes its loading row away and lets the list ask again
                if (reactionList != null && !reactionList.isEmpty() && reactionList.get(reactionList.size() - 1) == null) {
                    reactionList.remove(reactionList.size() - 1);
                    adapter.notifyItemRemoved(reactionList.size());
                }
                if (adapter != null) {
                    adapter.setLoaded();
                }
                Log.d("Error",String.valueOf(t.getMessage()));
            }
        });
    }

    public void changeLanguage() {
        // Needs a created view: these fields are set in onCreateView and nulled in onDetach.
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // With the adapter and list cleared, the next reply takes the first-page branch and
        // rebuilds the adapter.
        adapter = null;
        reactionList = null;
        currentPage = 0;
        loadReactions();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment stops being visible to the user, the adapter's current item is reset.
        if (!isVisibleToUser && adapter != null) {
            adapter.resetCurrentItem();
        }
    }

    public interface OnFragmentInteractionListener {
        void onReactionsPopularFragmentInteraction(String url);
    }

    /**
     * Narrows the adapter's listener to this fragment's interface name; mListener holds this type
     * and is passed to the adapter.
     */
    public interface OnListFragmentInteractionListener extends ReactionsRecyclerViewAdapter.OnListFragmentInteractionListener {
        @Override
        void onListFragmentInteraction(ReactionDatum item);
    }
}
