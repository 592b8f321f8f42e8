/*
 * Turns a press on a view into repeated clicks. ACTION_DOWN starts a background thread that posts
 * onClick to the view: first a single click, then, after a start delay, repeats that speed up once
 * the hold has lasted long enough. Any later action other than ACTION_MOVE stops every thread
 * started for that view and calls onUpCancelETC. The listener returns true for every touch event
 * it receives.
 */
package com.TeldeRia.TeldeRiaUtil.Widgets;

import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public abstract class TouchHoldRepeatListener implements View.OnTouchListener
{
    public abstract void onClick(View v, boolean repeat);
    public void onDown(View v)
    {

    }
    public void onUpCancelETC(View v)
    {

    }

    /**
     * With the defaults, repeats arrive 1000, 1250, 1500, 1750 and 2000 ms after the press and
     * then every 100 ms, because the fast interval starts once the counted time reaches 2000.
     */
    int repeatStartDelayMillis = 1000, repeatIntervalMillis = 250, repeatFastStartDelayMillis = 2000, repeatFastIntervalMillis = 100;

    Vector<ClickSpawnerThread> threads = new Vector<ClickSpawnerThread>();

    public TouchHoldRepeatListener()
    {

    }

    public TouchHoldRepeatListener(int repeatStartDelayMillis, int repeatIntervalMillis, int repeatFastStartDelayMillis, int repeatFastIntervalMillis)
    {
        this.repeatStartDelayMillis = repeatStartDelayMillis;
        this.repeatIntervalMillis = repeatIntervalMillis;
        this.repeatFastStartDelayMillis = repeatFastStartDelayMillis;
        this.repeatFastIntervalMillis = repeatFastIntervalMillis;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Threads are matched to views by reference, so one listener can serve several views
            // at once.
            ClickSpawnerThread c = new ClickSpawnerThread(v);
            c.start();
            threads.add(c);
            v.setPressed(true);
            onDown(v);
        }
        else if(event.getAction() != MotionEvent.ACTION_MOVE)
        {
            for(ClickSpawnerThread cst : threads)
            {
                if(cst.view == v)
                {
                    cst.stopRunning();
                }
            }
            v.setPressed(false);
            onUpCancelETC(v);
        }
        return true;
    }

    class ClickSpawnerThread extends Thread
    {
        boolean stop = false;
        View view;

        public ClickSpawnerThread(View view)
        {
            super();
            this.view = view;
        }

        @Override
        public void run()
        {
            // pressedTime adds up only the sleep durations, not the real elapsed time, and it
            // decides when the fast interval takes over.
            long pressedTime = 0;
            // Clicks are posted rather than called directly, so onClick runs on the view's UI
            // thread instead of on this background thread.
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onClick(view, false);
                }
            });
            try
            {
                Thread.sleep(repeatStartDelayMillis);
                pressedTime += repeatStartDelayMillis;
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            // stop is checked once per pass, so a release ends the thread after the current sleep
            // without posting another click, and a release during the start delay gives no
            // repeats.
            while(!stop)
            {
                view.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onClick(view, true);
                    }
                });
                try
                {
                    if(pressedTime < repeatFastStartDelayMillis)
                    {
                        Thread.sleep(repeatIntervalMillis);
                        pressedTime += repeatIntervalMillis;
                    }
                    else
                    {
                        Thread.sleep(repeatFastIntervalMillis);
                        pressedTime += repeatFastIntervalMillis;
                    }
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        public void stopRunning()
        {
            stop = true;
        }
    }
}
