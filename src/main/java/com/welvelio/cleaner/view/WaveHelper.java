/*
 * Drives a WaveView through three property animators that run together: a looping sideways wave
 * shift, a one-time rise of the water level from a start ratio to an end ratio, and a slow looping
 * swing of the wave amplitude. Callers set the duration and both ratios, and optionally a
 * listener, before calling startAnimation. Only the end of the water-level animator is reported,
 * through mIsAnimaFinish and endAnima.
 */
package com.welvelio.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
    private WaveView mWaveView;
    private AnimatorSet mAnimatorSet;
    /**
     * startAnimation does not change this flag; it becomes true when the water-level animator
     * ends, and otherwise changes only through setAnimaStstus.
     */
    public boolean mIsAnimaFinish = true;
    private float mEndWaterLevelRatio = 0f;
    private float mStartWaterLevelRatio = 0f;
    /**
     * Water-level duration in milliseconds; with the default 0 the level moves to the end ratio at
     * once instead of rising.
     */
    private  int mDuration = 0;
    private WaveAnimaListener mWaveAnimaListener;
    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
    }

    public void setDuration(int duration){
         this.mDuration = duration;
    }
    public void setEndWaterLevelRatio(float waterLevelRatio){
        this.mEndWaterLevelRatio = waterLevelRatio;
    }
    public void setStartWaterLevelRatio(float waterLevelRatio){
        this.mStartWaterLevelRatio = waterLevelRatio;
    }
    public float getEndWaterLevelRatio(){
        return mEndWaterLevelRatio;
    }
    public void setAnimaStstus(boolean ststus){
        mIsAnimaFinish = ststus;
    }
    /**
     * Each call ends the previous AnimatorSet and builds a fresh one from the current start and
     * end ratios and duration, so set those first.
     */
    public void startAnimation() {
        // end() is used rather than cancel(), so the old water-level animator's onAnimationEnd
        // still runs, setting mIsAnimaFinish and calling endAnima for the previous run before the
        // new set is built.
        cancel();

        List<Animator> animators = new ArrayList<Animator>();

        // ObjectAnimator finds the setter from the property name, so WaveView needs a
        // setWaveShiftRatio method; the shift runs from 0 to 1 every second, forever, at constant
        // speed.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                mWaveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(
                mWaveView, "waterLevelRatio",
                mStartWaterLevelRatio,
                mEndWaterLevelRatio
        );
        waterLevelAnim.setDuration(mDuration);
        waterLevelAnim.setInterpolator(new LinearInterpolator());
        animators.add(waterLevelAnim);
        // Amplitude swings from 0.02 to 0.03 and back, 5 seconds each way, for as long as the set
        // runs.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
                mWaveView, "amplitudeRatio", 0.02f, 0.03f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
        // Wave drawing is switched on here and again when the water-level animator starts.
        mWaveView.setShowWave(true);
        // This is the only finite animator, so its end is what marks a run as finished; the
        // infinite ones keep the set itself running.
        waterLevelAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mWaveView.setShowWave(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsAnimaFinish = true;
                if (mWaveAnimaListener!=null){
                    mWaveAnimaListener.endAnima();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    mAnimatorSet.start();
    }

    public void setWaveAnimaListener(WaveAnimaListener waveAnimaListener){
        mWaveAnimaListener = waveAnimaListener;
    }
    public interface WaveAnimaListener{
        void startAnima();
        void endAnima();
    }
    /**
     * Does nothing before the first startAnimation; after that, ending the set jumps the water
     * level to its end ratio and fires the finish listener.
     */
    public void cancel() {

        if (mAnimatorSet != null) {

            mAnimatorSet.end();
        }
    }
}
