/*
 * Shows the subscriber's images in a grid, refreshed by pull-to-refresh and by matching
 * broadcasts. It shares a GalleryPresenter with the image screen. The grid adapter wraps the
 * presenter's own image list, so refreshList only stops the spinner and notifies the adapter. A
 * broadcast receiver is registered with a permission while the screen is resumed and unregistered
 * on pause. It refreshes when the last "_"-separated token of the message equals the presenter's
 * subscriber id. Tapping a cell hands the position to the presenter. The pager and title callbacks
 * are empty here, since this screen has no pager. onDestroy clears the shared presenter.
 */
package com.zenravel.argos.ui.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseModalActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

/**
 * Gallery Screen.
 */

public class GalleryActivity extends BaseModalActivity implements GalleryView, AdapterView.OnItemClickListener {


    /**
     * Action the receiver listens for. Senders must hold the PUSH_EVENTS permission of this
     * package and put the text in the "message" extra.
     */
    public static final String GALLERY_ACTIVITY_ID = "GalActID";

    private SwipeRefreshLayoutWrapper swipeContainer;
    private GridView gridImages;

    private GalleryAdapter adapter;

    private GalleryPresenter presenter;


    private void findViews() {
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        gridImages = (GridView) findViewById(R.id.grid_images);
    }

    @Override
    public void showvProDlg() {

        ProInfDlg pDlg = new ProInfDlg(this);
        pDlg.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getPresenter already returns it during the base
        // class's creation.
        presenter = GalleryPresenter.getSharedInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();

        configureToolbar();
        // Must run after findViews and before presenter.onCreate: the adapter has to wrap the
        // image list before the first load fills it.
        configureGridView();
        presenter.onCreate(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        registerReceiver(mMessageReceiver, new IntentFilter(GALLERY_ACTIVITY_ID), getPackageName() + ".permission.PUSH_EVENTS", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // The "message" extra must be present. For example, "a_b_42" splits into three tokens,
            // and "42" is compared with the subscriber id. Messages with any other number of
            // tokens are ignored.
            String[] stringTokens = message.split("_");

            if (stringTokens.length == 3) {
                String controllerId = stringTokens[2];

                // Only broadcasts for the subscriber on screen trigger a reload.
                if (presenter.getSubscriberId().equals(controllerId) == true) {
                    presenter.refresh();
                }
            }
        }
    };

    private void configureGridView() {

        // The adapter keeps the presenter's list itself, so the presenter's in-place reloads show
        // up after notifyDataSetChanged.
        adapter = new GalleryAdapter(this, presenter.getImages());
        gridImages.setAdapter(adapter);
        gridImages.setOnItemClickListener(this);

        // A pull gesture only asks for a reload. The spinner is stopped later by refreshList once
        // the images arrive.
        swipeContainer.configureGridView(gridImages, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onListItemClick(position);
    }

    /**
     * The pager, arrow and title callbacks belong to the image screen, and this grid ignores them.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setPagerItem(int position) {
    }

    @Override
    public void setPreviousImageEnabled(boolean isEnabled) {
    }

    @Override
    public void setNextImageEnabled(boolean isEnabled) {
    }

    @Override
    public void refreshList() {
        // Stops the pull-to-refresh spinner started by the gesture, then redraws the grid from the
        // reloaded list.
        swipeContainer.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int typeError, String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void setRefresing(boolean isRefreshing) {
        super.setRefresing(isRefreshing);
    }


}
