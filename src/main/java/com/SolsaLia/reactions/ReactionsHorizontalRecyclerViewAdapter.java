/*
 * Shows reactions in a horizontal RecyclerView and signals when more should be loaded. The adapter
 * holds the caller's list by reference, and a null entry in that list is drawn as a loading row
 * instead of a data row. A scroll listener added in the constructor fires the load-more callback
 * once when the end of the list comes near, then stays quiet until setLoaded is called. Data rows
 * show the prank name, an optional username line and a rounded thumbnail, and a tap opens the
 * detail screen for that reaction's id.
 */
package com.SolsaLia.reactions;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.components.RoundedCornersTransform;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.ui.ReactionDetailActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class ReactionsHorizontalRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller owns this list and changes it, so it must notify this adapter after each change;
     * null entries mark loading rows.
     */
    private final List<ReactionDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private Context mContext;
    private final RecyclerView mRecyclerView;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private RecyclerView.ViewHolder currentHolder;

    /**
     * Load-more fires once the last visible position is within this many rows of the end of the
     * list.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;
    /**
     * Blocks repeated load-more calls while a page is pending; it is set in the scroll listener
     * and cleared only by setLoaded.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;

    public ReactionsHorizontalRecyclerViewAdapter(final List<ReactionDatum> items, OnListFragmentInteractionListener listener, RecyclerView recyclerView, Context context) {
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;
        // The RecyclerView must already have a LinearLayoutManager when the adapter is built:
        // another type fails this cast, and none fails later inside onScrolled.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 30 items, a last visible position of 20 triggers the load because 30 <= 20
                // + 10. A position of 19 gives 29 and does not trigger.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so no further scroll
                    // event fires until setLoaded runs.
                    isLoading = true;
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // viewType comes from getItemViewType, so a null list entry gets the progress layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_reactions_horizontal_item, parent, false);
            vh= new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at this position marks the loading row shown while the next page is
        // fetched.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);
            // Without prank data the default title is shown
            if (((DataViewHolder) holder).mItem != null && ((DataViewHolder) holder).mItem.getPrank() != null) {
                ((DataViewHolder) holder).mTitleView.setText(((DataViewHolder) holder).mItem.getPrank().getName());
                // The username line is made visible only when the user and a non-empty username
                // are present, and it is formatted through a string resource.
                if(((DataViewHolder) holder).mItem.getUser() != null && ((DataViewHolder) holder).mItem.getUser().getUsername() != null && !((DataViewHolder) holder).mItem.getUser().getUsername().isEmpty()){
                    ((DataViewHolder) holder).mUserView.setText(mContext.getResources().getString(R.string.label_horizontal_username, ((DataViewHolder) holder).mItem.getUser().getUsername()));
                    ((DataViewHolder) holder).mUserView.setVisibility(View.VISIBLE);
                }
            } else {
                ((DataViewHolder) holder).mTitleView.setText(mContext.getResources().getString(R.string.label_prank_title_default));
            }
            if (((DataViewHolder) holder).mItem != null && ((DataViewHolder) holder).mItem.getPrank() != null) {
                // Thumbnails load only when prank data exists, using a placeholder drawable and
                // corners of 10dp converted to pixels for this device.
                Glide.with(mContext).load(((DataViewHolder) holder).mItem.getPrank().getPrankImages().getThumb())
                        .placeholder(R.drawable.default_prank_thumb)
                        .bitmapTransform(new RoundedCornersTransform(mContext, Utilities.convertDPtoPX(mContext,10),0))
                        .into(((DataViewHolder) holder).mPrankImageView);
            }
            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ReactionDetailActivity.class);
                    // The id is read from the holder's mItem when the tap happens, so it is the
                    // item bound most recently to this holder.
                    intent.putExtra("REACTION_ID",((DataViewHolder) holder).mItem.getId() );
                    v.getContext().startActivity(intent);
                }
            });

        } else if(holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder= (LoadingViewHolder)holder;
            // A loading row has no data, so binding only sets its spinner to indeterminate.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * The fragment sets this listener; without it, reaching the threshold only sets isLoading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener= mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Must be called after each page is appended or fails, or the scroll listener never asks for
     * another page.
     */
    public void setLoaded() {
        isLoading= false;
    }

    /**
     * Callback for item interaction, taking the reaction of the row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ReactionDatum item);
    }

    /**
     * Looks up the row's child views once; mItem is replaced on every bind because holders are
     * reused for other positions.
     */
    class DataViewHolder extends RecyclerView.ViewHolder  {
        final View mView;
        final TextView mTitleView;
        final TextView mUserView;
        final RelativeLayout mPrankDataWrapper;
        final ImageView mPrankImageView;
        ReactionDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.reactionTitle);
            mUserView = (TextView) view.findViewById(R.id.reactionUser);
            mPrankDataWrapper = (RelativeLayout) view.findViewById(R.id.prankDataWrapper);
            mPrankImageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
