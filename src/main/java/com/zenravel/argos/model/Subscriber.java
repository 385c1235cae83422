package com.zenravel.argos.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates the Subscriber.
 */
@SuppressWarnings("unused")
public class Subscriber implements Serializable {

    //subscriber As states
    public static final String ROLE_AS_MASTER = "master";

    public static final String ROLE_AS_GUEST = "guest";

    //subscriber states
    public static final String STATUS_ONREQUEST = "onrequest";

    public static final String STATUS_ALARM = "alarm";
    public static final String STATUS_FIRE_ALARM = "firealarm";
    public static final String STATUS_TIMEOUT = "timeout";
    public static final String STATUS_ENTRY_TIME = "entrytime";

    public static final String STATUS_ARMED = "armed";
    public static final String STATUS_DISARMED = "disarmed";

    public static final String STATUS_PARTIALARMED75 = "partialarmed75";
    public static final String STATUS_PARTIALARMED50 = "partialarmed50";
    public static final String STATUS_PARTIALARMED_NIGHTMODE = "partialarmed";

    public static final String STATUS_UNKNOWN = "unknown";
    public static final String STATUS_PARTIALARMED25 = "partialarmed25";
    public static final String STATUS_CONFIGURATION_REQUEST = "onconfigurationrequest";
    public static final String STATUS_EMPTY = "";

    // ERROR'S STATUSES
    public static final String ST_ERROR_ALARM_MEMORY = "alarmmemory";
    public static final String ST_ERROR_NETWORK_FAILURE = "networkfailure";
    public static final String ST_ERROR_NONE = "none";
    public static final String ST_ERROR_CLOCK = "deprogrammedclock";
    public static final String ST_ERROR_TX_FAILURE = "transmitterfailure";
    public static final String ST_ERROR_LOW_BATTERY = "lowbattery";
    public static final String ST_ERROR_DISCONNECTED = "disconnected";

    /**
     * Static fields shared by the whole process and updated through the static setters; volatile
     * makes a change visible across threads.
     */
    public static volatile String currentRoleAs = "";
    private static volatile String currentSubscriberId;
    private static volatile String currentInstallationId;

    public String Name;
    public String Description;
    public String As;
    public List<UserPin> Pin;
    public ArrayList<String> deletedPictures = new ArrayList<>();
    public String serialNumber;
    public Company Company;
    public String accountCode;
    public Installation Installation;
    public Parent Parent;
    public boolean Support;
    public String barCode;
    public String Device;
    public String Status;
    public String _id;
    public boolean alarmFlag;
    public List<Zone> Zones;
    public List<Output> Outputs;
    public List<Area> Areas;
    public boolean isCamera;
    public String ownerAvatar;
    public List<String> errorStatus;


    /**
     * Leaves every field null except deletedPictures, which starts out as an empty list.
     */
    public Subscriber() { }

    /**
     * Constructor.
     * @param name Subscriber name.
     * @param description Subscriber's description.
     * @param serialNumber Serial number.
     * @param installation_id Related installation id.
     * @param company_Id Related company id.
     * @param accountCode Subscriber account code.
     * @param Support Subscriber's support.
     */
    public Subscriber(String name, String description, String serialNumber, String installation_id,
                      String company_Id, String accountCode, boolean Support) {
        Name = name;
        alarmFlag = false;
        Description = description;

        this.serialNumber = serialNumber;

        // Always true in a constructor; it ensures the nested objects exist so that their ids can
        // be set.
        if (Installation == null) {
            Installation = new Installation();
        }
        Installation._id = installation_id;

        if (Company == null) {
            Company = new Company();
        }
        Company._id = company_Id;

        this.accountCode = accountCode;
        this.Support = Support;
        this.isCamera = false;
    }

    /**
     * Throws when Installation is null, which can happen after the no-argument constructor.
     */
    public String getInstallationId() {
        return this.Installation._id;
    }

    public String getId(){
        return _id;
    }

    /**
     * Check if must show progress buttons.
     * @return TRUE if must Show progress buttons, else FALSE.
     */
    public boolean mustShowProgressButtons() {
        return Status != null && Status.equals(STATUS_ONREQUEST);
    }

    /**
     * Depends on the process-wide role rather than on this subscriber's As field.
     */
    public static boolean isAdmin() {
        return currentRoleAs != null && currentRoleAs.equals(ROLE_AS_MASTER);
    }

    /**
     * Obtain the current subscriber id
     * @return Current subscriber id
     */
    public static String getCurrentSubscriberId(){
        // Returns an empty string instead of null when no id has been set.
        return currentSubscriberId != null ? currentSubscriberId : "";
    }

    /**
     * Set the current subscriber id
     * @param id Current subscriber id
     */
    public static void setCurrentSubscriberId(String id){
        currentSubscriberId = id;
    }

    /**
     * Obtain the current installation id
     * @return Current installation id
     */
    public static String getCurrentInstallationId(){
        return currentInstallationId != null ? currentInstallationId : "";
    }

    /**
     * Set the current installation id
     * @param id Current installation id
     */
    public static void setCurrentInstallationId(String id){
        currentInstallationId = id;
    }
}
