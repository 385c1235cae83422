/*
 * Drives a form screen that creates, edits or deletes a zone. onCreate reads the zone from the
 * launching intent: without an _id the form starts blank, possibly with preset areas, otherwise
 * the zone is fetched and loadData fills the form. The device, link and two detection choices are
 * held as Setting.ValueSetting fields, matched against setting lists cached in shared preferences
 * and replaced by child selection screens through onActivityResult. A barcode scan loads a default
 * configuration for the serial number. onSaveClick builds a ZoneRequest from these fields and the
 * selected areas, then creates or updates depending on the zone's _id, and success finishes the
 * hosting screen, so context must be an Activity.
 */
package com.zenravel.argos.ui.zone.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.ZoneInteractor;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Setting;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.zone.ZoneRequest;
import com.zenravel.argos.ui.area.select.AreasPresenter;
import com.zenravel.argos.ui.subscribers.create.barcode.BarcodeScannerActivity;
import com.zenravel.argos.ui.zone.create.select_settings.SettingsPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateZonePresenter extends BasePresenter {

    /**
     * Request codes for the child screens; each value is distinct so onActivityResult can route a
     * result to the field it updates.
     */
    public static final int REQ_CODE_SELECT_DEVICE_TYPE = 100;
    public static final int REQ_CODE_SELECT_LINK_TYPE = 125;
    public static final int REQ_CODE_SELECT_DETECTION_1 = 150;
    public static final int REQ_CODE_SELECT_DETECTION_2 = 170;
    public static final int REQ_CODE_SELECT_AREAS = 200;
    private final ZoneInteractor interactor;
    /**
     * Extra key under which the launching intent carries the zone; onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String EXTRA_ZONE = "extra_zone";
    /**
     * Extra key for the area list returned by the area selection screen, read in onAreasSelected.
     */
    public static final String EXTRA_AREAS = "extra_areas";

    private static final String FIELD_AREAS = "Areas";
    /**
     * Request code for the barcode scan, handled in onActivityResult by
     * loadDefaultDataForSerialNumber.
     */
    public static final int REQ_CODE_SCAN_BARCODE = 9001;

    private CreateZoneView view;

    /**
     * Null or without _id means create mode; a scan on a new form creates a Zone here that still
     * has no _id, so saving stays a create.
     */
    private Zone zone; //In case of edit

    /**
     * Current selections, null when nothing is chosen; loadData derives them from a zone and
     * onActivityResult replaces them one at a time.
     */
    private Setting.ValueSetting typeDevice;
    private Setting.ValueSetting linkType;
    private Setting.ValueSetting detectionDigit1;
    private Setting.ValueSetting detectionDigit2;

    /**
     * Always refilled in place with clear and addAll rather than reassigned.
     */
    private List<Area> areasSelected = new ArrayList<>(); //default empty

    /**
     * The zone may be null or lack an _id, which opens the screen in create mode.
     */
    public static Intent newCreateZoneActivity(Context context, Zone zone) {
        Intent intent = new Intent(context, CreateZoneActivity.class);
        intent.putExtra(EXTRA_ZONE, zone);
        return intent;
    }

    private CreateZonePresenter(CreateZoneView view, Context context) {
        super(context, view);
        this.view = view;
        // The interactor gets baseView from BasePresenter, not the typed view field.
        this.interactor = new ZoneInteractor(context, baseView);
    }

    public static CreateZonePresenter getNewInstance(CreateZoneView view, Context context) {
        return new CreateZonePresenter(view, context);
    }

    public void onCreate(Intent intent) {
        this.zone = (Zone) intent.getSerializableExtra(EXTRA_ZONE);
        // Create mode; a zone without _id can still carry preset areas, which are shown right
        // away.
        if (zone == null || zone._id == null) {
            view.setTitleText(context.getString(R.string.new_zone));

            if (zone != null && zone.Areas != null) {
                areasSelected.addAll(zone.Areas);
                showAreas();
            }
        } else {
            view.setTitleText(context.getString(R.string.edit_zone));
            // Edit mode: the form stays empty until performGetZone returns and calls loadData.
            performGetZone(zone._id);
        }
        // Shown only to admins, and only for a zone with an _id, because delete needs zone._id.
        view.showDeleteButton(Subscriber.isAdmin() && zone != null && zone._id != null);
    }

    /**
     * Fills selections and view from a zone; a null zone changes nothing. Called after a fetch,
     * after a default-config response and right after a scan, and each type lookup rereads the
     * cached settings.
     */
    private void loadData(Zone zone) {
        if (zone != null) {
            this.zone = zone;
            typeDevice = getDeviceType(zone);
            // The device label falls back to "unknown", while the other three labels stay null
            // when unmatched.
            String typeDeviceText = "unknown";
            if (typeDevice != null && typeDevice.Description != null) {
                typeDeviceText = typeDevice.Description;
            }
            linkType = getLinkType(zone);
            String linkTypeText = null;
            if (linkType != null) {
                linkTypeText = linkType.Description;
            }
            detectionDigit1 = getZoneType(zone, 1);
            String detectionDigit1Text = null;
            if (detectionDigit1 != null) {
                detectionDigit1Text = detectionDigit1.Description;
            }
            detectionDigit2 = getZoneType(zone, 2);
            String detectionDigit2Text = null;
            if (detectionDigit2 != null) {
                detectionDigit2Text = detectionDigit2.Description;
            }
            // Writes the empty string back into the zone object itself, so later reads see ""
            // rather than null.
            if (zone.Description == null) {
                zone.Description = "";
            }
            view.showData(zone.serialNumber, zone.Name, zone.Description);
            view.showTypeData(typeDeviceText, linkTypeText, detectionDigit1Text, detectionDigit2Text);

            // Areas are replaced only when the zone carries a list; a null list keeps the current
            // selection.
            if (zone.Areas != null) {
                areasSelected.clear();
                areasSelected.addAll(zone.Areas);
                showAreas();
            }
        }
    }

    /**
     * Parses the cached device types and returns the first whose Value equals the zone's device
     * type, or null. The match gets inputText set to the zone's detection parameters, which
     * setDeviceTypeWithInput in onSaveClick sends back with the type.
     */
    private Setting.ValueSetting getDeviceType(Zone zone) {
        String stringSettings = getPrefs().getString(App.SHARED_SETTINGS_DEVICE_TYPE, null);
        List<Setting.ValueSetting> valuesSettings = Setting.parseSettings(stringSettings, 1);
        for (Setting.ValueSetting value : valuesSettings) {
            if (value.Value.equals(zone.getDeviceType())) {
                value.inputText = zone.getDetectionParams();
                return value;
            }
        }
        return null;
    }

    /**
     * Same lookup over cached link types; here inputText is set to the link type code itself.
     */
    private Setting.ValueSetting getLinkType(Zone zone) {
        String stringSettings = getPrefs().getString(App.SHARED_SETTINGS_LINK_TYPE, null);
        List<Setting.ValueSetting> valuesSettings = Setting.parseSettings(stringSettings, 1);
        for (Setting.ValueSetting value : valuesSettings) {
            if (value.Value.equals(zone.getLinkType())) {
                value.inputText = zone.getLinkType();
                return value;
            }
        }
        return null;
    }

    /**
     * valueCase picks detection digit 1 or 2 and is passed to both parseSettings and
     * zone.getZoneType; unlike the other lookups no inputText is set.
     */
    private Setting.ValueSetting getZoneType(Zone zone, int valueCase) {
        String stringSettings = getPrefs().getString(App.SHARED_SETTINGS_ZONE_TYPE, null);
        List<Setting.ValueSetting> valuesSettings = Setting.parseSettings(stringSettings, valueCase);
        for (Setting.ValueSetting value : valuesSettings) {
            if (value.Value.equals(zone.getZoneType(valueCase))) {
                return value;
            }
        }
        return null;
    }


    private void performCreateZone(ZoneRequest zone) {
        // On success the hosting activity is closed.
        interactor.performCreateZone(zone, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError error) {
                // Missing parts become empty strings and are lowercased, so the contains checks
                // below never run on null.
                String errorType = "";
                String humanError = "";
                if (error != null) {
                    if (error.getErrorType() != null) {
                        errorType = error.getErrorType().toLowerCase();
                    }
                    if (error.getHumanError() != null) {
                        humanError = error.getHumanError().toLowerCase();
                    }
                }
                // Field errors reach the view only when neither the error type nor the human
                // message mentions an invalid API token; a token error shows nothing here. Each
                // field error is passed as field name and message.
                if (!errorType.contains("invalidapitoken") && !humanError.contains("invalidapitoken") && error != null && error.hasFieldsErrors()) {
                    Map<String, String> errors = error.getHumanFieldsErrors();
                    for (Map.Entry<String, String> entry : errors.entrySet()) {
                        view.onFieldValidationError(entry.getKey(), entry.getValue());
                    }
                }
            }
        });
    }


    private void performUpdateZone(String id, ZoneRequest zone) {
        interactor.performUpdateZone(id, zone, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError error) {
                String errorType = "";
                String humanError = "";
                if (error != null) {
                    if (error.getErrorType() != null) {
                        errorType = error.getErrorType().toLowerCase();
                    }
                    if (error.getHumanError() != null) {
                        humanError = error.getHumanError().toLowerCase();
                    }
                }
                // Same token filter as create, but the null and field-error checks live in
                // handleFieldsErrors.
                if (!errorType.contains("invalidapitoken") && !humanError.contains("invalidapitoken")) {
                    handleFieldsErrors(error);
                }
            }
        });
    }


    private void performGetZone(String id) {
        // A retrieved zone fills the form through loadData; on error the form stays as it was.
        interactor.performGetZone(id, new ZoneInteractor.ZoneCallback() {
            @Override
            public void onZoneRetrieved(Zone zone) {
                loadData(zone);
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    private void performDeleteZone(String id) {
        interactor.performDeleteZone(id, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                Activity activity = (Activity) context;
                // Result code 1234 lets the launching screen tell a delete apart from the plain
                // finish after a save.
                activity.setResult(1234);
                activity.finish();
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    private void perforGetZoneDefaultConfig(String serialNumber) {
        // Only deviceType and Type are copied from the response, so the serial, name, description
        // and areas already on the form are kept; loadData then re-derives the type selections
        // from them.
        interactor.perforGetZoneDefaultConfig(serialNumber, new ZoneInteractor.ZoneCallback() {
            @Override
            public void onZoneRetrieved(Zone zoneFromBarcode) {
                if (zone == null) {
                    // A new Zone has no _id, so a later save still creates.
                    zone = new Zone();
                }
                zone.deviceType = zoneFromBarcode.deviceType;
                zone.Type = zoneFromBarcode.Type;
                loadData(zone);
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Sends each field error to the view as field name and message; a null error or one without
     * field errors does nothing.
     */
    private void handleFieldsErrors(ApiError error) {
        if (error != null && error.hasFieldsErrors()) {
            Map<String, String> errors = error.getHumanFieldsErrors();
            for (Map.Entry<String, String> entry : errors.entrySet()) {
                view.onFieldValidationError(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean isFormValid() {
        return true;
    }

    public void onSaveClick(String serialNumber, String name, String description) {
        if (isFormValid()) {
            // Null selections pass straight through; for example, with no link chosen, Link is
            // sent as null.
            ZoneRequest zone = new ZoneRequest();
            zone.serialNumber = serialNumber;
            zone.Name = name;
            zone.Description = description;
            zone.setDeviceTypeWithInput(typeDevice);
            zone.setTypeWithDigits(detectionDigit1, detectionDigit2);
            zone.Link = linkType != null ? linkType.Value : null;
            zone.setAreasConverted(areasSelected);

            zone.Subscriber = Subscriber.getCurrentSubscriberId();

            // Same create-or-edit rule as onCreate.
            if (this.zone == null || this.zone._id == null) {
                performCreateZone(zone);
            } else {
                performUpdateZone(this.zone._id, zone);
            }
        }
    }


    /**
     * Child screens send their choice back under "extra_value_setting". Areas and a scan return
     * early because showAreas and loadData cover them; every other result refreshes the type labels.
     */
    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_SELECT_DEVICE_TYPE:
                // The child screen returns the chosen ValueSetting; the label refresh happens
                // after the switch.
                typeDevice = (Setting.ValueSetting) data.getSerializableExtra(SettingsPresenter.EXTRA_VALUE_SETTING);
                break;

            case REQ_CODE_SELECT_LINK_TYPE:
                linkType = (Setting.ValueSetting) data.getSerializableExtra(SettingsPresenter.EXTRA_VALUE_SETTING);
                break;

            case REQ_CODE_SELECT_DETECTION_1:
                detectionDigit1 = (Setting.ValueSetting) data.getSerializableExtra(SettingsPresenter.EXTRA_VALUE_SETTING);
                break;

            case REQ_CODE_SELECT_DETECTION_2:
                detectionDigit2 = (Setting.ValueSetting) data.getSerializableExtra(SettingsPresenter.EXTRA_VALUE_SETTING);
                break;

            case REQ_CODE_SELECT_AREAS:
                onAreasSelected(data);
                showAreas();
                return;

            case REQ_CODE_SCAN_BARCODE:
                // Nothing happens when the scan returns no data.
                if (data != null) {
                    String serialNumber = data.getStringExtra(BarcodeScannerActivity.EXTRA_BARCODE_VALUE);
                    loadDefaultDataForSerialNumber(serialNumber);
                }
                return;
        }
        // Reached only for the four type selections.
        showTypeData();
    }

    /**
     * Shows the serial number right away and requests the default configuration
     * for it from the server (see {@link #perforGetZoneDefaultConfig}).
     *
     * @param serialNumber from barcode
     */
    public void loadDefaultDataForSerialNumber(String serialNumber) {
        // The new Zone has no _id, so saving stays a create.
        if (zone == null) {
            zone = new Zone();
        }
        zone.serialNumber = serialNumber;
        // loadData runs first so the scanned serial shows at once; the default configuration
        // arrives later.
        loadData(zone);
        perforGetZoneDefaultConfig(serialNumber);
    }

    /**
     * Each label uses the chosen setting's description, else the raw code from the zone, else the
     * empty string. For example, on an edited zone with no link chosen, the link label shows
     * zone.getLinkType() as is.
     */
    private void showTypeData() {
        String typeDeviceText;
        if (typeDevice != null) {
            typeDeviceText = typeDevice.Description;
        } else if (zone != null) {
            typeDeviceText = zone.deviceType;
        } else {
            typeDeviceText = "";
        }
        String linkTypeText;
        if (linkType != null) {
            linkTypeText = linkType.Description;
        } else if (zone != null) {
            linkTypeText = zone.getLinkType();
        } else {
            linkTypeText = "";
        }
        String detectionDigit1Text;
        if (detectionDigit1 != null) {
            detectionDigit1Text = detectionDigit1.Description;
        } else if (zone != null) {
            detectionDigit1Text = zone.getZoneType(1);
        } else {
            detectionDigit1Text = "";
        }

        String detectionDigit2Text;
        if (detectionDigit2 != null) {
            detectionDigit2Text = detectionDigit2.Description;
        } else if (zone != null) {
            detectionDigit2Text = zone.getZoneType(2);
        } else {
            detectionDigit2Text = "";
        }

        view.showTypeData(typeDeviceText, linkTypeText, detectionDigit1Text, detectionDigit2Text);
    }

    public void onSelectAreasClick() {
        // Passes the current selection to the area screen; the result returns under
        // REQ_CODE_SELECT_AREAS.
        Intent intent = AreasPresenter.newAreasSelectActivity(context, Subscriber.getCurrentSubscriberId(), areasSelected);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_AREAS);
    }

    public void onAreasSelected(Intent intent) {
        areasSelected.clear();
        // Unchecked cast of the serialized list returned under EXTRA_AREAS.
        areasSelected.addAll((ArrayList<Area>) intent.getSerializableExtra(EXTRA_AREAS));
        showAreas();
    }

    private void showAreas() {
        // One area shows its name and several show a generic text, while zero leaves the label
        // unchanged, so going from 2 areas to 0 keeps the generic text.
        if (areasSelected.size() == 1) {
            view.showAreasText(areasSelected.get(0).Name);
        } else if (areasSelected.size() > 1) {
            view.showAreasText(context.getString(R.string.many_values));
        }
    }

    public void onDeleteZoneButtonClick() {
        // Needs zone._id; onCreate shows the button only when an _id exists.
        performDeleteZone(zone._id);
    }

    public void onSelectDeviceTypeClick() {
        String shared = App.SHARED_SETTINGS_DEVICE_TYPE;
        String stringSettings = getPrefs().getString(shared, null);
        // The selector opens only when a settings string is cached and is not "{}"; otherwise a
        // toast is shown instead.
        if (stringSettings != null && !stringSettings.equals("{}")) {
            Intent intent = SettingsPresenter.newSettingsSelectActivity(context, SettingsPresenter.SETTING_TYPE_DEVICE, typeDevice);
            ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_DEVICE_TYPE);
        } else {
            Toast.makeText(context, R.string.unexpected_error_info, Toast.LENGTH_LONG).show();
        }
    }

    public void onSelectLinkTypeClick() {
        String shared = App.SHARED_SETTINGS_LINK_TYPE;
        String stringSettings = getPrefs().getString(shared, null);
        if (stringSettings != null && !stringSettings.equals("{}")) {
            Intent intent = SettingsPresenter.newSettingsSelectActivity(context, SettingsPresenter.SETTING_LINK_TYPE, linkType);
            ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_LINK_TYPE);
        } else {
            Toast.makeText(context, R.string.unexpected_error_info, Toast.LENGTH_LONG).show();
        }
    }

    public void onSelectDetectionTypeClick(int valueCase) {
        Intent intent;
        String shared = App.SHARED_SETTINGS_ZONE_TYPE;
        String stringSettings = getPrefs().getString(shared, null);
        // valueCase 1 or 2 picks the digit and its request code; any other value does nothing.
        switch (valueCase) {
            case 1:
                if (stringSettings != null && !stringSettings.equals("{}")) {
                    intent = SettingsPresenter.newSettingsSelectActivity(context, SettingsPresenter.SETTING_TYPE_DETECTION_1, detectionDigit1);
                    ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_DETECTION_1);
                } else {
                    Toast.makeText(context, R.string.unexpected_error_info, Toast.LENGTH_LONG).show();
                }
                break;

            case 2:
                if (stringSettings != null && !stringSettings.equals("{}")) {
                    intent = SettingsPresenter.newSettingsSelectActivity(context, SettingsPresenter.SETTING_TYPE_DETECTION_2, detectionDigit2);
                    ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_DETECTION_2);
                } else {
                    Toast.makeText(context, R.string.unexpected_error_info, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
