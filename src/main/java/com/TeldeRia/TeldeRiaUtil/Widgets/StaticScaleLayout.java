/*
 * Places each child inside this layout with its width, height and anchor point given as fractions
 * of the layout's size, read from the child's XML attributes. onMeasure measures every child
 * exactly at its fractional size, and onLayout recomputes the same sizes from the final bounds,
 * places the anchor point and shifts the child by its alignment flags. A size of -1 makes that
 * side copy the other one, giving a square, and a position of -1 or -2 derives that coordinate
 * from the other one. Setting both sizes or both positions to these values makes the child fill
 * the layout. The generateLayoutParams overrides give every child the nested LayoutParams type
 * that the casts depend on.
 */
package com.TeldeRia.TeldeRiaUtil.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.TeldeRia.TeldeRiaUtil.R;

public class StaticScaleLayout extends ViewGroup
{
    public StaticScaleLayout(Context context)
    {
        super(context);
    }

    public StaticScaleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StaticScaleLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaticScaleLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // View's default measuring sets this layout's own measured size from the incoming specs
        // first, and the child fractions below are applied to that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for(int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();

            // With a -1 fraction these products come out negative, but each such case is
            // overwritten by one of the branches below.
            int childWidth = (int)(getMeasuredWidth() * layoutParams.widthPercentParent);
            int childHeight = (int)(getMeasuredHeight() * layoutParams.heightPercentParent);
            if(layoutParams.widthPercentParent == LayoutParams.MATCH_WIDTH && layoutParams.heightPercentParent == LayoutParams.MATCH_HEIGHT)
            {
                childWidth = getMeasuredWidth();
                childHeight = getMeasuredHeight();
            }
            else if(layoutParams.widthPercentParent == LayoutParams.MATCH_WIDTH)
            {
                // A width at -1 takes the height, so a 300x200 parent with a height fraction of
                // 0.5 gives a 100x100 child.
                childWidth = childHeight;
            }
            else if(layoutParams.heightPercentParent == LayoutParams.MATCH_HEIGHT)
            {
                childHeight = childWidth;
            }

            // EXACTLY specs pass the computed sizes as fixed sizes rather than upper limits.
            int newWidthSpec =
                    MeasureSpec.makeMeasureSpec(
                            childWidth,
                            MeasureSpec.EXACTLY
                    );
            int newHeightSpec =
                    MeasureSpec.makeMeasureSpec(
                            childHeight,
                            MeasureSpec.EXACTLY
                    );

