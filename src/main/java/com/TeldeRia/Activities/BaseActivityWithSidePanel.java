/*
 * Base activity that wraps each subclass layout in a shared frame: a top bar with a token counter,
 * a side panel of navigation entries, and a free-token countdown. Opening or closing the panel
 * sets a Scroller target and a state value. A PanelMoverThread, started in onResume and stopped in
 * onPause, polls the state and posts page offsets to the UI thread until the scroll ends. Token
 * counts are read from prefs, refreshed through the web API in loadUpdateTokens, and animated one
 * change at a time through a queue. Purchase broadcasts and notification messages feed into the
 * same token refresh and dialog paths.
 */
package com.TeldeRia.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Dialogs.PremiumPrankDialog;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.FreeTokensInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.UserObject;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.types.Page;
import com.restfb.types.User;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses call setContentView as usual; the base layout, listeners and panel state are all set
 * up there, so none of the view fields may be used before that call.
 */
public class BaseActivityWithSidePanel extends BaseActivity {

    /**
     * Local broadcast sent when a token purchase succeeds; the receiver registered in onResume
     * reacts by refreshing the login and token display.
     */
    public static final String ACTION_TOKENS_UPDATE = "com.TeldeRia.Activities.ACTION_TOKENS_UPDATE";

    /**
     * Local broadcast for a failed purchase; the receiver only shows an error toast.
     */
    public static final String ACTION_TOKENS_PURCHASE_FAILED = "com.TeldeRia.Activities.ACTION_TOKENS_PURCHASE_FAILED";


    /**
     * Request code for the payment screen, checked in onActivityResult to show the
     * purchase-completed dialog.
     */
    private static final int ACTIVITY_ADD_TOKENS = 1234321;
    /**
     * Value of arg1 in handleNotificationMessage that asks for the dialog to be moved to the top
     * next to the token counter.
     */
    public static final int ARG_MOVE_DIALOG_TO_TOP = 1;

    /**
     * Container that holds the subclass content; it is shifted horizontally to reveal the side
     * panel underneath.
     */
    RelativeLayout page;
    /**
     * Replaced with a new thread on every onResume and stopped in onPause.
     */
    PanelMoverThread mPanelMoverThread;
    /**
     * Read and written both on the UI thread and by PanelMoverThread; opening and closing are the
     * in-flight states.
     */
    PanelState mPanelState;
    /**
     * Current horizontal offset of page in pixels: 0 when closed, page width minus toggle width
     * when fully open.
     */
    int panelX;

    LinearLayout timerLayout;
    TextView timerText;

    /**
     * Produces the x positions for opening and closing; shared by togglePanel, the page touch
     * listener and PanelMoverThread.
     */
    Scroller panelScroller;

    LinearLayout sp_login, sp_tokens, sp_listen, sp_saved, sp_history, sp_language, sp_create;
    View sidePanelOverlay;
    FrameLayout clickLayout;
    LinearLayout sidePanel;
    ImageView panelToggle;

    Button topBar2_pranks, topBar2_buy, topBar2_listen;
    LinearLayout topBar, topBar2;

    LinearLayout loginButton, tokenInfo;
    TextView tokenInfo_count, tokenInfo_text, baseActivityTitle;
    ImageView ivRightTopAction;

    /**
     * When false, the next onResume skips the token count refresh once and then sets it back to
     * true.
     */
    boolean shouldUpdateTokens = true;
    boolean isRunning = false;

    /**
     * Null until the first loginStateChanged call; onResume compares it with prefs to tell whether
     * the login state changed while this activity was away.
     */
    private Boolean isThisActivityStateLoggedIn;




    /**
     * The base layout is installed with super.setContentView and the given layout is inflated into
     * page afterwards, so every subclass screen gets the top bar and side panel around its own
     * views.
     */
    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(R.layout.base_activity_with_side_panel);
        this.page = (RelativeLayout) findViewById(R.id.baseactivity_activitylayout);
        this.sidePanel = (LinearLayout) findViewById(R.id.baseactivity_sidepanel);
        this.sidePanelOverlay = findViewById(R.id.baseactivity_sidepaneloverlay);
        this.panelToggle = (ImageView) findViewById(R.id.baseactivity_toggle);
        this.tokenInfo = (LinearLayout) findViewById(R.id.baseactivity_tokeninfo);
        this.tokenInfo_count = (TextView) findViewById(R.id.baseactivity_tokeninfo_count);
        this.tokenInfo_text = (TextView) findViewById(R.id.baseactivity_tokeninfo_text);

        baseActivityTitle = (TextView) findViewById(R.id.tvBaseActivityTitle);

        this.loginButton = (LinearLayout) findViewById(R.id.baseactivity_login);

        this.topBar = (LinearLayout) findViewById(R.id.baseactivity_topbar);
        this.topBar2 = (LinearLayout) findViewById(R.id.baseactivity_topbar2);
        this.topBar2_pranks = (Button) findViewById(R.id.baseactivity_topbar2_allpranks);
        this.topBar2_buy = (Button) findViewById(R.id.baseactivity_topbar2_gettokens);
        this.topBar2_listen = (Button) findViewById(R.id.baseactivity_topbar2_halloffame);



