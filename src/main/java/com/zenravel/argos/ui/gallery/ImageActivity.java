/*
 * Shows gallery images one per page in a swipeable pager, with buttons to step back and forth,
 * delete the current image or return to the grid. The activity is a thin view: every button click
 * and user swipe goes to a shared GalleryPresenter. The presenter in turn moves the pager through
 * setPagerItem and enables or disables the arrow buttons through setPreviousImageEnabled and
 * setNextImageEnabled. The pageSelectedByHuman flag tells user swipes apart from page changes the
 * presenter asked for, so a presenter-driven move is not reported back to it as a new selection.
 */
package com.zenravel.argos.ui.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;

public class ImageActivity extends BaseModalActivity implements GalleryView, AdapterView.OnItemClickListener,
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private GalleryPresenter presenter;

    private ViewPager viewpagerImages;
    private ImageView imgGridImages;
    private ImageView imgPreviousImage;
    private ImageView imgNextImage;
    private ImageView imgDeleteImage;
    private ImagePagerAdapter adapter;
    /**
     * Set in setPagerItem, to false when it moves the pager and to true when the pager already
     * shows that page, and back to true after each onPageSelected.
     */
    private boolean pageSelectedByHuman;

    private void findViews() {
        viewpagerImages = (ViewPager) findViewById(R.id.viewpager_images);
        imgGridImages = (ImageView) findViewById(R.id.img_grid_images);
        imgPreviousImage = (ImageView) findViewById(R.id.img_previous_image);
        imgNextImage = (ImageView) findViewById(R.id.img_next_image);
        imgDeleteImage = (ImageView) findViewById(R.id.img_delete_image);

        // All four buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        imgGridImages.setOnClickListener(this);
        imgPreviousImage.setOnClickListener(this);
        imgNextImage.setOnClickListener(this);
        imgDeleteImage.setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is fetched before super.onCreate, so getPresenter already returns it while
        // the base class sets up.
        presenter = GalleryPresenter.getSharedInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        findViews();
        configureToolbar();
        configureViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onImageActivityResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.removeView(this);
    }

    private void configureViewPager() {
        // The adapter is built once from the presenter's image list, so the pages match that list
        // as it stood when the activity was created.
        adapter = new ImagePagerAdapter(getSupportFragmentManager(),
                presenter.getImages());

        viewpagerImages.setAdapter(adapter);
        viewpagerImages.addOnPageChangeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        presenter.onListItemClick(position);
    }

    @Override
    public void setTitle(String title) {
        super.setToolbarTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The grid button only finishes this activity, which returns to the previous screen.
            case R.id.img_grid_images:
                finish();
                break;
            case R.id.img_previous_image:
                presenter.onPreviousImageClick();
                break;
            case R.id.img_next_image:
                presenter.onNextImageClick();
                break;
            case R.id.img_delete_image:
                presenter.deleteCurrentImage();
                break;
        }

    }

    @Override
    public void setPagerItem(int positionItem) {
        // The flag is cleared before setCurrentItem, so the onPageSelected call that this move
        // triggers is not sent back to the presenter as a user choice; a move to the shown page
        // triggers none.
        pageSelectedByHuman = viewpagerImages.getCurrentItem() == positionItem;
        viewpagerImages.setCurrentItem(positionItem, true);
    }

    @Override
    public void setPreviousImageEnabled(boolean enabled) {
        imgPreviousImage.setEnabled(enabled);
    }

    @Override
    public void setNextImageEnabled(boolean enabled) {
        imgNextImage.setEnabled(enabled);
    }

    @Override
    public void refreshList() {
        // After a refresh request this screen is closed rather than reloading the pager.
        finish();
    }

    @Override
    public void onError(int typeError, String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void setRefresing(boolean refresing) {
        super.setRefresing(refresing);
    }

    @Override
    public void showvProDlg() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // For example, presenter calls setPagerItem(3): flag goes false, onPageSelected(3) is
        // skipped and the flag returns to true; the user then swipes to 4, and onPageSelected(4)
        // reaches the presenter.
        if (pageSelectedByHuman) {
            Log.i(TAG, "onPageSelected. pos: " + position);
            presenter.onPageSelected(position);
        }

        pageSelectedByHuman = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
