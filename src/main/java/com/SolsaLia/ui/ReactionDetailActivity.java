package com.SolsaLia.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.comments.CommentsActivity;
import com.SolsaLia.components.RoundedCornersTransform;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.components.Styles;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.services.AudioService;
import com.bumptech.glide.Glide;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One public reaction, opened from a reactions or profile row or a deep link: what the row shows
 * (title, user, plays, votes) with playback, voting, its comments and a way to send the prank.
 */
@AppDeepLink("/reactions/{REACTION_ID}")
@WebDeepLink("/reactions/{REACTION_ID}")
public class ReactionDetailActivity extends AppCompatActivity implements AudioService.OnStartPlayListener, AudioService.OnPlaybackPositionChangedListener, SeekBar.OnSeekBarChangeListener {

    private ApplicationSettings settings;
    private AudioService audioService;
    private ReactionDatum mReaction;
    /**
     * What the user asked for: true from the play touch on, before the stream is ready.
     */
    private boolean isAudioPlaying = false;

    private ProgressBar mProgressBar;
    private LinearLayout mContentWrapper;
    private ImageView mPrankImageView;
    private TextView mTitleTextView;
    private TextView mUserTextView;
    private TextView mPlayCountTextView;
    private ImageView mToggleAudioButton;
    private ProgressBar mAudioProgressBar;
    private SeekBar mSeekBar;
    private TextView mDurationTextView;
    private Button mVoteUpButton;
    private Button mVoteDownButton;
    private Button mCommentButton;
    private Button mSendPrankButton;

    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioService.PlayServiceBinder binder = (AudioService.PlayServiceBinder) service;
            audioService = binder.getServiceInstance();
            audioService.registerOnPlaybackPositionChangedListener(ReactionDetailActivity.this);
            audioService.registerOnStartPlayListener(ReactionDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reaction_detail);

        settings = new ApplicationSettings(this);

        // Rows and the deep link "/reactions/{REACTION_ID}" both pass the id under this key
        String reactionId = getIntent().getStringExtra("REACTION_ID");
        if (reactionId == null || reactionId.isEmpty()) {
            finish();
            return;
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mContentWrapper = (LinearLayout) findViewById(R.id.contentWrapper);
        mPrankImageView = (ImageView) findViewById(R.id.prankImageView);
        mTitleTextView = (TextView) findViewById(R.id.prankTitle);
        mUserTextView = (TextView) findViewById(R.id.userTextView);
        mPlayCountTextView = (TextView) findViewById(R.id.playCount);
        mToggleAudioButton = (ImageView) findViewById(R.id.toggleAudioButton);
        mAudioProgressBar = (ProgressBar) findViewById(R.id.audioProgressBar);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mDurationTextView = (TextView) findViewById(R.id.durationTextView);
        mVoteUpButton = (Button) findViewById(R.id.voteUpButton);
        mVoteDownButton = (Button) findViewById(R.id.voteDownButton);
        mCommentButton = (Button) findViewById(R.id.commentButton);
        mSendPrankButton = (Button) findViewById(R.id.sendPrankButton);

        mSeekBar.setOnSeekBarChangeListener(this);

        getReaction(reactionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, AudioService.class);
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing keeps playing once the screen is left
        if (audioService != null) {
            audioService.stopAudio();
            audioService.unRegisterOnPlaybackPositionChangedListener(this);
            audioService.unRegisterOnStartPlayListener(this);
            unbindService(mServerConn);
            audioService = null;
        }
        if (mSeekBar != null) {
            resetPlayback();
        }
    }

