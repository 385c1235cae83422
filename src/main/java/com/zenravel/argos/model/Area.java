package com.zenravel.argos.model;

import java.io.Serializable;
import java.util.List;

/**
 * This class encapsulates the System's Area: a part of a subscriber that is armed and disarmed on
 * its own, with the zones it groups.
 */
@SuppressWarnings("unused")
public class Area implements Serializable {

    public static final String STATUS_ONREQUEST = "onrequest";

    /**
     * Numeric area number on the panel; zone requests send it (see ZoneRequest.setAreasConverted).
     */
    public int Id;

    public String _id;

    public String Name;

    public String Status;

    public boolean Disabled;

    public String accountCode;

    public List<Zone> Zones;

    /**
     * Only sent when changing the status of an area that asks for a PIN.
     */
    public String Pin;

    // Client-side state, volatile like Zone._selected_ and Output.forzeShowProgressButtons.

    /**
     * Name of the subscriber the area belongs to, set before opening the area screen.
     */
    public volatile String subscriberName;

    public volatile boolean _selected_;

    /**
     * Position of the area in the list whose status change is being processed.
     */
    public volatile int positionStatusProcessing;

    /**
     * Lets the progress buttons be shown even when Status is not onrequest.
     */
    private volatile boolean forzeShowProgressButtons;

    public Area() {
    }

    /**
     * Check if must show progress buttons.
     * @return TRUE if must Show progress buttons, else FALSE.
     */
    public boolean mustShowProgressButtons() {
        return (Status != null && Status.equals(STATUS_ONREQUEST)) || forzeShowProgressButtons;
    }

    public void forzeShowProgressButtons(boolean forze) {
        forzeShowProgressButtons = forze;
    }

    /**
     * Marks this area as selected when the given list holds an area with the same _id; it never
     * clears the mark.
     * @param selectedAreas Areas already selected.
     */
    public void checkSelectArea(List<Area> selectedAreas) {
        for (Area area : selectedAreas) {
            if (area._id.equals(_id)) {
                _selected_ = true;
            }
        }
    }
}
