package com.zenravel.argos.model;

import java.io.Serializable;

/**
 * Search results page of a list of Events
 */
public class EventsSearchResult implements Serializable {

    /**
     * Paging fields are kept as received; only thisPage is numeric, the rest are strings.
     */
    public String before;
    public String after;
    public String perPage;
    public int thisPage;
    public String lastseen;
    public Event[] events;
    public Event[] results;

}
