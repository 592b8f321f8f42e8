/*
 * Feeds a RecyclerView of reactions, binding each entry to a row that has a title, thumbnail,
 * counts, vote buttons and an inline audio player, and showing a spinner row for null entries. The
 * constructor adds a scroll listener that asks for the next page and binds to AudioService. Once
 * connected, the adapter receives start, position, completion and error callbacks and mirrors them
 * on the row held in currentHolder. currentHolder and playingReactionId together record which
 * reaction is playing, and both are cleared on stop, completion or error. Votes go out as
 * asynchronous REST calls, and the caller must call setLoaded after appending a page so that
 * scrolling can request another.
 */
package com.SolsaLia.profile;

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
import com.SolsaLia.components.Styles;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.ReactionDetailActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.lang3.time.DurationFormatUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance acts as the service listener and as the seek bar listener of every data row, so all
 * playback events can be routed to whichever row is current.
 */
public class ProfileRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AudioService.OnStartPlayListener, AudioService.OnPlaybackPositionChangedListener, SeekBar.OnSeekBarChangeListener {


    /**
     * The adapter keeps the caller's list reference, so changes the caller makes to that list show
     * up here. A null element marks the loading row at that position.
     */
    private final List<ReactionDatum> mValues;
    private final ProfileRecyclerViewAdapter.OnListFragmentInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    /**
     * Used for resources, Glide, API settings and the service binding. The same context that bound
     * the service is the one that unbinds it on detach.
     */
    private Context mContext;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or detach. Every use
     * in this class checks for null first.
     */
    private AudioService audioService;
    /**
     * The row currently showing playback controls, or null when nothing is playing. Service
     * callbacks update only this row.
     */
    private  RecyclerView.ViewHolder currentHolder;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set when a page is requested and cleared only by setLoaded, so further scroll events request
     * nothing in between.
     */
    private boolean isLoading;
    /**
     * Minimum distance in rows from the end of the list before the next page is requested. For
     * example, with 30 items and row 20 last visible, 30 <= 20 + 10 triggers a load.
     */
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;
    /**
     * The id of the reaction being played. It is reset to the empty string whenever playback
     * stops, completes or fails, so no real id matches it then.
     */
    private String playingReactionId = "";


