/*
 * Drives a subscriber detail screen: it draws the subscriber passed in the launching intent at
 * once, then refetches it from the server. Each fetch also requests the detail of every area, and
 * once replies for all areas are in, loadData redraws the header, the role-based icons and the
 * filtered area list. Arm, disarm and night-mode commands go to the server for the whole
 * subscriber or for one area; a rejected command opens a code dialog, and onPinIntroduced resends
 * the pending command with the PIN. While the subscriber or any area is on request, a countdown
 * timer polls the subscriber. The remaining click handlers open related screens for the current
 * subscriber.
 */
package com.zenravel.argos.ui.subscribers.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.AreaInteractor;
import com.zenravel.argos.interactor.GalleryInteractor;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Image;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.subscriber.SubscriberRequest;
import com.zenravel.argos.ui.area.detail.AreaActivity;
import com.zenravel.argos.ui.area.detail.AreaPresenter;
import com.zenravel.argos.ui.events.EventsPresenter;
import com.zenravel.argos.ui.gallery.GalleryPresenter;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.ui.invitations.list.InvitationsPresenter;
import com.zenravel.argos.ui.output.list.OutputsPresenter;
import com.zenravel.argos.ui.subscribers.pin_change.PinChangePresenter;
import com.zenravel.argos.ui.subscribers.program.ProgramPresenter;
import com.zenravel.argos.ui.zone.list.ZonesPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * State lives in fields shared between click handlers and asynchronous interactor callbacks; the
 * view is reachable both as view and as the inherited baseView.
 */
public class SubscriberDetailPresenterNew extends BasePresenter {

    /**
     * Intent extra key under which newSubscriberDetailActivityNew stores the serialized subscriber
     * and onCreate reads it back.
     */
    public static final String EXTRA_SUBSCRIBER_OBJECT = "extra_subscriber_object";
    private final SubscriberInteractor interactor;
    private Subscriber subscriber;
    /**
     * Pending whole-subscriber command; onPinIntroduced reuses its Status when no area command is
     * pending.
     */
    private Subscriber updatedSubscriber;
    /**
     * Pending area command, kept until its request succeeds or a subscriber command starts, so a
     * PIN can be attached and the request resent.
     */
    private Area updatedArea;
    /**
     * Areas shown in the list; positions passed to the click handlers index into this list, which
     * loadData clears and rebuilds.
     */
    private List<Area> areas = new ArrayList<>();
    private SubscriberDetailViewNew view;
    private List<Invitation> invitationsList;
    /**
     * Set from the first subscriber loaded and not overwritten afterwards.
     */
    private String installationName;
    /**
     * Ids of areas whose detail reported at least one zone, and of areas with none; both are
     * cleared at the start of each fetch and filled as area replies arrive.
     */
    List<String> areasWithZonesList = new ArrayList<>();
    List<String> areasWithoutZonesList = new ArrayList<>();
    final private AreaInteractor areaInteractor;
    /**
     * True while a polling timer runs, so loadData does not start a second one.
     */
    private boolean flagCDT;
    /**
     * When set, the running timer cancels itself at its next tick instead of polling, and both
     * flags are reset.
     */
    public boolean flagCmdStopTimer;
    /**
     * Latest fetched subscriber, held until all of its area replies have been counted.
     */
    private Subscriber subsTmp;
    /**
     * Instances come from getNewInstance; both interactors get the same context and base view.
     */
    private SubscriberDetailPresenterNew(SubscriberDetailViewNew view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new SubscriberInteractor(context, baseView);
        areaInteractor = new AreaInteractor(context, baseView);
    }

    public static Intent newSubscriberDetailActivityNew(Context context, Subscriber subscriber) {
        Intent intent = new Intent(context, SubscriberDetailActivityNew.class);
        intent.putExtra(EXTRA_SUBSCRIBER_OBJECT, subscriber);
        return intent;
    }

    public static SubscriberDetailPresenterNew getNewInstance(SubscriberDetailViewNew view, Context context) {
        return new SubscriberDetailPresenterNew(view, context);
    }

    /**
     * Resets both timer flags so the screen starts with no poll recorded as running.
     */
    public void onCreate(Intent intent) {
        subscriber = (Subscriber) intent.getSerializableExtra(EXTRA_SUBSCRIBER_OBJECT);
        flagCDT = false;
        flagCmdStopTimer = false;
    }

    /**
     * Draws the cached subscriber right away, then requests a fresh copy that redraws once its
     * area replies arrive.
     */
    public void onResume() {
        loadData(subscriber);
        refreshSubscriber();
    }

