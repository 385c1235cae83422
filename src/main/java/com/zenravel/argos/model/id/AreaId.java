/*
 * A serializable reference to an area, holding its _id and an optional Name. Serializable lets it
 * pass through Java serialization.
 */
package com.zenravel.argos.model.id;

import java.io.Serializable;

public class AreaId implements Serializable
{

    /////////////////////////////////////////////////////////////////////////
    // MEMBERS
    /////////////////////////////////////////////////////////////////////////

    public String _id;
    public String Name;
    

    //////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS AND INITIALIZATION METHODS
    //////////////////////////////////////////////////////////////////////////////

    public AreaId ()
    {
    }
    /**
     * It sets only _id; Name stays null until it is assigned.
     */
    public AreaId (String areaId)
    {
        this._id = areaId;
    }


}
