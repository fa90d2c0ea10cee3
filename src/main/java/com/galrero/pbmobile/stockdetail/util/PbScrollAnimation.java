/*
 * Runs a fling-style scroll with a ValueAnimator. startScrollAnimation cancels any running
 * animation, then animates an int from 0 to the distance over a duration proportional to that
 * distance. Whenever the change since the last report exceeds minDistance, it reports the change
 * to the ScrollAnima listener. Static easing helpers sit alongside: a quintic ease-out, a
 * viscous-fluid curve and velocityToDistance.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 滚动动画
 */

public class PbScrollAnimation {

    ScrollAnima scrollListener;
    ValueAnimator animator;
    /**
     * Steps no larger than this many units are held back and added to the next reported step.
     */
    private int minDistance = 10;
    Interpolator interpolator;

    public PbScrollAnimation(ScrollAnima listener) {
        scrollListener = listener;
        interpolator = new DecelerateInterpolator();
    }

    public void setMinDistance(int distance){
        minDistance = distance;
    }

    public void setInterpolator(Interpolator i){
        this.interpolator = i;
    }

    /**
     * 停止滚动
     */
    public void stopScrollAnimation(){
        // Cancelling also blocks the calling thread for 100 ms before returning.
        if(animator != null && animator.isRunning()){
            animator.cancel();
            animator = null;
            try{
                Thread.sleep(100);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    public int getDuration(int distanceLen){
        // Duration in milliseconds is four thirds of the distance, whatever its sign. For example,
        // 300 gives 400 ms, and 0 gives a zero-length animation.
        return Math.abs(distanceLen) * 4 / 3;
    }

    /**
     * 滚动动画
     * @param id 滚动控件ID
     * @param distanceLen 总距离
     */
    public void startScrollAnimation(final int id, int distanceLen, int offset){
        stopScrollAnimation();
        animator = ValueAnimator.ofInt(0, distanceLen);
        int duration = getDuration(distanceLen);
        animator.setDuration(duration);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(interpolator);
        // A one-element array holds the last reported value, so the lambda can update it.
        final int[] lastX = {0};
        animator.addUpdateListener(animation -> {
            int currentX = (int) animation.getAnimatedValue();
            if(Math.abs(currentX - lastX[0]) > minDistance){
                // The offset is the change since the last report, not the absolute position, so
                // the listener adds it to its current scroll.
                scrollListener.onScroll(id, currentX - lastX[0], 0);
                lastX[0] = currentX;
            }
        });
        animator.start();
    }

    /**
     * 滚动接口
     */
    public interface ScrollAnima{
        void onScroll(int id, int offset, int orientation);
    }


    /**
     * 五次缓动曲线
     */
    private static final Interpolator quinticInterpolator = t -> easeOutQuint(t);


    static class ViscousFluidInterpolator implements Interpolator {
        private static final float viscousScale = 8.0f;
        /**
         * Divides by the curve's value at 1, so an input of 1 maps to 1.
         */
        private static final float viscousNormalizer = 1.0f / viscousFluidCurve(1.0f);
        private static final float viscousOffset = 1.0f - viscousNormalizer * viscousFluidCurve(1.0f);

        private static float viscousFluidCurve(float x){
            float recp = viscousScale * x;
            if(recp < 1){
                return recp - (1.0f - (float) Math.exp(-recp));
            }else{
                float scale = 0.36787944117f; // 1/e
                return scale + (1.0f - (float) Math.exp(1.0f - recp)) * (1.0f - scale);
            }
        }

        @Override
        public float getInterpolation(float input) {
            final float interpolated = viscousNormalizer * viscousFluidCurve(input);
            if(interpolated > 0){
                return interpolated + viscousOffset;
            }
            return interpolated;
        }
    }



    /**
     * 根据速度计算滚动的距离
     */
    public static float velocityToDistance(float velocity){
        final float maxVelocity = 10000;
        float ratio;
        float absY = Math.abs(velocity);

        // At or above 10000 in magnitude the ratio is 1; below that, the ratio grows as velocity
        // shrinks. Example: 2500 gives (0.25)^-0.5 = 2, so the distance is 2 × 2500 / -8 = -625.
        // The result always has the opposite sign to the velocity.
        if (absY >= maxVelocity) {
            ratio = 1;
        } else if (velocity > 0) {
            ratio = (float) Math.pow(Math.abs(velocity/maxVelocity), -0.5);
        } else {
            ratio = (float) Math.pow(Math.abs(velocity/maxVelocity), -0.5);
        }
        return (ratio * velocity)/-8f;
    }


    /**
     * 缓动插值器
     */
    private static float easeOutQuint(float t){
        // Computes 1 - (1 - t)^5. For example, t = 0.5 gives 0.96875, so most of the motion
        // happens early.
        t -= 1.0f;
        return  t * t * t * t * t + 1.0f;
    }

}
