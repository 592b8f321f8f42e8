/*
 * Runs a five-page swipeable tutorial with looping background music. The adapter supplies an image
 * page, three video pages and a final image page. For whichever page is showing, the page-change
 * listener rewires the two bottom buttons and updates the indicator. Each button either advances
 * the pager or leaves for CreatePrank with the launching intent's extras, and the last page also
 * asks for login. Music follows the resumed state: the sound pool is built in onResume and
 * released in onPause.
 */
package com.TeldeRia.Activities.Tutorial;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.Widgets.ViewPagerIndicator;

public class TutorialActivity extends FragmentActivity {

    private ViewPager viewPager;
    private TutorialAdapter adapter;
    protected TextView leftButton;
    protected TextView rightButton;
    protected ViewPagerIndicator ratingBar;

    private SoundPool sp;
    private int soundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps two pages on each side alive, so neighbouring video fragments are not destroyed
        // and recreated as the user swipes.
        viewPager.setOffscreenPageLimit(2);
        adapter = new TutorialAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        leftButton = (TextView) findViewById(R.id.left_button);
        rightButton = (TextView) findViewById(R.id.right_button);
        ratingBar = (ViewPagerIndicator) findViewById(R.id.ratingBar);
        // The indicator count comes from the adapter, so a change to getCount keeps both in step.
        ratingBar.setNumIndicators(adapter.getCount());
        ratingBar.setFocusable(false);

        // ViewPager does not report the initial page to the listener, so page 0 is applied by hand
        // to set up the buttons and indicator.
        pageChangeListener.onPageSelected(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh pool is built on each resume because onPause releases the previous one; it plays
        // at most one stream.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                // A loop value of -1 repeats the track until the pool is released in onPause.
                sp.play(soundId, 1, 1, 0, -1, 1);
            }
        });
        // Loading is asynchronous, so playback starts in the listener above once loading finishes;
        // soundId is kept in a field for that listener.
        soundId = sp.load(TutorialActivity.this, R.raw.tutorial_music, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sp.release();
        sp = null;
    }

    public void moveToNextScreen() {
        // Advances one page; on the last page (index 4) the new position equals the count and
        // nothing happens.
        int newPosition = viewPager.getCurrentItem() + 1;
        if (newPosition < adapter.getCount()) {
            viewPager.setCurrentItem(newPosition, true);
        }
    }

    public void goToHome() {
        Intent intent = new Intent(TutorialActivity.this, CreatePrank.class);
        // Forwards the extras that started the tutorial so CreatePrank receives them; finish
        // removes the tutorial from the back stack.
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }

    ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The indicator is one-based: page 0 shows 1 of 5 and page 4 shows 5 of 5.
                    ratingBar.setProgress(position+1);
                    int rightText = 0;
                    int leftText = R.string.tutorial_skip;
                    View.OnClickListener leftClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToHome();
                        }
                    };
                    View.OnClickListener rightClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moveToNextScreen();
                        }
                    };
                    // The defaults are a skip action on the left and a next-screen action on the
                    // right. Pages 0 to 3 change only the right label, while page 4 swaps both
                    // labels and replaces the right action.
                    switch (position) {
                        case 0:
                            rightText = R.string.tutorial_how_it_works;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            rightText = R.string.tutorial_next;
                            break;
                        case 4:
                            leftText = R.string.tutorial_no;
                            rightText = R.string.tutorial_sign_up;
                            rightClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(TutorialActivity.this, CreatePrank.class);
                                    intent.putExtras(getIntent().getExtras());
                                    // Same as goToHome, plus a flag asking CreatePrank to show
                                    // login.
                                    intent.putExtra(CreatePrank.EXTRA_SHOW_LOGIN, true);
                                    startActivity(intent);
                                    finish();
                                }
                            };
                            break;
                    }
                    leftButton.setText(leftText);
                    rightButton.setText(rightText);
                    // Each selection overwrites the previous listeners, so only the current page's
                    // actions stay attached.
                    leftButton.setOnClickListener(leftClick);
                    rightButton.setOnClickListener(rightClick);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs for a
     * position only when no fragment exists for it.
     */
    private class TutorialAdapter extends FragmentPagerAdapter {

        public TutorialAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TutorialImageFragment.newInstance(R.drawable.tutorial_150_million);
                case 1:
                    return TutorialVideoFragment.newInstance(R.raw.tutorial1, R.string.tutorial_video_1);
                case 2:
                    return TutorialVideoFragment.newInstance(R.raw.tutorial2, R.string.tutorial_video_2);
                case 3:
                    return TutorialVideoFragment.newInstance(R.raw.tutorial3, R.string.tutorial_video_3);
                case 4:
                    return TutorialImageFragment.newInstance(R.drawable.tutorial_2_free_calls);
            }
            // Positions outside 0 to 4 are rejected, so getCount must stay in step with the cases
            // above.
            throw new IllegalArgumentException("unknown fragment position");
        }

        @Override
        public int getCount() {
            return 5;
        }
    }
}
