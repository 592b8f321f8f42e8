/*
 * A numeric keypad view that inflates its own layout and sends key presses to an
 * OnDialPadPressedListener. The ten digit keys plus delete and clear share one
 * TouchHoldRepeatListener: pressing a digit starts its DTMF tone, releasing or cancelling stops
 * it, and each click it reports is turned into onAppend, onDelete or onClear. The done button uses
 * an ordinary click listener and so gets no tone or repeat. Sound is optional: if the
 * ToneGenerator cannot be created the pad still works without tones. The clear key's icon can be
 * switched between two drawables.
 */
package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SolsaLia.R;
import com.TeldeRia.TeldeRiaUtil.Widgets.TouchHoldRepeatListener;

public class PrankdialDialpad extends LinearLayout {
    /**
     * Key containers are compared by reference in the shared listener to tell which key fired.
     */
    private LinearLayout button1, button2, button3, button4, button5, button6, button7, button8, button9, button0, buttonDel, buttonClear;
    /**
     * May be null; every callback checks it before forwarding.
     */
    OnDialPadPressedListener mOnDialPadPressedListener;
    Button done;
    /**
     * Null when construction failed in init, in which case all tone calls are skipped.
     */
    ToneGenerator mToneGenerator;

    /**
     * onAppend receives a single digit from 0 to 9.
     */
    public interface OnDialPadPressedListener {
        public void onAppend(int number);
        public void onDelete();
        public void onClear();
        public void onDone();
    }

    public PrankdialDialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public PrankdialDialpad(Context context) {
        super(context);
        init();
    }

    public void init() {
        try {
            // Volume 100 is ToneGenerator's maximum; the constructor can throw at runtime when
            // audio resources are unavailable, so a failure leaves the pad silent but usable.
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        } catch (Exception e) {
            e.printStackTrace();
            mToneGenerator = null;
        }
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the keys to this view, which the findViewById
        // calls below rely on.
        inflater.inflate(R.layout.dialpad_layout, this);

        button1 = (LinearLayout) findViewById(R.id.dialpad_button1);
        button2 = (LinearLayout) findViewById(R.id.dialpad_button2);
        button3 = (LinearLayout) findViewById(R.id.dialpad_button3);
        button4 = (LinearLayout) findViewById(R.id.dialpad_button4);
        button5 = (LinearLayout) findViewById(R.id.dialpad_button5);
        button6 = (LinearLayout) findViewById(R.id.dialpad_button6);
        button7 = (LinearLayout) findViewById(R.id.dialpad_button7);
        button8 = (LinearLayout) findViewById(R.id.dialpad_button8);
        button9 = (LinearLayout) findViewById(R.id.dialpad_button9);
        button0 = (LinearLayout) findViewById(R.id.dialpad_button0);
        buttonDel = (LinearLayout) findViewById(R.id.dialpad_button_del);
        buttonClear = (LinearLayout) findViewById(R.id.dialpad_button_clear);
        done = (Button) findViewById(R.id.dialpad_done);

        // A single instance serves all twelve keys; its four timing arguments are interpreted by
        // TouchHoldRepeatListener.
        TouchHoldRepeatListener mTouchHoldRepeatListener = new TouchHoldRepeatListener(750, 250, 1750, 100) {
            @Override
            public void onClick(View v, boolean isRepeat) {
                // isRepeat is not checked, so repeated clicks on a held key are forwarded the same
                // as the first press, for example appending the same digit again.
                if (mOnDialPadPressedListener != null) {
                    if (v == button1)
                        mOnDialPadPressedListener.onAppend(1);
                    if (v == button2)
                        mOnDialPadPressedListener.onAppend(2);
                    if (v == button3)
                        mOnDialPadPressedListener.onAppend(3);
                    if (v == button4)
                        mOnDialPadPressedListener.onAppend(4);
                    if (v == button5)
                        mOnDialPadPressedListener.onAppend(5);
                    if (v == button6)
                        mOnDialPadPressedListener.onAppend(6);
                    if (v == button7)
                        mOnDialPadPressedListener.onAppend(7);
                    if (v == button8)
                        mOnDialPadPressedListener.onAppend(8);
                    if (v == button9)
                        mOnDialPadPressedListener.onAppend(9);
                    if (v == button0)
                        mOnDialPadPressedListener.onAppend(0);
                    if (v == buttonDel)
                        mOnDialPadPressedListener.onDelete();
                    if (v == buttonClear)
                        mOnDialPadPressedListener.onClear();
                    if (v == done)
                        mOnDialPadPressedListener.onDone();
                }
            }

            @Override
            public void onDown(View v) {
                // Only digits sound; delete and clear press silently. Android's TONE_DTMF_0 to
                // TONE_DTMF_9 constants equal 0 to 9, so startTone(5) plays the DTMF tone for
                // digit 5.
                if (mToneGenerator != null) {
                    if (v == button1)
                        mToneGenerator.startTone(1);
                    if (v == button2)
                        mToneGenerator.startTone(2);
                    if (v == button3)
                        mToneGenerator.startTone(3);
                    if (v == button4)
                        mToneGenerator.startTone(4);
                    if (v == button5)
                        mToneGenerator.startTone(5);
                    if (v == button6)
                        mToneGenerator.startTone(6);
                    if (v == button7)
                        mToneGenerator.startTone(7);
                    if (v == button8)
                        mToneGenerator.startTone(8);
                    if (v == button9)
                        mToneGenerator.startTone(9);
                    if (v == button0)
                        mToneGenerator.startTone(0);
                }
                // Calling super keeps the base class's press and repeat handling working after the
                // tone starts.
                super.onDown(v);
            }

            @Override
            public void onUpCancelETC(View v) {
                if (mToneGenerator != null) {
                    // Without this stop the tone started in onDown would keep sounding after the
                    // finger lifts.
                    mToneGenerator.stopTone();
                }
                super.onUpCancelETC(v);
            }
        };

        button1.setOnTouchListener(mTouchHoldRepeatListener);
        button2.setOnTouchListener(mTouchHoldRepeatListener);
        button3.setOnTouchListener(mTouchHoldRepeatListener);
        button4.setOnTouchListener(mTouchHoldRepeatListener);
        button5.setOnTouchListener(mTouchHoldRepeatListener);
        button6.setOnTouchListener(mTouchHoldRepeatListener);
        button7.setOnTouchListener(mTouchHoldRepeatListener);
        button8.setOnTouchListener(mTouchHoldRepeatListener);
        button9.setOnTouchListener(mTouchHoldRepeatListener);
        button0.setOnTouchListener(mTouchHoldRepeatListener);
        buttonDel.setOnTouchListener(mTouchHoldRepeatListener);
        buttonClear.setOnTouchListener(mTouchHoldRepeatListener);

        // Done is wired as a plain click, so holding it sends onDone once with no tone.
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDialPadPressedListener != null)
                    mOnDialPadPressedListener.onDone();
            }
        });

    }

    public void setOnDialPadPressedListener(OnDialPadPressedListener onDialPadPressedListener) {
        mOnDialPadPressedListener = onDialPadPressedListener;
    }

    /**
     * Assumes the clear key's first child in the layout is an ImageView; a different child type
     * would throw ClassCastException.
     */
    public void setClearModeAnonymous() {
        ((ImageView) buttonClear.getChildAt(0)).setImageResource(R.drawable.anonymous);
    }

    public void setClearModeXout() {
        ((ImageView) buttonClear.getChildAt(0)).setImageResource(R.drawable.x_out);
    }
}