        timerLayout = (LinearLayout) findViewById(R.id.ln_timer);
        timerText = (TextView) findViewById(R.id.tv_time);

        this.sp_login = (LinearLayout) findViewById(R.id.baseactivity_sidepanel_login);
        this.sp_history = (LinearLayout) findViewById(R.id.baseactivity_sidepanel_history);
        this.sp_saved = (LinearLayout) findViewById(R.id.baseactivity_sidepanel_saved);
        this.sp_listen = (LinearLayout) findViewById(R.id.baseactivity_sidepanel_listen);
        this.sp_create = (LinearLayout) findViewById(R.id.baseactivity_sidepanel_create);
        this.sp_tokens = (LinearLayout) findViewById(R.id.baseactivity_sidepanel_tokens);
        this.sp_language = (LinearLayout) findViewById(R.id.baseactivity_sidepanel_language);
        ivRightTopAction = (ImageView) findViewById(R.id.ivRightTopAction);

        // Both hooks are protected so subclasses can change the top bar; they run after the view
        // lookups because they use those fields.
        initActionBar();
        initActionBarListeners();

        // The token counter, the buy button and the timer row all act as a click on the side
        // panel's token entry, so payment is started from one place.
        this.tokenInfo.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                sp_tokens.performClick();
            }
        });
        this.topBar2_pranks.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                Intent i = new Intent(context, SelectPrankList.class);
                startActivityForResult(i, 99);
            }
        });

        this.topBar2_buy.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                sp_tokens.performClick();
            }
        });

        this.topBar2_listen.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                sp_listen.performClick();
            }
        });

        // Each navigation entry uses REORDER_TO_FRONT so an existing instance of the target screen
        // is reused, then snaps the panel shut without animation.
        this.sp_listen.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                Intent i = new Intent(context, Listen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                closePanelIfOpenInstantly();
            }
        });

        this.sp_create.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                Intent i = new Intent(context, CreatePrank.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                closePanelIfOpenInstantly();
            }
        });

        // Only token users can open the history screen; others get a get-tokens dialog pinned to
        // the top, whose toggle still opens the panel.
        this.sp_history.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                if (prefs.user.isTokenUser()) {
                    Intent i = new Intent(context, Account.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    closePanelIfOpenInstantly();
                } else {
                    final PremiumPrankDialog dialog = launchGetTokensDialog(getString(R.string.dialog_title_we_save_pranks), getString(R.string.dialog_label_store_your_reactions_in_history), R.drawable.save);
                    dialog.show();

                    dialog.toTopWithMargin("" + prefs.user.getTokenCount(), BaseActivityWithSidePanel.this.getTokenInfoText(), new PremiumPrankDialog.OnToggleClickListener() {
                        @Override
                        public void onToggleClick() {
                            BaseActivityWithSidePanel.this.togglePanel();
                        }
                    });
                }
            }
        });

        this.sp_saved.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                Intent i = new Intent(context, SavedPranks.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                closePanelIfOpenInstantly();
            }
        });

        // Sends a payment analytics event before opening the payment screen for a result, so the
        // ACTIVITY_ADD_TOKENS case in onActivityResult can confirm a purchase.
        this.sp_tokens.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Payment")
                        .setAction("Choose payment hit")
                        .setLabel("From Side Panel")
                        .build());
                Intent i = new Intent(context, ChoosePayment.class);
                startActivityForResult(i, ACTIVITY_ADD_TOKENS);
                closePanelIfOpenInstantly();
            }
        });

        // Choosing a language stores it and restarts from Splash with CLEAR_TASK and NEW_TASK, so
        // every screen in the back stack is rebuilt with the new language.
        this.sp_language.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setIcon(R.drawable.ic_menu_map).setTitle(
                        R.string.menu_languagepopup_title).setMessage(R.string.menu_languagepopup_message).setPositiveButton(
                        R.string.menu_languagepopup_english, new DialogInterface.OnClickListener() {

							@Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.app.setLanguage("en");
                                Intent i = new Intent(context, Splash.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        }).setNeutralButton(R.string.menu_languagepopup_spanish, new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.app.setLanguage("es");
                        Intent i = new Intent(context, Splash.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }).setNegativeButton(R.string.menu_languagepopup_french, new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.app.setLanguage("fr");
                        Intent i = new Intent(context, Splash.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }).create().show();
            }
        });

        this.timerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                sp_tokens.performClick();
            }
        });


        // The panel always starts closed with no offset each time a layout is set.
        mPanelState = PanelState.closed;
        panelX = 0;

        // A decelerate factor of 3 makes the slide fast at first and slow near the end over the
        // 600 ms scrolls set elsewhere.
        panelScroller = new Scroller(this.context, new DecelerateInterpolator(3));

        this.panelToggle.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
                log("toggle pressed");
                togglePanel();
            }
        });

        // A layout pass puts page back at its laid-out position, which drops any
        // offsetLeftAndRight shift; while the panel is open or closing the offset is applied
        // again, otherwise panelX is reset to match the unshifted page.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new OnGlobalLayoutListener() {
			@Override
            public void onGlobalLayout() {
                if (mPanelState == PanelState.open || mPanelState == PanelState.closing) {
                    page.offsetLeftAndRight(panelX);
                    page.invalidate();
                }
                else {
                    logM("PANNELX = 0 !!!!!!!!!!!!!!!!!!");
                    panelX = 0;
                    page.invalidate();
                }
            }
        };
        this.page.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // A touch on the page while open starts the closing scroll and consumes the event, so the
        // content under the finger does not also react; in any other state the touch passes
        // through.
        this.page.setOnTouchListener(new OnTouchListener() {

			@Override
            public boolean onTouch(View v, MotionEvent event) {
	            boolean mIs_Our_Thing_Tapped = false;
                if (mPanelState == PanelState.open) {
                    log("state is open, closeing");
                    panelScroller.startScroll(page.getWidth() - panelToggle.getWidth(), 0, -(page.getWidth() - panelToggle.getWidth()), 0, 600);
                    mPanelState = PanelState.closing;
                    mIs_Our_Thing_Tapped = true;
                }
                return mIs_Our_Thing_Tapped;
            }
        });

        // Before each draw, the entry matching the current screen is highlighted and rebound to
        // just toggle the panel, so choosing the screen already shown closes the panel instead of
        // relaunching it.
        this.sidePanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                OnClickListener closeMenuOnClickListener = new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        BaseActivityWithSidePanel.this.togglePanel();
                    }
                } ;

                // context is compared against the screen classes; an activity that is none of them
                // leaves every entry with its normal listener.
                if(context instanceof Listen) {
                    sp_listen.setBackgroundColor(0xff1c1c1c);
                    sp_listen.setOnClickListener(closeMenuOnClickListener);
                    sp_listen.setPressed(true);
                }

                if(context instanceof Account) {
                    sp_history.setBackgroundColor(0xff1c1c1c);
                    sp_history.setOnClickListener(closeMenuOnClickListener);
                    sp_history.setPressed(true);
                }

                if(context instanceof  SavedPranks) {
                    sp_saved.setBackgroundColor(0xff1c1c1c);
                    sp_saved.setOnClickListener(closeMenuOnClickListener);
                    sp_saved.setPressed(true);
                }

                if(context instanceof CreatePrank) {
                    sp_create.setBackgroundColor(0xff1c1c1c);
                    sp_create.setOnClickListener(closeMenuOnClickListener);
                    sp_create.setPressed(true);
                }

                if(context instanceof ChoosePayment) {
                    sp_tokens.setBackgroundColor(0xff1c1c1c);
                    sp_tokens.setOnClickListener(closeMenuOnClickListener);
                    sp_tokens.setPressed(true);
                }

                if(context instanceof LoginMulti) {
                    sp_login.setBackgroundColor(0xff1c1c1c);
                    sp_login.setOnClickListener(closeMenuOnClickListener);
                    sp_login.setPressed(true);
                }

                return true;
            }
        });


        //inflate content view
        View v = getLayoutInflater().inflate(layoutResID, null);


        // The content sits below the second top bar and fills the rest of the page; the same
        // params are reused for the click overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.baseactivity_topbar2);
        this.page.addView(v, params);


        // transparent overlay over the content; a touch on it toggles the panel while it is open
        this.clickLayout = new FrameLayout(context);
        // Hidden while closed; PanelMoverThread shows it once the panel is fully open and hides it
        // once fully closed.
        clickLayout.setVisibility(View.INVISIBLE);
        clickLayout.setBackgroundColor(getResources().getColor(R.color.pdial_transparent));

        clickLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                togglePanel();
                return true;
            }
        });

        // Added after the content view so it lies above it and catches touches on the strip of
        // page that stays visible while open.
        page.addView(clickLayout, params);
    }

    /**
     * Frame counter for the text fade in updateTokenCountBy; it rises while the animation runs
     * forward and falls after the repeat reverses it.
     */
    int  i = 0;
    boolean isReverse = false;

    /**
     * Holds pending token-count animations; the head stays in the queue while it runs and is
     * removed only when its animation ends, then the next one starts.
     */
    final Queue<Runnable> updateTokensCountQueue = new LinkedList<Runnable>();

    /**
     * Animates the counter changing by diff: the background fades to white and back while the text
     * fades out and in, and the new number is set at the midpoint.
     */
    protected void updateTokenCountBy(final int diff) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Reset per animation so each fade starts from full text opacity.
                i = 0;
                final GradientDrawable drawable1 = (GradientDrawable) getResources().getDrawable(
                        R.drawable.get_tokens_shape);
                final Integer colorFrom = getResources().getColor(
                        R.color.get_tokens_circle);
                final Integer colorTo = getResources().getColor(R.color.pdial_white);
                // The text colour as read before the animation, kept as a hex string so it can be
                // restored exactly at the end.
                final String hex = Integer.toHexString(tokenInfo_count.getCurrentTextColor());

                // A single repeat in REVERSE mode plays the colour change forward and then back,
                // 1500 ms each way.
                final ValueAnimator colorAnim = ObjectAnimator.ofInt(this, "backgroundColor", colorFrom, colorTo);
                colorAnim.setDuration(1500);

                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (!isReverse)
                        i++;
                    else
                        i--;

                    if (i < 0)
                        i = 0;
                    // Alpha to remove grows by 6 per frame and stops at 255; for example frame 10
                    // gives 60, which is hex 3c.
                    String transparent = Integer.toHexString((i * 6 < 255) ? i * 6 : 255);
                    // Pads to two hex digits so the string below forms an 8-digit alpha mask.
                    transparent = (transparent.length() == 1) ? "0" + transparent : transparent;
                    // Subtracts the mask from the original ARGB colour, lowering only its alpha;
                    // with text colour ffffffff and mask 3c000000 the result is c3ffffff.
                    int c1 = (int) (Long.valueOf(hex, 16) - Long.valueOf(transparent + "000000", 16));
                    tokenInfo_count.setTextColor(c1);

                    // The animated value is an int colour between the circle colour and white; it
                    // is parsed back from its string form and applied to the shared shape
                    // drawable.
                    drawable1.setColor(Integer.valueOf(valueAnimator.getAnimatedValue().toString()));
                    tokenInfo_count.setBackgroundDrawable(drawable1);
                    }

                });
                colorAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Restores the original background and text colour, then hands over to the
                        // next queued change if there is one.
                        isReverse = false;
                        tokenInfo_count.setBackgroundResource(R.drawable.token_amt_bg);
                        tokenInfo_count.setTextColor((int) (Long.valueOf(hex, 16) + 0));

                        // Locked because updateTokenCountBy adds to the queue from the caller's
                        // thread while this runs from the animation callback.
                        synchronized (updateTokensCountQueue) {
                            updateTokensCountQueue.poll();
                            if(!updateTokensCountQueue.isEmpty()) {
                                updateTokensCountQueue.peek().run();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // The repeat marks the midpoint: the fade now runs backwards and the shown
                        // number becomes its current value plus diff, so a diff of 3 turns 5 into
                        // 8.
                        isReverse = true;
                        int value = Integer.valueOf(tokenInfo_count.getText().toString());
                        tokenInfo_count.setText("" + (diff + value));
                    }
                });
                // Together with REVERSE this gives one forward and one backward pass, so
                // onAnimationRepeat fires exactly once.
                colorAnim.setRepeatCount(1);
                colorAnim.setRepeatMode(ValueAnimator.REVERSE);

                // The animation is always started on the UI thread, since the runnable may be run
                // from the calling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        colorAnim.start();
                    }
                });
            }

        };

        // The new change starts at once only when it is the only item, that is, when no other
        // animation is still running.
        synchronized (updateTokensCountQueue) {
            updateTokensCountQueue.add(r);
            if(updateTokensCountQueue.size() == 1)
                r.run();
        }
    }

    /**
     * Non-null only while a countdown is scheduled; checkTimer uses that to avoid scheduling a
     * second one.
     */
    private Timer countDownTimer;

    /**
     * Starts a one-second countdown when prefs hold a non-zero timer value and none is running;
     * with zero, the timer row is hidden and any countdown is stopped.
     */
    public void checkTimer() {
        long timerDiff = prefs.user.getTimerStart();
        if (timerDiff != 0) {
            if(countDownTimer == null) {
                countDownTimer = new Timer();
                countDownTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        // The stored value is read and decremented once per tick, so the remaining
                        // time persists in prefs across screens.
                        final long timeDiffLocal = prefs.user.getTimerStart();

                        if (timeDiffLocal > 0) {
                            prefs.user.setTimerStart(timeDiffLocal - 1);
                        }

                        int timerHours;
                        int timerMins;
                        int timerSecs;

                        // The value is in seconds: 3725 gives 1 hour, 2 minutes and 5 seconds,
                        // shown as 01h 02m 05s by the zero padding below.
                        timerHours = (int) (timeDiffLocal) / 60 / 60;
                        timerSecs = (int) (timeDiffLocal) % 60;
                        timerMins = (int) (timeDiffLocal) / 60 % 60;

                        final String time = String.format("%sh %sm %ss",
                                timerHours > 9 ? (Integer) timerHours : "0" + timerHours,
                                timerMins > 9 ? (Integer) timerMins : "0" + timerMins, timerSecs > 9 ? (Integer) timerSecs : "0"
                                + timerSecs);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The timer is shown only while time remains and the user has no
                                // paid tokens; otherwise the row is hidden and tokens are reloaded
                                // from the server.
                                if (timeDiffLocal > 0 && !prefs.user.isTokenUser()) {
                                    timerLayout.setVisibility(View.VISIBLE);
                                    timerText.setText(time);
                                } else {
                                    timerLayout.setVisibility(View.GONE);
                                    loadUpdateTokens();
                                }
                            }
                        });

                    }
                }, 0, 1000);
            }

        } else {
            this.timerLayout.setVisibility(View.GONE);
            stopTimer();
        }

    }

    /**
     * Lets subclasses replace the icon at the right of the top bar; initActionBar sets the
     * default.
     */
    protected void setRightTopIcon(int resId) {
        ivRightTopAction.setImageResource(resId);
    }

    /**
     * The hardware menu key toggles the panel and is consumed; every other key goes to the base
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            log("menu pressed");
            togglePanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Default top bar shows the token counter and hides the title; subclasses may override to show
     * a title instead.
     */
    protected void initActionBar() {
        setRightTopIcon(R.drawable.phone_logo);
        baseActivityTitle.setVisibility(View.GONE);
        tokenInfo.setVisibility(View.VISIBLE);
    }

    /**
     * The login area of the top bar opens the create screen, unless this already is that screen.
     */
    protected void initActionBarListeners() {

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!(context instanceof CreatePrank)) {
                    sp_create.performClick();
                }
            }
        });

    }

    /**
     * Acts only in the closed or open state; a toggle during opening or closing is ignored because
     * neither branch matches. The timer is also rechecked on each toggle.
     */
    public void togglePanel() {

        checkTimer();
        if (mPanelState == PanelState.closed) {
            log("state is closed, opening ");
            panelToggle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.topbar_rascal));
            // Scrolls from 0 to the page width minus the toggle width, leaving a strip of page the
            // width of the toggle visible; for a 720 px page and 120 px toggle the page ends 600
            // px to the right.
            panelScroller.startScroll(0, 0, page.getWidth() - panelToggle.getWidth(), 0, 600);
            // Setting opening right after the first branch also keeps the second branch from
            // running in the same call.
            mPanelState = PanelState.opening;
        }
        if (mPanelState == PanelState.open) {
            log("state is open, closing");
            panelToggle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.topbar_rascal_right));
            panelScroller.startScroll(page.getWidth() - panelToggle.getWidth(), 0, -(page.getWidth() - panelToggle.getWidth()), 0, 600);
            mPanelState = PanelState.closing;
        }
    }

    /**
     * Used after navigation so the panel is not shown sliding on return; it undoes the offset at
     * once and skips the scroller and mover thread.
     */
    public void closePanelIfOpenInstantly() {
        if (mPanelState == PanelState.open) {
            log("state is open, closing inst");
            panelToggle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.topbar_rascal_right));
            // Shifts page back by the whole current offset before panelX is cleared, so the page
            // ends at its laid-out position.
            page.offsetLeftAndRight(-panelX);
            mPanelState = PanelState.closed;
            clickLayout.setVisibility(View.INVISIBLE);
            panelX = 0;
            page.invalidate();
        }
    }

    /**
     * Runs before super.onResume; it restores the overlay to match the panel state, syncs
     * login-dependent views, refreshes the counter, restarts the panel thread and registers for
     * purchase broadcasts.
     */
    @Override
    public void onResume() {
        if (mPanelState == PanelState.closed) {
            clickLayout.setVisibility(View.INVISIBLE);
        } else {
            clickLayout.setVisibility(View.VISIBLE);
        }

        // Runs on the first resume and whenever the stored login state differs from the one this
        // activity last displayed.
        if (isThisActivityStateLoggedIn == null || (prefs.user.isLoggedIn() != isThisActivityStateLoggedIn)) {
            loginStateChanged(prefs.user.isLoggedIn());
        }

        if (shouldUpdateTokens) {
            updateTokenCount();
        } else {
            shouldUpdateTokens = true;
        }

        this.page.invalidate();

        // A fresh thread is needed each time because onPause stops the previous one and a Thread
        // cannot be started twice.
        mPanelMoverThread = new PanelMoverThread();
        mPanelMoverThread.start();

        IntentFilter tokensFilter = new IntentFilter(ACTION_TOKENS_UPDATE);
        tokensFilter.addAction(ACTION_TOKENS_PURCHASE_FAILED);
        // Registered here and unregistered in onPause, so purchase results are only handled while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokensUpdateReceiver, tokensFilter);

        checkSavedPranksState();
        super.onResume();
    }


    /**
     * A successful purchase refreshes the login-dependent views as if logged in and shows a
     * success toast; a failure only shows an error toast.
     */
    BroadcastReceiver tokensUpdateReceiver = new BroadcastReceiver() {

		@Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case ACTION_TOKENS_UPDATE:
                    loginStateChanged(true);
                    Toast.makeText(BaseActivityWithSidePanel.this, R.string.toast_successfully_bought, Toast.LENGTH_SHORT).show();
                    break;
                case ACTION_TOKENS_PURCHASE_FAILED:
                    Toast.makeText(BaseActivityWithSidePanel.this, R.string.error_in_app_purchase, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The saved-pranks entry is greyed out and made unclickable when the pranks folder is missing
     * or has no files.
     */
    protected void checkSavedPranksState(){
        if(!PrankdialApplication.getInstance().getPranksDir().exists() || PrankdialApplication.getInstance().getPranksDir().listFiles().length == 0){
            ((TextView) sp_saved.findViewById(R.id.tv_sidepanel_saved)).setTextColor(Color.GRAY);
            sp_saved.setClickable(false);
        }else {
            ((TextView) sp_saved.findViewById(R.id.tv_sidepanel_saved)).setTextColor(getResources().getColorStateList(R.color.selector_sidepanel_textcolor));
            sp_saved.setClickable(true);
        }


    }

    /**
     * Makes blocking Graph API calls on the calling thread with the active session token; returns
     * 0 when the user already likes the page and the page's total like count otherwise.
     */
    protected long isPrankLiked(){
        FacebookClient facebookClient = new DefaultFacebookClient(Session.getActiveSession().getAccessToken());
        User user = facebookClient.fetchObject("me", User.class);
        Page page = facebookClient.fetchObject("prankdial", Page.class);
        String query = "SELECT uid FROM page_fan WHERE page_id=" + page.getId() + " and uid=" + user.getId();
        List<String> users = facebookClient.executeFqlQuery(query, String.class);

        // The zero result doubles as a flag that no dialog is needed, so checkAndShowLikeDialog
        // shows it only for a non-zero count.
        return (users.size() > 0)? 0 : page.getLikes();
    }

    /**
     * Shows a full-screen like prompt; both buttons record in prefs that the dialog was shown, so
     * neither path prompts again.
     */
    protected void showLikesDialog(final long likes){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        final View layout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_like_dialog, null);

        dialog.setContentView(layout);


        final Button likeBtn = (Button) layout.findViewById(R.id.btn_like);

        likeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The like is posted on a separate thread because executeAndWait blocks until the
                // response arrives; the result is only logged.
                Bundle params = new Bundle();
                params.putString("object", "http://www.callfun.example/");
                final Request request = new Request(Session.getActiveSession(), "me/og.likes", params, HttpMethod.POST);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Response response = request.executeAndWait();
                        if(response.getError() != null)
                            log("error = " + response.getError().getErrorMessage());
                        else {
                            log("liked successful");
                        }
                    }
                }).start();

                // The button is disabled right away and the dialog closes after one second,
                // regardless of whether the request has finished.
                likeBtn.setEnabled(false);
                prefs.app.setIsFacebookDialogShownForUser(true);
                Handler handler = new Handler(BaseActivityWithSidePanel.this.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                },  1000);
            }
        });
        layout.findViewById(R.id.btn_cross).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.app.setIsFacebookDialogShownForUser(true);
                dialog.dismiss();
            }
        });
        TextView tv = (TextView) layout.findViewById(R.id.premium_text);
        tv.setText(Html.fromHtml("Like CallFun to get updates on <font color='yellow'>Free Tokens</font> and <font color='yellow'>New Pranks</font>!"), TextView.BufferType.SPANNABLE );

        TextView tv_likes = (TextView) layout.findViewById(R.id.like_amount);
        // The count is shown in thousands with integer division, so 12345 likes shows as 12k.
        tv_likes.setText(String.format("%dk", likes / 1000));

        dialog.show();
    }

    /**
     * Stops the panel thread and waits at most 100 ms for it; the thread may still finish a
     * pending sleep after this returns.
     */
    @Override
    public void onPause() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokensUpdateReceiver);
        mPanelMoverThread.stopRunning();
        try {
            mPanelMoverThread.join(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        super.onPause();
    }

    // Moves the page step by step while the panel is opening or closing.
    class PanelMoverThread extends Thread {
        /**
         * Checked once per loop; stopRunning makes the loop exit after its current pass.
         */
        private boolean run = true;

        public void stopRunning() {
            this.run = false;
        }

        /**
         * Loops about every 16 ms; while opening or closing it advances the scroller here and
         * posts the page shift to the UI thread, then flips the state when the scroller reports it
         * is finished.
         */
        @Override
        public void run() {
            while (this.run) {

                if (mPanelState == PanelState.opening) {
                    panelScroller.computeScrollOffset();
                    page.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only the difference from the last applied offset is passed on, since
                            // offsetLeftAndRight moves the view relative to where it is.
                            int increment = panelScroller.getCurrX() - panelX;
                            panelX = panelScroller.getCurrX();
                            page.offsetLeftAndRight(increment);
                            // When the target is reached the scroller is forced to finish;
                            // otherwise the overlay darkness follows the remaining distance.
                            float area = page.getWidth() - panelToggle.getWidth();
                            if (area == panelX) {
                                panelScroller.forceFinished(true);
                            } else {
                                // Alpha is 255 at the closed end and 0 at the open end; with an
                                // area of 600 px and panelX 150, it is 0.75 of 255, about 191.
                                float percentageOpen = (area - panelX) / area;
                                int alpha = (int) (255 * percentageOpen);
                                sidePanelOverlay.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                                page.invalidate();
                            }
                        }
                    });
                    // The finished check sees the scroller's end time or a forceFinished from a
                    // posted runnable, whichever comes first; only then does the state become
                    // open.
                    if (panelScroller.isFinished()) {
                        mPanelState = PanelState.open;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                clickLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                if (mPanelState == PanelState.closing) {
                    panelScroller.computeScrollOffset();
                    page.post(new Runnable() {

                        @Override
                        public void run() {
                            int increment = panelScroller.getCurrX() - panelX;
                            panelX = panelScroller.getCurrX();
                            page.offsetLeftAndRight(increment);
                            // Reaching offset 0 ends the scroll early so the state can become
                            // closed on a following loop pass.
                            if (panelX == 0) {
                                panelScroller.forceFinished(true);
                            } else {
                                float area = page.getWidth() - panelToggle.getWidth();
                                float percentageOpen = (area - panelX) / area;
                                int alpha = (int) (255 * percentageOpen);
                                sidePanelOverlay.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                                page.invalidate();
                            }
                        }
                    });
                    if (panelScroller.isFinished()) {
                        mPanelState = PanelState.closed;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                clickLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }

                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            super.run();
        }

    }

    enum PanelState {
        open, closed, opening, closing, dragging
    }


    /**
     * Lets subclasses hide the second top bar; GONE also removes its space so content moves up.
     */
    public void showTopbar2(boolean show) {
        if (show)
            this.topBar2.setVisibility(View.VISIBLE);
        else
            this.topBar2.setVisibility(View.GONE);
    }
    /**
     * Refreshes the login entry, the counter and the history entry style; the history entry is
     * enabled-looking only for token users, others see a lock icon.
     */
    public void loginStateChanged(boolean isLoggedIn){
        updateLoginButtons();
        updateTokenCount();
        if (prefs.user.isTokenUser()) {
            ((TextView)sp_history.findViewById(R.id.tvSidepanelHistory)).setTextColor(getResources().getColorStateList(R.color.selector_sidepanel_textcolor));
            ((ImageView)sp_history.findViewById(R.id.ivSidepanelHistory)).setImageResource(R.drawable.selector_sidepanel_history);
        } else {
            ((TextView)sp_history.findViewById(R.id.tvSidepanelHistory)).setTextColor(Color.GRAY);
            ((ImageView)sp_history.findViewById(R.id.ivSidepanelHistory)).setImageResource(R.drawable.sidepanel_lock);
        }
        // Recorded from prefs rather than the argument, so the onResume comparison always uses the
        // real stored state.
        this.isThisActivityStateLoggedIn = prefs.user.isLoggedIn();
    }

    /**
     * Calls isPrankLiked, so it blocks on the network and has to be run off the UI thread.
     */
    private void checkAndShowLikeDialog() {
        long likes = isPrankLiked();
        log("likes = " + likes);
        if(likes != 0)
            showLikesDialog(likes);
    }

    /**
     * Rebinds the login entry to the current state: logout when logged in, the login screen
     * otherwise. It assumes the icon is the entry's first child and the label its second.
     */
    public void updateLoginButtons() {
        if (prefs.user.isLoggedIn()) {
            ((TextView)this.sp_login.getChildAt(1)).setText(R.string.tp_btn_logout);
            ((ImageView)this.sp_login.getChildAt(0)).setImageResource(R.drawable.selector_sidepanel_logout);
            this.sp_login.setOnClickListener(new OnClickListener() {

				@Override
                public void onClick(View v) {
                    // Logout clears the stored credentials, token count and timer, then reloads
                    // tokens as a logged-out device so the free count comes back.
                    prefs.user.setLoggedIn(false);
                    prefs.user.setWasLoggedOut(true);
                    prefs.user.setApiKey("");
                    prefs.user.setPersonId("");
                    prefs.user.setTokenId("");
                    prefs.user.setTokenCount(0);
                    prefs.user.setTimerStart(0);

                    BaseActivityWithSidePanel.this.loadUpdateTokens();
                    loginStateChanged(prefs.user.isLoggedIn());
                    closePanelIfOpenInstantly();
                }
            });
        } else {
            ((TextView)this.sp_login.getChildAt(1)).setText(R.string.menu_login_register);
            ((ImageView)this.sp_login.getChildAt(0)).setImageResource(R.drawable.selector_sidepanel_signin);
            this.sp_login.setOnClickListener(new OnClickListener() {

				@Override
                public void onClick(View v) {
                    Intent i = new Intent(context, LoginMulti.class);
                    startActivity(i);
                    closePanelIfOpenInstantly();
                }
            });
        }
    }

    public void updateTokenCount() {
        log("update Token count");
        this.tokenInfo_count.setText("" + prefs.user.getTokenCount());
        this.tokenInfo_text.setText(getTokenInfoText());
    }

    /**
     * Token users get the premium label; Facebook users at 3 tokens and other users at 2 tokens
     * get the max free label; any other count gets the normal free label.
     */
    protected String getTokenInfoText() {
        return prefs.user.isTokenUser() ? getString(R.string.tp_premium_tokens_counter) :
                (prefs.user.isFacebookUser() && prefs.user.getTokenCount() == 3 ) || (!prefs.user.isFacebookUser() && prefs.user.getTokenCount() == 2) ? getString(R.string.tp_free_tokens_counter_max) :
                        getString(R.string.tp_free_tokens_counter);
    }


    /**
     * Fetches the current token state off the UI thread and then animates the counter by the
     * change; preCount is taken on the UI thread before the fetch starts.
     */
    public void loadUpdateTokens() {
        log("loadUpdateTokens");
                new AsyncTask<Void, Void, Void>() {

                    int preCount, postCount;

                    @Override
                    protected void onPreExecute() {
                        preCount = prefs.user.getTokenCount();
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Logged-in users get session type, token type, count and reset time from
                        // the user call; otherwise only a free token count is fetched and the type
                        // is set to free.
                        if (prefs.user.isLoggedIn()) {
                            UserObject mUserObject = mPrankdialAPI.getUser(prefs.user.getApiKey(), device_id);
                            if (mUserObject != null) {
                                prefs.user.setSessionType(mUserObject.getSession().getType());
                                prefs.user.setTokenType(mUserObject.getTokens().getType());
                                prefs.user.setTokenCount(mUserObject.getTokens().getCount());
                                // A negative reset timestamp leaves the stored timer untouched;
                                // zero or more replaces it and drives checkTimer.
                                if (mUserObject.getTokens().getReset_timestamp() >= 0) {
                                    prefs.user.setTimerStart(mUserObject.getTokens().getReset_timestamp());
                                }
                            }
                        } else {
                            FreeTokensInteger freeTokens = mPrankdialAPI.getFreeTokens(device_id, prefs);
                            if (freeTokens != null) {
                                prefs.user.setTokenCount(freeTokens.getFreeTokens());
                                prefs.user.setTokenType(TokenObject.TokenType.free.name());
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        postCount = prefs.user.getTokenCount();
                        // A diff of 0 still queues an animation; the counter flashes but the
                        // number stays the same.
                        updateTokenCountBy(postCount - preCount);
                        super.onPostExecute(result);
                    }
                }.execute();

    }

    /**
     * Cancelling, purging and nulling the timer lets a later checkTimer schedule a new one.
     */
    protected void stopTimer() {
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer.purge();
            countDownTimer = null;
            isRunning = false;
        }
    }


    /**
     * The countdown stops whenever the activity is no longer visible; the remaining time stays in
     * prefs for the next checkTimer.
     */
    @Override
    protected void onStop() {
        stopTimer();
        super.onStop();
    }

    /**
     * Only the payment request is handled here; a successful result shows a purchase-completed
     * dialog, any other result code is just logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_ADD_TOKENS:
                log("activity add tokens returned result code = " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    new AlertDialog.Builder(context).setTitle(R.string.base_purchasecompleted_title).setMessage(
                            R.string.base_purchasecompleted_message).setPositiveButton(R.string.base_purchasecompleted_button, null).create().show();
                }
                break;
        }

    }

    /**
     * Builds a dialog whose main button shares an invite text by message; the caller is
     * responsible for showing it.
     */
    public PremiumPrankDialog launchSpreadDialog(){
        final PremiumPrankDialog dialog = new PremiumPrankDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, 0, 0, getString(R.string.dialog_title_spread), null, null);
        dialog.setOkButton(getString(R.string.dialog_button_spread), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getString(R.string.message_text_with_link);
                // From API 19 a plain-text send is aimed at the default SMS app when one is set,
                // and left open to any app otherwise.
                if (Build.VERSION.SDK_INT > 18) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(BaseActivityWithSidePanel.this);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url);

                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                } else {
                    // On older versions every smsto handler is found; the platform messaging
                    // package becomes the main target and each other handler is offered as a
                    // plain-text share option in the chooser.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    sendIntent.putExtra("sms_body", url);
                    List<Intent> chooserIntents = new ArrayList<Intent>();
                    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean isSmsUsed = false;
                    if (!resInfo.isEmpty()) {
                        for (ResolveInfo resolveInfo : resInfo) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            if ("com.android.mms".equals(packageName)) {
                                sendIntent.setPackage("com.android.mms");
                                isSmsUsed = true;
                            }
                            else {
                                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                targetedShareIntent.setType("text/plain");
                                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, url);
                                targetedShareIntent.setPackage(packageName);
                                chooserIntents.add(targetedShareIntent);
                            }
                        }

                        // Without the platform messaging package the first share option becomes
                        // the main chooser target and is removed from the extra list, so it is not
                        // offered twice.
                        if (!isSmsUsed) {
                            // if nothing else works.
                            sendIntent = chooserIntents.remove(0);
                        }
                        Intent chooserIntent = Intent.createChooser(sendIntent, getString(R.string.title_send_message));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,chooserIntents.toArray(new Parcelable[]{}));
                        startActivity(chooserIntent);
                    }
                }
                // The dialog closes after the share is started, or at once when no app handles
                // smsto.
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getString(R.string.dialog_button_no_thanks), null);
        return dialog;
    }

    /**
     * Plain dialog constructor for the get-tokens prompt; callers show it and may move it to the
     * top.
     */
    public PremiumPrankDialog launchGetTokensDialog(String message1, String message2, int resId){
        return new PremiumPrankDialog(context, android.R.style.Theme_Translucent_NoTitleBar, 0, resId, message1, message2, null);
    }

    /**
     * Message 10 shows the PremiumPrankDialog passed in obj, pinned to the top with the token
     * count when arg1 is ARG_MOVE_DIALOG_TO_TOP; message 11 reloads tokens. Base handling always
     * runs first.
     */
    @Override
    public void handleNotificationMessage(int what, int arg1, int arg2, Object obj) {
        super.handleNotificationMessage(what, arg1, arg2, obj);
        switch (what) {
            case 10:
                PremiumPrankDialog dialog = (PremiumPrankDialog) obj;
                dialog.show();
                if(arg1 == ARG_MOVE_DIALOG_TO_TOP){
                    dialog.toTopWithMargin("" + prefs.user.getTokenCount(), getTokenInfoText(), new PremiumPrankDialog.OnToggleClickListener() {
                        @Override
                        public void onToggleClick() {
                            BaseActivityWithSidePanel.this.togglePanel();

                        }
                    });
                }
                break;
            case 11:
                loadUpdateTokens();
                break;
            default:
                break;
        }
    }


}
