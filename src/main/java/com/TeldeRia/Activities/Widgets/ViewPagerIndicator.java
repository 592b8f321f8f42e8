package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of round page dots, centred; the dot of the current page is lit. The progress is 1-based:
 * setProgress(1) lights the first dot.
 */
public class ViewPagerIndicator extends View {

    int numIndicators = 1, progress = 1;
    int onColor = 0xFFFFFFFF, offColor = 0xFF797979;

    Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Diameter of a dot in pixels; the gap between two dots is the same.
     */
    float dotSize;

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dotSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        onPaint.setColor(onColor);
        offPaint.setColor(offColor);
    }

    public void setNumIndicators(int numIndicators) {
        this.numIndicators = numIndicators;
        requestLayout();
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped, the row is as wide as its dots and gaps plus padding, and two dots high.
        int width = (int) (dotSize * (numIndicators * 2 + 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dotSize * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2;
        float rowWidth = dotSize * (numIndicators * 2 - 1);
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 1; i <= numIndicators; i++) {
            canvas.drawCircle(x, y, radius, i == progress ? onPaint : offPaint);
            x += dotSize * 2;
        }
    }
}
