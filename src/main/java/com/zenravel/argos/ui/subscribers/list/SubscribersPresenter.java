/*
 * Loads the subscribers of one installation from the server and feeds them to the list screen.
 * onCreate reads the Installation from the launching Intent and must run before onResume, which
 * records the current installation id and refetches. Each fetch empties a static subscribers list,
 * refills it from the returned installation and asks the view to refresh, then looks up each owner
 * user to copy their avatar onto the subscribers. Position-based methods index into that same list
 * to edit, delete or read a subscriber, and row clicks open the detail or areas screen only when a
 * status and role check passes.
 */
package com.zenravel.argos.ui.subscribers.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InstallationInteractor;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.interactor.UserInteractor;
import com.zenravel.argos.model.Company;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.ui.subscribers.create.CreateSubscriberPresenter;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenter;
import com.zenravel.argos.ui.subscribers.detail.SubscriberDetailPresenterNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribersPresenter extends BasePresenter {

    /**
     * Key under which newSubscribersActivity stores the Installation and onCreate reads it back.
     */
    public static final String EXTRA_INSTALLATION_OBJECT = "extra_installation_object";

    private final SubscriberInteractor interactor;
    private final UserInteractor userInteractor;


    private SubscribersView view;

    /**
     * Static, so every presenter instance shares one list and it outlives the screen. Fetches
     * clear and refill it in place rather than replacing it.
     */
    private static List<Subscriber> subscribers = new ArrayList<>();

    /**
     * Reset to null on each fetch and set only when the installation has exactly one subscriber.
     */
    public Subscriber uniqueSubscriber;

    private Installation installation;

    /**
     * Maps an owner user id to an avatar string. It is cleared on each fetch and filled only for
     * users that have an avatar.
     */
    private HashMap<String, String> avatarByUserId = new HashMap<>();

    private CamerasList camerasList = null;


    /**
     * Private, so instances come from getNewInstance.
     */
    private SubscribersPresenter(SubscribersView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new SubscriberInteractor(context, baseView);
        userInteractor = new UserInteractor(context,baseView);
    }

    public static Intent newSubscribersActivity(Context context, Installation installation) {
        Intent intent = new Intent(context, SubscribersActivity.class);
        intent.putExtra(EXTRA_INSTALLATION_OBJECT, installation);
        return intent;
    }

    public static SubscribersPresenter getNewInstance(SubscribersView view, Context context) {
        return new SubscribersPresenter(view, context);
    }

    public static void clearSubscribers() { subscribers.clear();}

    public Installation getInstallation() {
        return installation;
    }

    public void onCreate(Intent intent) {
        installation = (Installation) intent.getSerializableExtra(EXTRA_INSTALLATION_OBJECT);
    }

    public void onResume() {
        // Sets the static installation id that onListItemClick later copies into the opened
        // subscriber, and clears any subscriber chosen before.
        Subscriber.setCurrentInstallationId(installation.getId());
        Subscriber.setCurrentSubscriberId(null);
        refreshSubscribers();
    }

    public void setCamerasList(CamerasList camList){
        camerasList = camList;
    }

    /**
     * The pin image is set only when the installation has Addresses. Otherwise the header gets
     * null for both the address and the image.
     */
    private void loadData(Installation installation) {
        if (installation == null) {
            baseView.toast(R.string.error);
            ((Activity) context).finish();
        } else {
            String address = null;
            Drawable drawable = null;
            if (installation.Addresses != null) {
                address = installation.Addresses.Address;
                drawable = context.getResources().getDrawable(R.mipmap.ic_pin);
            }
            view.setHeaderText(installation.Name, address);
            view.setHeaderImage(drawable);
            // Cleared and refilled in place, so any holder of this list sees the new contents.
            subscribers.clear();
            subscribers.addAll(installation.Subscribers);
        }
    }

    public List<Subscriber> getSubscribers() {
        if (subscribers == null) {
            throw new IllegalStateException("Subscribers not initialized. Call onCreate before");
        }
        return subscribers;
    }

    public void refreshSubscribers() {
        String token = getTokenAndCheck();
        // Without a stored token nothing is fetched and the list keeps its contents.
        if (token != null) {
            performGetSubscribers(installation.getId());
        }
    }

    private String getTokenAndCheck() {
        return getPrefs().getString(App.SHARED_TOKEN, null);
    }

    public void launchSubscriberDetailActivity (Subscriber subscriber) {
        Intent intent = SubscriberDetailPresenter.newSubscriberDetailActivity(context,subscriber);
        context.startActivity(intent);
    }


    private void performGetSubscribers(String installationId) {
        InstallationInteractor installationInteractor = new InstallationInteractor(context, baseView);

        installationInteractor.performGetInstallation(installationId, new InstallationInteractor.InstallationCallback() {
            @Override
            public void onInstallationRetrieved(Installation installation) {
                uniqueSubscriber = null;
                // Cleared before the null check, so a null installation or subscriber list leaves
                // the list empty, and refreshList still runs below.
                clearSubscribers();
                if (installation != null && installation.Subscribers != null) {

                    int subsListSize = installation.Subscribers.size();
                    if (subsListSize < 0)
                        return;
                    if (subsListSize == 1) {
                        SubscribersPresenter.this.uniqueSubscriber = installation.Subscribers.get(0);
                    }
                    loadData(installation);

                    // Fetch each owner's avatar once per user id
                    avatarByUserId.clear();
                    for(int itemCount=0; itemCount < subsListSize; itemCount++){
                        final Subscriber mySubs = installation.Subscribers.get(itemCount);
                        // Every subscriber must have a Parent at this point.
                        final String keyUserId = mySubs.Parent._id;
                        if (!avatarByUserId.containsKey(keyUserId)) {
                            userInteractor.performGetUser(keyUserId, new UserInteractor.UserCallback() {
                                @Override
                                public void onUserRetrieved(User user) {
                                    // An owner without an avatar gets no map entry, so a later
                                    // subscriber of the same owner fetches that user again, and
                                    // ownerAvatar is left unwritten.
                                    if(user.Avatar!=null){
                                        avatarByUserId.put(keyUserId,user.Avatar);
                                        mySubs.ownerAvatar = user.Avatar;
                                    }
                                }
                                @Override
                                public void onError(ApiError apiError) {
                                }
                            });
                        }
                    }
                }
                view.refreshList();
            }

            // Errors are ignored, so the list keeps the contents of the last successful fetch.
            @Override
            public void onError(ApiError apiError) {
            }
        });
    }

    public void deleteSubscriber(String subscriberId) {
        interactor.deleteSubscriber(subscriberId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // On success the whole installation is fetched again; a failed delete shows
                // nothing.
                performGetSubscribers(installation._id);
            }

            @Override
            public void onError(ApiError apiError) {
            }
        });
    }

    /**
     * position indexes the list directly, with no header offset as in onListItemClick, and an
     * out-of-range value throws. The subscriber's Installation becomes this presenter's own
     * Installation object.
     */
    public void editSubscriberFromPosition(int position){
        Subscriber subscriber = subscribers.get(position);
        if (subscriber != null) {
            subscriber.Installation = this.installation;
            subscriber.Installation._id = this.installation.getId();
            Intent intent = CreateSubscriberPresenter.newEditSubscriberActivity(context, subscriber);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.unexpected_error,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns an empty string when the entry is null.
     */
    public String getSubscriberCodeFromPosition(int pos)
    {
        String res = "";
        Subscriber subscriber = subscribers.get(pos);
        if (subscriber != null) {
            res = subscriber.accountCode;
        }
        return res;
    }

    /**
     * Returns an empty string when the entry or its Parent is null.
     */
    public String getSubscriberOwnerIdFromPosition(int pos)
    {
        String res = "";
        Subscriber subscriber = subscribers.get(pos);
        if ((subscriber != null) && (subscriber.Parent!=null)) {
            res = subscriber.Parent._id;
        }
        return res;
    }

    public void deleteSubscriberFromPosition(int position){
        Subscriber subscriber = subscribers.get(position);
        deleteSubscriber(subscriber._id);
    }

    /**
     * Opens the detail screen rather than the areas view.
     */
    public void onListItemClick(int position) {
        onListItemClick(position, false);
    }

    /**
     * With areasView the subscriber opens in the areas view (a row's long press) instead of the
     * detail, under the same status and role rule.
     */
    public void onListItemClick(int position, boolean areasView) {
        int pos = position;
        // List position 0 is ignored and the other positions shift down by one, so position 3
        // opens subscribers.get(2).
        if(pos == 0){
            return;
        }
        pos --;
        Subscriber subscriber = subscribers.get(pos);
        if(subscriber.Status==null) subscriber.Status = "unknown";
        // A subscriber whose status is null, "unknown" or "onconfigurationrequest", or whose
        // errors include "disconnected", is never opened and only raises a toast.
        if (!subscriber.Status.equals("onconfigurationrequest") && !subscriber.Status.equals("unknown") && !subscriber.errorStatus.contains("disconnected")){
            String userId = getPrefs().getString(App.SHARED_USER_ID, null);
            String userRole = getPrefs().getString(App.SHARED_ROLE, null);
            // This is the same role rule that hides the adapter's marker, so a row showing the
            // marker gets the privileges toast.
            if (userRole == null || userRole.equals("user") ||
                    userRole.equals("") ||
                    (((userRole.equals("installer")) || (userRole.equals("administrator"))) && subscriber.Support) ||
                    (userRole.equals("superadministrator")) ||
                    (userId.equals(subscriber.Parent._id))) {
                if(subscriber.Installation == null) {
                    subscriber.Installation = new Installation();
                }
                // Uses the id that onResume stored. A missing Installation and Company are created
                // first, so the next screen receives non-null objects.
                subscriber.Installation._id = Subscriber.getCurrentInstallationId();
                if(subscriber.Company == null){
                    subscriber.Company = new Company();
                }
                Intent intent = areasView ? SubscriberDetailPresenterNew.newSubscriberDetailActivityNew(context, subscriber)
                        : SubscriberDetailPresenter.newSubscriberDetailActivity(context, subscriber);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.subscriber_privileges_error, Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getApp().getBaseContext(),R.string.detail_subscriber_info_error,Toast.LENGTH_LONG).show();
        }
    }

    public void onNewSubscriberButtonClick() {

        getPrefs().getString(App.SHARED_USER_ID, null);
        getPrefs().getString(App.SHARED_ROLE, null);
        Intent intent = CreateSubscriberPresenter.newCreateSubscriberActivity(context, installation);
        context.startActivity(intent);
    }

    public void onMapIconClick() {
        InstallationsPresenter.lauchMapsDirections(context, installation._id);
    }

    public String getInstallationId() {
        return installation._id;
    }

}
