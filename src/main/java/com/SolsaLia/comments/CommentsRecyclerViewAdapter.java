/*
 * Binds a list of comments into a RecyclerView, where a null entry renders as a progress row and
 * every other entry as a comment with author, avatar, body and date. The adapter shares its list
 * with the caller, who changes it and sends the notify calls. A scroll listener registered in the
 * constructor calls the load-more listener when the last visible row comes within visibleThreshold
 * of the end, then keeps isLoading true until setLoaded is called. Tapping an author's name or
 * avatar opens that user's profile.
 */
package com.SolsaLia.comments;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SolsaLia.R;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.models.CommentDatum;
import com.SolsaLia.profile.ProfileActivity;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.joda.time.DateTime;

public class CommentsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself, so the item count and the view types follow its current contents.
     */
    private final List<CommentDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set once a load is triggered and cleared only by setLoaded, so repeated scroll events
     * trigger at most one load at a time.
     */
    private boolean isLoading;
    /**
     * With the default of 10, a list of 25 rows triggers loading once row 15 is the last visible
     * one, since 25 <= 15 + 10.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;
    private RecyclerView.ViewHolder currentHolder;
    private Context mContext;

    private final RecyclerView mRecyclerView;

    public CommentsRecyclerViewAdapter(List<CommentDatum> items, OnListFragmentInteractionListener listener,
                                        RecyclerView recyclerView, Context context) {
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;

        // The cast requires a LinearLayoutManager to be set on the RecyclerView before the adapter
        // is built.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // isLoading is set even when no listener is attached, so no further trigger
                // happens until setLoaded.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    /**
     * View types come from getItemViewType: the comment layout for items, the progress layout
     * otherwise.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_comment_item, parent, false);
            vh = new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;
    }

    /**
     * A null element marks the loading row at the bottom.
     */
    @Override
    public int getItemViewType(int position) {
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);
            // Setup elements here
            ((DataViewHolder) holder).mUserView.setText("Anonymous");

            // The name defaults to Anonymous and is replaced only by a non-empty username; this
            // reads getUser() and its username without null checks.
            if (!((DataViewHolder) holder).mItem.getUser().getUsername().isEmpty()) {
                ((DataViewHolder) holder).mUserView.setText(((DataViewHolder) holder).mItem.getUser().getUsername());
            }

            // Load text and profile image
            ((DataViewHolder) holder).mBodyTextView.setText(((DataViewHolder) holder).mItem.getBody());

            // Load the user's avatar
            Glide.with(mContext)
                    .load(((DataViewHolder) holder).mItem.getUser()
                            .getAvatar())
                    .into(((DataViewHolder) holder).mProfileImage);

            // Add click listener
            ((DataViewHolder) holder).mProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Move to profile screen
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    // The profile screen receives the username as USERNAME; the avatar and the
                    // name both open it.
                    intent.putExtra("USERNAME", ((DataViewHolder) holder).mItem.getUser().getUsername());
                    mContext.startActivity(intent);

                }
            });

            ((DataViewHolder) holder).mUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Move to profile screen
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("USERNAME", ((DataViewHolder) holder).mItem.getUser().getUsername());
                    mContext.startActivity(intent);

                }
            });

            // Dates that Joda's DateTime constructor can parse are reformatted. Anything else,
            // such as the pre-formatted date of a locally added comment, is shown as is.
            String timestamp = ((DataViewHolder) holder).mItem.getCreatedAt();
            // Let's format the date
            try {
                // Convert date format
                DateTime dateTime = new DateTime(timestamp);
                ((DataViewHolder) holder).mDateTextView.setText(dateTime.toString("MMMM dd, yyyy hh:mm a"));
            } catch (Exception e) {
                Log.e("CommentsRecyclerView", "Invalid date format detected: " + e.getMessage());
                // Reset date if it's not a correct date
                ((DataViewHolder) holder).mDateTextView.setText(timestamp);
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The loading row only shows an indeterminate spinner.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches a row's views and the comment bound to it. The click listeners read mItem when
     * tapped, so they act on the comment the holder has at that moment.
     */
    class DataViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mUserView;
        final CircleImageView mProfileImage;
        final TextView mDateTextView;
        final TextView mBodyTextView;
        CommentDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mUserView = (TextView) view.findViewById(R.id.userTextView);
            mProfileImage = (CircleImageView) view.findViewById(R.id.profileImage);
            mDateTextView = (TextView) view.findViewById(R.id.dateTextView);
            mBodyTextView = (TextView) view.findViewById(R.id.bodyTextView);

        }
    }

    /**
     * The activity calls this after each page load or failure so the scroll listener can trigger
     * the next load.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CommentDatum item);
    }
}
