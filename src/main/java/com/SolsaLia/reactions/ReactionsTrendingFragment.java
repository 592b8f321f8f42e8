/*
 * Shows trending reactions in a RecyclerView, fetching them page by page from the server with
 * Retrofit. onCreateView finds the views, adds an ad and a padding scroll listener for free
 * accounts, then calls loadReactions for the first page. The first successful response builds the
 * adapter through loadRecyclerView. From then on the adapter's load-more callback appends a null
 * loading row and calls loadReactions again, and the response removes that row and appends the
 * next page. hasNextPage and currentPage carry the paging state between calls, and changeLanguage
 * resets both to start again from page one.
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
 * A fragment representing a paginated list of trending reactions.
 */
public class ReactionsTrendingFragment extends Fragment  {

    private OnListFragmentInteractionListener mListener;

    private RecyclerView recyclerView;
    private ApplicationSettings settings;

    private List<ReactionDatum> reactionList;

    private LinearLayout mEmptyPlaceholder;
    private ReactionsRecyclerViewAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Set from whether the last response had a next link; while false, onLoadMore does nothing, so
     * the last page stops further requests.
     */
    private Boolean hasNextPage = false;
    /**
     * Last page number the server reported; loadReactions asks for currentPage + 1, so 0 means the
     * next request fetches page 1.
     */
    private Integer currentPage = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReactionsTrendingFragment() {
    }

    @SuppressWarnings("unused")
    public static ReactionsTrendingFragment newInstance(int columnCount) {
        ReactionsTrendingFragment fragment = new ReactionsTrendingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_reactions_list, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        mEmptyPlaceholder = (LinearLayout) view.findViewById(R.id.emptyPlaceholder);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        settings = new ApplicationSettings(getContext());

        // The ad and the scroll-driven padding are set up only for free accounts; other accounts
        // keep the default layout padding.
        if(settings.isFreeAccount()) {

            // Display ad
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);

            // Make room for the ad when scrolling up, hide the padding when scrolling down
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Positive dy means scrolling toward later rows, which drops the bottom
                    // padding; any other scroll, including dy of 0, sets 60dp of bottom padding.
                    if (dy > 0) {
                        view.setPadding(0, 0, 0, 0 );
                    } else {
                        view.setPadding(0,0,0, Utilities.convertDPtoPX(getContext(), 60));
                    }
                }
            });

        }

        // onDestroyView resets currentPage to 0, so a recreated view fetches page 1 again rather
        // than continuing from the old page.
        loadReactions();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the views and list here lets a late Retrofit callback find them null and skip
        // its UI updates.
        mListener = null;
        recyclerView = null;
        mEmptyPlaceholder = null;
        progressBar = null;
        adapter = null;
        reactionList = null;
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        currentPage = 0;
        recyclerView = null;
        mEmptyPlaceholder = null;
        progressBar = null;
        adapter = null;
        reactionList = null;
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onReactionsPopularFragmentInteraction(String path);
    }

    public interface OnListFragmentInteractionListener extends ReactionsRecyclerViewAdapter.OnListFragmentInteractionListener {
        @Override
        void onListFragmentInteraction(ReactionDatum reaction);
    }

    /**
     * Called only when adapter is null; if recyclerView has already been cleared, nothing is built
     * and adapter stays null, so the next response takes this path again.
     */
    private void loadRecyclerView() {

        Log.v("loadRecyclerView", "LOADING INITIAL RECYCLERVIEW");

        if(recyclerView != null) {
            adapter = new ReactionsRecyclerViewAdapter(reactionList, mListener, recyclerView, getActivity());
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if(hasNextPage) {
                        // Null entry acts as the loading indicator row
                        reactionList.add(null);
                        // The null row is appended at the end, so it sits at index size - 1 when
                        // the notify call runs.
                        adapter.notifyItemInserted(reactionList.size() - 1);
                        loadReactions();
                    }
                }
            });
        }
    }

    /**
     * Removes the last entry only if it is the null loading row, e.g. [a, b, null] becomes [a, b]
     * with notifyItemRemoved(2); setLoaded lets the adapter fire onLoadMore again.
     */
    private void removeLoadingRow() {
        if(reactionList != null && reactionList.size() > 0 && reactionList.get(reactionList.size() - 1) == null) {
            reactionList.remove(reactionList.size() - 1);
            if(adapter != null) {
                adapter.notifyItemRemoved(reactionList.size());
                adapter.setLoaded();
            }
        }
    }

    private void loadReactions() {
        // The service is built on each call with the current JWT and context, and the request
        // carries the preferred language.
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken(), getContext());
        // After page 3 has loaded, currentPage is 3 and this asks for page 4.
        Call<Reactions> call = requestInterface.getReactions("trending", currentPage + 1, settings.getPreferredLanguage());
        call.enqueue(new Callback<Reactions>() {
            @Override
            public void onResponse(Call<Reactions> call, Response<Reactions> response) {
                if(progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // An error response removes any loading row and shows the placeholder, without
                // changing hasNextPage or currentPage.
                if(!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(getContext(), response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    removeLoadingRow();
                    if(mEmptyPlaceholder != null) mEmptyPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    Reactions jsonResponse = response.body();
                    if(jsonResponse == null) {
                        if(mEmptyPlaceholder != null) mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        // Paging state is updated from the response metadata before the data is
                        // handled, so a following onLoadMore sees the new next link.
                        hasNextPage = jsonResponse.getMeta().getPagination().getLinks().getNext() != null;
                        currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();
                        // Track pagination usage
                        Tapjoy.trackEvent("pagination", "reactions_trending", currentPage.intValue());
                        // Only an empty first page shows the placeholder; an empty later page
                        // still goes to the branch below and appends nothing.
                        if(currentPage == 1 && jsonResponse.getData().size() == 0) {
                            if(mEmptyPlaceholder != null) mEmptyPlaceholder.setVisibility(View.VISIBLE);
                        } else {
                            // Remove the loading indicator row
                            if(reactionList != null && reactionList.size() > 0) {
                                // The last entry is removed here whether or not it is null, so
                                // this branch expects the request to have come from onLoadMore,
                                // which appended the null row.
                                reactionList.remove(reactionList.size() - 1);
                                adapter.notifyItemRemoved(reactionList.size());
                            }
                            // A null adapter means the first page, or the first page after
                            // changeLanguage, so the response list becomes reactionList and the
                            // adapter is built around it.
                            if(adapter == null) {
                                reactionList = jsonResponse.getData();
                                loadRecyclerView();
                            } else {
                                // start is the row count before the append, e.g. 20 rows plus 20
                                // new ones gives notifyItemRangeInserted(20, 20).
                                int start = reactionList.size();
                                reactionList.addAll(jsonResponse.getData());
                                adapter.notifyItemRangeInserted(start, jsonResponse.getData().size());
                            }
                            // adapter can still be null here when loadRecyclerView found no
                            // recyclerView.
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
                    progressBar.setVisibility(View.GONE);
                }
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
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Needs the view to exist, since recyclerView, mEmptyPlaceholder and progressBar are used
     * without null checks. Clearing adapter and reactionList sends the next response down the
     * first-page path, which rebuilds the adapter.
     */
    public void changeLanguage() {
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        adapter = null;
        reactionList = null;
        currentPage = 0;
        loadReactions();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && adapter != null) {
            adapter.resetCurrentItem();
        }
    }
}
