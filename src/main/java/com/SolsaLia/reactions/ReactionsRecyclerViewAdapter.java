/*
 * Shows a list of reaction items with inline audio playback, up and down voting and endless
 * loading, using a bound AudioService for sound and Retrofit calls for votes and play counts. The
 * constructor adds a scroll listener that asks for more data near the end of the list and binds
 * the service; once connected, the service reports playback start, position, completion and errors
 * back to this adapter. Each tap on a play button goes through handleOnPlaybackTouch, which keeps
 * playingReactionId and currentHolder in step so that those callbacks update the right row.
 * onBindViewHolder uses the same two fields to restore a recycled row's playing look. When the
 * RecyclerView leaves the window, the listeners are unregistered and the service is unbound.
 */
package com.SolsaLia.reactions;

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
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.components.Styles;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.ReactionDetailActivity;
import com.bumptech.glide.Glide;
import com.tapjoy.Tapjoy;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ReactionDatum} list with inline audio playback,
 * voting and endless loading.
 */
public class ReactionsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AudioService.OnStartPlayListener, AudioService.OnPlaybackPositionChangedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Backing list shared with the caller; a null element is shown as a loading row (see
     * getItemViewType), and the adapter itself never adds or removes entries.
     */
    private final List<ReactionDatum> mValues;
    private final OnListFragmentInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private Context mContext;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set to true when a load is requested and cleared only by setLoaded, so the owner must call
     * setLoaded after appending data or no further loads are requested.
     */
    private boolean isLoading;
    /**
     * Number of rows from the end at which loading starts: with 20 items and the last visible
     * position at 14, 20 <= 14 + 6 holds and a load is requested.
     */
    private int visibleThreshold = 6;
    private int lastVisibleItem, totalItemCount;
    private ApplicationSettings settings;
    /**
     * Id of the reaction started from this list; an empty value means none, which
     * handleOnPlaybackTouch tests with isEmpty.
     */
    private String playingReactionId = "";
    /**
     * Row showing the playing reaction; service callbacks only touch this holder, so it is cleared
     * or moved whenever that row is reset or rebound.
     */
    private RecyclerView.ViewHolder currentHolder;
    /**
     * Null until onServiceConnected runs and again after disconnect or detach; play taps and seeks
     * are ignored while it is null.
     */
    private AudioService audioService;

    private ServiceConnection mServerConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service to return its PlayServiceBinder, which gives direct
            // access to the service object.
            AudioService.PlayServiceBinder binder = (AudioService.PlayServiceBinder)service;
            audioService = binder.getServiceInstance(); //Get instance of your service!
            // Registering both listeners makes the service call onPlay, onChanged and the other
            // playback callbacks on this adapter.
            audioService.registerOnPlaybackPositionChangedListener(ReactionsRecyclerViewAdapter.this);
            audioService.registerOnStartPlayListener(ReactionsRecyclerViewAdapter.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };


    /**
     * The RecyclerView must use a LinearLayoutManager because of the cast below; when it is null,
     * no scroll listener, settings or service binding is set up.
     */
    public ReactionsRecyclerViewAdapter(List<ReactionDatum> items, OnListFragmentInteractionListener listener, RecyclerView recyclerView, Context context) {
        mValues = items;
        mListener = listener;
        mRecyclerView = recyclerView;
        mContext = context;

        if(mRecyclerView != null) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The count includes any null loading row at the end of the list.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // The isLoading guard keeps repeated scroll events from firing more than one
                    // request before setLoaded is called.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, which blocks later
                        // triggers until setLoaded.
                        isLoading = true;
                    }
                }
            });

            settings = new ApplicationSettings(mContext);

            //bind service
            try {
                Intent intent = new Intent(mContext, AudioService.class);
                // Binding is asynchronous and BIND_AUTO_CREATE starts the service if needed; taps
                // before onServiceConnected find audioService null and do nothing.
                mContext.bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // A failed bind is only logged; the list still shows and votes, but playback stays
                // unavailable.
                Log.e("BINDAUDIOSERVICE", "Exception: " + e.getMessage());
            }

            // The list leaves the window only when its screen is gone, so the service is let go then
            mRecyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // The listeners are unregistered before unbinding so the service no longer
                    // calls into views that are gone, and the field is nulled so a second detach
                    // does not unbind again.
                    if (audioService != null) {
                        audioService.unRegisterOnPlaybackPositionChangedListener(ReactionsRecyclerViewAdapter.this);
                        audioService.unRegisterOnStartPlayListener(ReactionsRecyclerViewAdapter.this);
                        mContext.unbindService(mServerConn);
                        audioService = null;
                    }
                }
            });

        }

    }


    /**
     * Called when playback starts; shows the pause icon and sets the seek bar range.
     */
    @Override
    public void onPlay(int duration) {

        // The buffering spinner shown by handleOnPlaybackTouch is replaced by the pause icon, and
        // the seek bar's maximum becomes the duration so later positions from onChanged map onto
        // the bar.
        if (currentHolder != null) {
            ((DataViewHolder) currentHolder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);
            ((DataViewHolder) currentHolder).mProgressBar.setVisibility(View.GONE);
            ((DataViewHolder) currentHolder).mSeekBar.setMax(duration);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags seek: onChanged calls setProgress, which also fires this method with
        // fromUser false, and seeking on that too would feed each position update back into the
        // player.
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
     * Moves the current row's seek bar and text; positions are formatted as milliseconds, so a max
     * of 95000 and a position of 61000 show "1:01 / 1:35".
     */
    @Override
    public void onChanged(int newPos) {

        if (currentHolder != null) {
            ((DataViewHolder) currentHolder).mSeekBar.setProgress(newPos);
            String totalDuration = DurationFormatUtils.formatDuration(((DataViewHolder) currentHolder).mSeekBar.getMax(), "m:ss", true);
            String currentDuration = DurationFormatUtils.formatDuration(newPos, "m:ss", true);
            ((DataViewHolder) currentHolder).mDurationTextView.setText(currentDuration + " / " + totalDuration);
        }

    }


    /**
     * Drops the keep-screen-on flag added when playback started; mContext must be an Activity for
     * these casts.
     */
    @Override
    public void onCompletion() {
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resetCurrentItem();
    }


    /**
     * Clears the screen flag and the playing row in the same way as a normal completion, then logs
     * the player's codes and shows a short toast.
     */
    @Override
    public void onError(int what, int extra) {
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resetCurrentItem();
        Log.e("MediaPlayback", "Failed to stream audio - what: " + String.valueOf(what) + " - extra: " + String.valueOf(extra));
        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_media_playback_error), Toast.LENGTH_SHORT).show();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View view;
        // Any view type other than VIEW_TYPE_ITEM is inflated as the loading row.
        if (viewType == VIEW_TYPE_ITEM) {

            view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_reactions_item, parent, false);
            vh = new DataViewHolder(view);

        } else {

            view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_progress_item, parent, false);
            vh = new LoadingViewHolder(view);

        }

        return vh;

    }


    @Override
    public int getItemViewType(int position) {
        // A null entry in mValues marks the loading row, so one list holds both data and the
        // footer spinner.
        return mValues.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DataViewHolder) {

            ((DataViewHolder) holder).mItem = mValues.get(position);

            // Holders are recycled, so a row scrolled back into view for the playing reaction gets
            // the playing look again and becomes currentHolder, letting progress updates reach it.
            if( audioService != null && audioService.isPlaying() && playingReactionId.equals(((DataViewHolder) holder).mItem.getId())) {
                playingItemDisplay(holder);
                currentHolder = holder;
            } else {
                resetItemDisplay(holder);
                // Drops currentHolder only if this holder now shows a different item, so position
                // callbacks stop drawing on a row that displays another reaction.
                if (holder == currentHolder && !playingReactionId.equals(((DataViewHolder) holder).mItem.getId())) {
                    currentHolder = null;
                }
            }

            // The title comes from the description when it is present and not empty, otherwise
            // from the prank name, and falls back to a default label when there is no prank.
            if (((DataViewHolder) holder).mItem != null && ((DataViewHolder) holder).mItem.getPrank() != null) {
                if (((DataViewHolder) holder).mItem.getDescription() != null && !((DataViewHolder) holder).mItem.getDescription().isEmpty()) {
                    ((DataViewHolder) holder).mTitleView.setText(((DataViewHolder) holder).mItem.getDescription());
                } else {
                    ((DataViewHolder) holder).mTitleView.setText(((DataViewHolder) holder).mItem.getPrank().getName());
                }
            } else {
                ((DataViewHolder) holder).mTitleView.setText(mContext.getResources().getString(R.string.label_prank_title_default));
            }


            if (((DataViewHolder) holder).mItem != null && ((DataViewHolder) holder).mItem.getUser() != null && ((DataViewHolder) holder).mItem.getUser().getUsername() != null && !((DataViewHolder) holder).mItem.getUser().getUsername().isEmpty()) {
                ((DataViewHolder) holder).mUserTextView.setText(((DataViewHolder) holder).mItem.getUser().getUsername());
            } else {
                ((DataViewHolder) holder).mUserTextView.setText(mContext.getResources().getString(R.string.label_username_default));
            }



            // Any exception from the chained getters or the load, such as a missing prank or image
            // set, is caught and the default thumbnail is shown instead; corners are rounded to
            // 10dp converted to pixels.
            try {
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
                    .load(R.drawable.default_prank_thumb)
                    .into(((DataViewHolder) holder).mPrankImageView);
            }


            if (((DataViewHolder) holder).mItem != null) {
                Integer playCount = ((DataViewHolder) holder).mItem.getPlays();
                ((DataViewHolder) holder).mPlayView.setText(mContext.getResources().getString(R.string.label_plays_s, Utilities.shortNumberFormat(playCount, 0)));
            }

            // Comment count and icon are shown only when the display-comments setting equals "1";
            // otherwise this bind leaves their visibility as it is.
            if (settings.getDisplayComments().equals("1")) {
                Integer commentCount = ((DataViewHolder) holder).mItem.getTotal().getComments();
                ((DataViewHolder) holder).mCommentView.setText(Utilities.shortNumberFormat(commentCount, 0));
                ((DataViewHolder) holder).mCommentView.setVisibility(View.VISIBLE);
                ((DataViewHolder) holder).mCommentImage.setVisibility(View.VISIBLE);
            }


            // The up vote value is shown through the label_percent string.
            Integer upVoteCount = ((DataViewHolder) holder).mItem.getTotal().getVotes().getUp();
            ((DataViewHolder) holder).mUpVoteView.setText(mContext.getResources().getString(R.string.label_percent, upVoteCount));
            ((DataViewHolder) holder).mVoteWrapper.setVisibility(View.GONE);

            ((DataViewHolder) holder).mToggleAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnPlaybackTouch(holder, ((DataViewHolder) holder).mItem);
                }
            });


            ((DataViewHolder) holder).mVoteUp.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(((DataViewHolder) holder).mItem.getTotal().getVotes().getAllUp()));
            ((DataViewHolder) holder).mVoteDown.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(((DataViewHolder) holder).mItem.getTotal().getVotes().getAllDown()));

            ((DataViewHolder) holder).mVoteUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users who are not logged in get the login dialog and no request is sent.
                    if (!settings.isUserLoggedIn()) {
                        SharedDialogs.loginDialog(mContext);
                    } else {
                        // Button styles change at once with 1 for up and -1 for down, before the
                        // server answers.
                        Styles.toggleVoteButtons(mContext, ((DataViewHolder) holder).mVoteUp, ((DataViewHolder) holder).mVoteDown, 1);
                        performVoteUp(((DataViewHolder) holder).mItem);
                    }
                }
            });
            ((DataViewHolder) holder).mVoteDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!settings.isUserLoggedIn()) {
                        SharedDialogs.loginDialog(mContext);
                    } else {
                        Styles.toggleVoteButtons(mContext, ((DataViewHolder) holder).mVoteUp, ((DataViewHolder) holder).mVoteDown, -1);
                        performVoteDown(((DataViewHolder) holder).mItem);
                    }
                }
            });

            // Each bind restores the button styles from the item's recorded vote, so recycled rows
            // do not keep another item's state.
            Styles.toggleVoteButtons(mContext, ((DataViewHolder) holder).mVoteUp, ((DataViewHolder) holder).mVoteDown, ((DataViewHolder) holder).mItem.getVoted());

            ((DataViewHolder) holder).mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The playing row's display and id are reset before the detail screen opens;
                    // no stop request is sent to the service here.
                    resetCurrentItem();
                    Intent intent = new Intent(v.getContext(), ReactionDetailActivity.class);
                    intent.putExtra("REACTION_ID", ((DataViewHolder) holder).mItem.getId());
                    v.getContext().startActivity(intent);
                }
            });

            ((DataViewHolder) holder).mSeekBar.setOnSeekBarChangeListener(this);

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
     * Views are looked up once per inflated row; mItem is replaced on every bind and read by the
     * click listeners.
     */
    class DataViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView mTitleView;
        final TextView mPlayView;
        final TextView mUpVoteView;
        final TextView mCommentView;
        final ImageView mCommentImage;
        final LinearLayout mVoteWrapper;
        final RelativeLayout mPrankDataWrapper;
        final LinearLayout mAudioProgressWrapper;
        final ImageView mToggleAudioButton;
        final ImageView mPrankImageView;
        final SeekBar mSeekBar;
        final TextView mDurationTextView;
        final Button mVoteUp;
        final Button mVoteDown;
        final TextView mUserTextView;
        final ProgressBar mProgressBar;
        ReactionDatum mItem;

        DataViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.prankTitle);
            mPlayView = (TextView) view.findViewById(R.id.playCount);
            mUpVoteView = (TextView) view.findViewById(R.id.voteUpCount);
            mCommentView = (TextView) view.findViewById(R.id.commentCount);
            mCommentImage = (ImageView) view.findViewById(R.id.commentImageView);
            mVoteWrapper = (LinearLayout) view.findViewById(R.id.voteWrapper);
            mPrankDataWrapper = (RelativeLayout) view.findViewById(R.id.prankDataWrapper);
            mAudioProgressWrapper = (LinearLayout) view.findViewById(R.id.audioProgressWrapper);
            mToggleAudioButton = (ImageView) view.findViewById(R.id.toggleAudioButton);
            mPrankImageView = (ImageView) view.findViewById(R.id.prankImageView);
            mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
            mDurationTextView = (TextView) view.findViewById(R.id.durationTextView);
            mVoteUp = (Button) view.findViewById(R.id.voteUpButton);
            mVoteDown = (Button) view.findViewById(R.id.voteDownButton);
            mUserTextView = (TextView) view.findViewById(R.id.userTextView);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }

    }


    /**
     * Holder for the footer row shown while more data loads.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }


    /**
     * Must be called by the owner after a load finishes so that scrolling can request the next
     * page.
     */
    public void setLoaded() {
        isLoading = false;
    }


    /**
     * If another reaction is playing, it is stopped and its row reset first; then a tap on a
     * stopped item starts it, and a tap while playing stops it. For example, with A playing,
     * tapping B stops A, resets A's row and starts B.
     */
    private void handleOnPlaybackTouch(RecyclerView.ViewHolder holder, ReactionDatum item ) {

        if (item != null && audioService != null) {

            if (!playingReactionId.isEmpty() && !item.getId().equals(playingReactionId)) {
                audioService.stopAudio();
                resetCurrentItem();
            }

            // The branch depends only on the service's isPlaying result at this point.
            if (!audioService.isPlaying()) {
                ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                audioService.playAudio(item.getRecording());
                Tapjoy.trackEvent("playback_reaction");

                // The icon is cleared and a spinner shown while the stream buffers; onPlay later
                // replaces them with the pause icon.
                playingItemDisplay(holder);
                ((DataViewHolder) holder).mToggleAudioButton.setImageResource(0);
                ((DataViewHolder) holder).mProgressBar.setVisibility(View.VISIBLE);
                // The id and holder are stored before the service reports a start so that onPlay
                // and onChanged find this row.
                playingReactionId = item.getId();
                currentHolder = holder;
                // A play count request is sent on every start from this list.
                performPlayCount(item);
            } else {
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Stopping resets the tapped row and clears both tracking fields so later rebinds
                // show it as idle.
                audioService.stopAudio();

                resetItemDisplay(holder);
                playingReactionId = "";
                currentHolder = null;
            }
        }
    }


    /**
     * Does nothing when no row is current; it resets only the display and tracking fields and does
     * not talk to the service.
     */
    public void resetCurrentItem() {

        if (currentHolder != null) {
            resetItemDisplay(currentHolder);
            playingReactionId = "";
            currentHolder = null;
        }

    }

    private void resetItemDisplay(RecyclerView.ViewHolder holder) {

        // Cancels any pending image load on this view; onBindViewHolder calls this before starting
        // its own Glide load.
        Glide.clear(((DataViewHolder) holder).mPrankImageView);
        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_play_circle_outline);
        ((DataViewHolder) holder).mVoteWrapper.setVisibility(View.GONE);
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.GONE);
        ((DataViewHolder) holder).mSeekBar.setProgress(0);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mProgressBar.setVisibility(View.GONE);

    }

    /**
     * Playing rows hide the prank details and show the vote and progress areas in their place.
     */
    private void playingItemDisplay(RecyclerView.ViewHolder holder) {

        ((DataViewHolder) holder).mToggleAudioButton.setImageResource(R.drawable.ic_pause);
        ((DataViewHolder) holder).mVoteWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mAudioProgressWrapper.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).mPrankDataWrapper.setVisibility(View.GONE);

    }


    /**
     * Sends the up vote with the stored JWT token. On success it looks up the row by the item's
     * current index and shows the item's total plus one; if the row is off screen, the lookup
     * gives null and the resulting exception is swallowed, so only a visible row changes.
     */
    private void performVoteUp(final ReactionDatum data) {

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.performReactionUpVote(data.getId());

        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {

                if (response.isSuccessful()) {
                    try {
                        RecyclerView.ViewHolder votedHolder = mRecyclerView.findViewHolderForAdapterPosition(mValues.indexOf(data));
                        ((DataViewHolder) votedHolder).mVoteUp.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(data.getTotal().getVotes().getAllUp() + 1));
                    } catch (Exception e) { }
                }

                Log.v("VOTING", "UPVOTE WAS PERFORMED" + String.valueOf(response.code()));

            }
            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error",String.valueOf(t.getMessage()));
            }
        });

    }


    /**
     * Same flow as performVoteUp, using the down vote call and the down total plus one.
     */
    private void performVoteDown(final ReactionDatum data) {

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.performReactionDownVote(data.getId());

        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {

                if (response.isSuccessful()) {
                    try {
                        RecyclerView.ViewHolder votedHolder = mRecyclerView.findViewHolderForAdapterPosition(mValues.indexOf(data));
                        ((DataViewHolder) votedHolder).mVoteDown.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(data.getTotal().getVotes().getAllDown() + 1));
                    } catch (Exception e) { }
                }

                Log.v("VOTING", "DOWNVOTE WAS PERFORMED");

            }
            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error",String.valueOf(t.getMessage()));
            }
        });

    }


    /**
     * Records a play on the server; the response is only logged and does not change the list.
     */
    private void performPlayCount(ReactionDatum data) {

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.performReactionPlayCount(data.getId());

        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {

                Log.v("PLAY", "Reation was marked ask Played");

            }
            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error",String.valueOf(t.getMessage()));
            }
        });

    }


    /**
     * Callback for interactions with items of the list.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives the item a list interaction refers to.
         */
        void onListFragmentInteraction(ReactionDatum item);
    }


}