    /**
     * Changes only the local copy and redraws; nothing is sent to the server, and the next fetch
     * replaces this status.
     */
    public void setAlarm() {
        subscriber.Status = "alarm";
        loadData(subscriber);
    }

    public void refreshSubscriber() {
        performGetSubscriber(subscriber.getId());
    }

    /**
     * Read by loadData to pick the invitation of the current subscriber, so it takes effect at the
     * next redraw.
     */
    public void setInvitations(List<Invitation> invList) {
        this.invitationsList = invList;

    }


    /**
     * Redraws the whole screen from the given subscriber and stores it as the current one.
     */
    private void loadData(Subscriber subscriber) {
        // The match uses the field's id, that is the subscriber shown before this call, and only
        // the first matching invitation sets the allowed icons.
        if (invitationsList != null) {
            for (int itemIndex = 0; itemIndex < invitationsList.size(); itemIndex++) {
                // check if this is selected
                Invitation invItem = invitationsList.get(itemIndex);
                if (invItem != null && invItem.Subscriber != null && invItem.Subscriber._id != null) {
                    if (invItem.Subscriber._id.equals(this.subscriber._id)) {
                        view.setAllowedForInvitationIcons(invItem.allowPictures,invItem.allowZones,invItem.allowOutputs,invItem.allowEvents);
                        break;
                    }
                }
            }
        }

        // A null subscriber shows an error toast and finishes the hosting context, which therefore
        // must be an Activity.
        if (subscriber == null) {
            baseView.toast(R.string.error);
            ((Activity)context).finish();
            return;
        } else {
            // store data
            this.subscriber = subscriber;
            // Stored statically so the polling timer can refetch by id; currentRoleAs is
            // overwritten by the role check below.
            Subscriber.setCurrentSubscriberId(subscriber._id);
            Subscriber.currentRoleAs = subscriber.As;

            if(installationName == null) {
                installationName = subscriber.Installation.Name;
            }

            // setup header
            String accountCode = subscriber.accountCode;
            view.setHeaderText(subscriber.Name, accountCode);
            view.showErrorStatus(subscriber.errorStatus);

            if(subscriber.Status != null) {
                view.setImageAnimForStatus(subscriber.Status);
            } else {
                if(subscriber.errorStatus != null) {

                }
            }

            if(subscriber.Status != null) {
                view.setStatusIcons (subscriber.Status.equals("partialarmed"), false, false);
            }

            // see if should show progress buttons
            view.showProgressButtons(subscriber.mustShowProgressButtons());

            // check the user rol
            boolean mustShowOptionsButtons = false;
            // Options icons show when the logged-in user is the subscriber's parent or holds the
            // installer, administrator or superadministrator role; those users act as master, all
            // others as guest.
            String userId = getPrefs().getString(App.SHARED_USER_ID, null);
            String userRole = getPrefs().getString(App.SHARED_ROLE, null);
            if(subscriber.Parent != null) {
                if (subscriber.Parent._id.equals(userId) || userRole.equals("installer") || userRole.equals("administrator") || userRole.equals("superadministrator")) {
                    mustShowOptionsButtons = true;
                    Subscriber.currentRoleAs = "master";
                } else {
                    Subscriber.currentRoleAs = "guest";
                }
            } else {
                // Without a parent the role cannot be checked, so the user is treated as guest and
                // both option icons stay hidden.
                Toast.makeText(context,R.string.subscriber_rol_error,Toast.LENGTH_LONG).show();
                Subscriber.currentRoleAs =  "guest";
            }

            view.showInvitationsIcon(mustShowOptionsButtons);
            view.showProgramIcon(mustShowOptionsButtons);
            // set areas

            int maxNumAreasShow = 5;
            if (subscriber.Areas != null) {
                areas.clear();
                int areaCount = 0;
                ListIterator<Area> it = subscriber.Areas.listIterator();
                while (it.hasNext()) {
                    areaCount++;
                    Area areaItem = it.next();
                    // Only areas in one of these four states are listed; any other status is
                    // skipped.
                    if(!areaItem.Status.equals("armed") && !areaItem.Status.equals("disarmed") && !areaItem.Status.equals("onrequest") && !areaItem.Status.equals("unknown"))
                    {
                        continue;
                    }
                    if(areaItem.Disabled) {
                        continue;
                    }
                    // Areas whose detail reported no zones, or whose detail has not arrived, are
                    // left out of the list.
                    if(areasWithZonesList.contains(areaItem._id)) {
                        // check the max num areas
                        if (areaCount <= maxNumAreasShow) {
                            // For devices whose name contains plg or knox, the loop stops at the
                            // second area that gets here, so only the area in the first position
                            // can be shown.
                            if (subscriber.Device != null && (subscriber.Device.toLowerCase().contains("plg") || subscriber.Device.toLowerCase().contains("knox")) && areaCount > 1) {
                                break;
                            }
                            areas.add(areaItem);
                        }
                    }
                }

                //check if is any area in onrequest mode
                if (isOnRequestMode()) {
                    if (flagCDT == false) {
                        flagCDT = true;
                        // Ticks every 5 s for up to 90 s, giving about 18 refetches at most while
                        // something stays on request.
                        CountDownTimer cdt = new CountDownTimer(90000, 5000) {

                            @Override
                            public void onTick(long milisUntilFinish) {
                                // Each tick checks the current subscriber, which the previous
                                // fetch may have replaced; the timer stops once nothing is on
                                // request or a stop was requested.
                                if (isOnRequestMode()) {
                                    if (!flagCmdStopTimer) {
                                        performGetSubscriber(Subscriber.getCurrentSubscriberId());
                                    } else {
                                        flagCDT = false;
                                        flagCmdStopTimer = false;
                                        this.cancel();
                                    }
                                } else {
                                    flagCDT = false;
                                    flagCmdStopTimer = false;
                                    this.cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                flagCDT = false;
                                flagCmdStopTimer = false;
                            }
                        };
                        cdt.start();
                    }
                }



            }
        }
    }

    /**
     * True if the subscriber or any of its areas has status "onrequest". A null subscriber Status
     * is not onrequest.
     */
    private boolean isOnRequestMode() {

        boolean onReqMode = false;

        if ("onrequest".equals(subscriber.Status)) {
            onReqMode = true;
        } else {

            if (subscriber.Areas != null) {
                ListIterator<Area> it = subscriber.Areas.listIterator();
                while (it.hasNext()) {

                    Area areaItem = it.next();
                    if (areaItem.Status.equals("onrequest")) {
                        onReqMode = true;
                        break;
                    }
                }
            }
        }

        return onReqMode;
    }

    /**
     * Counts one area reply; when the count equals the held subscriber's area count, that
     * subscriber is drawn. With 3 areas, the third reply triggers loadData and a list refresh.
     */
    private void updateAreaWithZones(Area area) {

        if(area.Zones.size() > 0) {
            areasWithZonesList.add(area._id);
        } else {
            areasWithoutZonesList.add(area._id);
        }
        if(subsTmp != null && subsTmp.Areas != null) {
            int nAreas = subsTmp.Areas.size();
            if (areasWithZonesList.size() + areasWithoutZonesList.size() == nAreas) {
                loadData(subsTmp);
                view.refreshList();

            }


        }


    }

    /**
     * Holds the fetched subscriber for the completion check in updateAreaWithZones.
     */
    private void updateSubsTmp(Subscriber subs) {
        subsTmp = subs;
    }
    /**
     * Clearing both zone lists first restarts the reply count for this fetch.
     */
    private void performGetSubscriber(String subscriberId) {

        areasWithZonesList.clear();
        areasWithoutZonesList.clear();

        interactor.performGetSubscriber(subscriberId, new SubscriberInteractor.SubscriberCallback() {
            @Override
            public void onSubscriberRetrieved(Subscriber subscriber) {

                // Sends one area detail request per area; a subscriber with no areas never reaches
                // updateAreaWithZones, so it is redrawn below.
                for(int areaItem = 0; areaItem < subscriber.Areas.size(); areaItem++)
                {
                    // get area detail for perform zones list
                    areaInteractor.performGetArea(subscriber.Areas.get(areaItem)._id, new AreaInteractor.AreaCallback() {
                        @Override
                        public void onAreaRetrieved(Area area) {
                            updateAreaWithZones(area);
                        }

                        @Override
                        public void onError(ApiError apiError) {
                            // A failed area reply redraws at once with the zone lists as they
                            // stand, so that area and any still pending are left out of the list.
                            loadData(subscriber);
                            view.refreshList();
                        }
                    });

                }
                // Set after the area requests go out; updateAreaWithZones compares its reply count
                // against this subscriber's areas.
                updateSubsTmp(subscriber);
                if (subscriber.Areas.isEmpty()) {
                    loadData(subscriber);
                    view.refreshList();
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // A failed fetch shows the server message and keeps the screen as last drawn.
                Toast.makeText(context,apiError.getHumanError(),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the progress buttons, sends the status change, and on success refetches so the screen
     * reflects the new state.
     */
    private void performUpdateStatusSubscriber(SubscriberRequest updatedSubscriber){
        view.showProgressButtons(true);
        interactor.performUpdateSubscriber(subscriber._id, updatedSubscriber, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                performGetSubscriber(subscriber._id);
            }

            @Override
            public void onError(ApiError apiError) {
                String msg;

                // A field error on Pin is shown as the pin_required text; otherwise the general
                // human-readable error is used.
                if (apiError.hasFieldsErrors()) {
                    msg = apiError.getHumanFieldsErrors().get("Pin");
                    if (msg != null) {
                        msg = context.getResources().getString(R.string.pin_required);
                    } else {
                        msg = apiError.getHumanError();
                    }


                } else {
                    msg = apiError.getHumanError();
                }
                if(msg.equals("notAuthorized")) {
                    msg = context.getString(R.string.notAuthorized);
                }


                // The code dialog opens for every error, with the message as hint and no title, so
                // the user can enter a PIN that onPinIntroduced sends with the same command.
                view.showEnterCodeDialog(null, msg);
            }
        });
    }

    /**
     * Requests deletion of the given subscriber by its id.
     */
    public void deleteSubscriber(Subscriber subscriber) {
        interactor.deleteSubscriber(subscriber.getId(), new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Night mode is sent as subscriber status partialarmed, the value loadData uses to light the
     * night-mode icon.
     */
    public void onNightModeButtonClick() {
        checkAndUpdateStatus("partialarmed");
    }

    public void onArmedButtonClick() {
        checkAndUpdateStatus("armed");
    }

    public void onDisarmedButtonClick() {
        checkAndUpdateStatus("disarmed");
    }

    /**
     * Records the command as the pending subscriber command, so a later PIN resends the same
     * status.
     */
    private void checkAndUpdateStatus(String status) {
            updatedSubscriber = new Subscriber();
            updatedSubscriber._id = subscriber._id;

            updatedSubscriber.Status = status;
            // A failed or cancelled area request is no longer the pending one.
            updatedArea = null;

            SubscriberRequest subsReq = new SubscriberRequest();
            subsReq.Status = status;

            performUpdateStatusSubscriber(subsReq);
    }

    public void onAreaArmedButtonClick(int position) {
        checkAndUpdateAreaStatus(position, "armed");
    }

    public void onAreaDisarmedButtonClick(int position) {
        checkAndUpdateAreaStatus(position, "disarmed");
    }

    /**
     * Choosing the state an area already has does nothing; otherwise that row shows progress
     * buttons and the command is recorded with its list position for a PIN resend.
     */
    private void checkAndUpdateAreaStatus(int positionAreaInList, String status) {
        final Area area = areas.get(positionAreaInList);
        if (status.equals(area.Status)) {
            return;
        } else {
            areas.get(positionAreaInList).forzeShowProgressButtons(true);
            view.refreshList();
            updatedArea = new Area();
            updatedArea.Id = area.Id;
            updatedArea._id = area._id;
            updatedArea.Status = status;
            updatedArea.positionStatusProcessing = positionAreaInList;
            performUpdateStatusArea(updatedArea._id, updatedArea, positionAreaInList);
        }
    }

    /**
     * Sends the area status change through its own AreaInteractor; on success the pending area
     * command is cleared and the subscriber refetched.
     */
    private void performUpdateStatusArea(String areaId, Area updatedArea, final int positionAreaInList) {

        AreaInteractor areaInteractor = new AreaInteractor(context, baseView);

        areaInteractor.performUpdateStatusArea(areaId, updatedArea, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                SubscriberDetailPresenterNew.this.updatedArea = null;
                performGetSubscriber(subscriber._id);
            }

            @Override
            public void onError(ApiError apiError) {
                // Errors whose type or message contains invalidapitoken, in any letter case, open
                // no code dialog; all others get a dialog hint built as for the subscriber
                // command.
                String errorMsg = apiError.getErrorType().toLowerCase();
                String errorMsg2 = apiError.getHumanError().toLowerCase();
                if (!errorMsg.contains("invalidapitoken") && !errorMsg2.contains("invalidapitoken") ) {
                    String msg;

                    if (apiError.hasFieldsErrors()) {
                        msg = apiError.getHumanFieldsErrors().get("Pin");
                        if (msg != null) {
                            msg = context.getResources().getString(R.string.pin_required);
                        } else {
                            msg = apiError.getHumanError();
                        }
                    } else {
                        msg = apiError.getHumanError();
                    }
                    if(msg.equals("notAuthorized")) {
                        msg = context.getString(R.string.notAuthorized);
                    }
                    view.showEnterCodeDialog(null, msg);
                }
            }
        });
    }

    /**
     * An unfinished area request, when it was the last command, is resent; else the subscriber
     * status request.
     */
    public void onPinIntroduced(String pin) {

        // The pending area command keeps its id, target status and list position, so only the PIN
        // is added before resending.
        if(updatedArea != null) {
            updatedArea.Pin = pin;
            performUpdateStatusArea(updatedArea._id, updatedArea, updatedArea.positionStatusProcessing);
        } else {
            // With no pending command of either kind, only an error toast is shown.
            if(updatedSubscriber != null && updatedSubscriber.Status != null) {
                SubscriberRequest SubsReq = new SubscriberRequest();

                SubsReq.Pin = pin;
                SubsReq.Status = updatedSubscriber.Status;
                performUpdateStatusSubscriber(SubsReq);
            } else {
                baseView.toast(R.string.error);
            }
        }
    }

    /**
     * Clears every progress indicator, on the header and on each area row, then redraws the list;
     * the pending commands stay recorded.
     */
    public void onCancelPin() {
        view.showProgressButtons(false);

        for (Area area: areas) {
            area.forzeShowProgressButtons(false);
        }

        view.refreshList();
    }

    /**
     * Writes the subscriber name into the listed area object itself before serializing it into the
     * intent for the area screen.
     */
    public void onListItemClick(int position) {
        Area area = areas.get(position);
        area.subscriberName = subscriber.Name;
        Intent intent = new Intent(context, AreaActivity.class);
        intent.putExtra(AreaPresenter.EXTRA_AREA_OBJECT, area);
        context.startActivity(intent);
    }

    /**
     * Returns the live list, not a copy, so it follows each rebuild by loadData.
     */
    public List<Area> getAreas() {
        return areas;
    }


    /**
     * Opens the gallery only when the server returns at least one image for the subscriber; an
     * empty result leaves the screen as is.
     */
    public void onGalleryClicked() {

        Image imageParams = Image.createImageParams(subscriber._id, null);
        GalleryInteractor galleryInteractor = new GalleryInteractor(context, baseView);

        galleryInteractor.performGetImages(imageParams, new GalleryInteractor.ImageListCallbacks() {
            @Override
            public void onImagesRetrieved(List<Image> images) {

                if ((images != null)    &&     (!images.isEmpty())     ) {

                    Intent intent = GalleryPresenter.newGalleryActivity(context, null, subscriber._id, subscriber.deletedPictures );
                    context.startActivity(intent);

                }
            }

            @Override
            public void onError(ApiError apiError) {
                apiError.getErrorType();
            }
        });
    }


    public void onEventsClicked() {
        Intent intent = EventsPresenter.newEventsActivity(context, subscriber._id, subscriber.serialNumber, subscriber.accountCode );
        context.startActivity(intent);
    }


    public void onZonesClicked() {


                Intent intent = ZonesPresenter.newZonesActivity(context, subscriber.getId(), (ArrayList)subscriber.Zones);
                context.startActivity(intent);


    }

    public void onOutputsClicked() {
        Intent intent = OutputsPresenter.newOutputsActivity(context, subscriber.getId(),(ArrayList) subscriber.Outputs);
        context.startActivity(intent);
    }

    public void onPinCodeClicked() {
        Intent intent = PinChangePresenter.newPinChangeActivity(context, subscriber.getId());
        context.startActivity(intent);
    }

    public void onInvitationsClicked() {
        Intent intent = InvitationsPresenter.newInvitationsActivity(context, subscriber);
        context.startActivity(intent);
    }

    public void onProgramClicked() {
        Intent intent = ProgramPresenter.newProgramActivity(context, subscriber.getId(), subscriber.accountCode);
        context.startActivity(intent);
    }

    public String getSubscriberId() {
        return subscriber._id;
    }

    /**
     * Looks the installation up through InstallationsPresenter by the subscriber's installation
     * id.
     */
    public Installation getInstallation() {
        return InstallationsPresenter.getInstallationById(subscriber.getInstallationId());
    }

    /**
     * Overwrites the installation id on the stored subscriber with the static current id before
     * returning it, so the change persists in this presenter.
     */
    public Subscriber getSubscriber() {
        subscriber.Installation._id = Subscriber.getCurrentInstallationId();
        return subscriber;
    }

    public void cmdUpdateJri(){
    }
}
