package com.zenravel.argos.model;

import java.io.Serializable;

/**
 * This class encapsulates information relative with relative System's area.
 */
@SuppressWarnings("unused")
public class RelatedArea implements Serializable {

    public int Id;

    public String Name;

    public String _id;

    /**
     * Argument order is the string _id first, then the numeric Id.
     */
    public RelatedArea(String _id, int Id, String name) {
        this.Id = Id;
        this.Name = name;
        this._id = _id;
    }

    public RelatedArea() {
    }
}
