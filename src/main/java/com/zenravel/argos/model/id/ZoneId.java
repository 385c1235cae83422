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
     * Relation is first set from serialNumber and then overwritten with the constant "123", so
     * serialNumber has no effect.
     */
    public ZoneId(String zoneId, String serialNumber, String type)
    {
        this.Zone = zoneId;
        this.Relation = serialNumber;
        this.Type = type;
        this.Relation = "123";
    }

}
