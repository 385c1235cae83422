package com.zenravel.argos.ui.video;

import android.os.Bundle;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;

/**
 * Stand-in for the video screen opened from the installations toolbar: the code asks only that it
 * opens, so it is a plain screen with its toolbar; no camera stream is shown.
 */
public class VideoActivity extends BaseActivity {

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        configureSecondLevelActivity();
        setToolbarTitle(R.string.subs_video);
    }
}
