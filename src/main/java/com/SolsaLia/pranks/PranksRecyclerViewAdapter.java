/*
 * Shows a list of pranks, plays each prank's audio inline through a bound AudioService, and asks
 * for more data as the user nears the end. Null entries in the list are drawn as loading rows, and
 * every other entry is drawn as a prank row. A scroll listener calls the load-more listener, then
 * blocks further calls until setLoaded is called. Playback state is held in playingPrankId and
 * currentHolder: taps set and clear them, and the service's play, position, completion and error
 * callbacks update the row that currentHolder points to.
 */
package com.SolsaLia.pranks;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.OnLoadMoreListener;
import com.SolsaLia.components.RoundedCornersTransform;
import com.SolsaLia.models.PranksDatum;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.PrankDetailsActivity;
import com.bumptech.glide.Glide;
import com.tapjoy.Tapjoy;

import java.util.List;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class PranksRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AudioService.OnStartPlayListener, AudioService.OnPlaybackPositionChangedListener,SeekBar.OnSeekBarChangeListener {

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a loading row for anything
     * that is not VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Number of rows from the end at which more data is requested.
     */
    private int visibleThreshold = 6;
    private int lastVisibleItem, totalItemCount;

    /**
     * True from the moment load-more fires until setLoaded is called, so one approach to the end
     * triggers one request.
     */
    private boolean isLoading;
    private final List<PranksDatum> mValues;
    private Context mContext;
    private OnLoadMoreListener mOnLoadMoreListener;
    private AudioService audioService;
    /**
     * Row that shows the playing audio; the service callbacks write progress only into this row,
     * and it is null when nothing is shown as playing.
     */
    private RecyclerView.ViewHolder currentHolder;
    /**
     * Id of the prank being played, where 0 means none, so prank ids are taken to be nonzero.
     */
    private int playingPrankId;
    private ApplicationSettings settings;


    PranksRecyclerViewAdapter(List<PranksDatum> items, PranksRecyclerViewAdapter.OnListFragmentInteractionListener listener,
                              RecyclerView recyclerView, Context context) {

        mValues = items;
        mContext = context;
        for(PranksDatum object : mValues) {
        }

        // The cast requires the RecyclerView to already have a LinearLayoutManager set.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();

                // Example: with 20 items and the last visible at position 14, 14 + 6 = 20 >= 20
                // fires a load; at position 13, 19 < 20 does not.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });

        settings = new ApplicationSettings(mContext);

        // Bind the audio service
        try {
            Intent intent = new Intent(mContext, AudioService.class);
            // audioService stays null until the connection is made, so play taps and seeks before
            // then are ignored.
            ServiceConnection mServerConn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    AudioService.PlayServiceBinder binder = (AudioService.PlayServiceBinder) service;
                    audioService = binder.getServiceInstance();
                    // Registers this adapter for both callback kinds, so onPlay, onChanged,
                    // onCompletion and onError arrive here.
                    audioService.registerOnPlaybackPositionChangedListener(PranksRecyclerViewAdapter.this);
                    audioService.registerOnStartPlayListener(PranksRecyclerViewAdapter.this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    audioService = null;
                }

            };
            mContext.bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);

            // The list leaves the window only when its screen is gone, so the service is let go then
            recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Unbinding happens only when a connection was made, and the listeners are
                    // removed before the reference is dropped.
                    if (audioService != null) {
                        audioService.unRegisterOnPlaybackPositionChangedListener(PranksRecyclerViewAdapter.this);
                        audioService.unRegisterOnStartPlayListener(PranksRecyclerViewAdapter.this);
                        mContext.unbindService(mServerConn);
                        audioService = null;
                    }
                }
            });
        } catch (Exception e) {
            // A binding failure is only logged; the list still works, but without audio.
            Log.e("BINDAUDIOSERVICE", "Exception: " + e.getMessage());
        }
    }

    /**
     * Called when playback starts with the track length; it replaces the loading spinner with the
     * pause icon and sizes the seek bar to the duration.
     */
    @Override
    public void onPlay(int duration) {
        if (currentHolder != null) {
            ((DataViewHolder) currentHolder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);
            ((DataViewHolder) currentHolder).mProgressBar.setVisibility(View.GONE);
            ((DataViewHolder) currentHolder).mSeekBar.setMax(duration);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; setProgress calls from onChanged report fromUser as false,
        // so they do not loop back into the service.
        if (fromUser && audioService != null) {
            audioService.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Moves the seek bar and shows position over length, both formatted as milliseconds, e.g. 5000
     * of 75000 shows "0:05 / 1:15".
     */
    @Override
    public void onChanged(int playbackPosition) {
        if (currentHolder != null) {
            ((DataViewHolder) currentHolder).mSeekBar.setProgress(playbackPosition);
            String totalDuration = DurationFormatUtils.formatDuration(((DataViewHolder) currentHolder).mSeekBar.getMax(),  "m:ss", true);
            String currentDuration = DurationFormatUtils.formatDuration(playbackPosition, "m:ss", true);
            ((DataViewHolder) currentHolder).mDurationTextView.setText(currentDuration + " / " + totalDuration);
        }
    }

    /**
     * Finished playback returns the active row to its idle look and clears the keep-screen-on
     * flag.
     */
    @Override
    public void onCompletion() {
        resetCurrentItem();
    }

    /**
     * Streaming errors reset the row like completion does, and are also logged and shown to the
     * user as a toast.
     */
    @Override
    public void onError(int what, int extra) {
        resetCurrentItem();
        Log.e("MediaPlayback", "Failed to stream audio - what: " + String.valueOf(what) + " - extra: " +
                String.valueOf(extra));
        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_media_playback_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Prank rows use the item layout, and every other view type gets the progress layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_pranks_item, parent, false);
            vh =  new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new LoadingViewHolder(view);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the position where the loading row is shown.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Holders are reused, so every bind must first set the row fully to the playing or idle
        // look before filling in its data.
        if (holder instanceof DataViewHolder) {
            ((DataViewHolder) holder).mItem = mValues.get(position);

            // A reused row is shown as playing only if the service is playing and the item it now
            // shows is the playing prank; it then becomes currentHolder again.
            if (audioService != null && audioService.isPlaying() && playingPrankId == ((DataViewHolder) holder).mItem.getId()) {
                playingItemDisplay(holder);
                currentHolder = holder;
            } else {
                // resetItemDisplay hides both tags, so the checks below only need to turn them
                // back on when they apply.
                resetItemDisplay(holder);
                // If this holder was the playing row but now shows another item, the link is
                // dropped so progress is not drawn onto the wrong prank.
                if (currentHolder == holder && playingPrankId != ((DataViewHolder) holder).mItem.getId()) {
                    currentHolder = null;
                }
            }

            ((DataViewHolder) holder).mTitleView.setText(((DataViewHolder) holder).mItem.getName());

            if (((DataViewHolder) holder).mItem.isNew()) {
                ((DataViewHolder) holder).mNewPrankTag.setVisibility(View.VISIBLE);
            }

            // The customize tag needs both the user setting and a customizable item.
            if (settings.getDisplayCustomizePranks() && ((DataViewHolder) holder).mItem.isCustomizable()) {
                ((DataViewHolder) holder).mCustomizePrankTag.setVisibility(View.VISIBLE);
            }

            try {
                // Thumbnail with a placeholder and corners rounded by 10dp converted to pixels;
                // the memory cache is skipped and no fade is run.
                Glide.with(mContext)
                    .load(((DataViewHolder) holder).mItem.getPrankImages().getThumb())
                    .placeholder(R.drawable.default_prank_thumb)
                    .bitmapTransform(new RoundedCornersTransform(mContext,
                            Utilities.convertDPtoPX(mContext, 10), 0))
                    .dontAnimate()
                    .skipMemoryCache(true).into(((DataViewHolder) holder).mPrankImageView);
            } catch (Exception e) {
                // A failure while building the image request is logged, and the rest of the row is
                // still bound.
                Log.e("GlideImageLoad", "Could not load image of prank: " + e.getMessage());
            }

            Integer sentCount = ((DataViewHolder) holder).mItem.getSent();
            ((DataViewHolder) holder).mSentView.setText(mContext.getResources().getString(R.string.label_sent_s,
                    Utilities.shortNumberFormat(sentCount, 0)));

            // The up-vote count is read through getTotal().getVotes(), so each item must have
            // these nested objects or binding throws.
            Integer upVoteCount = ((DataViewHolder) holder).mItem.getTotal().getVotes().getUp();
            ((DataViewHolder) holder).mUpVoteView.setText(mContext.getResources().getString(R.string.label_percent, upVoteCount));

            ((DataViewHolder) holder).mSendPrankButton.setVisibility(View.GONE);

            ((DataViewHolder) holder).mToggleAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listeners read holder.mItem when clicked rather than when bound, so they
                    // act on whatever item the reused holder shows at that time.
                    handleOnPlaybackTouch(holder, ((DataViewHolder) holder).mItem);
                }
            });

            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToDetails(v.getContext(), ((DataViewHolder) holder).mItem);
                }
            });

            ((DataViewHolder) holder).mSendPrankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendToDetails(v.getContext(), ((DataViewHolder) holder).mItem);
                }
            });

            ((DataViewHolder) holder).mSeekBar.setOnSeekBarChangeListener(this);

        } else if (holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Loading rows only spin; they carry no data.
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof GenericViewHolder) {
            Log.d("Prank recycler", "GenericViewholder");
        }
    }

    /**
     * Opening details stops audio and resets the active row first, so nothing keeps playing behind
     * the details screen.
     */
    private void sendToDetails(Context context, PranksDatum data) {
        // Stop any audio playing
        if (audioService != null) { audioService.stopAudio(); }

        resetCurrentItem();

        Intent intent = new Intent(context, PrankDetailsActivity.class);
        // The whole prank object is passed under the key "PRANK_OBJ".
        intent.putExtra("PRANK_OBJ", data);
        context.startActivity(intent);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Must be called after a load-more finishes, or the scroll listener will not request again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Tapping a row's play button starts that row's audio, or stops it if it is already playing;
     * if another prank is playing, that one is reset and stopped first. mContext must be an
     * Activity for the screen flag casts.
     */
    private void handleOnPlaybackTouch(RecyclerView.ViewHolder holder, PranksDatum item) {
        if (item != null && audioService != null) {
            // Nothing is playing when playingPrankId is 0, so the stop step is skipped.
            if (playingPrankId != 0) {
                if (item.getId() != playingPrankId) {
                    // Different item has been touched
                    // so restore previous
                    resetCurrentItem();
                    // Stop current playback
                    audioService.stopAudio();
                }
            }

            // After the stop above, a tap on a different item always arrives here; only a tap on
            // the prank already playing takes the stop branch.
            if (!audioService.isPlaying()) {
                // Keep the screen from sleeping
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // The spinner is shown with the icon cleared until onPlay reports that playback
                // started and swaps in the pause icon.
                audioService.playAudio(item.getAudio());
                // Tap joy event
                Tapjoy.trackEvent("playback_prank");

                playingItemDisplay(holder);
                ((DataViewHolder) holder).mToggleAudioButton.setImageResource(0);
                ((DataViewHolder) holder).mProgressBar.setVisibility(View.VISIBLE);
                // Stored together with currentHolder so later binds and service callbacks can find
                // the playing row.
                playingPrankId = item.getId();
                currentHolder = holder;
            } else {
                // clear keep the screen on flag
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Pause/stop audio
                audioService.stopAudio();
                resetItemDisplay(holder);
                // Clearing both values means callbacks after this no longer touch any row.
                playingPrankId = 0;
                currentHolder = null;
            }
        }
    }

    /**
     * Stops the service only; the row's look, playingPrankId, currentHolder and the screen flag
     * are left as they are.
     */
    public void stopPlayback() {
        if (audioService != null) {
            audioService.stopAudio();
        }
    }

    /**
     * Clears the keep-screen-on flag. The row reset does nothing when no row is active.
     */
    public void resetCurrentItem() {
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Clearing playingPrankId here means the next tap starts fresh without stopping anything
        // first.
        if (currentHolder != null) {
            resetItemDisplay(currentHolder);
            playingPrankId = 0;
            currentHolder = null;
        }
    }

    /**
     * Idle look: play icon, prank data shown, playback controls and tags hidden, seek bar at zero.
     */
    private void resetItemDisplay(RecyclerView.ViewHolder holder) {
        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_play_circle_outline);
        ((DataViewHolder) holder).mSendPrankButton.setVisibility(View.GONE);
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.GONE);
        ((DataViewHolder) holder).mSeekBar.setProgress(0);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mProgressBar.setVisibility(View.GONE);
        ((DataViewHolder) holder).mNewPrankTag.setVisibility(View.GONE);
        ((DataViewHolder) holder).mCustomizePrankTag.setVisibility(View.GONE);
    }

    /**
     * Playing look: pause icon, seek bar and send button shown in place of the prank data; the
     * seek bar range and spinner are left to the callers.
     */
    private void playingItemDisplay(RecyclerView.ViewHolder holder) {
        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);
        ((DataViewHolder) holder).mSendPrankButton.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.GONE);
    }

    /**
     * DataViewHolder
     */
    private class DataViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final TextView mSentView;
        final TextView mUpVoteView;
        final TextView mCommentView;
        final ImageView mCommentImage;
        final RelativeLayout mPrankDataWrapper;
        final LinearLayout mAudioProgressWrapper;
        final ImageView mToggleAudioButton;
        final ImageView mPrankImageView;
        final SeekBar mSeekBar;
        final TextView mDurationTextView;
        final Button mSendPrankButton;
        PranksDatum mItem;
        final ProgressBar mProgressBar;
        final LinearLayout mNewPrankTag;
        final LinearLayout mCustomizePrankTag;

        /**
         * Looks up each child view once per holder; mItem is set on every bind.
         */
        DataViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.prankTitle);
            mSentView = (TextView) view.findViewById(R.id.sentCount);
            mUpVoteView = (TextView) view.findViewById(R.id.voteUpCount);
            mCommentView = (TextView) view.findViewById(R.id.commentCount);
            mCommentImage = (ImageView) view.findViewById(R.id.commentImageView);
            mPrankDataWrapper = (RelativeLayout) view.findViewById(R.id.prankDataWrapper);
            mAudioProgressWrapper = (LinearLayout) view.findViewById(R.id.audioProgressWrapper);
            mToggleAudioButton = (ImageView) view.findViewById(R.id.toggleAudioButton);
            mPrankImageView = (ImageView) view.findViewById(R.id.prankImageView);
            mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            mDurationTextView = (TextView) view.findViewById(R.id.durationTextView);
            mSendPrankButton = (Button) view.findViewById(R.id.sendPrankButton);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            mNewPrankTag = (LinearLayout) view.findViewById(R.id.newPrankTag);
            mCustomizePrankTag = (LinearLayout) view.findViewById(R.id.customizeTag);
        }
    }

    /**
     * LoadingViewHolder
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        /**
         * Keeps the spinner that onBindViewHolder sets to indeterminate.
         */
        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holder with no views of its own; onBindViewHolder only logs when it sees one.
     */
    public class GenericViewHolder extends RecyclerView.ViewHolder {

        public GenericViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Callback that passes a selected prank to the host.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(PranksDatum item);
    }
}
