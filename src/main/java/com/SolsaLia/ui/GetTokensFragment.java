package com.SolsaLia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.components.SharedDialogs;
import com.appsee.Appsee;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.unity3d.ads.misc.Utilities;

/**
 * The global navigation root fragment for getting video/offerwall
 */

public class GetTokensFragment extends Fragment implements TJPlacementListener {

    private OnFragmentInteractionListener mListener;

    /**
     * Local copy of the stored video count. It is loaded when the view is built, then incremented
     * and written back after each closed video.
     */
    private Integer mVideoCount = 0;
    private ApplicationSettings settings;
    private TextView mVideoCounterTextView;

    public GetTokensFragment() {
        // Required empty public constructor
    }

    public static GetTokensFragment newInstance() {
        GetTokensFragment fragment = new GetTokensFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The fragment must be hosted by MainActivity, or the cast for setActionBarTitle throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_get_tokens, container, false);

        // Set UI
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.title_fragment_get_tokens), "", false);

        // Track the screen
        Appsee.startScreen("GetTokensFragment");

        // Init video ad network using userId
        settings = new ApplicationSettings(getActivity());
        // Ad setup and the counter label run only for logged-in or anonymous users. For anyone
        // else mVideoCounterTextView stays null.
        if (settings.isUserLoggedIn() || settings.isUserAnonymous()) {
            // Get the video count from applicationSettings
            mVideoCount = settings.getVideoRewardCurrentCount();

            // Set up the iron source network
            IronSource.setRewardedVideoListener(mRewardedVideoListener);
            IronSource.setOfferwallListener(mOfferwallListener);
            // Listeners and the user id are registered before init, so they are already in place
            // when the session starts.
            IronSource.setUserId(String.valueOf(settings.getUserId()));
            IronSource.init(getActivity(), getResources().getString(R.string.supersonic_app_id), IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.REWARDED_VIDEO);
            // Display the legend and video status info
            mVideoCounterTextView = (TextView) rootView.findViewById(R.id.videoCounterTextView);
            // Shows progress as current of required, e.g. 2 of 5.
            mVideoCounterTextView.setText(getResources().getString(R.string.label_video_reward_count, mVideoCount, settings.getVideoRewardRequiredCount()));
        }

        // Get reference to explain button
        Button explainTokensButton = (Button) rootView.findViewById(R.id.explainTokenButton);
        explainTokensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WhyTokensActivity.class);
                startActivity(intent);

            }
        });

        // Get reference to buy button
        CardView buyTokensButton = (CardView) rootView.findViewById(R.id.buyTokensButton);
        buyTokensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show buy tokens activity
                Intent intent = new Intent(getContext(), BuyTokensActivity.class);
                startActivity(intent);

            }
        });

        // Get reference to invite button
        CardView inviteFriendButton = (CardView) rootView.findViewById(R.id.inviteFriendButton);
        // The card is shown only when the setting is exactly "1"; its click listener is attached
        // either way.
        if (!settings.getDisplayInviteFriends().equals("1")) {
            inviteFriendButton.setVisibility(View.GONE);
        }
        inviteFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!settings.isUserLoggedIn()) {
                    SharedDialogs.loginDialog(getContext());
                } else {

                    Intent intent = new Intent(getContext(), InviteFriendActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Get reference to earn video tokens button
        CardView earnVideoTokensButton = (CardView) rootView.findViewById(R.id.earnVideoTokensButton);
        // Anonymous users see the counter, but videos, the offerwall and invites all require a
        // logged-in user.
        earnVideoTokensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call videoAPI here
                if (!settings.isUserLoggedIn()) {
                    SharedDialogs.loginDialog(getContext());
                } else if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                } else {
                    // video isn't currently available - try again later
                    Toast.makeText(getContext(), getResources().getString(R.string.toast_no_videos), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Get reference to earn more tokens button
        CardView earnTokensButton = (CardView) rootView.findViewById(R.id.earnTokensButton);
        earnTokensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!settings.isUserLoggedIn()) {
                    SharedDialogs.loginDialog(getContext());
                } else if (IronSource.isOfferwallAvailable()) {
                    IronSource.showOfferwall();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.toast_no_offerwall), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Forwards only while a listener is set; onDetach clears it, so no callback reaches a detached
     * host.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Need a listener for Tapjoy placement actions
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {

    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {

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


    /*
        IRONSOURCE INTEGRATION
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        /**
         * Invoked when the RewardedVideo ad view has opened.
         */
        @Override
        public void onRewardedVideoAdOpened() {

        }

        /**
         * Invoked when the RewardedVideo ad view is about to be closed.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            // Count the watched video
            mVideoCount++;
            // Update application settings
            settings.setVideoRewardCurrentCount(mVideoCount);
            // The count is saved before anything touches the view or checks isAdded, so a video
            // closed while the fragment is off screen still counts. Counting happens on close,
            // apart from onRewardedVideoAdRewarded. The label update goes through runOnUiThread so
            // it runs on the main thread, whichever thread delivers this callback.
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Catches failures such as getResources throwing on a detached fragment, or
                    // the counter view being null for users who were never set up.
                    try {
                        mVideoCounterTextView.setText(getResources().getString(R.string.label_video_reward_count, mVideoCount, settings.getVideoRewardRequiredCount()));
                    } catch (Exception ex) {
                        Log.e("onRewardedVideoAdClosed", String.valueOf(ex.getMessage()));
                    }
                }
            });

            // Check whether the required number of videos was reached and show the matching popup
            if (isAdded()) {
                // Only the dialogs need an attached fragment. Reaching or passing the requirement
                // lands here, and because the count is not reset, every later video lands here as
                // well.
                if (mVideoCount >= settings.getVideoRewardRequiredCount()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(getResources().getString(R.string.label_watch_video_complete, settings.getVideoRewardRequiredCount()))
                            .setPositiveButton(R.string.button_ok_excited, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Show the Watch again video dialog
                    Integer videoCountRemaining = settings.getVideoRewardRequiredCount() - mVideoCount;
                    // Always positive in this branch, since the count is below the requirement:
                    // required 5 and count 3 gives 2.
                    String alertMsg = getResources().getString(R.string.label_watch_video_continue, videoCountRemaining);
                    new AlertDialog.Builder(getContext())
                            .setMessage(alertMsg)
                            .setPositiveButton(R.string.button_watch_video, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Availability is checked again at tap time, the same way the
                                    // main video card does.
                                    if (IronSource.isRewardedVideoAvailable()) {
                                        IronSource.showRewardedVideo();
                                    } else {
                                        // video isn't currently available - try again later
                                        Toast.makeText(getContext(), getResources().getString(R.string.toast_no_videos), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNeutralButton(R.string.button_maybe_later, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only logs and dismisses; the stored count is left as it is.
                                    Log.d("REWARDED", "Clicked later " + String.valueOf(mVideoCount));
                                    dialog.dismiss();
                                    Log.d("REWARDED", "After rotation " + String.valueOf(mVideoCount));
                                }
                            })
                            .setNegativeButton(R.string.button_get_tokens, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the same purchase screen as the buy tokens card.
                                    Intent intent = new Intent(getContext(), BuyTokensActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();

                }
            }
        }

        /**
         * Invoked when there is a change in the ad availability status.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {

        }

        /**
         * Invoked when the video ad starts playing.
         */
        @Override
        public void onRewardedVideoAdStarted() {

        }

        /**
         * Invoked when the video ad finishes playing.
         */
        @Override
        public void onRewardedVideoAdEnded() {

        }

        /**
         * Invoked when the user completed the video and should be rewarded.
         *
         * @param placement - the Placement the user should be rewarded in.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // Get more information from the placement:
            placement.getRewardName();
            placement.getRewardAmount();
        }

        /**
         * Invoked when RewardedVideo call to show a rewarded video has failed
         *
         * @param ironSourceError - error object
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            //  RewardedVideo Show Fail
            String errorMessage = ironSourceError.getErrorMessage();
            Log.e("IronSourceVideo", errorMessage);
        }

    };

    OfferwallListener mOfferwallListener = new OfferwallListener() {
        /**
         * Invoked when there is a change in the Offerwall availability status.
         */
        @Override
        public void onOfferwallAvailable(boolean available) {

        }

        /**
         * Invoked when the Offerwall successfully loads for the user, after calling the 'showOfferwall'
         * method
         */
        @Override
        public void onOfferwallOpened() {

        }

        /**
         * Invoked when the method 'showOfferwall' is called and the
         * OfferWall fails to load.
         *
         * @param ironSourceError - the reason of the failure
         */
        @Override
        public void onOfferwallShowFailed(IronSourceError ironSourceError) {

        }

        /**
         * Invoked each time the user completes an Offer.
         *
         * @param credits         - The number of credits the user has earned.
         * @param totalCredits    - The total number of credits ever earned by the user.
         * @param totalCreditsFlag - Whether only the total amount of credits could be provided.
         * @return boolean - true if you received the callback and rewarded the user,
         * otherwise false.
         */
        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            // Returns true for every credit; this method records nothing locally.
            return true;
        }

        /**
         * Invoked when the method 'getOfferwallCredits' fails to retrieve
         * the user's credit balance info.
         *
         * @param ironSourceError - the reason of the 'getOfferwallCredits' failure.
         */
        @Override
        public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {

        }

        /**
         * Invoked when the user is about to return to the application after closing
         * the Offerwall.
         */
        @Override
        public void onOfferwallClosed() {

        }
    };
}
