/*
 * Draws a horizontal row of square dots with one dot in the "on" color and the rest in the "off"
 * color, and moves that highlight one dot to the right every delay milliseconds, wrapping back to
 * the first. onDraw posts the tick runnable, the tick advances dotAt and invalidates, and the
 * redraw that follows posts the next tick. The pending flag keeps at most one tick queued, so
 * redraws from other causes do not speed up the animation.
 */
package com.TeldeRia.TeldeRiaUtil.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BlinkingDots extends View
{
    /**
     * The setters below just store these values; onDraw reads them, so a change shows at the next
     * draw.
     */
    int dots = 3, delay = 100, onColor = Color.BLUE, offColor = Color.RED, dotAt = 0;

    Paint onPaint = new Paint();
    Paint offPaint = new Paint();

    private boolean pending = false;

    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            pending = false;
            dotAt++;
            dotAt %= dots;
            invalidate();
        }
    };

    public BlinkingDots(Context context)
    {
        super(context);
    }

    public BlinkingDots(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BlinkingDots(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setDots(int dots)
    {
        this.dots = dots;
    }

    public void setDelay(int delay)
    {
        this.delay = delay;
    }

    public void setOnColor(int onColor)
    {
        this.onColor = onColor;
    }

    public void setOffColor(int offColor)
    {
        this.offColor = offColor;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        onPaint.setColor(onColor);
        offPaint.setColor(offColor);

        int parentWidth = getWidth();
        int parentHeight = getHeight();

        // The width is split into 2*dots+1 equal cells, with gaps on even cells and dots on odd
        // cells. For a width of 350 and 3 dots, size is 50 and the dots start at x 50, 150 and
        // 250.
        int size = parentWidth/(dots * 2 + 1); // dots + spaces

        canvas.save();

        // The row is centered vertically using the canvas height.
        canvas.translate(0, canvas.getHeight()/2 - size/2);

        for(int i = 0; i < dots * 2 + 1; i++)
        {
            if(i % 2 == 0)
            {
                canvas.translate(size, 0);
                continue;
            }
            // Odd cell i maps to dot i/2, so cells 1, 3 and 5 are dots 0, 1 and 2.
            int d = i/2;

            if(d == dotAt)
                canvas.drawRect(0f, 0f, (float)size, (float)size, onPaint);
            else
                canvas.drawRect(0f, 0f, (float)size, (float)size, offPaint);

            canvas.translate(size, 0);
        }

        canvas.restore();

        // The scheduled tick advances the dot. dots must be at least 1, because zero makes the modulo throw.
        // Redrawing reschedules a single pending tick, so the animation keeps going as long as the view keeps
        // being drawn.
        if(!pending)
        {
            pending = true;
            postDelayed(tick, delay);
        }
    }
}
