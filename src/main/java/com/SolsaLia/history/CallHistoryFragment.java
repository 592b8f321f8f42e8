/*
 * Shows a paged list of call records fetched from the server, but only when the settings hold a
 * non-zero user id. onCreateView resets the paging state and calls loadCallHistory; its callback
 * builds the adapter through loadRecyclerView on the first non-empty page and appends each later
 * page. endFailedLoad clears a pending loading row after a failed request. callsList, adapter,
 * currentPage and hasNextPage are shared by these callbacks, and a null entry at the end of
 * callsList stands for the loading row. A long press opens a delete dialog whose positive answer
 * runs deleteCallHistory, and the saved-pranks button passes through the generated permission
 * check first.
 */
package com.SolsaLia.history;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.DeleteCallHistoryDialogFragment;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.components.OnLongClickListener;
import com.SolsaLia.models.Calls;
import com.SolsaLia.models.CallsDatum;
import com.SolsaLia.models.Empty;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.SavedPranksActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RuntimePermissions
public class CallHistoryFragment extends Fragment implements
        DeleteCallHistoryDialogFragment.NoticeDialogListener {

    private OnListFragmentInteractionListener mListener;
    /**
     * Set from the last page's pagination: true only when it had a next link, and onLoadMore
     * fetches nothing while it is false.
     */
    private Boolean hasNextPage = false;
    /**
     * Last page number reported by the server; requests ask for currentPage + 1, so 0 means no
     * page has loaded yet.
     */
    private Integer currentPage = 0;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; a trailing null entry marks the loading row shown while a page
     * is in flight.
     */
    private List<CallsDatum> callsList;
    /**
     * Stays null until the first non-empty page arrives, and loadCallHistory uses that null to
     * tell the first page from later ones.
     */
    private CallHistoryRecyclerViewAdapter adapter;
    private ProgressBar mProgress;
    private LinearLayout mEmptyPlaceholder;
    /**
     * Kept so the anonymous click listener can pass this fragment to the permissions dispatcher.
     */
    private CallHistoryFragment mFragment;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CallHistoryFragment() {
    }

    @SuppressWarnings("unused")
    public static CallHistoryFragment newInstance() {
        CallHistoryFragment fragment = new CallHistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_call_history_list, container, false);
        final ApplicationSettings settings = new ApplicationSettings(getContext());
        ((MainActivity)getActivity()).setActionBarBalance();

        mFragment = this;

        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        mEmptyPlaceholder = (LinearLayout) view.findViewById(R.id.emptyPlaceholder);
        TextView sendNowTextView = (TextView) view.findViewById(R.id.sendNowTextView);
        sendNowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).switchTab(0);
            }
        });
        Button savedPranksButton = (Button) view.findViewById(R.id.savedPranksButton);
        savedPranksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CallHistoryFragmentPermissionsDispatcher.showSavedPranksWithCheck(mFragment);
            }
        });

        // A user id of 0 shows only the placeholder, and no request is made.
        if (settings.getUserId() == 0) {
            mEmptyPlaceholder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        } else {
            // The banner is loaded only for a free account whose settings allow ads.
            if (settings.isFreeAccount() && settings.getDisplayAds()) {
                AdView mAdView = (AdView) view.findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
            }
            // Scrolling down removes the bottom padding; any other scroll, including dy of 0, puts
            // back 60 dp.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) {
                        view.setPadding(0, 0, 0, 0);
                    } else
                        view.setPadding(0, 0, 0,
                                Utilities.convertDPtoPX(getContext(), 60));
                }
            });
            // Reset the paging state so that a re-created view requests page 1 and builds a new
            // adapter rather than appending to state left from an earlier view.
            adapter = null;
            callsList = null;
            currentPage = 0;
            hasNextPage = false;
            loadCallHistory();
        }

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
     * Runs once, from the first successful page, to attach the adapter and swap the spinner for
     * the list.
     */
    private void loadRecyclerView() {
        Log.v("loadRecyclerView", "LOADING INITIAL RECYCLERVIEW");
        adapter = new CallHistoryRecyclerViewAdapter(callsList, mListener, recyclerView, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While hasNextPage is true, a null row is appended and the next page requested;
                // the response handler or endFailedLoad removes that row again.
                if (hasNextPage) {
                    callsList.add(null);
                    adapter.notifyItemInserted(callsList.size() - 1);
                    loadCallHistory();
                }
            }
        });

        adapter.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public void onLongClick(Integer id, Integer callid) {
                showDeleteCallHistoryDialog(id, callid);
            }
        });
    }

    /**
     * Requests page currentPage + 1: for example, once page 2 has loaded, currentPage is 2 and
     * this asks for page 3.
     */
    private void loadCallHistory() {
        final ApplicationSettings settings = new ApplicationSettings(getContext());
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Calls> call = requestInterface.getUserCalls(currentPage+1);
        call.enqueue(new Callback<Calls>() {
            @Override
            public void onResponse(Call<Calls> call, Response<Calls> response) {
                mProgress.setVisibility(View.GONE);
                if(!response.isSuccessful()){
                    try {
                        // Reading the error body can throw IOException, which is only printed; the
                        // placeholder and endFailedLoad still run afterwards.
                        ErrorUtils.handleError(getContext(), response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    endFailedLoad();
                }
                else {
                    Calls jsonResponse = response.body();
                    // A null body or a pagination count of 0 only shows the placeholder; the
                    // paging fields and the list are left as they were.
                    if (jsonResponse == null || jsonResponse.getMeta().getPagination().getCount() == 0) {
                        mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        hasNextPage = jsonResponse.getMeta().getPagination().getLinks().getNext() != null;
                        // Taken from the server rather than incremented locally, so the next
                        // request follows the page that actually came back.
                        currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();
                        Tapjoy.trackEvent("pagination","call_history", currentPage);
                        // An empty first page counts as no history.
                        if (currentPage == 1 && jsonResponse.getData().size() == 0) {
                            mEmptyPlaceholder.setVisibility(View.VISIBLE);
                        } else {
                            // Pagination: drop the loading placeholder appended by onLoadMore
                            if(callsList != null && adapter != null) {
                                // With both list and adapter present, the last entry is taken to
                                // be the null loading row added by onLoadMore or by a delete, so
                                // it is removed before the new page goes in.
                                callsList.remove(callsList.size() - 1);
                                adapter.notifyItemRemoved(callsList.size());
                            }

                            // The first page: the received list becomes callsList and the adapter
                            // is created over it.
                            if (adapter == null) {
                                callsList = jsonResponse.getData();
                                loadRecyclerView();
                                adapter.notifyDataSetChanged();
                                // setLoaded lets the adapter raise onLoadMore again.
                                adapter.setLoaded();
                            } else {
                                // lastItem is where the new rows start: with 20 rows shown and a
                                // page of 10 arriving, rows 20 to 29 are reported as inserted, and
                                // the range size is taken from the pagination count.
                                int lastItem = 0;
                                if(callsList != null)
                                    lastItem = callsList.size();
                                callsList.addAll(jsonResponse.getData());
                                adapter.notifyItemRangeInserted(lastItem, jsonResponse.getMeta().getPagination().getCount());
                                adapter.setLoaded();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Calls> call, Throwable t) {
                // A transport failure is handled like an error response, except that there is no
                // error body to pass on.
                mProgress.setVisibility(View.GONE);
                mEmptyPlaceholder.setVisibility(View.VISIBLE);
                endFailedLoad();
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Drops the loading row added by onLoadMore or a delete, if present, and lets the list ask
     * again.
     */
    private void endFailedLoad() {
        // Removes the last entry only when it is the null loading row, so a failed first load or a
        // list with no pending row is left unchanged.
        if (callsList != null && !callsList.isEmpty() && callsList.get(callsList.size() - 1) == null) {
            callsList.remove(callsList.size() - 1);
            adapter.notifyItemRemoved(callsList.size());
        }
        // adapter is null when the first page never loaded.
        if (adapter != null) {
            adapter.setLoaded();
        }
    }

    /**
     * Called only through the dispatcher, once WRITE_EXTERNAL_STORAGE is held or has just been
     * granted.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showSavedPranks() {
        Intent intent = new Intent(getContext(), SavedPranksActivity.class);
        startActivity(intent);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showDeniedForSavedPranks() {
        Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which matches its request code and runs either
        // showSavedPranks or showDeniedForSavedPranks.
        CallHistoryFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void showDeleteCallHistoryDialog(int rowId, int callId) {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = DeleteCallHistoryDialogFragment.newInstance(rowId, callId);
        // The dialog reports back through this fragment's NoticeDialogListener methods with the
        // same rowId and callId.
        dialog.show(getFragmentManager(), "DeleteCallHistoryDialogFragment");
    }

    @Override
    public void onDeleteCallHistoryDialogPositiveClick(DialogFragment dialog, int rowId, Integer callId) {
        // User touched the dialog's positive button
        deleteCallHistory(rowId, callId);
        // Dismissed as soon as the delete request is queued; its result arrives later in
        // deleteCallHistory's callback.
        dialog.dismiss();
    }

    @Override
    public void onDeleteCallHistoryDialogNegativeClick(DialogFragment dialog) {
        // User touched the dialog's negative button
        dialog.dismiss();
    }

    private void deleteCallHistory(final int rowId, final int callId) {
        final ApplicationSettings settings = new ApplicationSettings(getContext());
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        // The server call uses callId; rowId is not used.
        Call<Empty> call = requestInterface.deleteUserCall(callId);
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                // On an error response the list is left as it was.
                if(!response.isSuccessful()){
                    try {
                        ErrorUtils.handleError(getContext(), response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A detached fragment (the screen turned or closed meanwhile) has no list to refresh
                else if (getContext() != null) {
                    // The list starts anew from page 1, behind a loading row as onLoadMore adds;
                    // onLoadMore asks for no other page until page 1 has come.
                    currentPage = 0;
                    hasNextPage = false;
                    // Clearing the list and adding one null entry leaves only the loading row on
                    // screen; with currentPage at 0, loadCallHistory then asks for page 1, and its
                    // response removes that row.
                    callsList.clear();
                    callsList.add(null);
                    adapter.notifyDataSetChanged();
                    loadCallHistory();
                    Toast.makeText(getContext(), getResources().getString(R.string.toast_call_history_deleted), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                // A transport failure is only logged, and the list still shows the deleted call.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onHistoryFragmentInteraction(String str);
    }

    /**
     * Declares no members of its own; it takes everything from the adapter's listener type.
     */
    public interface OnListFragmentInteractionListener extends CallHistoryRecyclerViewAdapter.OnListFragmentInteractionListener {

    }
}
