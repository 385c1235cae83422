/*
 * Drives the screen that creates or edits one subscriber. onCreate reads the subscriber or
 * installation passed in the intent, draws the form, and in edit mode fetches the full record,
 * which replaces the local copy and redraws it. The subscriber field holds the form's state:
 * saveSubscriber copies edited fields into it, picker results change its installation and device
 * type, and saveSubscriberRemote builds a request from it. That request is sent as a create or an
 * update depending on whether the subscriber has an id. Server field errors go back to the view
 * one field at a time.
 */
package com.zenravel.argos.ui.subscribers.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.Setting;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.subscriber.SubscriberRequest;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.ui.subscribers.create.select_installation.InstallationSelectActivity;
import com.zenravel.argos.ui.zone.create.select_settings.SettingsPresenter;

import java.util.Map;
import java.util.Set;

public class CreateSubscriberPresenter extends BasePresenter {

    /**
     * Request code passed to startActivityForResult when onSelectInstallationClick opens the
     * installation picker.
     */
    public static final int REQ_CODE_SELECT_INSTALLATION = 502;
    public static final int REQ_CODE_SELECT_DEVICE_TYPE = 100;
    /**
     * Request code for the subscriber type picker; onActivityResult reads the chosen setting only
     * for this code.
     */
    public static final int REQ_CODE_SELECT_SUBSCRIBER_TYPE = 505;

    public static final String EXTRA_INSTALLATION_OBJECT = "extra_installation_object";
    public static final String EXTRA_SUBSCRIBER_OBJECT = "extra_subscriber_object";
    public static final String EXTRA_BARCODE_VALUE = "extra_barcode_value";

    /**
     * Static, so it keeps the last view and its context referenced until another view replaces it.
     */
    private static CreateSubscriberPresenter sInstance;

    private CreateSubscriberView view;
    private SubscriberInteractor interactor;
    /**
     * The form's working copy: null before onCreate, non-null once showData has run, and the
     * source of Device and Installation id for every request.
     */
    private Subscriber subscriber;
    private Installation defaultInstallation;
    /**
     * Last choice from the subscriber type picker; while set, showData writes its Description into
     * subscriber.Device on every redraw.
     */
    private Setting.ValueSetting subscriberType;

    /**
     * Intent for create mode; it carries only the installation the new subscriber starts in.
     */
    public static Intent newCreateSubscriberActivity(Context context, Installation installation) {
        Intent intent = new Intent(context, CreateSubscriberActivity.class);
        intent.putExtra(EXTRA_INSTALLATION_OBJECT, installation);
        return intent;
    }

    /**
     * Intent for edit mode; it carries the subscriber whose id onCreate uses to fetch the full
     * record.
     */
    public static Intent newEditSubscriberActivity(Context context, Subscriber subscriber) {
        Intent intent = new Intent(context, CreateSubscriberActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBER_OBJECT, subscriber);
        return intent;
    }

    /**
     * The shared instance is built again for each new view, so it drives the screen that asked for
     * it and not an earlier, closed one.
     */
    public static CreateSubscriberPresenter getSharedInstance(CreateSubscriberView view, Context context) {
        if (sInstance == null || sInstance.view != view) sInstance = new CreateSubscriberPresenter(view, context);
        return sInstance;
    }

    /**
     * Unlike getSharedInstance, this returns a fresh presenter that no other caller holds.
     */
    public static CreateSubscriberPresenter getNewInstance(CreateSubscriberView view, Context context) {
        return new CreateSubscriberPresenter(view, context);
    }

    private CreateSubscriberPresenter(CreateSubscriberView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new SubscriberInteractor(context, baseView);
    }

    /**
     * The intent subscriber is drawn at once and later replaced by the fetched copy, so the form
     * shows something before the request returns.
     */
    public void onCreate(Intent intent) {
        //Get subscriber extra from intent and perform get request to get full data
        Subscriber intentSubscriber = (Subscriber) intent.getSerializableExtra(EXTRA_SUBSCRIBER_OBJECT);
        subscriber = intentSubscriber;

        defaultInstallation = (Installation) intent.getSerializableExtra(EXTRA_INSTALLATION_OBJECT);
        showData();

        // Only edit mode fetches, because a create-mode subscriber has no id to look up.
        if (intentSubscriber != null) performGetSubscriber(intentSubscriber.getId());
    }

