/*
 * Shows one zone. Two inflated headers on a swipe-menu list carry the title, bypass button, camera
 * icons, device, link and serial number, and the rows below show the presenter's areas. The
 * presenter fills these through the ZoneView callbacks, which write to views that exist only once
 * configureListView has run. Pulling the list calls presenter.refresh, and onResume is forwarded
 * to the presenter. Header clicks either open zone editing, start image actions, or show the pro
 * dialog.
 */
package com.zenravel.argos.ui.zone.detail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.base.BaseSettingsActivity;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.zone.create.CreateZonePresenter;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

public class ZoneActivity extends BaseSettingsActivity implements ZoneView, View.OnClickListener {

    private ZonePresenter presenter;
    private LinearLayout llHeaderTexts;
    private TextView tvHeaderTitle;
    private TextView tvHeaderSubtitle;
    private TextView tvZoneDevice;
    private TextView tvZoneLink;
    private TextView tvZoneDetection;
    private TextView tvZoneSerialNumber;
    private TextView tvBypassZone;
    private ImageView imgZonePhoto;
    private ImageView imgZoneGallery;
    private SwipeMenuListView listZones;
    private AreasZoneAdapter adapter;
    private SwipeRefreshLayoutWrapper swipeContainer;

    private void findViews() {
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        listZones = (SwipeMenuListView) findViewById(R.id.list_zones);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so getPresenter returns it during the
        // base class's creation.
        presenter = ZonePresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_detail);

        findViews();
        configureSecondLevelActivity();
        // Headers are inflated and their fields found before presenter.onCreate can fill them, and
        // they are added to the list before setAdapter.
        configureListView();

