package com.SolsaLia.history;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.components.OnLongClickListener;
import com.SolsaLia.components.RoundedCornersTransform;
import com.SolsaLia.models.CallsDatum;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.HistoryDetailActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.joda.time.DateTime;

/**
 * {@link RecyclerView.Adapter} that can display a {@link CallsDatum}.
 */
public class CallHistoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AudioService.OnStartPlayListener, AudioService.OnPlaybackPositionChangedListener, SeekBar.OnSeekBarChangeListener {
    // Used to hold all of the call data
    private final List<CallsDatum> mValues;

    // Listener for list interactions
    private final OnListFragmentInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    private Context mContext;

    // View types for RecyclerView
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    // Vars for handling pagination state
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnLongClickListener mOnLongClickListener;
    /**
     * True from the moment onLoadMore() fires until setLoaded() is called.
     */
    private boolean isLoading;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;

    // Define media play service
    private AudioService audioService;

    // Define current ID of playing media
    private Integer playingCallId;

    // Store the current ViewHolder when playing media
    private RecyclerView.ViewHolder currentHolder;

    // Define custom behavior of media playback service binder
    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only while AudioService returns a PlayServiceBinder from its onBind.
            AudioService.PlayServiceBinder audioBinder = (AudioService.PlayServiceBinder) iBinder;
            audioService = audioBinder.getServiceInstance();
            // Both listeners are this adapter, so playback start, position, completion and error
            // callbacks all route back into the methods below.
            audioService.registerOnPlaybackPositionChangedListener(CallHistoryRecyclerViewAdapter.this);
            audioService.registerOnStartPlayListener(CallHistoryRecyclerViewAdapter.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // audioService stays null until onServiceConnected runs. Seeking and the play toggle
            // check for this.
            audioService = null;
        }
    };

    // Interface for onClick handling
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(CallsDatum item);
    }

    // Constructor for this class
    public CallHistoryRecyclerViewAdapter(List<CallsDatum> items, OnListFragmentInteractionListener listener, RecyclerView recyclerView, Context context) {
        // Instantiate variables passed to the constructor
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;

        // Get instance of the linear layout manager to control scrolling behavior
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        // Add callback to handle on scroll behavior to determine if we need to load more data
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Get total number of items and the index of the last visible item
                totalItemCount = linearLayoutManager.getItemCount();
                // Recomputed on every scroll event, together with totalItemCount, from the
                // attached LinearLayoutManager.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // If we are not currently loading and total number of items is less than or equal to our threshold (10) indicate we should load!
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // If we have a listener, tell it that we have reached the end of the list
                    if (mOnLoadMoreListener != null) {
                        // With 30 items and the last visible position at 20, 30 <= 20 + 10
                        // triggers a load. isLoading then blocks further calls until setLoaded()
                        // is invoked.
                        mOnLoadMoreListener.onLoadMore();
                    }

                    // Set the load flag
                    isLoading = true;
                }
            }
        });

        // Bind the audio service
        try {
            Intent bindServiceIntent = new Intent(mContext, AudioService.class);
            // BIND_AUTO_CREATE starts the service if needed. The connection is delivered
            // asynchronously, not before this constructor returns.
            mContext.bindService(bindServiceIntent, mServerConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // On failure only a log entry is written, and audioService remains null.
            Log.e("BindAudioService", "Could not bind audio service: " + e.getMessage());
        }

        // The list leaves the window only when its screen is gone, so the service is let go then
        mRecyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (audioService != null) {
                    audioService.unRegisterOnPlaybackPositionChangedListener(CallHistoryRecyclerViewAdapter.this);
                    audioService.unRegisterOnStartPlayListener(CallHistoryRecyclerViewAdapter.this);
                    mContext.unbindService(mServerConn);
                    audioService = null;
                }
            }
        });
    }

    // Interface to determine action to perform on playback start
    @Override
    public void onPlay(int totalDuration) {
        // If the view holder exists (which it should at this point, update components!
        if (currentHolder != null) {
            // Update ImageView as needed to show pause button now that playback is starting
            ((DataViewHolder) currentHolder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);

            // Hide progress bar now that playback is starting
            ((DataViewHolder) currentHolder).mProgressBar.setVisibility(View.GONE);

            // Set the maximum on the seek bar to match PB duration
            ((DataViewHolder) currentHolder).mSeekBar.setMax(totalDuration);
        }
    }

    // Interface to determine action to perform when seek bar is dragged
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // If the change came from a user (touch event) update position of playback accordingly
        if (fromUser && audioService != null) {
            // fromUser is false for the setProgress() calls made in onChanged(). Without this
            // check, every position update would seek the player back onto itself.
            audioService.seekTo(i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onChanged(int currentPlaybackPosition) {
        // Only the row recorded as playing is updated; position updates arriving while nothing is
        // recorded are dropped.
        if (currentHolder != null) {
            // Update current progress of seek bar
            ((DataViewHolder) currentHolder).mSeekBar.setProgress(currentPlaybackPosition);

            // Update duration text view to reflect the current position of the media playback
            String maxDurationFormatted = DurationFormatUtils.formatDuration(((DataViewHolder) currentHolder).mSeekBar.getMax(), "m:ss", true);
            // formatDuration reads milliseconds and pads the seconds, so 65000 gives "1:05" and a
            // 185000 maximum gives "3:05". The maximum comes from the seek bar max set in
            // onPlay().
            String currentDurationFormatted = DurationFormatUtils.formatDuration(currentPlaybackPosition, "m:ss", true);
            ((DataViewHolder) currentHolder).mDurationTextView.setText(currentDurationFormatted + " / " + maxDurationFormatted);
        }
    }

    @Override
    public void onCompletion() {
        if (currentHolder != null) {
            // Reset the view back to the default state
            resetItemDisplay(currentHolder);

            // Reset global playing values
            playingCallId = 0;
            // A playingCallId of 0 together with a null currentHolder means nothing is playing.
            currentHolder = null;
        }
    }

    @Override
    public void onError(int what, int extra) {
        // Print error to LogCat
        Log.e("MediaPlayback", "Failed to stream audio - what: " + String.valueOf(what) + " - extra: " + String.valueOf(extra));

        // Alert user
        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_media_playback_error), Toast.LENGTH_SHORT).show();

        // Reset the view as needed
        if (currentHolder != null) {
            // Reset the view back to the default state
            resetItemDisplay(currentHolder);

            // Reset global playing values
            playingCallId = 0;
            // This uses the same idle state as onCompletion, so the next tap starts playback
            // afresh.
            currentHolder = null;
        }
    }

    // Define the view to be used when we have data to display
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // viewType comes from getItemViewType(), so anything other than VIEW_TYPE_ITEM is treated
        // as the loading footer.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_call_history_item, parent, false);
            vh = new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new LoadingViewHolder(view);
        }

        // Return the view to use within the adapter
        return vh;
    }

    // Return the item view type for this view
    @Override
    public int getItemViewType(int position) {
        // A null entry in mValues marks the pagination footer and gets the spinner layout. Every
        // other entry is treated as a call.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DataViewHolder) {
            // Set the item from the value at this position
            ((DataViewHolder) holder).mItem = mValues.get(position);

            // Reset display using helper method to avoid duplicate logic (same thing happens when scrolling)
            if (audioService != null && audioService.isPlaying() && ((DataViewHolder) holder).mItem.getId().equals(playingCallId)) {
                // Holders are recycled while scrolling, so every bind must restore either the
                // playing layout or the default one. The row matching playingCallId gets the seek
                // bar back only while the service reports playback.
                playingItemDisplay(holder);
                currentHolder = holder;
            } else {
                // Resetting also hides the public globe. The public check below only ever sets it
                // visible, so a recycled row depends on this reset to clear it.
                resetItemDisplay(holder);
            }

            // Prank data on the view!
            if (((DataViewHolder) holder).mItem != null && ((DataViewHolder) holder).mItem.getPrank() != null) {
                ((DataViewHolder) holder).mTitleView.setText(((DataViewHolder) holder).mItem.getPrank().getName());
            } else {
                ((DataViewHolder) holder).mTitleView.setText(mContext.getResources().getString(R.string.label_prank_title_default));
            }

            // Determine if thumb image should display
            try {
                // When the call has no prank, getPrank() throws here and the catch loads the
                // default thumbnail instead. Memory caching is skipped for these thumbnails.
                Glide.with(mContext)
                        .load(((DataViewHolder) holder).mItem.getPrank().getPrankImages().getThumb())
                        .placeholder(R.drawable.default_prank_thumb)
                        .bitmapTransform(new RoundedCornersTransform(mContext, Utilities.convertDPtoPX(mContext, 10), 0))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .into(((DataViewHolder) holder).mPrankImageView);
            } catch (Exception e) {
                Log.e("GlideImageLoad", "Could not load image of prank: " + e.getMessage());
                Glide.with(mContext)
                        .load(Integer.valueOf(R.drawable.default_prank_thumb))
                        .bitmapTransform(new RoundedCornersTransform(mContext, Utilities.convertDPtoPX(mContext, 10), 0))
                        .into(((DataViewHolder) holder).mPrankImageView);
            }

            // Show play button if prank was recorded and has media
            if (((DataViewHolder) holder).mItem != null && ((DataViewHolder) holder).mItem.getRecorded() == 1) {
                ((DataViewHolder) holder).mToggleAudioButton.setVisibility(View.VISIBLE);
            } else {
                ((DataViewHolder) holder).mToggleAudioButton.setVisibility(View.GONE);
            }

            // Show the public prank globe if prank was public
            if (((DataViewHolder) holder).mItem.getPublic() == 1) {
                ((DataViewHolder) holder).mPublicImageView.setVisibility(View.VISIBLE);
            }

            // Date time data for the view!
            String createDate = ((DataViewHolder) holder).mItem.getCreatedAt();
            DateTime dateTime = new DateTime(createDate);
            ((DataViewHolder) holder).mTimeTextView.setText(dateTime.toString("MMMM dd, yyyy hh:mm a"));

            // Phone number data for the view!
            String stringPhone = ((DataViewHolder) holder).mItem.getPhoneNumber();
            ((DataViewHolder) holder).mPhoneNumberTextView.setText(Utilities.formatPhoneNumber(stringPhone));

            // Set onClick attribute for the play button
            ((DataViewHolder) holder).mToggleAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleOnPlaybackTouch(holder, ((DataViewHolder) holder).mItem);
                }
            });

            // Set onClickListener for the view (when a row in the recycler view is tapped)
            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If media is currently playing, restore default view
                    if (currentHolder != null) {
                        // This restores the row layout before leaving, but the audio itself is not
                        // stopped.
                        resetItemDisplay(currentHolder);
                    }
                    // Start new intent to view call details
                    Intent callDetailIntent = new Intent(view.getContext(), HistoryDetailActivity.class);
                    callDetailIntent.putExtra("CALL_ID", ((DataViewHolder) holder).mItem.getId());
                    view.getContext().startActivity(callDetailIntent);
                }
            });

            // Set onLongClickListener for the view (when a row in the recycler view is long-pressed)
            ((DataViewHolder) holder).mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mOnLongClickListener != null) {
                        // The live adapter position: rows below a deleted one have moved up.
                        mOnLongClickListener.onLongClick(holder.getAdapterPosition(), ((DataViewHolder) holder).mItem.getId());
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

            // Set the interface for tracking seeks for the seek bar
            ((DataViewHolder) holder).mSeekBar.setOnSeekBarChangeListener(this);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The footer spinner shows no determinate progress.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    // Method to allow caller to assign on load more listener
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    // Method to allow caller to assign on long click listener
    public void setOnLongClickListener(OnLongClickListener mOnLongClickListener) {
        this.mOnLongClickListener = mOnLongClickListener;
    }

    @Override
    public int getItemCount() {
        // The count includes the null footer entry while a page is loading.
        return mValues.size();
    }

    // Define a custom view holder to house the data to display
    class DataViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final TextView mTimeTextView;
        final TextView mPhoneNumberTextView;
        final RelativeLayout mPrankDataWrapper;
        final LinearLayout mAudioProgressWrapper;
        final ImageView mToggleAudioButton;
        final SeekBar mSeekBar;
        final TextView mDurationTextView;
        final ImageView mPublicImageView;
        final ImageView mPrankImageView;
        final ProgressBar mProgressBar;
        CallsDatum mItem;

        /**
         * Holder for one call row; mItem is reassigned on every bind.
         */
        DataViewHolder(View view) {
            super(view);

            // Bind layout data to respective Java objects
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.prankTitle);
            mTimeTextView = (TextView) view.findViewById(R.id.timeTextView);
            mPhoneNumberTextView = (TextView) view.findViewById(R.id.phoneNumberTextView);
            mPrankDataWrapper = (RelativeLayout) view.findViewById(R.id.prankDataWrapper);
            mAudioProgressWrapper = (LinearLayout) view.findViewById(R.id.audioProgressWrapper);
            mToggleAudioButton = (ImageView) view.findViewById(R.id.toggleAudioButton);
            mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            mDurationTextView = (TextView) view.findViewById(R.id.durationTextView);
            mPublicImageView = (ImageView) view.findViewById(R.id.publicImageView);
            mPrankImageView = (ImageView) view.findViewById(R.id.prankImageView);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Footer holder; its layout must contain a view with id progressBar.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);

            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    // Method used to notify recycler view that a new item has been loaded in (pagination)
    public void setLoaded() {
        // The owner must call this once a page has been appended. Until then, no further
        // onLoadMore() is fired however far the user scrolls.
        isLoading = false;
    }

    // Method used to handle playback on the specified view
    private void handleOnPlaybackTouch(RecyclerView.ViewHolder holder, CallsDatum item) {
        if (item != null && audioService != null) {
            // If another item is currently playing, stop it first
            if (currentHolder != null && !item.getId().equals(playingCallId)) {
                // Restore default view for playing item
                resetItemDisplay(currentHolder);

                // Stop the audio of the previously playing item
                audioService.stopAudio();
            }

            // When another item was playing, it was stopped just above, so isPlaying() is false
            // here and the tapped item starts. A second tap on the playing item takes the stop
            // branch instead.
            if (!audioService.isPlaying()) {
                // Start playback of the current item
                audioService.playAudio(item.getRecording());

                // Play button has been tapped and media is loading (wait until it actually is playing to remove the progress view!)
                playingItemDisplay(holder);
                ((DataViewHolder) holder).mToggleAudioButton.setImageResource(0);
                ((DataViewHolder) holder).mProgressBar.setVisibility(View.VISIBLE);

                // Remember the playing call and its view holder
                playingCallId = item.getId();
                // Service callbacks only update this stored holder. It is replaced when the playing
                // call is bound to another row.
                currentHolder = holder;
            } else {
                // Stop playback
                audioService.stopAudio();

                // Reset view display
                resetItemDisplay(holder);

                // Reset playing call id back to 0
                playingCallId = 0;
                currentHolder = null;
            }
        }
    }

    // Method that can be used to restore default viewing experience
    private void resetItemDisplay(RecyclerView.ViewHolder holder) {
        // Clear the Glide instance when view is NA
        Glide.clear(((DataViewHolder) holder).mPrankImageView);

        // Restore play button image
        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_play_circle_outline);

        // Toggle visibility of UI elements
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.GONE);
        ((DataViewHolder) holder).mSeekBar.setProgress(0);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.VISIBLE);

        // Ensure the view is hidden by default in case prank data wrapper is collapsing
        ((DataViewHolder) holder).mPublicImageView.setVisibility(View.GONE);

        // Ensure the progress bar is initially hidden
        ((DataViewHolder) holder).mProgressBar.setVisibility(View.GONE);
    }

    /**
     * This only switches the row to the seek bar layout. The buffering spinner and the seek bar
     * maximum are handled by the caller and by onPlay().
     */
    private void playingItemDisplay(RecyclerView.ViewHolder holder) {
        // Update play button display
        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);

        // Display audio progress bar, hide other UI elements
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.GONE);
    }
}
