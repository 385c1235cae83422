/*
 * A serializable zone reference sent inside requests: Zone holds the zone id, Relation the serial
 * number and Type the zone type; Name is left for callers to set.
 */
package com.zenravel.argos.model.id;

import java.io.Serializable;

public class ZoneId implements Serializable
{

	/////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////
    public String Zone;
    public String Relation;
    public String Type;
    public String Name;
	
    public ZoneId()
    {
    	
    }
    /**
     * The serial number argument is stored in Relation.
     */
    public ZoneId(String zoneId, String serialNumber, String type)
    {
        this.Zone = zoneId;
        this.Relation = serialNumber;
        this.Type = type;
    }

}
