/*
 * Models a named settings list from the API and turns its JSON into a filtered list of values.
 * parseSettings decodes a BaseResponse wrapping one Setting, keeps the values at the requested
 * position and flags whether they need a text input. ValueSetting carries selection and input
 * state that is never read from JSON.
 */
package com.zenravel.argos.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenravel.argos.model.common.BaseResponse;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This classes encapsulates the Settings.
 */
@SuppressWarnings("unused")
public class Setting implements Serializable {

    public static final String LABEL_SUBSCRIBER_TYPE = "subscriberType";
    public static final String LABEL_LINK_TYPE = "linkZone";
    public static final String LABEL_ZONE_TYPE = "zoneType";
    public static final String LABEL_DEVICE_TYPE = "deviceType";
    public static final String LABEL_RELATION_OUTPUT_ZONE = "relationOutputZone";

    public String Created;
    public String Description;
    public String Label;
    public List<ValueSetting> Values;
    public String _id;

    /**
     * Parses the settings json.
     * @param jsonString {@link String} json to be parsed.
     * @param posFilter Position filter.
     * @return {@link List<ValueSetting>} Parsed settings.
     */
    public static List<ValueSetting> parseSettings(String jsonString,int posFilter){
        // Excluding volatile fields means _selected_, mustShowInput and inputText in ValueSetting
        // start at their defaults after parsing, so only code after decoding sets them.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.VOLATILE, Modifier.TRANSIENT, Modifier.STATIC)
                .setPrettyPrinting()
                .create();

        Type type = new TypeToken<BaseResponse<Setting>>(){}.getType();
        BaseResponse<Setting> settingsResponse = gson.fromJson(jsonString,type);
        Setting settings = settingsResponse.results;
        List<ValueSetting> settingsRaw = settings.Values;
        // Only the deviceType label turns on the input field, and the flag applies to every kept
        // value.
        boolean mustShowInput = settings.Label.equals(Setting.LABEL_DEVICE_TYPE);
        List<ValueSetting> settingsFiltered = new ArrayList<>();
        // Example: values at positions 1, 2 and 1 with posFilter 1 keep the first and third, in
        // order; no match gives an empty list.
        for (ValueSetting setting : settingsRaw) {
            if(setting.Position == posFilter){
                setting.mustShowInput = mustShowInput;
                settingsFiltered.add(setting);
            }
        }

        return settingsFiltered;
    }

    public class ValueSetting implements Serializable {
        public String Lang;
        public int Position;
        public String Description;
        public String _id;
        public String Value;
        public volatile boolean _selected_;//always will be refresh
        public volatile boolean mustShowInput;//always will be refresh
        public volatile String inputText;//always will be refresh

        /**
         * Matching ids mark this value selected and copy the other's input text; a mismatch leaves
         * both fields untouched, so an earlier selection is not cleared.
         */
        public void checkSelectSetting(ValueSetting valueSetting){
            if(valueSetting._id.equals(_id)) {
                _selected_ = true;
                inputText = valueSetting.inputText;
            }
        }

        public String getInputText(){
            // A null input shows as "00".
            return inputText == null ? "00" : inputText;
        }
    }
}
