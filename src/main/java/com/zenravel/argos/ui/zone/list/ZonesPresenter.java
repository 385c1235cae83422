/*
 * Drives the zone list and zone selection screens for one subscriber. It fetches the subscriber,
 * filters and renames its zones into a list that the view's adapter reads, and answers item and
 * button clicks. onCreate must run first, since it reads the subscriber id and preselected zones
 * from the launching intent. refresh then loads the subscriber, and loadData refills the zones
 * list in place before the view redraws. Zone commands (exclude, bypass, picture, delete) go
 * through ZoneInteractor and report by toast or alert, and only delete reloads the list afterward;
 * selection mode toggles each zone's _selected_ flag and returns the chosen zones as the activity
 * result.
 */
package com.zenravel.argos.ui.zone.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.interactor.ZoneInteractor;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.zone.ZoneRequest;
import com.zenravel.argos.ui.zone.create.CreateZonePresenter;
import com.zenravel.argos.ui.zone.detail.ZonePresenter;
import com.zenravel.argos.util.SharedSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZonesPresenter extends BasePresenter {


    /**
     * Intent extra keys. EXTRA_ZONES carries a Serializable ArrayList of Zone both into this
     * screen and back out in the selection result.
     */
    public static final String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";
    public static final String EXTRA_ZONES = "extra_zones";

    /**
     * Deleted-picture list from the last loaded subscriber. It is static, so every presenter
     * instance shares it, and it is handed to the zone detail screen on item click.
     */
    private static ArrayList<String> delImgs = new ArrayList<String>();

    /**
     * Instance cached by getSharedInstance.
     */
    private static ZonesPresenter sInstance;

    // Interactors
    private final ZoneInteractor interactor;


    private ZonesView view;
    private String subscriberId;

    /**
     * Filtered, renamed zones in display order. The select adapter holds this same list object, so
     * it is only cleared and refilled, never reassigned.
     */
    private List<Zone> zones = new ArrayList<>();
    /**
     * Owner id, user id and role are filled when the subscriber loads; the role is also read in
     * onCreate.
     */
    private String subscriberOwner_id;
    private String user_id;
    private String user_role;
    private ArrayList<Zone> preselectedZones;
    /**
     * Static
     **/

    public static Intent newZonesActivity(Context context, String subscriberId, ArrayList<Zone> selectedZones) {
        // Subscriber id and preselected zones travel as extras that onCreate reads back.
        Intent intent = new Intent(context, ZonesActivity.class);
        intent.putExtra(EXTRA_ZONES, selectedZones);
        intent.putExtra(EXTRA_SUBSCRIBER_ID, subscriberId);
        return intent;
    }

    public String getSubscriberId() {
        return subscriberId;
    }


    /**
     * These index getters return false or null for an index at or past the end of the list instead
     * of throwing.
     */
    public boolean isZoneWithCam(int zNum) {
        boolean res = false;
        if (zNum < zones.size()) {
            Zone zone = zones.get(zNum);
            res = zone.isPIRCAM();
        }
        return res;
    }

    public boolean isZoneBypassEnabled(int zNum) {
        boolean res = false;
        if (zNum < zones.size()) {
            Zone zone = zones.get(zNum);
            res = zone.isBaypassedEnabled();
        }
        return res;
    }

    public boolean isZoneBypassed(int zNum) {
        boolean res = false;
        if (zNum < zones.size()) {
            Zone zone = zones.get(zNum);
            res = zone.isBaypassed();
        }
        return res;
    }

    public boolean isZoneExcluded(int zNum) {
        boolean res = false;
        if (zNum < zones.size()) {
            Zone zone = zones.get(zNum);
            // A second Type character of 'F' marks an excluded zone; loadData makes every stored
            // Type at least two characters long.
            res = (zone.Type.charAt(1) == 'F');
        }
        return res;
    }

    public String getZoneName(int zNum) {
        String res = null;
        if (zNum < zones.size()) {
            res = zones.get(zNum).Name;
        }
        return res;
    }

    /**
     * Toggles exclusion by sending a Type that keeps the first character and flips the second
     * between 'F' and '0', e.g. "72" becomes "7F" and "7F" becomes "70". The local list is not
     * changed and shows the new state only after the next refresh.
     */
    public void zoneExclusionRequest(int zNum) {


        if (zNum < zones.size()) {
            ZoneRequest updatedZone = new ZoneRequest();
            Zone zone = zones.get(zNum);

            if (zone.Type.charAt(1) != 'F') {
                updatedZone.Type = zone.Type.substring(0, 1) + "F";
            } else {
                updatedZone.Type = zone.Type.substring(0, 1) + "0";
            }
            performUpdateZone(zone._id, updatedZone);
        }
    }

    /**
     * Sends standby if the zone is bypassed, otherwise bypass; as with exclusion, only the server
     * is updated.
     */
    public void zoneBypassRequest(int zNum) {

        if (zNum < zones.size()) {
            ZoneRequest updatedZone = new ZoneRequest();
            Zone zone = zones.get(zNum);

            if (zone.isBaypassed()) {
                updatedZone.Status.add(Zone.ZONE_STATUS_STANDBY);
            } else {
                updatedZone.Status.add(Zone.ZONE_STATUS_BYPASS);
            }
            performUpdateZone(zone._id, updatedZone);
        }
    }

    /**
     * Asks the server for a zone picture; success shows an alert and failure a long toast.
     */
    public void zonePictureRequest(int zNum) {

        if (zNum < zones.size()) {
            Zone zone = zones.get(zNum);
            interactor.performGetZoneImage(zone._id, new BaseInteractorCallback() {
                @Override
                public void onSuccess() {
                    baseView.alert(context.getString(R.string.request_image), context.getString(R.string.request_image_success));
                }

                @Override
                public void onError(ApiError apiError) {
                    Toast.makeText(context, R.string.cmd_error_msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shared by the exclusion and bypass requests; success shows a generic toast.
     */
    private void performUpdateZone(String zoneId, ZoneRequest updatedZone) {
        interactor.performUpdateZone(zoneId, updatedZone, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(context, R.string.cmd_success_msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ApiError apiError) {
                // With field errors, shows the first key the map's iterator yields next to the
                // first human-readable field error, and a null map shows nothing. Any other error
                // shows a generic message.
                if (apiError.hasFieldsErrors()) {
                    Map<String, String> errorMap = apiError.getHumanFieldsErrors();
                    if (errorMap != null) {
                        Set<String> setKeys = errorMap.keySet();
                        Iterator<String> itKey = setKeys.iterator();
                        Toast.makeText(context, itKey.next() + ": " + apiError.getHumanFirstFieldError(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(context, R.string.cmd_error_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Later calls with the same view return the cached instance; a new view gets a new instance.
     */
    public static ZonesPresenter getSharedInstance(ZonesView view, Context context) {
        if (sInstance == null || sInstance.view != view) {
            sInstance = new ZonesPresenter(view, context);
        }
        return sInstance;
    }

    /**
     * Always builds a fresh presenter, unlike getSharedInstance; the select screen uses this one.
     */
    public static ZonesPresenter getNewInstance(ZonesView view, Context context) {
        return new ZonesPresenter(view, context);
    }

    private ZonesPresenter(ZonesView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new ZoneInteractor(context, baseView);

    }

    /**
     * Must run before refresh, because refresh fetches the subscriber by the id read here.
     */
    public void onCreate(Intent intent) {
        subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
        user_role = getPrefs().getString("com.zenravel.argos.shared_role", null);

        // The preselected zones are marked in the list by loadData, matched by _id.
        preselectedZones = (ArrayList<Zone>) intent.getSerializableExtra(EXTRA_ZONES);
    }

    /**
     * Rebuilds this.zones from the server list. Each zone's Name gets a 1-based prefix from its
     * position in the full list, e.g. a third zone named Door becomes "3:Door" and a null name
     * becomes "3:". Excluded zones are dropped when HideExcludedZones is on, so the shown prefixes
     * can skip numbers. A null list leaves the current zones untouched.
     */
    private void loadData(List<Zone> zones) {
        // Falls back to the context-taking getInstance when no settings instance exists yet.
        SharedSettings _set = SharedSettings.getInstance();
        if (_set == null) {
            _set = SharedSettings.getInstance(context);
        }

        if (zones != null) {
            this.zones.clear();
            Iterator<Zone> itZones = zones.iterator();
            int zoneCounter = 0;
            while (itZones.hasNext()) {
                zoneCounter++;
                Zone zoneItem = itZones.next();
                String updatedName = String.valueOf(zoneCounter) + ":";

                if (zoneItem.Name != null) {
                    updatedName += zoneItem.Name;
                }
                zoneItem.Name = updatedName;
                if (preselectedZones != null) {
                    for (Zone selected : preselectedZones) {
                        if (selected._id.equals(zoneItem._id)) {
                            zoneItem._selected_ = true;
                        }
                    }
                }

                // Types shorter than two characters get a default so that charAt(1) below and in
                // the getters cannot throw.
                if (zoneItem.Type.length() < 2) {
                    zoneItem.Type = "70"; // set default
                }

                if (zoneItem.Type.charAt(1) != 'F') {
                    this.zones.add(zoneItem);
                } else {

                    if (_set.HideExcludedZones == false) {
                        this.zones.add(zoneItem);
                    }
                }
            }
        }
    }

    public Zone getZone(int zoneNum) {
        Zone res = null;
        if (zoneNum < zones.size()) {
            res = zones.get(zoneNum);
        }
        return res;
    }

    /**
     * Reloads everything through the subscriber fetch; the select activity calls it on each
     * resume.
     */
    public void refresh() {

        performGetSubscriber(subscriberId);


    }

    public List<Zone> getZones() {

        return zones;
    }

    /**
     * Builds a new SubscriberInteractor on each call. On success it stores owner, user id and role
     * for the permission checks, replaces the static deleted-picture list, refills zones and
     * redraws. Errors are ignored, which leaves the previous list on screen.
     */
    private void performGetSubscriber(String subscriberId) {
        SubscriberInteractor interactor = new SubscriberInteractor(context, baseView);
        interactor.performGetSubscriber(subscriberId, new SubscriberInteractor.SubscriberCallback() {
            @Override
            public void onSubscriberRetrieved(Subscriber subscriber) {

                subscriberOwner_id = subscriber.Parent._id;
                user_id = getPrefs().getString("com.zenravel.argos.shared_user_id", null);
                user_role = getPrefs().getString("com.zenravel.argos.shared_role", null);



                if (subscriber != null) {
                    delImgs = subscriber.deletedPictures;
                }

                loadData(subscriber.Zones);
                view.refreshList();
            }

            @Override
            public void onError(ApiError apiError) {
                // ignore
            }
        });
    }

    /**
     * After a successful delete the subscriber is fetched again so the list drops the zone; errors
     * are ignored.
     */
    private void performDeleteZone(String zoneId) {
        interactor.performDeleteZone(zoneId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                performGetSubscriber(subscriberId);
            }

            @Override
            public void onError(ApiError apiError) {
                // ignore
            }
        });
    }

    /**
     * position indexes the filtered list, not the number in the name prefix.
     */
    public void onListItemClick(int position) {
        Zone zone = zones.get(position);
        Intent intent = ZonePresenter.newZoneActivity(context, zone, delImgs);
        context.startActivity(intent);
    }


    /**
     * The select activity calls this for both back and toolbar home, so either way ends the screen
     * with this result.
     */
    public void onSelectZonesFinish() {
        ArrayList<Zone> selectedZones = new ArrayList<>();

        for (Zone zone : zones) {
            if (zone._selected_) {
                selectedZones.add(zone);
            }
        }

        Intent data = new Intent();
        // Returns only zones whose _selected_ flag is set, in list order; before the zones have
        // arrived it cancels, so the caller keeps its own.
        data.putExtra(EXTRA_ZONES, selectedZones);
        ((Activity)context).setResult(zones.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        ((Activity)context).finish();
    }




    /**
     * Flips the selection flag and redraws so the row's marker updates; position must already
     * exclude list headers.
     */
    public void onSelectZonesListItemClick(int position) {
        zones.get(position)._selected_ = !zones.get(position)._selected_;
        view.refreshList();
    }

    /**
     * Installers and superadministrators open the create screen with no zone to edit, and any
     * other role gets the pro dialog. user_role comes from preferences, read in onCreate and again
     * on each subscriber load.
     */
    public void onNewZoneButtonClick() {


        if ("free".equals("free")) {
            if (   user_role.equals("installer") || user_role.equals("superadministrator") ) {
                Intent intent = CreateZonePresenter.newCreateZoneActivity(context, null);
                context.startActivity(intent);
            } else {
                view.showvProDlg();
            }
        } else {
            if (user_id.equals(subscriberOwner_id) || user_role.equals("installer") || user_role.equals("superadministrator")) { // parent and pro
                Intent intent = CreateZonePresenter.newCreateZoneActivity(context, null);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.command_privileges_error, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Opens the same create screen, but with the chosen zone to edit.
     */
    public void onEditZoneButtonClick(int position) {
        Zone zone = zones.get(position);
        Intent intent = CreateZonePresenter.newCreateZoneActivity(context, zone);
        context.startActivity(intent);
    }

    /**
     * The role "user" gets the pro dialog and nothing is deleted. Other roles delete, and the list
     * reloads once the server confirms.
     */
    public void onDeleteZoneButtonClick(int position) {

        if ("free".equals("free")) {
            if (user_role.equals("user") ) {
                view.showvProDlg();
                return;
            }
        }

        Zone zone = zones.get(position);
        performDeleteZone(zone._id);

    }
}
