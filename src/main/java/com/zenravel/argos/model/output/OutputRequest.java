/*
 * The body for an output (a switchable item) sent to the API. Status is one of the three STATUS
 * constants. Zones stores lightweight ZoneId references built from full Zone objects picked in the
 * UI.
 */
package com.zenravel.argos.model.output;

import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.id.ZoneId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OutputRequest implements Serializable
{

	/////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	/////////////////////////////////////////////////////////////////////////

	public static final String STATUS_ONREQUEST = "onrequest";
	public static final String STATUS_ACTIVATED = "activated";
	public static final String STATUS_UNACTIVATED = "unactivated";

	/////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////

	public String _id;
	public String Subscriber;
	public String Name;
	public String Description;
	public String Status;
	public List<ZoneId> Zones;

	/////////////////////////////////////////////////////////////////////////
	// METHODS
	/////////////////////////////////////////////////////////////////////////

	public boolean isActivated ()
	{
		// Only STATUS_ACTIVATED counts as on, so STATUS_ONREQUEST and STATUS_UNACTIVATED both
		// return false.
		return (this.Status.equals(STATUS_ACTIVATED));
	}

	public void setActivatedStatus (boolean isActivated)
	{
		// This never produces STATUS_ONREQUEST: true maps to activated and false to unactivated.
		this.Status = (isActivated ? STATUS_ACTIVATED : STATUS_UNACTIVATED);
	}

	public void setZonesConverted (List<Zone> zonesSelected)
	{
		// The list is replaced, not appended to. Each zone's _id, serialNumber and Type become the
		// ZoneId's Zone, Relation and Type.
		this.Zones = new ArrayList<>();
		for (Zone zone : zonesSelected)
			this.Zones.add(new ZoneId(zone._id, zone.serialNumber, zone.Type));
	}
}
