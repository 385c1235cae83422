/*
 * Holds a site with its address, parent reference, subscribers and a selection flag, and reads
 * coordinates and a display address from its Address object. hasValidLocation guards the
 * coordinate reads: Lat and Lng must both be non-null and non-empty before they are parsed.
 */
package com.zenravel.argos.model;

import java.io.Serializable;
import java.util.List;

/**
 * This class encapsulates a location with one or more systems.
 */
@SuppressWarnings("unused")
public class Installation implements Serializable {

    public Address Addresses;

    public String Parent;

    public String Name;

    public String Description;

    public List<Subscriber> Subscribers;

    public String _id;

    public boolean _selected_;

    public String ownerAvatar;

    public void setAddressData(String addressData, String zipCode, String city, String town, String country,
                               String location, String lat, String lng) {
        this.Addresses = Address.createAddress(addressData, zipCode, city, town, country, location, lat, lng);
    }

    /**
     * Prefers Location when it is set and the coordinates are valid, and otherwise falls back to
     * the street Address; with no Addresses it returns an empty string.
     */
    public String getAddressData(){
        if(Addresses != null)
            return Addresses.Location != null && hasValidLocation() ? Addresses.Location : Addresses.Address;
        return "";
    }

    public String getId(){
        return _id;
    }

    public boolean hasLocationData() {
        return Addresses != null;
    }

    /**
     * Returns 0 when coordinates are missing or empty; otherwise parses the stored string.
     */
    public double getLat() {
        return hasValidLocation() ? Double.parseDouble(this.Addresses.Lat) : 0;
    }

    public double getLng() {
        return hasValidLocation() ? Double.parseDouble(this.Addresses.Lng) : 0;
    }

    /**
     * Arguments are evaluated before the call replaces Addresses, so valid existing Lat and Lng
     * carry over to the new address and invalid ones become null.
     */
    public void setAddressData(String addressData, String zipCode, String city, String town, String country, String location) {
        setAddressData(addressData, zipCode, city, town, country, location, hasValidLocation() ? Addresses.Lat :null, hasValidLocation() ? Addresses.Lng:null);
    }

    public boolean hasValidLocation() {
        return Addresses != null && Addresses.Lat != null && Addresses.Lng != null && !Addresses.Lat.isEmpty() && !Addresses.Lng.isEmpty();
    }
}