    public ProfileRecyclerViewAdapter(List<ReactionDatum> items, OnListFragmentInteractionListener listener, RecyclerView recyclerView, Context context) {
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;
        // The RecyclerView must already have a LinearLayoutManager set before this constructor
        // runs, because both the cast and the scroll listener depend on it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // The check runs on every scroll event, including scrolls up near the end. The
                // isLoading guard keeps one request outstanding at a time.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Ask to load more data
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();

                    }
                    // This is set even when no listener is registered. Without a listener, further
                    // requests stay blocked until setLoaded is called.
                    isLoading = true;
                }
            }
        });
        Intent intent = new Intent(mContext, AudioService.class);
        // Binding is asynchronous, so playback taps do nothing until onServiceConnected has stored
        // the service.
        mContext.bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);

        // The list leaves the window only when its screen is gone, so the service is let go then
        mRecyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // If the connection never completed, or the service already dropped, audioService
                // is null and unbinding is skipped.
                if (audioService != null) {
                    audioService.unRegisterOnPlaybackPositionChangedListener(ProfileRecyclerViewAdapter.this);
                    audioService.unRegisterOnStartPlayListener(ProfileRecyclerViewAdapter.this);
                    mContext.unbindService(mServerConn);
                    audioService = null;
                }
            }
        });
    }

    @Override
    public void onPlay(int duration) {
        // The service calls this once streaming starts. The spinner shown by handleOnPlaybackTouch
        // gives way to the pause icon, and the seek bar range becomes the track length so later
        // positions map onto it.
        if (currentHolder != null) {
            ((DataViewHolder) currentHolder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);
            ((DataViewHolder) currentHolder).mProgressBar.setVisibility(View.GONE);
            ((DataViewHolder) currentHolder).mSeekBar.setMax(duration);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the service. The setProgress calls made in onChanged arrive with
        // fromUser false, so they do not feed back into the service.
        if (fromUser) {
            if (audioService != null) {
                audioService.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onChanged(int playbackPosition) {
        if (currentHolder != null) {
            ((DataViewHolder) currentHolder).mSeekBar.setProgress(playbackPosition);
            // formatDuration treats the values as milliseconds, with zero padding. For example, a
            // max of 180000 and a position of 75000 display as 1:15 / 3:00.
            String totalDuration = DurationFormatUtils.formatDuration(((DataViewHolder) currentHolder).mSeekBar.getMax(), "m:ss", true);
            String currentDuration = DurationFormatUtils.formatDuration(playbackPosition, "m:ss", true);
            ((DataViewHolder) currentHolder).mDurationTextView.setText(currentDuration + " / " + totalDuration);
        }
    }

    @Override
    public void onCompletion() {
        // The row returns to its idle look and the tracking state is cleared, so the next tap
        // starts playback from scratch.
        if (currentHolder != null) {
            resetItemDisplay(currentHolder);
            playingReactionId = "";
            currentHolder = null;
        }
    }

    @Override
    public void onError(int what, int extra) {
        // Logs both player codes, shows a short toast, then clears the current row the same way
        // onCompletion does.
        Log.e("MediaPlayback", "Failed to stream audio - what: " + String.valueOf(what) + " - extra: " + String.valueOf(extra));
        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_media_playback_error), Toast.LENGTH_SHORT).show();
        if (currentHolder != null) {
            resetItemDisplay(currentHolder);
            playingReactionId = "";
            currentHolder = null;
        }
    }

    /**
     * Method that returns Layout based on Item View Type
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // If the view type is item should be data
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_reactions_item, parent, false);
            vh = new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new ProfileRecyclerViewAdapter.LoadingViewHolder(view);

        }

        return vh;


    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer; any other entry is a data row.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Rows are recycled, so every visible state is rewritten here. A row whose reaction
        // matches playingReactionId while the service plays gets the playing look and becomes
        // currentHolder again, so position updates reach the new view.
        if (holder instanceof DataViewHolder) {
            // bind your data
            ((DataViewHolder) holder).mItem = mValues.get(position);

            // Reset item display if is not playing.
            // This will be for scrolled items that are not showing playack information.
            if (audioService !=null && audioService.isPlaying() && playingReactionId.equals(((DataViewHolder) holder).mItem.getId())) {
                playingItemDisplay(holder);
                currentHolder = holder;
            } else {
                // Cancels any pending thumbnail load into this view. The new Glide load below is
                // issued after this, so the row still receives its image.
                Glide.clear(((DataViewHolder) holder).mPrankImageView);
                // Any other row gets the idle look, which undoes playback controls left over from
                // an earlier item in this view.
                resetItemDisplay(holder);
            }

            // Without prank data, the row falls back to the default title and the placeholder
            // drawable, with the same rounded-corner transform.
            if (((DataViewHolder) holder).mItem != null && ((DataViewHolder) holder).mItem.getPrank() != null) {
                ((DataViewHolder) holder).mTitleView.setText(((DataViewHolder) holder).mItem.getPrank().getName());
                // Corners are rounded by 10 dp converted to pixels. The memory cache and animation
                // are skipped, and the placeholder shows until the thumbnail arrives.
                Glide.with(mContext)
                        .load(((DataViewHolder) holder).mItem.getPrank().getPrankImages().getThumb())
                        .placeholder(R.drawable.default_prank_thumb)
                        .bitmapTransform(new RoundedCornersTransform(mContext, Utilities.convertDPtoPX(mContext, 10), 0))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .into(((DataViewHolder) holder).mPrankImageView);
            } else {
                ((DataViewHolder) holder).mTitleView.setText(mContext.getResources().getString(R.string.label_prank_title_default));
                Glide.with(mContext)
                        .load(R.drawable.default_prank_thumb)
                        .bitmapTransform(new RoundedCornersTransform(mContext, Utilities.convertDPtoPX(mContext, 10), 0))
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .into(((DataViewHolder) holder).mPrankImageView);

            }

            // Counts are shortened with zero decimal places before display.
            Integer playCount = ((DataViewHolder) holder).mItem.getPlays();
            ((DataViewHolder) holder).mPlayView.setText(
                    mContext.getResources().getString(R.string.label_plays_s, Utilities.shortNumberFormat(playCount, 0))
            );

            Integer commentCount = ((DataViewHolder) holder).mItem.getTotal().getComments();
            ((DataViewHolder) holder).mCommentView.setText(Utilities.shortNumberFormat(commentCount, 0));

            // The vote wrapper is hidden on every bind; playingItemDisplay shows it only while
            // this row plays.
            Integer upVoteCount = ((DataViewHolder) holder).mItem.getTotal().getVotes().getUp();
            ((DataViewHolder) holder).mUpVoteView.setText(Utilities.shortNumberFormat(upVoteCount, 0));
            ((DataViewHolder) holder).mVoteWrapper.setVisibility(View.GONE);

            ((DataViewHolder) holder).mToggleAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mItem is read at click time, so the tap acts on whatever reaction the
                    // recycled row holds at that moment.
                    handleOnPlaybackTouch(holder, ((DataViewHolder) holder).mItem);
                }
            });

            ((DataViewHolder) holder).mVoteUp.setText(mContext.getResources().getString(R.string.label_percent, ((DataViewHolder) holder).mItem.getTotal().getVotes().getUp()));
            ((DataViewHolder) holder).mVoteDown.setText(mContext.getResources().getString(R.string.label_percent, ((DataViewHolder) holder).mItem.getTotal().getVotes().getDown()));

            ((DataViewHolder) holder).mVoteUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons are restyled before the request is sent, so the choice shows at
                    // once, independent of the server response. Here 1 marks up and -1 marks down.
                    Styles.toggleVoteButtons(mContext, ((DataViewHolder) holder).mVoteUp, ((DataViewHolder) holder).mVoteDown, 1);
                    performVoteUp(((DataViewHolder) holder).mItem);
                }
            });

            ((DataViewHolder) holder).mVoteDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Styles.toggleVoteButtons(mContext, ((DataViewHolder) holder).mVoteUp, ((DataViewHolder) holder).mVoteDown, -1);
                    performVoteDown(((DataViewHolder) holder).mItem);
                }
            });

            // If the user has previously been voted.
            Styles.toggleVoteButtons(mContext, ((DataViewHolder) holder).mVoteUp, ((DataViewHolder) holder).mVoteDown, ((DataViewHolder) holder).mItem.getVoted());

            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the current row's display is reset before the detail screen opens. The
                    // reaction id travels as the REACTION_ID extra.
                    if (currentHolder != null) {
                        resetItemDisplay(currentHolder);
                    }

                    Intent intent = new Intent(v.getContext(), ReactionDetailActivity.class);
                    intent.putExtra("REACTION_ID", ((DataViewHolder) holder).mItem.getId());
                    v.getContext().startActivity(intent);
                }
            });

            ((DataViewHolder) holder).mSeekBar.setOnSeekBarChangeListener(this);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The footer shows an indeterminate spinner, since no page progress is known.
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
     * The caller must call this after a requested page has been appended; until then the scroll
     * listener requests nothing.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * The spinner in the footer row, looked up once when the row is inflated.
         */
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type. The adapter then registers for
            // start and position callbacks, and detach removes those registrations.
            AudioService.PlayServiceBinder binder = (AudioService.PlayServiceBinder) service;
            audioService = binder.getServiceInstance(); //Get instance of your service!
            audioService.registerOnPlaybackPositionChangedListener(ProfileRecyclerViewAdapter.this);
            audioService.registerOnStartPlayListener(ProfileRecyclerViewAdapter.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This only drops the reference. With audioService null, the detach handler later
            // skips unregistering and unbinding.
            audioService = null;
        }
    };

    /**
     * Method to handle audio playback triggered via the audio Button
     */
    private void handleOnPlaybackTouch(final RecyclerView.ViewHolder holder, ReactionDatum item) {

        // Taps before the service connects, or on a row without an item, are ignored.
        if (item != null && audioService != null) {
            // Stop the current item from playing if the holder is not the current holder and is not the same reaction
            if (currentHolder != null  && !(item.getId().equals(playingReactionId))) {
                // A tap on a different reaction while one is current first stops it and resets its
                // row. The branch below then depends on what isPlaying reports after that stop.
                resetItemDisplay(currentHolder);
                audioService.stopAudio();
            }

            // A tap on the reaction already playing lands in the else branch and stops it.
            // Otherwise playback starts, and the button shows a spinner instead of an icon until
            // onPlay reports the duration.
            if (!audioService.isPlaying()) {
                audioService.playAudio(item.getRecording());
                playingItemDisplay(holder);

                // Remove icon and show progress
                ((DataViewHolder) holder).mToggleAudioButton.setImageResource(0);
                ((DataViewHolder) holder).mProgressBar.setVisibility(View.VISIBLE);

                // The id and the holder are stored so that service callbacks and rebinding after
                // scrolling can find this row.
                playingReactionId = item.getId();
                currentHolder = holder;
            } else {
                audioService.stopAudio();
                resetItemDisplay(holder);

                // Clearing both fields means later callbacks touch no row and rebinding matches no
                // reaction.
                playingReactionId = "";
                currentHolder = null;

            }
        }
    }

    /**
     * Method to hide/reset item to default state
     * @param holder
     */
    private void resetItemDisplay(RecyclerView.ViewHolder holder) {
        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_play_circle_outline);
        ((DataViewHolder) holder).mVoteWrapper.setVisibility(View.GONE);
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.GONE);
        ((DataViewHolder) holder).mSeekBar.setProgress(0);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mUserTextView.setVisibility(View.GONE);
        ((DataViewHolder) holder).mUserImageView.setVisibility(View.GONE);
        ((DataViewHolder) holder).mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Method that shows playing item display
     * @param holder
     */
    private void playingItemDisplay(RecyclerView.ViewHolder holder){
        // Set pause button icon
        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);


        ((DataViewHolder) holder).mVoteWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.GONE);

    }

    /**
     * Method that performs rest request to perform upvote
     * @param item
     */
    private void performVoteUp(ReactionDatum item) {
        ApplicationSettings applicationSettings = new ApplicationSettings(mContext);
        // Each vote builds a new client that carries the stored JWT. enqueue sends the call
        // asynchronously and reports back through the callback.
        RequestInterface request = ServiceGenerator.createService(RequestInterface.class, applicationSettings.getJwtToken());
        Call<Empty> call = request.performReactionUpVote(item.getId());
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                Empty result = response.body();
                //TODO: what do if !success. Show error message
                Log.v("VOTING", "UPVOTE WAS PERFORMED" + String.valueOf(response.code()));
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                // Network failures are only logged; the button styling set on click stays as it
                // is.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Method that performs rest request to perform downvote
     * @param item
     */
    private void performVoteDown(ReactionDatum item) {
        ApplicationSettings applicationSettings = new ApplicationSettings(mContext);
        RequestInterface request = ServiceGenerator.createService(RequestInterface.class, applicationSettings.getJwtToken());
        // Same flow as the up vote, against the down-vote endpoint. The log line here carries no
        // status code.
        Call<Empty> call = request.performReactionDownVote(item.getId());
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                Empty result = response.body();
                //TODO: what do if !success. Show error message
                Log.v("VOTING", "DOWNVOTE WAS PERFORMED");
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * ViewHolder class
     */
    class DataViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reassigned on every bind; the click listeners read it when tapped.
         */
        ReactionDatum mItem;
        final TextView mTitleView;
        final TextView mPlayView;
        final TextView mUpVoteView;
        final TextView mCommentView;
        final View mView;
        final LinearLayout mVoteWrapper;
        final RelativeLayout mPrankDataWrapper;
        final ImageView mToggleAudioButton;
        final LinearLayout mAudioProgressWrapper;
        final SeekBar mSeekBar;
        final TextView mDurationTextView;
        final Button mVoteUp;
        final Button mVoteDown;
        final TextView mUserTextView;
        final ImageView mUserImageView;
        final  ImageView mPrankImageView;
        final ProgressBar mProgressBar;

        /**
         * Every child view is looked up once when the row is inflated, so binding only sets
         * values.
         */
        DataViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.prankTitle);
            mPlayView = (TextView) view.findViewById(R.id.playCount);
            mUpVoteView = (TextView) view.findViewById(R.id.voteUpCount);
            mCommentView = (TextView) view.findViewById(R.id.commentCount);
            mVoteWrapper = (LinearLayout) view.findViewById(R.id.voteWrapper);
            mPrankDataWrapper = (RelativeLayout) view.findViewById(R.id.prankDataWrapper);
            mAudioProgressWrapper = (LinearLayout) view.findViewById(R.id.audioProgressWrapper);
            mToggleAudioButton = (ImageView) view.findViewById(R.id.toggleAudioButton);
            mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            mDurationTextView = (TextView) view.findViewById(R.id.durationTextView);
            mVoteUp = (Button) view.findViewById(R.id.voteUpButton);
            mVoteDown = (Button) view.findViewById(R.id.voteDownButton);
            mUserTextView = (TextView) view.findViewById(R.id.userTextView);
            mUserImageView = (ImageView) view.findViewById(R.id.userImageView);
            mPrankImageView = (ImageView) view.findViewById(R.id.prankImageView);
            // The spinner shown in place of the play icon while the stream starts.
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        }

    }

    /**
     * Helper interface
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ReactionDatum item);
    }
}
