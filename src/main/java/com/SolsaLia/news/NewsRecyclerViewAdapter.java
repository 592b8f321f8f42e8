/*
 * Binds a list of news entries to a RecyclerView; a null entry stands for a spinner row, and every
 * other entry is shown as a card with a title, description and image. The constructor registers a
 * scroll listener on the given RecyclerView that calls the load-more listener once the user nears
 * the end. A loading flag blocks further calls until setLoaded clears it. The list is held by
 * reference: the caller adds and removes entries and sends the matching notify calls. Tapping a
 * card opens the entry's content string as a URI in another app.
 */
package com.SolsaLia.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.components.RoundedCornersTransform;
import com.SolsaLia.models.NewsDatum;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.services.AudioService;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link NewsDatum} items with paginated loading.
 */
public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference from the caller; null entries are loader rows.
     */
    private final List<NewsDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private Context mContext;

    class DataViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleTextView;
        final TextView mContentTextView = null;
        final TextView mDescriptionTextView;
        final ProgressBar mProgressBar;
        final ImageView mThumbImageView;
        final ImageView mFeaturedImageView;
        NewsDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTextView = view.findViewById(R.id.titleTextView);
            mDescriptionTextView = view.findViewById(R.id.descriptionTextView);
            mProgressBar = view.findViewById(R.id.progressBar);
            mThumbImageView = view.findViewById(R.id.thumbImageView);
            mFeaturedImageView = view.findViewById(R.id.featuredImageView);
        }

    }

    private AudioService audioService;
    private RecyclerView.ViewHolder currentHolder;
    private String playingReactionId = "";


    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ReactionDatum item);
    }

    /** Pagination related fields **/
    private final int VIEW_TYPE_ITEM = 0;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Set after each load-more trigger and cleared only by setLoaded; while it is set, scrolling
     * triggers nothing.
     */
    private boolean isLoading;
    /**
     * How many rows before the end the next load is triggered.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener mOnLoadMoreListener;
    private final RecyclerView mRecyclerView;

    public NewsRecyclerViewAdapter(List<NewsDatum> items, OnListFragmentInteractionListener listener, RecyclerView recyclerView, Context context) {
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;
        // The RecyclerView must already have a LinearLayoutManager when the adapter is built,
        // because the cast runs once here; the activity sets it before creating the adapter.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires when the last visible position is within visibleThreshold rows of the end:
                // with 30 items and position 20 visible, 30 <= 30 fires; at position 19, 30 <= 29
                // does not.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered or the listener adds
                    // nothing, so it stays set until setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than the item type gets the progress layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_item, parent, false);
            vh = new NewsRecyclerViewAdapter.DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new NewsRecyclerViewAdapter.LoadingViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loader row; it still counts in getItemCount.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Holders are reused, so each binding sets both image views' visibility and the click
        // listener again.
        if (holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);
            ((DataViewHolder) holder).mTitleTextView.setText(((DataViewHolder) holder).mItem.getTitle());
            ((DataViewHolder) holder).mDescriptionTextView.setText(((DataViewHolder) holder).mItem.getDescription());

            // Featured items show the full image in the featured view; other items show the
            // thumbnail with rounded corners.
            if (((DataViewHolder) holder).mItem.isFeatured()) {
                ((DataViewHolder) holder).mThumbImageView.setVisibility(View.GONE);
                ((DataViewHolder) holder).mFeaturedImageView.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(((DataViewHolder) holder).mItem.getImageUrl())
                        .into(((DataViewHolder) holder).mFeaturedImageView);
            } else {
                ((DataViewHolder) holder).mThumbImageView.setVisibility(View.VISIBLE);
                ((DataViewHolder) holder).mFeaturedImageView.setVisibility(View.GONE);
                Glide.with(mContext)
                        .load(((DataViewHolder) holder).mItem.getThumbnailUrl())
                        .bitmapTransform(new RoundedCornersTransform(mContext, Utilities.convertDPtoPX(mContext, 10), 0))
                        .dontAnimate()
                        .into(((DataViewHolder) holder).mThumbImageView);
            }

            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The content string is parsed as a URI and handed to whatever app handles
                        // ACTION_VIEW.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(((DataViewHolder) holder).mItem.getContent()));
                        mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                        // Any failure, such as no app able to open the URI, is logged instead of
                        // crashing the list.
                        Log.e("NewsItem", "Could not click on url: "+ e.getMessage());
                    }
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            NewsRecyclerViewAdapter.LoadingViewHolder loadingViewHolder = (NewsRecyclerViewAdapter.LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * The activity registers this after construction; until then a scroll trigger only sets the
     * loading flag.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // Loader rows count as well as news items.
        return mValues.size();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Indicate the end of loading of more items
     * to prevent further requests
     */
    public void setLoaded() {
        // The activity calls this after appending a page or removing the loader row, which
        // re-enables the scroll trigger.
        isLoading = false;
    }

}
