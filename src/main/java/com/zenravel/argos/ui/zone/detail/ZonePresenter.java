/*
 * Drives a zone detail screen. onCreate reads the Zone passed in the intent, and each onResume or
 * refresh refetches it by id through ZoneInteractor, then pushes the header, bypass button, camera
 * flag, device info and area list to the ZoneView. onCreate must run before refresh, because the
 * refetch uses the stored zone's id. The bypass action sends an update and then refetches, so the
 * screen redraws from server data. Image requests first count recent gallery images, and the
 * gallery opens only when images exist.
 */
package com.zenravel.argos.ui.zone.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.GalleryInteractor;
import com.zenravel.argos.interactor.ZoneInteractor;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Image;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.zone.ZoneRequest;
import com.zenravel.argos.ui.gallery.GalleryPresenter;
import com.zenravel.argos.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ZonePresenter extends BasePresenter {

    public static final String EXTRA_ZONE_OBJECT = "extra_zone_object";
    private Zone zone;
    private List<Area> areas = new ArrayList<>();
    private String centralName;
    private ZoneInteractor interactor;
    private ZoneView view;
    /**
     * Static, so it is shared by all presenters; newZoneActivity replaces it and onGalleryClick
     * hands it to the gallery screen.
     */
    private static ArrayList<String> delImgs = new ArrayList<>();

    private ZonePresenter(ZoneView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new ZoneInteractor(context, baseView);
    }

    /**
     * Stores dImgs in the static list as a side effect, then builds an intent carrying the zone as
     * a serializable extra that onCreate reads back.
     */
    public static Intent newZoneActivity(Context context, Zone zone, ArrayList<String> dImgs) {
        delImgs = dImgs;
        Intent intent = new Intent(context, ZoneActivity.class);
        intent.putExtra(EXTRA_ZONE_OBJECT, zone);
        return intent;
    }

    public static ZonePresenter getNewInstance(ZoneView view, Context context) {
        return new ZonePresenter(view, context);
    }

    public void onCreate(Intent intent) {
        this.zone = (Zone) intent.getSerializableExtra(EXTRA_ZONE_OBJECT);
    }

    public void onResume() {
        refresh();
    }

    public void refresh() {
        performGetZone(zone._id);
    }

    /**
     * A null zone shows an error toast and finishes the screen, which requires context to be an
     * Activity; otherwise the fetched zone replaces the stored one.
     */
    private void loadData(Zone zone) {
        if (zone == null) {
            baseView.toast(R.string.error);
            ((Activity) context).finish();
        } else {
            this.zone = zone;
            String statusText = zone.getStatusString(context);
            if (statusText.isEmpty()) {
                statusText = context.getString(R.string.unknown);
            }
            view.setHeaderText(zone.Name, (context.getString(R.string.status) + ": " + statusText));
            // bypassCmd is never reassigned, so both conditional expressions below pass false;
            // only the enabled, not-bypassed branch passes true.
            Boolean bypassCmd = true;
            String buttonText = "";
            // The button is hidden when bypass is not enabled; an already bypassed zone offers
            // activation, any other zone offers bypass.
            if (!this.zone.isBaypassedEnabled()) {
                view.setBypassButtonStatus(false, bypassCmd == true ? false : true, buttonText);
            } else if (zone.isBaypassed()) {
                buttonText = context.getString(R.string.activate_zone);
                view.setBypassButtonStatus(true, bypassCmd == true ? false : true, buttonText);
            } else {
                buttonText = context.getString(R.string.bypass_zone);
                view.setBypassButtonStatus(true, bypassCmd, buttonText);
            }
            view.setHasCameraInfo(zone.hasCamera());
            view.showZoneInfo(zone.deviceType, zone.getLinkString(context), zone.Type, zone.serialNumber);
            // Areas are copied into the list returned by getAreas, so the list object stays the
            // same; a null Areas leaves the previous entries in place.
            if (zone.Areas != null) {
                areas.clear();
                areas.addAll(zone.Areas);
                view.refreshList();
            }
        }
    }

    private void performGetZone(String zoneId) {
        interactor.performGetZone(zoneId, new ZoneInteractor.ZoneCallback() {
            @Override
            public void onZoneRetrieved(Zone zone) {
                loadData(zone);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Requests the opposite of the current state: a bypassed zone is sent Disabled = false, any
     * other zone Disabled = true.
     */
    public void bypassRequest() {
        ZoneRequest updatedZone = new ZoneRequest();
        if (zone.isBaypassed()) {
            updatedZone.Disabled = false;
        } else {
            updatedZone.Disabled = true;
        }

        performUpdateZone(zone._id, updatedZone);
    }

    private void performUpdateZone(String zoneId, ZoneRequest updatedZone) {
        interactor.performUpdateZone(zoneId, updatedZone, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // Refetches after success so that loadData redraws the header and button from the
                // new state.
                performGetZone(zoneId);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Checks a rate limit before asking the device for a picture: it fetches this zone's images
     * and counts those created within the last 24 hours.
     */
    public void requestImage() {
        if ("free".equals("free")) {
            final Image imageParams = Image.createImageParams(zone.Subscriber,zone._id);
            final GalleryInteractor interactor = new GalleryInteractor(context, baseView);
            interactor.performGetImages(imageParams, new GalleryInteractor.ImageListCallbacks() {
                @Override
                public void onImagesRetrieved(List<Image> images) {
                    int numPicturesToday = 0;
                    Calendar today = Calendar.getInstance();
                    Calendar thatDay = Calendar.getInstance();
                    // Created is in the API's format. Images whose time fails to parse are not
                    // counted.
                    SimpleDateFormat formatter = DateUtils.formatDateApi;

                    // Count the images taken within the last day, stopping once the limit is exceeded
                    if (images != null && !images.isEmpty()) {
                        for (int imageItem = 0; imageItem < images.size(); imageItem++) {
                            try {
                                Date d = formatter.parse(images.get(imageItem).Created);
                                thatDay.setTime(d);
                                long diff = today.getTimeInMillis() - thatDay.getTimeInMillis();
                                // Counts whole days elapsed, truncated: an image 10 hours old
                                // gives 36,000,000 / 86,400,000 = 0 and counts, while one 30 hours
                                // old gives 1 and does not; a Created time in the future gives
                                // zero or less and also counts.
                                long days = diff / (24 * 60 * 60 * 1000);
                                if (days <= 0) {
                                    numPicturesToday++;
                                }
                                // Three counted images already exceed the limit, so the remaining
                                // images are not parsed.
                                if (numPicturesToday > 2) {
                                    break;
                                }
                            }
                            catch (ParseException e) {
                            }
                        }
                    }
                    // Up to two images in the last day allow a new request, and a null or empty
                    // list gives zero and also allows it; a third image shows the dialog instead.
                    if (numPicturesToday <= 2) {
                        performGetZoneImage(zone._id);
                    }
                    else {
                        view.showvProDlg();
                    }
                }

                @Override
                public void onError(ApiError apiError) {

                }
            });
        }
        else
        {
            performGetZoneImage(zone._id);
        }
    }

    public void performGetZoneImage(String zoneId) {
        interactor.performGetZoneImage(zoneId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                baseView.alert(context.getString(R.string.request_image), context.getString(R.string.request_image_success));
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    public void onListItemClick(int position) {
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void onGalleryClick(){

        // Fetches images only to check that any exist; the gallery opens with the zone id, the
        // subscriber and the shared deleted-image list, and nothing happens on a null or empty
        // result.
        Image imageParams = Image.createImageParams(zone.Subscriber,zone._id);
        GalleryInteractor interactor = new GalleryInteractor(context, baseView);
        interactor.performGetImages(imageParams, new GalleryInteractor.ImageListCallbacks() {
            @Override
            public void onImagesRetrieved(List<Image> images) {
                if (images != null && !images.isEmpty()) {
                    Intent intent = GalleryPresenter.newGalleryActivity(context, zone._id, zone.Subscriber, delImgs);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    public Zone getZone() {
        return zone;
    }
}
