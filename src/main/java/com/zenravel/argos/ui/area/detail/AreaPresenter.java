/*
 * Drives the area detail screen: it reads an Area from the launching intent, fetches a fresh copy
 * through AreaInteractor on each refresh, and filters that area's zones into a list the view
 * renders. Arm and disarm clicks build a partial Area holding only the new status and send it. If
 * the update fails for any reason other than an invalid API token, the view asks for a code, and
 * the entered PIN is attached to the same pending Area and sent again. Successful status updates
 * and zone deletions both trigger a re-fetch, so the screen redraws from server data rather than
 * from local edits.
 */
package com.zenravel.argos.ui.area.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.AreaInteractor;
import com.zenravel.argos.interactor.ZoneInteractor;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.ui.zone.create.CreateZonePresenter;
import com.zenravel.argos.ui.zone.detail.ZonePresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AreaPresenter extends BasePresenter {

    public static final String EXTRA_AREA_OBJECT = "extra_area_object";


    private AreaView view;
    private Area area;
    private List<Zone> zones = new ArrayList<>();
    private final AreaInteractor interactor;
    private Area updatedArea;
    private String centralName;
    private static ArrayList<String> delImgs = new ArrayList<>();


    /**
     * Private so that instances come from getNewInstance; the interactor is given the same base
     * view that was passed to the superclass.
     */
    private AreaPresenter(AreaView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new AreaInteractor(context, super.baseView);
    }

    public static AreaPresenter getNewInstance(AreaView view, Context context) {
        return new AreaPresenter(view, context);
    }


    /**
     * Must run before refresh or onResume, because both read area._id and area is unset until this
     * line. A missing extra makes loadData show an error and finish the activity.
     */
    public void onCreate(Intent intent) {
        area = (Area) intent.getSerializableExtra(EXTRA_AREA_OBJECT);
        loadData(area);
    }

    public void onResume() {
        refresh();
    }

    public void refresh() {
        performGetArea(area._id);
    }

    private static AreaPresenter sInstance;

    /**
     * Renders the header, status and buttons from the given area, then rebuilds zones in place, so
     * the list object the view reads stays the same. A null item shows an error and finishes the
     * activity. centralName is taken from the first area loaded and kept across refreshes.
     */
    private void loadData(Area item) {
        if (item == null) {
            baseView.toast(R.string.error);
            ((Activity) context).finish();
        } else {
            if (centralName == null)
                centralName = item.subscriberName;
            view.setHeaderText(item.Name, centralName);
            view.showNewZoneButton(Subscriber.isAdmin());
            if (item.Status != null) {
                // Each flag is true only for its exact status string, so any other value leaves
                // all three false.
                view.setStatusIcons(item.Status.equals("nightmode"), item.Status.equals("disarmed"), item.Status.equals("armed"));
                view.setImageAnimForStatus(item.Status);
            }
            view.showProgressButtons(item.mustShowProgressButtons());

            this.area = item;
            // When the fetched area has no Zones, the previous zone list is kept unchanged.
            if (area.Zones != null) {
                zones.clear();

                for (Zone zoneItem : area.Zones) {
                    Boolean showZone = false;

                    if (zoneItem.serialNumber.equals("FFFFFF") || zoneItem.serialNumber.equals("000000")) { // placeholder serial numbers: only the first four default zones are listed
                        Boolean isAdapter = false;
                        // A zone with a placeholder serial passes only if its name contains one of
                        // " 1" to " 4" and is exactly six characters long. For example, "Zone 3"
                        // passes, while "Zone 12" contains " 1" but has seven characters and
                        // fails.
                        if (zoneItem.Name.contains(" 4") || zoneItem.Name.contains(" 3") || zoneItem.Name.contains(" 2") || zoneItem.Name.contains(" 1")) {
                            if (zoneItem.Name.length() == 6) {
                                isAdapter = true;
                            }
                        }
                        // Zones whose Type has 'F' as its second character are hidden in both
                        // branches; Type needs at least two characters or charAt throws.
                        if (zoneItem.Type.charAt(1) != 'F' && isAdapter) {
                            showZone = true;
                        }

                    } else if (zoneItem.Type.charAt(1) != 'F') {
                        showZone = true;
                    }


                    if (showZone) {
                        zones.add(zoneItem);
                    }
                }
            }


        }
    }


    /**
     * On success, state is rebuilt from the returned area and the list is redrawn; onError leaves
     * the screen as it is.
     */
    private void performGetArea(String areaId) {
        interactor.performGetArea(areaId, new AreaInteractor.AreaCallback() {
            @Override
            public void onAreaRetrieved(Area item) {
                loadData(item);
                view.refreshList();
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * On success the area is fetched again, so the status icons show what the server now holds.
     */
    private void performUpdateStatusArea(final String areaId,Area item) {
        interactor.performUpdateStatusArea(areaId,item, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                performGetArea(areaId);
            }

            @Override
            public void onError(ApiError apiError) {
                // Error type and message are lower-cased before the check. A null error or null
                // fields stay empty strings, which never contain the token text, so in that case
                // the code dialog opens.
                String errorType = "";
                String humanError = "";
                if(apiError != null){
                    if(apiError.getErrorType() != null)
                        errorType = apiError.getErrorType().toLowerCase();
                    if(apiError.getHumanError() != null)
                        humanError = apiError.getHumanError().toLowerCase();
                }
                if(!errorType.contains("invalidapitoken") && !humanError.contains("invalidapitoken"))
                    view.showEnterCodeDialog(null, apiError != null ? apiError.getHumanError() : null);
            }
        });
    }

    /**
     * Drops the zone from the local list at once so its row disappears, then re-fetches the area
     * to resync with the server.
     */
    private void performDeleteZone(final String zoneId) {
        ZoneInteractor interactor = new ZoneInteractor(context, super.baseView);
        interactor.performDeleteZone(zoneId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                removeFromList(zoneId);
                performGetArea(area._id);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Removes every zone whose _id matches, not only the first, using the iterator so the list is
     * not changed under a for-each loop.
     */
    private void removeFromList(final String zoneId) {
        Iterator<Zone> iterator = zones.iterator();
        while (iterator.hasNext()) {
            Zone item = iterator.next();
            if (item._id.equals(zoneId)) {
                iterator.remove();
            }
        }
        view.refreshList();
    }


    public void onArmedButtonClick() {
        checkAndUpdateStatus("armed");
    }


    public void onDisarmedButtonClick() {
        checkAndUpdateStatus("disarmed");
    }

    /**
     * No request is sent if the area already has that status; a null status sends it.
     */
    private void checkAndUpdateStatus(String status) {
        // updatedArea is kept so that onPinIntroduced can resend the same status together with a
        // PIN.
        if(!status.equals(area.Status)){
            updatedArea = new Area();
            updatedArea.Status = status;
            performUpdateStatusArea(area._id, updatedArea);
        }
    }

    /**
     * Works only after an arm or disarm click has set updatedArea; otherwise it shows an error.
     * The PIN stays on updatedArea and goes out with any later resend, until the next status click
     * replaces the object.
     */
    public void onPinIntroduced(String pin) {
        if(updatedArea != null && updatedArea.Status != null){
            updatedArea.Pin = pin;
            performUpdateStatusArea(area._id, updatedArea);
        }else{
            baseView.toast(R.string.error);
        }

    }

    /**
     * Positions index zones, the filtered list, not area.Zones.
     */
    public void onListItemClick(int position) {
        final Zone item = zones.get(position);
        Intent zoneDetailActivity = ZonePresenter.newZoneActivity(context, item, delImgs);
        context.startActivity(zoneDetailActivity);
    }

    public List<Zone> getZones() {
        return zones;
    }

    public void onEditZoneButtonClick(int position) {
        Zone item = zones.get(position);
        Intent activity = CreateZonePresenter.newCreateZoneActivity(context, item);
        context.startActivity(activity);
    }

    public void onDeleteZoneButtonClick(int position) {
        Zone item = zones.get(position);
        performDeleteZone(item._id);
    }

    /**
     * Prefills a new zone linked to this area, so the create screen starts with the area already
     * attached.
     */
    public void onNewZoneClick() {
        final Zone item = new Zone();
        item.Areas = new ArrayList<>();
        item.Areas.add(area);
        context.startActivity(CreateZonePresenter.newCreateZoneActivity(context, item));
    }
}
