/*
 * Starts animations on a LoopProgressBar. Callers set the end angle with setRotateAngle and then
 * call startAnimator. The arc type animates the bar's angle from 0 to that end angle. The bar is
 * registered as the update listener, so on each frame it recomputes its percentage and label
 * position and redraws.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate.uiassistant;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;

public class AnimatorBuilder {

    private Context context = null;
    private LoopProgressBar progressBar = null;
    private ValueAnimator animator = null;
    private float rotateAngle = 0;

    public AnimatorBuilder(Context context, LoopProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;

    }

    public enum AnimatorType {
        ARC_PROGRESS_SURROUND,
        TEXT_PERCENTAGE,
    }

    /**
     * Read only when the arc animation starts; if it is left at 0, the animation runs from 0 to 0.
     */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    @TargetApi(11)
    private void startArcAnimation() {
        // The property name "angle" makes the animator call LoopProgressBar.setAngle, and the bar
        // reads the animated value back under the same name.
        animator = ObjectAnimator.ofFloat(progressBar, "angle", 0, rotateAngle);
        animator.setTarget(progressBar);
        animator.addUpdateListener(progressBar);//set progressBar as a listener to update the angle
        animator.start();
    }


    private void startTextAnimation() {
    }

    public void startAnimator(AnimatorType type) {

        switch (type) {
            case ARC_PROGRESS_SURROUND:
                startArcAnimation();
                break;

            case TEXT_PERCENTAGE:
                startTextAnimation();
                break;

            default:
                break;
        }
    }

}