    /**
     * In create mode this replaces a null subscriber with a new one, so every later call finds
     * subscriber non-null and redraws the form; the delete button and the title tell edit from
     * create by the id. Create mode needs defaultInstallation, or the dereference fails.
     */
    private void showData() {
        view.showDeleteButton(subscriber != null && subscriber.getId() != null);
        if (subscriber != null) {
            // A picked type overrides the Device value that came with the subscriber.
            if (subscriberType != null) subscriber.Device = subscriberType.Description;
            //Edit mode
            view.setTitle(context.getString(subscriber.getId() != null ? R.string.edit_subscriber : R.string.new_subscriber));
            view.fillData(subscriber);
            // The installation name comes from a lookup by the subscriber's installation id.
            Installation installation = InstallationsPresenter.getInstallationById(subscriber.getInstallationId());
            view.setInstallationName(installation.Name);
        } else {
            //Create mode
            subscriber = new Subscriber();
            subscriber.Installation = new Installation();
            subscriber.Installation.Name = defaultInstallation.Name;
            subscriber.Installation._id = defaultInstallation._id;
            view.setInstallationName(defaultInstallation.Name);
            view.setTitle(context.getString(R.string.new_subscriber));
        }
    }

    /**
     * Form values are stored in the working copy first. The request then mixes form fields with
     * Device and Installation id taken from the working copy, since those two are set by the
     * pickers.
     */
    public void saveSubscriberRemote(Subscriber updatedSubscriber) {
        saveSubscriber(updatedSubscriber);

        SubscriberRequest subsReq = new SubscriberRequest();

        subsReq.accountCode = updatedSubscriber.accountCode;
        subsReq.Description = updatedSubscriber.Description;
        subsReq.serialNumber = updatedSubscriber.serialNumber;
        subsReq.Support = updatedSubscriber.Support;
        subsReq.Device = subscriber.Device;

        subsReq.Name = updatedSubscriber.Name;

        // updatedSubscriber and its Installation must be non-null here; the caller's object ends
        // up holding the same installation id that is sent.
        updatedSubscriber.Installation._id = subscriber.Installation._id;
        subsReq.Installation = subscriber.Installation._id;

        //Create or edit subscriber
        if (subscriber.getId() != null) {
            performUpdateSubscriber(subscriber.getId(), subsReq);
        } else {
            performCreateSubscriber(subsReq);
        }
    }

    /**
     * A null argument leaves the local subscriber untouched. Installation and Device are not copied
     * here; they change only through onInstallationSelected and the subscriber type picker.
     */
    public void saveSubscriber(Subscriber updatedSubscriber) {
        if (updatedSubscriber != null) {
            subscriber.Name = updatedSubscriber.Name;
            subscriber.Description = updatedSubscriber.Description;

            subscriber.barCode = updatedSubscriber.barCode;

            subscriber.accountCode = updatedSubscriber.accountCode;

            subscriber.Support = updatedSubscriber.Support;

            subscriber.serialNumber = updatedSubscriber.serialNumber;
        }
    }

