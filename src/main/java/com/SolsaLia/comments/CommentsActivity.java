/*
 * Shows the comment thread for one item, named by the TYPE and ITEM_ID intent extras, and lets a
 * logged-in, non-anonymous user post to it. Pages are fetched one at a time by getComments. The
 * first successful response builds the adapter through loadRecyclerView, and later pages are
 * appended when the adapter's scroll listener calls onLoadMore. commentList, adapter, currentPage
 * and hasNextPage are shared by these callbacks, and a null entry at the end of the list marks the
 * bottom loading row, which the next response or endFailedLoad removes. sendComment prepends the
 * posted comment locally once the server accepts it, and a Tapjoy placement is requested on create
 * and shown as soon as it is ready.
 */
package com.SolsaLia.comments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.models.CommentDatum;
import com.SolsaLia.models.Comments;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.User;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsActivity extends AppCompatActivity implements TJPlacementListener {

    /**
     * Source of the login state, JWT, username and avatar used for requests and for locally built
     * comments.
     */
    private ApplicationSettings settings;

    /**
     * Stays null until the first page arrives or a first comment is sent. Once set, the adapter
     * holds this same list, so every add or remove here must be followed by a notify call on the
     * adapter.
     */
    private List<CommentDatum> commentList;
    private RecyclerView recyclerView;
    private LinearLayout mEmptyPlaceholder;
    private ProgressBar mProgress;
    private CommentsRecyclerViewAdapter adapter;
    /**
     * Page number last reported by the server; 0 before any load, so the first request asks for
     * page 1.
     */
    private Integer currentPage = 0;

    private ImageView mSendButton;
    private EditText commentEditText;

    /**
     * True only when the last page response carried a next link; while false, onLoadMore adds
     * nothing.
     */
    private Boolean hasNextPage = false;
    /**
     * Within this class it is only cleared in onStop, so each adapter built here receives null.
     */
    private CommentsRecyclerViewAdapter.OnListFragmentInteractionListener mListener;

    /**
     * Kept so the anonymous listeners and network callbacks can hand the activity to the login
     * dialog and to error handling.
     */
    private AppCompatActivity mActivity;


    private String item_id;
    private String type;

    /**
     * Created with this activity as its listener, so the callbacks at the end of the class receive
     * its events.
     */
    private TJPlacement placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        if (getIntent().getExtras() == null) {

        }
        settings = new ApplicationSettings(this);
        mActivity = this;

        // Get type and id from the intent extras
        type = getIntent().getStringExtra("TYPE");
        item_id = getIntent().getStringExtra("ITEM_ID");

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The first page is requested before mProgress and mEmptyPlaceholder are looked up; this
        // works because the enqueued callback runs later on the main thread, after onCreate has
        // returned.
        getComments(type, item_id);

        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        mEmptyPlaceholder = (LinearLayout) findViewById(R.id.emptyPlaceholder);

        commentEditText = (EditText) findViewById(R.id.commentEditText);
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests, meaning logged-out or anonymous users, get the login dialog when they
                // tap the field.
                if (!settings.isUserLoggedIn() || settings.isUserAnonymous()) {
                    SharedDialogs.loginDialog(mActivity);
                }
            }
        });

        mSendButton = (ImageView) findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guest check as the field; only full users reach sendComment.
                if (!settings.isUserLoggedIn() || settings.isUserAnonymous()) {
                    SharedDialogs.loginDialog(mActivity);
                } else {
                    sendComment();
                }
            }
        });

        // For guests the field stays disabled, with a hint asking them to log in.
        if (!settings.isUserLoggedIn() || settings.isUserAnonymous()) {
            commentEditText.setEnabled(false);
            commentEditText.setHint(getResources().getString(R.string.hint_login_to_comment));
        }

        // Placement events come back to this activity, and onContentReady shows the content once
        // it has loaded.
        placement = new TJPlacement(this, "ShowCommentScreen", this);
        // Request placement content when Tapjoy is connected
        if (Tapjoy.isConnected()) {
            placement.requestContent();
        }

    }

    /**
     * Clears the listener; any adapter created after this receives null.
     */
    @Override
    public void onStop() {
        super.onStop();
        mListener = null;
    }

    /**
     * Builds a new adapter around the current commentList and replaces whatever adapter the
     * RecyclerView had. Callers must set commentList first, because the adapter keeps that list
     * reference.
     */
    private void loadRecyclerView() {
        Log.v("loadRecyclerView", "LOADING INITIAL RECYCLERVIEW");
        // Attach Adapter to the RecyclerView if newly created
        adapter = new CommentsRecyclerViewAdapter(commentList, mListener, recyclerView, this);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a next page, nothing is added and no request is made.
                if (hasNextPage) {
                    //add null , so the adapter will check view_type and show progress bar at bottom
                    commentList.add(null);
                    // Inserting the null at the new last index shows the loading row; the next
                    // response or endFailedLoad removes it.
                    adapter.notifyItemInserted(commentList.size() - 1);
                    getComments(type, item_id);
                }
            }
        });
    }

    /**
     * Requests page currentPage + 1 for the item, e.g. page 3 once page 2 has loaded. The first
     * successful page builds the list and adapter; later pages are appended to it.
     */
    private void getComments(final String type, final String item_id) {
        // Prepare the HTTP request, with the user's JWT when there is one
        RequestInterface request = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Comments> call = request.getComments(type, item_id, currentPage + 1);
        call.enqueue(new Callback<Comments>() {
            @Override
            public void onResponse(Call<Comments> call, Response<Comments> response) {
                // Hide progressbar since we have the full response
                mProgress.setVisibility(View.GONE);

                // Process the error message
                if(!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    endFailedLoad();
                } else {
                    Comments jsonResponse = response.body();
                    // An empty body or a pagination count of 0 shows the placeholder and leaves
                    // currentPage and hasNextPage unchanged.
                    if (jsonResponse == null || jsonResponse.getMeta().getPagination().getCount() == 0) {
                        // Show empty placeholder
                        mEmptyPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        // Load comments data
                        currentPage = jsonResponse.getMeta().getPagination().getCurrentPage();
                        // currentPage takes the server's page number rather than a local counter,
                        // and that number drives the next request.
                        hasNextPage = (jsonResponse.getMeta().getPagination().getLinks().getNext() != null)?
                                true : false;

                        // Track the loaded page
                        Tapjoy.trackEvent("pagination", "comments", currentPage);

                        // If it's not the first page, remove last element (progress)
                        // Then load the new data
                        if (commentList != null) {
                            // On later pages the last element is the null loading row that
                            // onLoadMore appended.
                            commentList.remove(commentList.size() - 1);
                            adapter.notifyItemRemoved(commentList.size());
                        }

                        // First page: the response's list becomes commentList and a fresh adapter
                        // is built around it.
                        if (adapter == null) {
                            commentList = jsonResponse.getData();
                            loadRecyclerView();
                            adapter.notifyItemInserted(commentList.size());
                            adapter.setLoaded();

                        } else {
                            // Later pages insert after the old end, e.g. 10 existing rows and a
                            // count of 10 fill positions 10 to 19.
                            int pos = 0;
                            if (commentList != null) {
                                pos = commentList.size();
                            }
                            commentList.addAll(jsonResponse.getData());
                            adapter.notifyItemRangeInserted(pos, jsonResponse.getMeta().getPagination().getCount());
                            adapter.setLoaded();
                        }
                    }
                }


            }

            // Network failures log the message and undo the loading state the same way HTTP errors
            // do.
            @Override
            public void onFailure(Call<Comments> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
                endFailedLoad();
            }
        });
    }

    /**
     * Drops the loading row added by onLoadMore, if present, and lets the list ask again. Without
     * a list the empty placeholder is shown.
     */
    private void endFailedLoad() {
        if (commentList != null && !commentList.isEmpty()
                && commentList.get(commentList.size() - 1) == null) {
            commentList.remove(commentList.size() - 1);
            adapter.notifyItemRemoved(commentList.size());
        }
        if (adapter != null) {
            adapter.setLoaded();
        } else {
            // Show empty placeholder
            mEmptyPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the field's text and, on success, prepends a locally built copy instead of reloading
     * the thread. Input stays disabled until the call finishes, whatever the outcome.
     */
    private void sendComment() {
        // Disable view
        commentEditText.setEnabled(false);
        mSendButton.setEnabled(false);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // add logging as last interceptor
        httpClient.addInterceptor(logging);

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, new ApplicationSettings(this).getJwtToken());

        // The text is read again in onResponse, so the field keeps its content until then.
        Call<Empty> call = requestInterface.sendComment(type, item_id, commentEditText.getText().toString());
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                // On an HTTP error the text stays in the field and input is re-enabled so the user
                // can retry.
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    commentEditText.setEnabled(true);
                    mSendButton.setEnabled(true);
                    return;
                }

                // Setup new comment
                CommentDatum newComment = new CommentDatum();
                newComment.setBody(commentEditText.getText().toString());
                // The date is already formatted here. The adapter's parse of it fails, and its
                // fallback shows this string unchanged.
                newComment.setCreatedAt(new DateTime().toString("MMMM dd, yyyy hh:mm a"));
                User user = new User();
                // Username and avatar come from stored settings and fill the same fields the
                // adapter reads for each row.
                user.setUsername(settings.getUsername());
                user.setAvatar(settings.getProfileAvatar());
                newComment.setUser(user);
                // Add it to the list and notify the adapter; the first comment starts the list
                if (commentList == null) {
                    commentList = new ArrayList<>();
                    loadRecyclerView();
                    // The placeholder shown for an empty thread is hidden once this first row
                    // exists.
                    mEmptyPlaceholder.setVisibility(View.GONE);
                }
                if (commentList != null) {
                    // Index 0 puts the newest comment at the top, and the smooth scroll brings it
                    // into view.
                    commentList.add(0, newComment);
                    adapter.notifyItemInserted(0);
                    recyclerView.smoothScrollToPosition(0);
                }

                // Enable view
                if (commentEditText != null) {
                    // The field is cleared only after its text has been copied into the new
                    // comment.
                    commentEditText.setText("");
                    commentEditText.setEnabled(true);
                }

                if (mSendButton != null) {
                    mSendButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                // Enable view regardless on the failure response
                commentEditText.setEnabled(true);
                mSendButton.setEnabled(true);

                Log.d("Error",String.valueOf(t.getMessage()));
            }
        });


    }

    /**
     * Together with the empty callbacks below, this is required by TJPlacementListener and does
     * nothing here.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {

    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

    }

    /**
     * Shows the placement as soon as its content is ready, with no user action needed.
     */
    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        placement.showContent();
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {

    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {

    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

    }
}
