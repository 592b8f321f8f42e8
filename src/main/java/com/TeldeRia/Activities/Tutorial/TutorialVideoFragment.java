/*
 * Shows one looping tutorial video from a raw resource with an optional title, playing only while
 * its pager page is visible. The resource ids arrive in the argument bundle, and the view builds
 * an android.resource URI from them. The pager's visibility hint starts the video, or rewinds and
 * pauses it. A playback error sends the user on to CreatePrank through the hosting activity.
 */
package com.TeldeRia.Activities.Tutorial;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.SolsaLia.R;

public class TutorialVideoFragment extends Fragment {

    VideoView videoView;

    public TutorialVideoFragment() {}

    /**
     * The ids go into the argument bundle rather than into fields, so they survive the system
     * recreating the fragment.
     */
    public static TutorialVideoFragment newInstance(int videoId, int titleId) {
        TutorialVideoFragment fragment = new TutorialVideoFragment();
        Bundle b = new Bundle();
        b.putInt("videoResId", videoId);
        b.putInt("titleResId", titleId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_video_fragment, container, false);
        System.out.println("+++ readying video " + getArguments().getInt("videoResId"));
        videoView = (VideoView) view.findViewById(R.id.video);
        videoView.setZOrderMediaOverlay(false);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Starting and then pausing 10 ms later leaves the video paused near its start
                // until the page becomes visible; the sleep blocks the main thread for that time.
                videoView.start();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                videoView.pause();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion makes the video loop.
                mediaPlayer.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // The cast requires the host to be TutorialActivity. Returning true marks the
                // error as handled, so the completion listener does not also fire.
                Toast.makeText(getActivity(), getString(R.string.tutorial_error), Toast.LENGTH_SHORT).show();
                ((TutorialActivity)getActivity()).goToHome();
                return true;
            }
        });
        String uriPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + "/" + getArguments().getInt("videoResId");
        videoView.setVideoURI(Uri.parse(uriPath));
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        int titleId = getArguments().getInt("titleResId");
        // A titleId of 0 leaves the layout's own title text unchanged.
        if (titleId != 0) {
            title.setText(titleId);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can deliver this hint before onCreateView runs, hence the null checks; leaving
        // the page rewinds to 10 ms and pauses.
        if (isVisibleToUser) {
            if (videoView != null) {
                videoView.start();
            }
        }
        else {
            if (videoView != null) {
                videoView.seekTo(10);
                videoView.pause();
            }
        }
    }
}