    private void performCreateSubscriber(SubscriberRequest subscriberReq) {
        interactor.createSubscriber(subscriberReq, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // A successful create hands control to the view, while a successful update closes
                // the activity directly.
                CreateSubscriberPresenter.this.view.onSuccess();
            }

            @Override
            public void onError(ApiError apiError) {
                String errorMsg = "";
                String humanErrorMsg = "";
                // Both texts default to empty and are lowercased, so a null error, or an error
                // with null parts, never throws in the check below.
                if (apiError != null) {
                    if (apiError.getErrorType() != null) {
                        errorMsg = apiError.getErrorType().toLowerCase();
                    }
                    if (apiError.getHumanError() != null) {
                        humanErrorMsg = apiError.getHumanError().toLowerCase();
                    }
                }

                // Errors that name an invalid API token skip field handling; for example, type
                // "InvalidApiToken" lowercases to "invalidapitoken", contains matches, and no
                // field errors are shown.
                if (!errorMsg.contains("invalidapitoken") && !humanErrorMsg.contains("invalidapitoken")) {
                    handleFieldsErrors(apiError);
                }
            }
        });
    }

    /**
     * Every result redraws the form through showData, but only the subscriber type code changes
     * state, and for that code data must be non-null.
     */
    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_SELECT_SUBSCRIBER_TYPE: {
                subscriberType = (Setting.ValueSetting) data.getSerializableExtra(SettingsPresenter.EXTRA_VALUE_SETTING);
            }
            break;
        }
        showData();
    }

    private void performUpdateSubscriber(String id, SubscriberRequest subscriberRequest) {
        // Applies the same invalid-token filter as performCreateSubscriber before showing field
        // errors.
        interactor.performUpdateSubscriber(id, subscriberRequest, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError apiError) {
                String errorMsg = "";
                String humanErrorMsg = "";
                if (apiError != null) {
                    if (apiError.getErrorType() != null) {
                        errorMsg = apiError.getErrorType().toLowerCase();
                    }
                    if (apiError.getHumanError() != null) {
                        humanErrorMsg = apiError.getHumanError().toLowerCase();
                    }
                }

                if (!errorMsg.contains("invalidapitoken") && !humanErrorMsg.contains("invalidapitoken")) {
                    handleFieldsErrors(apiError);
                }
            }
        });
    }

    private void performGetSubscriber(String subscriberId) {
        interactor.performGetSubscriber(subscriberId, new SubscriberInteractor.SubscriberCallback() {
            @Override
            public void onSubscriberRetrieved(Subscriber subscriber) {
                // Replaces the whole working copy with the fetched record, then redraws the form
                // from it.
                CreateSubscriberPresenter.this.subscriber = subscriber;
                CreateSubscriberPresenter.this.showData();
            }

            @Override
            public void onError(ApiError apiError) {
            }
        });
    }

    private void performDeleteSubscriber(String subscriberId) {
        interactor.deleteSubscriber(subscriberId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                Activity activity = (Activity) context;
                // Result code 1234 is set before finish so the screen that started this one
                // receives it in onActivityResult.
                activity.setResult(1234);
                activity.finish();
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Every field error is sent to the view. A value exactly equal to "shouldBeUnique" also raises
     * a single toast after the loop; for example, {name: shouldBeUnique, serialNumber:
     * shouldBeUnique} gives two field errors and one toast.
     */
    private void handleFieldsErrors(ApiError apiError) {
        if (apiError != null) {
            if (apiError.hasFieldsErrors()) {
                boolean subscriberRegistered = false;
                Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
                Set<Map.Entry<String, String>> errorsSet = fieldsErrors.entrySet();
                for (Map.Entry<String, String> errorEntry : errorsSet) {
                    String fieldName = errorEntry.getKey();
                    String errorValue = errorEntry.getValue();
                    view.onFieldValidationError(fieldName, errorValue);
                    if (errorEntry.getValue().equals("shouldBeUnique"))
                        subscriberRegistered = true;
                }

                if (subscriberRegistered)
                    Toast.makeText(context, R.string.already_registered_subscriber, Toast.LENGTH_LONG).show();

            }
        }
    }

    public void onDeleteSubscriberClick() {
        // showData makes the delete button visible only when the subscriber has an id.
        performDeleteSubscriber(subscriber._id);
    }

    public void onSelectInstallationClick() {
        Intent intent = new Intent(context, InstallationSelectActivity.class);
        // Hands the current installation id to the picker.
        intent.putExtra(InstallationsPresenter.EXTRA_INSTALLATION_ID, subscriber.Installation._id);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_INSTALLATION);
    }

    public void onSubscriberTypeClick() {
        String sharedId = App.SHARED_SETTINGS_SUBSCRIBER_TYPE;
        getPrefs().getString(sharedId, null);
        // Passes the current type choice, which is null before the first pick.
        Intent intent = SettingsPresenter.newSettingsSelectActivity(context, SettingsPresenter.SETTING_SUBSCRIBER_TYPE, subscriberType);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_SUBSCRIBER_TYPE);
    }

    public void onInstallationSelected(Intent data) {
        String selectedInstallationId = data.getStringExtra(InstallationsPresenter.EXTRA_INSTALLATION_ID);
        String selectedInstallationName = data.getStringExtra(InstallationsPresenter.EXTRA_INSTALLATION_NAME);

        // Changes only the working copy; saveSubscriberRemote sends this id on the next save.
        subscriber.Installation._id = selectedInstallationId;
        subscriber.Installation.Name = selectedInstallationName;
        view.fillData(subscriber);
    }

    public void onSubscriberTypeSelected(Intent data) {
        // The picked type is not read here, because onActivityResult already stores it in
        // subscriberType, so this method only refills the form.
        view.fillData(subscriber);
    }
}
