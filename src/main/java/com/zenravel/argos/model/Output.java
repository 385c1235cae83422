/*
 * Models a controllable output with its status string and linked zones, and decides whether
 * progress buttons should appear.
 */
package com.zenravel.argos.model;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class Output implements Serializable {
    public static final String STATUS_ACTIVATED = "activated";
    public static final String STATUS_UNACTIVATED = "unactivated";
    public static final String STATUS_ONREQUEST = "onrequest";

    /**
     * Set only through forzeShowProgressButtons; when true it makes mustShowProgressButtons return
     * true whatever the status.
     */
    private volatile boolean forzeShowProgressButtons;

    public String Description;

    public String Name;

    public String Status;

    public String Subscriber;

    public List<Zone> Zones;

    public String _id;

    public boolean isActivated() {
        return Status.equals(STATUS_ACTIVATED);
    }

    /**
     * Only writes the activated or unactivated value, never onrequest.
     */
    public void setActivatedStatus(boolean isActive) {
        Status = isActive ? STATUS_ACTIVATED : STATUS_UNACTIVATED;
    }

    /**
     * Check if must show progress buttons.
     * @return TRUE if must Show progress buttons, else FALSE.
     */
    public boolean mustShowProgressButtons() {
        // The null check keeps a missing status from throwing here.
        return (Status != null && Status.equals(STATUS_ONREQUEST)) || forzeShowProgressButtons;
    }

    public void forzeShowProgressButtons(boolean forze){
        forzeShowProgressButtons = forze;
    }
}