    private void getReaction(String id) {
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<ReactionDatum> call = requestInterface.getReaction(id);
        call.enqueue(new Callback<ReactionDatum>() {
            @Override
            public void onResponse(Call<ReactionDatum> call, Response<ReactionDatum> response) {
                mProgressBar.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(ReactionDetailActivity.this, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    mReaction = response.body();
                    showReaction();
                }
            }

            @Override
            public void onFailure(Call<ReactionDatum> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Fills the screen the way a reactions row is filled.
     */
    private void showReaction() {
        // The user's description when there is one, else the prank's name
        if (mReaction.getPrank() != null) {
            if (mReaction.getDescription() != null && !mReaction.getDescription().isEmpty()) {
                mTitleTextView.setText(mReaction.getDescription());
            } else {
                mTitleTextView.setText(mReaction.getPrank().getName());
            }
        } else {
            mTitleTextView.setText(getResources().getString(R.string.label_prank_title_default));
        }

        if (mReaction.getUser() != null && mReaction.getUser().getUsername() != null && !mReaction.getUser().getUsername().isEmpty()) {
            mUserTextView.setText(mReaction.getUser().getUsername());
        } else {
            mUserTextView.setText(getResources().getString(R.string.label_username_default));
        }

        try {
            Glide.with(this)
                    .load(mReaction.getPrank().getPrankImages().getThumb())
                    .placeholder(R.drawable.default_prank_thumb)
                    .bitmapTransform(new RoundedCornersTransform(this, Utilities.convertDPtoPX(this, 10), 0))
                    .dontAnimate()
                    .into(mPrankImageView);
        } catch (Exception e) {
            Log.e("GlideImageLoad", "Could not load image of prank: " + e.getMessage());
        }

        mPlayCountTextView.setText(getResources().getString(R.string.label_plays_s, Utilities.shortNumberFormat(mReaction.getPlays(), 0)));

        mToggleAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOnPlaybackTouch();
            }
        });

        if (mReaction.getTotal() != null && mReaction.getTotal().getVotes() != null) {
            showVoteCounts(0, 0);
        }
        Styles.toggleVoteButtons(this, mVoteUpButton, mVoteDownButton, mReaction.getVoted() != null ? mReaction.getVoted() : 0);
        mVoteUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVote(true);
            }
        });
        mVoteDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVote(false);
            }
        });

        // Comments are offered as in the call details: only when the server setting is "1"
        if (settings.getDisplayComments().equals("1")) {
            Integer comments = mReaction.getTotal() != null ? mReaction.getTotal().getComments() : null;
            mCommentButton.setText(getResources().getString(R.string.label_comments, comments != null ? comments : 0));
            mCommentButton.setVisibility(View.VISIBLE);
            mCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), CommentsActivity.class);
                    intent.putExtra("TYPE", "reactions");
                    intent.putExtra("ITEM_ID", mReaction.getId());
                    v.getContext().startActivity(intent);
                }
            });
        }

        if (mReaction.getPrank() != null && mReaction.getPrank().isEnabled()) {
            mSendPrankButton.setVisibility(View.VISIBLE);
            mSendPrankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PrankDetailsActivity.class);
                    intent.putExtra("PRANK_OBJ", mReaction.getPrank());
                    v.getContext().startActivity(intent);
                }
            });
        }

        mContentWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the vote totals, each moved by the vote just sent in place of the user's earlier one (-1, 0 or 1).
     */
    private void showVoteCounts(int addUp, int addDown) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        Integer up = mReaction.getTotal().getVotes().getAllUp();
        Integer down = mReaction.getTotal().getVotes().getAllDown();
        mVoteUpButton.setText(format.format((up != null ? up : 0) + addUp));
        mVoteDownButton.setText(format.format((down != null ? down : 0) + addDown));
    }

    private void performVote(final boolean up) {
        // Voting needs an account; the login dialog is offered instead
        if (!settings.isUserLoggedIn()) {
            SharedDialogs.loginDialog(this);
            return;
        }
        Styles.toggleVoteButtons(this, mVoteUpButton, mVoteDownButton, up ? 1 : -1);

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = up ? requestInterface.performReactionUpVote(mReaction.getId()) : requestInterface.performReactionDownVote(mReaction.getId());
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (response.isSuccessful() && mReaction.getTotal() != null && mReaction.getTotal().getVotes() != null) {
                    int voted = mReaction.getVoted() != null ? mReaction.getVoted() : 0;
                    showVoteCounts((up ? 1 : 0) - (voted == 1 ? 1 : 0), (up ? 0 : 1) - (voted == -1 ? 1 : 0));
                }
                Log.v("VOTING", (up ? "UPVOTE" : "DOWNVOTE") + " WAS PERFORMED " + String.valueOf(response.code()));
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void handleOnPlaybackTouch() {
        if (audioService == null) {
            return;
        }
        if (!isAudioPlaying) {
            // A bar past 0 means a paused stream, which resumes; otherwise the recording starts
            if (mSeekBar.getProgress() > 0) {
                audioService.resumeAudio();
                mToggleAudioButton.setImageResource(R.drawable.ic_pause);
            } else {
                audioService.playAudio(mReaction.getRecording() != null ? mReaction.getRecording() : "");
                // The spinner shows until onPlay reports the stream ready
                mToggleAudioButton.setVisibility(View.INVISIBLE);
                mAudioProgressBar.setVisibility(View.VISIBLE);
                Tapjoy.trackEvent("playback_reaction");
                performPlayCount();
            }
            isAudioPlaying = true;
        } else {
            audioService.pauseAudio();
            isAudioPlaying = false;
            mToggleAudioButton.setImageResource(R.drawable.ic_play_circle_outline);
        }
    }

    private void performPlayCount() {
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.performReactionPlayCount(mReaction.getId());
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                Log.v("PLAY", "Reaction was marked as played");
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void resetPlayback() {
        isAudioPlaying = false;
        mSeekBar.setProgress(0);
        mAudioProgressBar.setVisibility(View.GONE);
        mToggleAudioButton.setVisibility(View.VISIBLE);
        mToggleAudioButton.setImageResource(R.drawable.ic_play_circle_outline);
        mDurationTextView.setText(getResources().getString(R.string.audio_timer_default,
                DurationFormatUtils.formatDuration(mSeekBar.getMax(), "m:ss", true)));
    }

    @Override
    public void onPlay(int duration) {
        mToggleAudioButton.setVisibility(View.VISIBLE);
        mToggleAudioButton.setImageResource(R.drawable.ic_pause);
        mAudioProgressBar.setVisibility(View.GONE);
        mSeekBar.setMax(duration);
    }

    @Override
    public void onChanged(int playbackPosition) {
        mSeekBar.setProgress(playbackPosition);
        String totalDuration = DurationFormatUtils.formatDuration(mSeekBar.getMax(), "m:ss", true);
        String currentDuration = DurationFormatUtils.formatDuration(playbackPosition, "m:ss", true);
        mDurationTextView.setText(currentDuration + " / " + totalDuration);
    }

    @Override
    public void onCompletion() {
        resetPlayback();
    }

    @Override
    public void onError(int what, int extra) {
        resetPlayback();
        Log.e("MediaPlayback", "Failed to stream audio - what: " + String.valueOf(what) + " - extra: " + String.valueOf(extra));
        Toast.makeText(this, getResources().getString(R.string.toast_media_playback_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's drags seek; onChanged moves the bar too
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
}
