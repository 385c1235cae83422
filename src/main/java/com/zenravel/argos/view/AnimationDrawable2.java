package com.zenravel.argos.view;

import android.graphics.drawable.AnimationDrawable;

/**
 * Frame animation that reports two points of every loop: onAlert1 when the first frame shows and
 * onAlert2 when the middle frame shows, so something else can blink in step with it.
 */
public class AnimationDrawable2 extends AnimationDrawable {

    private IAnimationFrameListener animationFrameListener;

    public interface IAnimationFrameListener {
        void onAlert1();
        void onAlert2();
    }

    public void setAnimationFrameListener(IAnimationFrameListener listener) {
        animationFrameListener = listener;
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        if (animationFrameListener != null) {
            if (index == 0) {
                animationFrameListener.onAlert1();
            } else if (index == getNumberOfFrames() / 2) {
                animationFrameListener.onAlert2();
            }
        }
        return changed;
    }
}
