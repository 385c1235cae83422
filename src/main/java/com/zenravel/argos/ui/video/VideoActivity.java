package com.zenravel.argos.ui.video;

import android.os.Bundle;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;

/**
 * Video screen opened from the installations toolbar: for now a plain screen with its toolbar.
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
