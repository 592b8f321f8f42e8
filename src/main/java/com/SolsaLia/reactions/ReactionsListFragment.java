/*
 * Shows a paged list of reactions from the server for an order string. loadReactions requests page
 * currentPage + 1. The first successful page builds the adapter through loadRecyclerView, and each
 * later page is appended to the same list. When the adapter asks for more and hasNextPage is set,
 * a null loading row is added and the next page is requested. reactionsCall keeps only the latest
 * request, so responses to superseded requests are dropped. changeList and onDestroyView reset the
 * list and page so the next response starts fresh.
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
import com.appsee.Appsee;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReactionsListFragment extends Fragment {

    private List<ReactionDatum> reactionList;
    private OnListFragmentInteractionListener mListener;
    private ReactionsRecyclerViewAdapter adapter;
    private LinearLayout mEmptyPlaceholder;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private String mOrder;
    private ApplicationSettings settings;
    /**
     * Set after each response from whether the pagination has a next link; it gates onLoadMore.
     */
    private  Boolean hasNextPage = false;
    /**
     * Last page received, where 0 means none yet; the next request asks for this value plus one.
     */
    private Integer currentPage = 0;
    /**
     * The newest request; callbacks whose call differs from it return early.
     */
    private Call<Reactions> reactionsCall;

    public ReactionsListFragment() {
    }

    @SuppressWarnings("unused")
    public static ReactionsListFragment newInstance(String order) {
        // The order travels in the arguments so onCreate can read it back, which means the
        // fragment has to be created here.
        ReactionsListFragment fragment = new ReactionsListFragment();
        Bundle args = new Bundle();
        args.putString("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = getArguments().getString("order");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_reactions_list, container, false);

        Appsee.startScreen("ReactionTrendingFragment");

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.list);
        mEmptyPlaceholder = view.findViewById(R.id.emptyPlaceholder);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        settings = new ApplicationSettings(getContext());
        // The ad loads only for a free account with ads enabled, and the padding listener is added
        // only in that case.
        if(settings.isFreeAccount() && settings.getDisplayAds()){
            AdView mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scrolling down (dy > 0) removes the bottom padding, while scrolling up or a
                    // zero delta restores 60dp converted to pixels.
                    if (dy > 0){
                        view.setPadding(0, 0, 0, 0);
                    } else {
                        view.setPadding(0, 0, 0, Utilities.convertDPtoPX(getContext(),60));
                    }
                }
            });
        }
        // Call method to get the data from the server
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
        // Views, adapter and list are cleared, so a response that arrives later finds nulls and
        // skips the view updates.
        mListener = null;
        recyclerView = null;
        mEmptyPlaceholder = null;
        progressBar = null;
        adapter = null;
        reactionList =  null;
        mListener =  null;
    }

    @Override
    public  void onDestroyView() {
        super.onDestroyView();

        recyclerView = null;
        mEmptyPlaceholder = null;
        progressBar = null;
        adapter = null;
        reactionList =  null;
        mListener =  null;
        // Resetting the page makes the next loadReactions for a new view ask for page 1.
        currentPage = 0;
    }

    /**
     * Load Initial RecyclerView
     */
    private void loadRecyclerView() {

        Log.v("loadRecyclerView", "LOADING INITIAL RECYCLERVIEW");

        // With no view left, the fetched page is dropped and paging restarts at page 1.
        if(recyclerView != null){
            // Create adapter with the loaded reactions
            adapter = new ReactionsRecyclerViewAdapter(reactionList, mListener, recyclerView, getActivity());

            // Attach the adapter to the recycler view to populate items
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // Runs from the adapter's scroll listener after it sets its loading flag; without a
            // next page, nothing is requested and the flag stays set.
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if(hasNextPage) {
                        // The null entry is drawn as a loading row. With 20 rows it lands at index
                        // 20, and onResponse or onFailure removes it again.
                        reactionList.add(null);
                        adapter.notifyItemInserted(reactionList.size() - 1);
                        loadReactions();
                    }
                }
            });
        } else {
            reactionList = null;
            currentPage = 0;
        }
    }

    /**
     * Method to get the Reactions from the server
     */
    private void loadReactions() {


        // The service is built for each request with the current token and context.
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken(), getContext());
        // The page sent is currentPage + 1, so after a reset (0) the server receives page 1.
        Call<Reactions> call = requestInterface.getReactions(mOrder, currentPage + 1, settings.getPreferredLanguage());
        reactionsCall = call;
        call.enqueue(new Callback<Reactions>() {
            @Override
            public void onResponse(Call<Reactions> call, Response<Reactions> response) {
                // Stops an older response from changing a list that changeList has already
                // replaced.
                if (call != reactionsCall) return;

                if(progressBar != null) progressBar.setVisibility(View.GONE);

                if (!response.isSuccessful()) {
                    try {
                        // Reading the error body can throw IOException, which is only printed, and
                        // the placeholder is still shown.
                        ErrorUtils.handleError(getContext(), response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(mEmptyPlaceholder != null) mEmptyPlaceholder.setVisibility(View.VISIBLE);
                } else {

                    Reactions jsonResponse = response.body();

                    if(jsonResponse==null){
                        if(mEmptyPlaceholder != null) mEmptyPlaceholder.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Both values come from the response's pagination meta; currentPage takes the
                    // server's value, not the value that was requested.
                    hasNextPage = jsonResponse.getMeta().getPagination().getLinks().getNext()!=null;
                    currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();

                    Tapjoy.trackEvent("pagination", "reactions_" + mOrder, currentPage);

                    // An empty first page shows the placeholder and builds no adapter.
                    if(currentPage == 1 && jsonResponse.getData().size() == 0){
                        if(mEmptyPlaceholder != null){
                            mEmptyPlaceholder.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Drop the loading placeholder at the end of the list
                        if (reactionList != null && reactionList.size() > 0) {
                            // With 21 entries, index 20 is removed and removal is then reported at
                            // the new size, 20, which is that same position.
                            reactionList.remove(reactionList.size() - 1);
                            adapter.notifyItemRemoved(reactionList.size());
                        }
                        // An existing adapter and list mean a later page, which is appended;
                        // otherwise this is the first page, or a page after changeList.
                        if (adapter != null && reactionList != null) {

                            int lastItem = 0;
                            if (reactionList != null) {
                                lastItem = reactionList.size();
                            }
                            reactionList.addAll(jsonResponse.getData());
                            // The inserted range starts at the old size and its length is the
                            // pagination count. For example, 20 old rows and a count of 20 give
                            // positions 20 to 39.
                            adapter.notifyItemRangeInserted(lastItem, jsonResponse.getMeta().getPagination().getCount());
                            // Lets the adapter's scroll listener ask for the following page.
                            adapter.setLoaded();
                        } else {
                            // The first page's list becomes the shared list, and the adapter is
                            // built around it.
                            reactionList = jsonResponse.getData();
                            loadRecyclerView();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<Reactions> call, Throwable t) {
                if (call != reactionsCall) return;
                // A failure shows the empty placeholder even when earlier pages are on screen.
                if(progressBar != null) progressBar.setVisibility(View.GONE);
                if(mEmptyPlaceholder != null) mEmptyPlaceholder.setVisibility(View.VISIBLE);
                // A failed later page takes its loading row away and lets the list ask again
                if (reactionList != null && !reactionList.isEmpty() && reactionList.get(reactionList.size() - 1) == null) {
                    reactionList.remove(reactionList.size() - 1);
                    adapter.notifyItemRemoved(reactionList.size());
                }
                // Clearing the flag lets the next scroll past the threshold try again.
                if (adapter != null) {
                    adapter.setLoaded();
                }
                Log.d("Error",String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * Extends the adapter's listener interface and declares the same callback again.
     */
    public interface OnListFragmentInteractionListener extends ReactionsRecyclerViewAdapter.OnListFragmentInteractionListener {
        void onListFragmentInteraction(ReactionDatum item);
    }

    /**
     * Callback that takes an order string.
     */
    public interface OnFragmentInteractionListener {
        void onReactionsPopularFragmentInteraction(String order);
    }


    /**
     * Clear the array of Reactions List
     * Call the method to load the new Reactions
     * @param order new order, or null to keep the current one
     */
    public void changeList(String order){

        // Touches the views directly, so it may only be called while the fragment's view exists.
        if(order!=null) mOrder = order;
        recyclerView.setVisibility(View.GONE);
        mEmptyPlaceholder.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        adapter = null;
        // With no adapter and no list, the next successful response takes the first-page path and
        // builds a new adapter.
        reactionList = null;
        currentPage = 0;
        // The new request replaces reactionsCall, so any response still pending for the old order
        // is ignored.
        loadReactions();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, it asks an existing adapter to reset its current
        // item.
        if (!isVisibleToUser && adapter!=null) {
            adapter.resetCurrentItem();
        }
    }

    /**
     * Returns the order in use, including one set later by changeList.
     */
    public String getOrder(){
        return mOrder;
    }
}
