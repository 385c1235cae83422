/*
 * Backs a single-choice picker for one kind of setting. onCreate reads the requested type from the
 * intent, picks a shared-preferences key, title and intro text for it, parses the stored JSON (or
 * a built-in subscriber list) into valueSettings, and marks the earlier choice. The activity
 * displays that same list instance, so loadData refills it in place and
 * onSelectSettingsListItemClick only flips flags on it before asking the view to redraw.
 * onSelectSettingsFinish then hands the flagged item back as the activity result and finishes, so
 * the context given to the presenter must be the hosting Activity.
 */
package com.zenravel.argos.ui.zone.create.select_settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Setting;
import com.zenravel.argos.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsPresenter extends BasePresenter {

    public static final String EXTRA_SETTING_TYPE = "extra_setting_type";

    /**
     * Codes carried in EXTRA_SETTING_TYPE. Zero is left unused, so it serves as the default when
     * the extra is absent, and it matches no case in onCreate.
     */
    public static final int SETTING_TYPE_DEVICE = 0x1;
    public static final int SETTING_TYPE_DETECTION_1 = 0x2;
    public static final int SETTING_TYPE_DETECTION_2 = 0x3;
    public static final int SETTING_LINK_TYPE = 0x4;
    public static final int SETTING_SUBSCRIBER_TYPE = 0x5;

    public static final String EXTRA_VALUE_SETTING = "extra_value_setting";

    /**
     * This is the same instance the activity gives its adapter, so it is only cleared and
     * refilled, never replaced.
     */
    private List<Setting.ValueSetting> valueSettings = new ArrayList<>();
    /**
     * This is the choice passed in by the caller, or null when there was none. It is used only to
     * pre-mark the matching item.
     */
    private Setting.ValueSetting selectedValueSetting;
    private SettingsView view;
    private int settingType;
    private String subscriberId;

    private SettingsPresenter(SettingsView view, Context context) {
        super(context, view);
        this.view = view;
    }

    /**
     * The selection extra is only added when there is one; the type is always added.
     */
    public static Intent newSettingsSelectActivity(Context context, int settingType, Setting.ValueSetting selectedValueSetting) {
        Intent intent = new Intent(context, SettingsSelectActivity.class);
        if (selectedValueSetting != null) {
            intent.putExtra(EXTRA_VALUE_SETTING, selectedValueSetting);
        }
        // onCreate reads these extras back under the same keys. A missing type reads as 0.
        intent.putExtra(EXTRA_SETTING_TYPE, settingType);

        return intent;
    }

    public static SettingsPresenter getNewInstance(SettingsView view, Context context) {
        return new SettingsPresenter(view, context);
    }

    //from SettingsSelectActivity
    public void onCreate(Intent intent) { //getting the device, sensor, subscriber settings from shared preferences
        String settingsKey = null;
        String jsonSettings = null;
        String title = null;
        String headerIntroText = null;


        selectedValueSetting = (Setting.ValueSetting) intent.getSerializableExtra(EXTRA_VALUE_SETTING); //getting the existing setting
        settingType = intent.getIntExtra(EXTRA_SETTING_TYPE, 0); //getting the existing setting type

        // This value is passed to Setting.parseSettings. It becomes 2 only for the second
        // detection type. The subscriber case keeps the initial 1, which is also formatted into
        // its intro text.
        int pos = 1;

        switch (settingType) {
            case SETTING_TYPE_DEVICE: {
                settingsKey = App.SHARED_SETTINGS_DEVICE_TYPE;
                title = context.getString(R.string.device_type);
                headerIntroText = context.getString(R.string.device_type_select_intro_text);
                pos=1;
                break;
            }
            case SETTING_TYPE_DETECTION_1: {
                settingsKey = App.SHARED_SETTINGS_ZONE_TYPE;
                title = context.getString(R.string.detection_type_digit_1);
                headerIntroText = String.format(context.getString(R.string.detection_type_select_intro_text), 1);
                pos=1;
                break;
            }
            case SETTING_TYPE_DETECTION_2: {
                settingsKey = App.SHARED_SETTINGS_ZONE_TYPE;
                title = context.getString(R.string.detection_type_digit_2);
                headerIntroText = String.format(context.getString(R.string.detection_type_select_intro_text), 2);
                pos=2;
                break;
            }
            case SETTING_LINK_TYPE: {
                settingsKey = App.SHARED_SETTINGS_LINK_TYPE;
                title = context.getString(R.string.link_type);
                headerIntroText = context.getString(R.string.link_type_select_intro_text);
                pos=1;
                break;
            }
            case SETTING_SUBSCRIBER_TYPE: {
                settingsKey = App.SHARED_SETTINGS_SUBSCRIBER_TYPE;
                title = context.getString(R.string.subscriber_type);
                headerIntroText = String.format(context.getString(R.string.subscriber_type_select_intro_text), pos);
                break;
            }
        }

        // For an unmatched type, settingsKey is still null here, and the check below takes the
        // built-in list instead of this stored value.
        jsonSettings = getPrefs().getString(settingsKey, null); //from shared

        // This uses == on strings, so it matches only because the subscriber case assigns this
        // same constant, which Java interns as one instance; a value built at runtime would not
        // match here.
        if ((settingsKey == App.SHARED_SETTINGS_SUBSCRIBER_TYPE)|| //subscriber types and unknown setting types use the built-in list
                (settingsKey == null)) {

            // The built-in subscriber types go through the same parser as stored settings, so the
            // resulting items have the same shape.
            String  defaultSubscriberTypesJson ="{\"results\":{\"Created\":\"2016-10-11T08:39:11.497Z\",\"Description\":\"subscriberType description\",\"Label\":\"subscriberType\",\"Values\":[" +
                    "{\"Description\":\"KNOX\",\"Lang\":\"es_ES\",\"Position\":1,\"Value\":\"0\",\"_id\":\"56cb91bdc3464f14678934ca\",\"_selected_\":false,\"mustShowInput\":false}," +
                    "{\"Description\":\"4G\",\"Lang\":\"es_ES\",\"Position\":1,\"Value\":\"1\",\"_id\":\"56cb91bdc3464f14678934cb\",\"_selected_\":false,\"mustShowInput\":false}," +
                    "{\"Description\":\"KD\",\"Lang\":\"es_ES\",\"Position\":1,\"Value\":\"3\",\"_id\":\"56cb91bdc3464f14678934cc\",\"_selected_\":false,\"mustShowInput\":false}" +
                    "],\"_id\":\"565c551c9572b49310c9408c\"}}";

            List<Setting.ValueSetting> value = Setting.parseSettings(defaultSubscriberTypesJson,pos);
            loadData(value);
        }
        else
        {
            List<Setting.ValueSetting> value = Setting.parseSettings(jsonSettings,pos);
            loadData(value);
        }

        // Title and intro stay null for an unmatched type. The view's header must already exist,
        // because these calls write into it.
        view.setTitle(title);
        view.setHeaderIntroText(headerIntroText);

    }

    private void loadData(List<Setting.ValueSetting> value) {
        // The list is refilled in place so that the adapter, built from getSettings after
        // onCreate, sees the new items.
        if (valueSettings != null) {
            valueSettings.clear();
            valueSettings.addAll(value);
        }

        // Each item compares itself with the earlier choice, so the list opens with that choice
        // selected.
        if (selectedValueSetting != null) {
            for (Setting.ValueSetting valueSetting : value) {
                valueSetting.checkSelectSetting(selectedValueSetting);
            }
        }


    }

    public List<Setting.ValueSetting> getSettings() {
        return valueSettings;
    }

    public void onSelectSettingsFinish() { //called when finishing SettingsSelectActivity
        Setting.ValueSetting selectedSetting = null;
        // The loop keeps the last flagged item. The click handler allows at most one, and when
        // none is flagged the extra is null.
        for (Setting.ValueSetting setting: valueSettings) {
            if (setting._selected_) {
                selectedSetting = setting;
            }
        }

        // The result is RESULT_OK even when selectedSetting is null. Both casts below need the
        // presenter's context to be an Activity.
        Intent data = new Intent();
        data.putExtra(EXTRA_VALUE_SETTING, selectedSetting);

        ((Activity) context).setResult(Activity.RESULT_OK, data);
        ((Activity) context).finish();
    }

    public void onSelectSettingsListItemClick(int position){ //called when selecting a listItem in SettingsSelectActivity
        // The tapped row is toggled and every other row is cleared, so at most one stays selected.
        // For example, with row 0 selected, tapping row 1 clears row 0 and sets row 1; tapping row
        // 1 again clears it too. A position outside the list clears every flag.
        for (int i=0; i< valueSettings.size(); i++) {
            Setting.ValueSetting valueSetting = valueSettings.get(i);
            if (i == position) {
                valueSetting._selected_= !valueSetting._selected_;
                if (!valueSetting._selected_) {
                    WindowUtils.hideSoftKeyboard((Activity) context);
                }
            } else {
                valueSetting._selected_ = false;
            }
        }

        // Rows are redrawn from the flags just changed.
        view.refreshList();

    }



}