            child.measure(newWidthSpec, newHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Sizes are recomputed from the final bounds instead of being read from the children's
        // measured sizes, so they match onMeasure when those bounds equal the measured size.
        int parentWidth = r - l;
        int parentHeight = b - t;

        for(int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();

            // Both sizes at -1 makes the child fill the parent. continue moves on to the next
            // child.
            if(layoutParams.widthPercentParent == LayoutParams.MATCH_WIDTH && layoutParams.heightPercentParent == LayoutParams.MATCH_HEIGHT)
            {
                child.layout(0, 0, parentWidth, parentHeight);
                continue;
            }

            int actualWidth, actualHeight;

            if(layoutParams.widthPercentParent == LayoutParams.MATCH_WIDTH)
            {
                actualHeight = (int)(parentHeight * layoutParams.heightPercentParent);
                actualWidth = actualHeight;//not accurate must be calculated once size of child is known
            }
            else if(layoutParams.heightPercentParent == LayoutParams.MATCH_HEIGHT)
            {
                actualWidth = (int)(parentWidth * layoutParams.widthPercentParent);
                actualHeight = actualWidth;//not accurate must be calculated once size of child is known
            }
            else
            {
                actualWidth = (int)(parentWidth * layoutParams.widthPercentParent);
                actualHeight = (int)(parentHeight * layoutParams.heightPercentParent);
            }

            // Example: a 400x200 parent with the default fractions of 0.5 puts the anchor at (200,
            // 100).
            int actualX = (int)(parentWidth * layoutParams.XPosPercentParent);
            int actualY = (int)(parentHeight * layoutParams.YPosPercentParent);

            // With both positions matched, the child fills the parent and the loop moves on to
            // the next child here as well.
            if((layoutParams.XPosPercentParent == LayoutParams.MATCH_X || layoutParams.XPosPercentParent == LayoutParams.MATCH_X_INVERT) &&
                    (layoutParams.YPosPercentParent == LayoutParams.MATCH_Y  || layoutParams.YPosPercentParent == LayoutParams.MATCH_Y_INVERT))
            {
                child.layout(0, 0, parentWidth, parentHeight);
                continue;
            }

            // At most one of these branches runs, and an X match reuses the Y pixel value: in a
            // 400x200 parent with a Y fraction of 0.25, MATCH_X puts X at 50 and MATCH_X_INVERT
            // puts it at 350.
            if(layoutParams.XPosPercentParent == LayoutParams.MATCH_X)
            {
                actualX = actualY;
            }
            else if(layoutParams.XPosPercentParent == LayoutParams.MATCH_X_INVERT)
            {
                actualX = parentWidth - actualY;
            }
            else if(layoutParams.YPosPercentParent == LayoutParams.MATCH_Y)
            {
                // A Y match reuses the X pixel value, either as it is or as the height minus it.
                actualY = actualX;
            }
            else if(layoutParams.YPosPercentParent == LayoutParams.MATCH_Y_INVERT)
            {
                actualY = parentHeight - actualX;
            }

            int offsetX = 0, offsetY = 0;

            // Later checks win. LEFT or TOP resets the centering offset to zero, and RIGHT or
            // BOTTOM replaces it with the full size, so the anchor becomes the child's right or
            // bottom edge. The default CENTER with 0.5 fractions in a 400x200 parent lays out a
            // 200x100 child at (100, 50, 300, 150).
            if((layoutParams.allignment & LayoutParams.Alignment.CENTER_HORIZONTAL) != 0)
            {
                offsetX -= actualWidth / 2;
            }
            if((layoutParams.allignment & LayoutParams.Alignment.CENTER_VERTICAL) != 0)
            {
                offsetY -= actualHeight / 2;
            }
            if((layoutParams.allignment & LayoutParams.Alignment.LEFT) != 0)
            {
                offsetX = 0;
            }
            if((layoutParams.allignment & LayoutParams.Alignment.TOP) != 0)
            {
                offsetY = 0;
            }
            if((layoutParams.allignment & LayoutParams.Alignment.RIGHT) != 0)
            {
                offsetX = -actualWidth;
            }
            if((layoutParams.allignment & LayoutParams.Alignment.BOTTOM) != 0)
            {
                offsetY = -actualHeight;
            }

            child.layout(
                    actualX + offsetX,
                    actualY + offsetY,
                    actualX + offsetX + actualWidth,
                    actualY + offsetY + actualHeight
            );
        }
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p)
    {
        // Rejecting plain ViewGroup params makes the framework convert them through
        // generateLayoutParams(LayoutParams), which keeps the casts in onMeasure and onLayout
        // valid.
        return super.checkLayoutParams(p) && (p instanceof StaticScaleLayout.LayoutParams);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        // Default params keep the field defaults of full size, a centered anchor and CENTER
        // alignment, so the child fills the layout.
        return new LayoutParams(0, 0);
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p)
    {
        // Converted params copy only width and height from the source; the fraction fields start
        // at their defaults.
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        /**
         * Bit flags combined with OR; each value is a distinct bit, so any combination can be
         * tested with a mask.
         */
        static class Alignment
        {
            public static final int TOP = 0x001;
            public static final int BOTTOM = 0x001 << 1;
            public static final int LEFT = 0x001 << 2;
            public static final int RIGHT = 0x001 << 4;
            public static final int CENTER_HORIZONTAL = 0x001 << 8;
            public static final int CENTER_VERTICAL = 0x001 << 6;
            public static final int CENTER = CENTER_HORIZONTAL | CENTER_VERTICAL;
        }

        /**
         * Sentinel values for the size and position fraction fields: sizes use -1, and positions
         * use -1 to copy the other axis and -2 to mirror it.
         */
        public static final int MATCH_HEIGHT = -1;
        public static final int MATCH_WIDTH = -1;
        public static final int MATCH_X = -1;
        public static final int MATCH_X_INVERT = -2;
        public static final int MATCH_Y = -1;
        public static final int MATCH_Y_INVERT = -2;

        float widthPercentParent = 1f;
        float heightPercentParent = 1f;
        float XPosPercentParent = .5f;
        float YPosPercentParent = .5f;

        int allignment = Alignment.CENTER;

        /**
         * Each fraction keeps its default unless the attribute is set in XML; alignment is read as
         * an int flag set.
         */
        public LayoutParams(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaticScaleLayout_LayoutParams);
            XPosPercentParent = a.getFloat(R.styleable.StaticScaleLayout_LayoutParams_XPosPercentParent, XPosPercentParent);
            YPosPercentParent = a.getFloat(R.styleable.StaticScaleLayout_LayoutParams_YPosPercentParent, YPosPercentParent);
            widthPercentParent = a.getFloat(R.styleable.StaticScaleLayout_LayoutParams_widthPercentParent, widthPercentParent);
            heightPercentParent = a.getFloat(R.styleable.StaticScaleLayout_LayoutParams_heightPercentParent, heightPercentParent);
            allignment = a.getInt(R.styleable.StaticScaleLayout_LayoutParams_alignment, allignment);
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }
    }
}
