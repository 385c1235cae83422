package com.zenravel.argos.view;

import android.graphics.drawable.AnimationDrawable;

/**
 * Frame animation that reports two points of every loop: onAlert1 when the first frame shows and
 * onAlert2 when the middle frame shows, so something else can blink in step with it.
 */
public class AnimationDrawable2 extends AnimationDrawable {

    private IAnimationFinishListener animationFinishListener;

    public interface IAnimationFinishListener {
        void onAlert1();
        void onAlert2();
    }

    public void setAnimationFinishListener(IAnimationFinishListener listener) {
        animationFinishListener = listener;
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        if (animationFinishListener != null) {
            if (index == 0) {
                animationFinishListener.onAlert1();
            } else if (index == getNumberOfFrames() / 2) {
                animationFinishListener.onAlert2();
            }
        }
        return changed;
    }
}
