/*
 * Models a zone of a system: its name, serial number, type code, link, status list, areas and
 * outputs. Device predicates exclude two reserved serials, then read the first two characters of
 * serialNumber and map them through getDevice to a group. Bypass checks read the status list and
 * the first digit of the type code. Status and link values are shown through Android string
 * resources named "api_" plus the value.
 */
package com.zenravel.argos.model;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * This class encapsulates the System's Zone.
 */
@SuppressWarnings("unused")
public class Zone  implements Serializable {

    public static final String CMD_ACTIVATE = "activate";

    public static final String CMD_BYPASS = "by-pass";

    public static final String ZONE_STATUS_STANDBY = "standby";
    public static final String ZONE_STATUS_ALARM = "alarm";
    public static final String ZONE_STATUS_FAILURE = "failure";
    public static final String ZONE_STATUS_TAMPER = "tamper";
    public static final String ZONE_STATUS_BYPASS = "by-pass";
    public static final String ZONE_STATUS_DETECTION= "detection";

    public String Description;

    public String Name;

    public Boolean Disabled;

    public Boolean Camera;

    public List<Area> Areas;

    public String serialNumber;

    public String Link;

    public volatile boolean _selected_;

    public String detectionParam;

    public String deviceType;

    public List<Output> Outputs;

    public List<String> Status;

    public String Subscriber;

    public String _id;

    public String Type;

    public String Updated;

    /**
     * Only this constructor defaults detectionParam to "00"; the name constructor leaves it null.
     */
    public Zone() {
        detectionParam = "00";
    }

    public Zone(String zoneName) {
        Name = zoneName;
    }

    /**
     * Returns "" for a null or empty status list, so only the first status is ever shown.
     */
    private String getFirstStatus() {
        return Status != null && !Status.isEmpty() ? Status.get(0) : "";
    }

    /**
     * Obtain the status string.
     * @param context The activity context.
     * @return The status string.
     */
    public String getStatusString(Context context) {
        return getLocalizedString(context, getFirstStatus());
    }

    /**
     * Obtain the link string.
     * @param context The activity context.
     * @return The link string.
     */
    public String getLinkString(Context context) {
        return getLocalizedString(context, this.Link);
    }

    /**
     * A null constant gives "".
     */
    private String getLocalizedString(Context context, String constant) {
        String field = constant != null ? constant.replace("-", "_") : "";

        // The hyphen swap turns "by-pass" into "by_pass", looked up as "api_by_pass"; a missing
        // resource yields identifier 0 and the underscored text is returned, and a null constant
        // looks up plain "api_".
        int id = context.getResources().getIdentifier("api_" + field, "string", context.getPackageName());
        if (id > 0) {
            return context.getString(id);
        } else {
            return field;
        }
    }

    public boolean hasCamera() {
        // True for device group 1, meaning prefix "20" or "60"; this is the same test as isPIRCAM.
        return this.serialNumber != null && !this.serialNumber.equals("FFFFFF") && !this.serialNumber.equals("000000") && getDevice(this.serialNumber.substring(0, 2)) == 1;
    }

    /**
     * Group 0: prefix "10" or "50".
     */
    public boolean isPIR() {
        return this.serialNumber != null && !this.serialNumber.equals("FFFFFF") && !this.serialNumber.equals("000000") && getDevice(this.serialNumber.substring(0, 2)) == 0;
    }

    /**
     * Group 2: prefix "30".
     */
    public boolean isCN() {
        return this.serialNumber != null && !this.serialNumber.equals("FFFFFF") && !this.serialNumber.equals("000000") && getDevice(this.serialNumber.substring(0, 2)) == 2;
    }

    /**
     * Group 3: prefix "73".
     */
    public boolean isKeyfob(){
        return this.serialNumber != null && !this.serialNumber.equals("FFFFFF") && !this.serialNumber.equals("000000") && getDevice(this.serialNumber.substring(0, 2)) == 3;
    }

    /**
     * A null Type counts as bypass not enabled, as an unknown one does.
     */
    public boolean isBaypassedEnabled(){
        // True unless the type's first digit is "0"; e.g. Type "12" gives true, "01" gives false,
        // and "UNKNOWN" is rewritten to "01" and gives false.
        return this.Type != null && !getZoneType(1).equals("0");
    }

    public boolean isBaypassed() {
        // Looks for the exact "by-pass" entry anywhere in the status list, not only the first.
        return this.Status != null && this.Status.contains(ZONE_STATUS_BYPASS);
    }

    public boolean isPIRCAM() {
        return this.serialNumber != null && !this.serialNumber.equals("FFFFFF") && !this.serialNumber.equals("000000") && getDevice(this.serialNumber.substring(0, 2)) == 1;
    }

    public boolean isKeypad() {
        // Compares the prefix case-insensitively with "e0", so "E0" counts; it does not use
        // getDevice.
        return this.serialNumber != null && !this.serialNumber.equals("FFFFFF") && !this.serialNumber.equals("000000") && this.serialNumber.substring(0, 2).toLowerCase().equals("e0");
    }

    // Maps the device code prefix of the serial number to a device group
    private int getDevice(String deviceCode){
        int code = -1;
        // Any unlisted prefix returns -1, which matches none of the group tests, so every
        // getDevice-based predicate is false for it.
        switch (deviceCode){
            case "10":
                code = 0;
                break;
            case "20":
                code = 1;
                break;
            case "30":
                code = 2;
                break;
            case "50":
                code = 0;
                break;
            case "60":
                code = 1;
                break;
            case "73":
                code = 3;
                break;
        }

        return code;
    }

    /**
     * Obtain the zone's type digit at the specified position. An "UNKNOWN" type is replaced by "01".
     * @param digitPosition (1 or 2)
     * @return {@link String} Zone's type.
     */
    public String getZoneType(int digitPosition) {
        String res = null;
        if (this.Type != null) {
            // The replacement is written back to Type, so it persists for later calls and
            // serialization.
            if (this.Type.equals("UNKNOWN")) {
                this.Type = "01";
            }

            // Example: Type "23" gives "2" for position 1 and "3" for position 2; any other
            // position, or a null Type, returns null.
            switch (digitPosition) {
                case 1:
                    res = this.Type.substring(0, 1);
                    break;
                case 2:
                    res = this.Type.substring(1, 2);
                    break;
            }
        }
        return res;
    }

    public String getDetectionParams() {
        return this.detectionParam;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getLinkType() {
        return this.Link;
    }
}
