package com.SolsaLia.components;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a Circle's arc from its current angle to the given one.
 */
public class CircleAngleAnimation extends Animation {
    private final Circle mCircle;
    private final float mOldAngle;
    private final float mNewAngle;

    public CircleAngleAnimation(Circle circle, int newAngle) {
        mCircle = circle;
        mOldAngle = circle.getAngle();
        mNewAngle = newAngle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        mCircle.setAngle(mOldAngle + (mNewAngle - mOldAngle) * interpolatedTime);
        mCircle.invalidate();
    }
}