        presenter.onCreate(getIntent());
        // The adapter wraps the presenter's area list, so refreshList only needs to notify it.
        adapter = new AreasZoneAdapter(this, presenter.getAreas());
        listZones.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.onResume();
    }

    private void configureListView(){
        View headerZone1 = View.inflate(this, R.layout.view_header_zone_1, null);
        View headerZone2 = View.inflate(this, R.layout.view_header_zone_2, null);

        findViews(headerZone1, headerZone2);

        // The headers are added in order, so header one sits above header two, and neither header
        // is selectable as a list item.
        listZones.addHeaderView(headerZone1, null, false);
        listZones.addHeaderView(headerZone2, null, false);

        // The wrapper ties the pull gesture to this list and forwards each pull to
        // presenter.refresh. setRefresing later drives the spinner state.
        swipeContainer.configureListView(listZones, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    private void findViews(View viewHeaderZone1, View viewHeaderZone2) {
        tvHeaderTitle = (TextView) viewHeaderZone1.findViewById(R.id.tv_header_title);
        tvHeaderSubtitle = (TextView) viewHeaderZone1.findViewById(R.id.tv_header_subtitle);
        tvBypassZone = (TextView) viewHeaderZone1.findViewById(R.id.tv_bypass_zone);
        imgZoneGallery = (ImageView) viewHeaderZone1.findViewById(R.id.img_zone_gallery);
        imgZonePhoto = (ImageView) viewHeaderZone1.findViewById(R.id.img_zone_photo);

        llHeaderTexts = (LinearLayout) viewHeaderZone1.findViewById(R.id.ll_header_texts);
        // The whole text block is the click target for opening the zone editor or the pro dialog.
        llHeaderTexts.setOnClickListener(this);

        tvZoneDevice = (TextView) viewHeaderZone2.findViewById(R.id.tv_zone_device);
        tvZoneLink = (TextView) viewHeaderZone2.findViewById(R.id.tv_zone_link);
        tvZoneSerialNumber = (TextView) viewHeaderZone2.findViewById(R.id.tv_zone_serial_number);

        imgZoneGallery.setOnClickListener(this);
        imgZonePhoto.setOnClickListener(this);
        tvBypassZone.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);

        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setHeaderText(String title, String subtitle) {
        tvHeaderTitle.setText(title);
        tvHeaderSubtitle.setText(subtitle);
    }

    @Override
    public void showZoneInfo(String type, String link, String detection, String serialNumber) {
        // the first two serial number digits identify the device model
        String deviceType="unknown";
        // A prefix lookup runs only for a serial that is non-null and neither of the two
        // repeated-character values. The lookup needs at least two characters, or substring
        // throws.
        if(serialNumber!=null && !(serialNumber.equals("FFFFFF")) && !(serialNumber.equals("000000"))) {
            // Lowercasing makes the prefix match case-insensitive. For example, "B0A1C2" yields
            // "b0" and takes that case's label.
            switch (serialNumber.substring(0, 2).toLowerCase()) {
                case "e0":
                    deviceType = "TCL Matrix-W/B";
                    break;
                case "b0":
                    deviceType = "SIR-W";
                    break;
                case "73":
                    deviceType = "Keyfob";
                    break;
                case "30":
                    deviceType = "CN-W";
                    break;
                case "f0":
                    deviceType = "FUM fd500-W";
                    break;
                case "10":
                    deviceType = "PIR-W/B";
                    break;
                case "20":
                    deviceType = "PIR CAM-W/B";
                    break;
                case "60":
                    deviceType = "PIR CAM CN-W";
                    break;
                case "50":
                    deviceType = "PIR CN-W";
                    break;
                default:
                    deviceType = "unknown";
            }
        }
        // A serial with no matching prefix, such as "9F0000", shows the type text supplied by the
        // presenter.
        if(deviceType.equals("unknown"))
            deviceType=type;

        tvZoneDevice.setText(deviceType);
        tvZoneLink.setText(link);
        tvZoneSerialNumber.setText(serialNumber);
    }

    @Override
    public void setBypassButtonStatus(boolean visible, Boolean status, String btnMessage) {
        // When visible, a null status shows the message but disables the button. A non-null status
        // sets the selected state and enables the button. When hidden, INVISIBLE keeps the
        // button's space in the header.
        if (visible) {
            tvBypassZone.setVisibility(View.VISIBLE);
            tvBypassZone.setEnabled(true);
            if (status == null) {
                tvBypassZone.setText(btnMessage);
                tvBypassZone.setEnabled(false);
            } else {
                tvBypassZone.setSelected(status);
                tvBypassZone.setText(btnMessage);
                tvBypassZone.setEnabled(true);
            }
        } else {
            tvBypassZone.setVisibility(View.INVISIBLE);
            tvBypassZone.setEnabled(false);
        }
    }

    @Override
    public void showvProDlg() {
        ProInfDlg pDlg = new ProInfDlg(this);
        pDlg.show();

    }


    @Override
    public void setHasCameraInfo(boolean hasInfo) {
        // The photo and gallery icons are shown together when there is camera info, and removed
        // from the layout otherwise.
        imgZonePhoto.setVisibility(hasInfo? View.VISIBLE : View.GONE);
        imgZoneGallery.setVisibility(!hasInfo? View.GONE : View.VISIBLE);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int errorCode, String message) {
        toast(message);
    }

    @Override
    public void setRefresing(boolean refresing) {
        super.setRefresing(refresing);
        // The base class state and the swipe spinner are kept in step.
        swipeContainer.setRefreshing(refresing);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header_texts: {
                // The role is read from shared preferences on each click. Since the literal
                // comparison holds, role "user" gets the pro dialog. Any other role, including
                // none, opens the editor for the presenter's current zone with request code 1.
                String userRole = App.getPrefs(this).getString("com.zenravel.argos.shared_role", null);
                if("free".equals("free") && "user".equals(userRole))
                    showvProDlg();
                else {

                    Zone cZone=presenter.getZone();
                    startActivityForResult(
                            CreateZonePresenter.newCreateZoneActivity(ZoneActivity.this, cZone),
                            1);
                }
                break;
            }
            case R.id.tv_bypass_zone: {
                // The literal comparison holds, so a click shows the pro dialog. The other branch
                // disables the button before asking the presenter, so repeat taps send nothing
                // while the button is off.
                if("free".equals("free"))
                    showvProDlg();
                else {
                    tvBypassZone.setEnabled(false);
                    presenter.bypassRequest();
                }
                break;
            }
            case R.id.img_zone_gallery: {
                // Gallery and photo taps go straight to the presenter.
                presenter.onGalleryClick();
                break;
            }
            case R.id.img_zone_photo: {
                presenter.requestImage();
                break;
            }
        }
    }
}
