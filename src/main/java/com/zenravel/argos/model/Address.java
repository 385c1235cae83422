package com.zenravel.argos.model;

import java.io.Serializable;

/**
 * This class encapsulates a postal address with its coordinates (kept as strings, as the server
 * sends them).
 */
@SuppressWarnings("unused")
public class Address implements Serializable {

    public String Address;

    public String zipCode;

    public String City;

    public String Town;

    public String Country;

    public String Location;

    public String Lat;

    public String Lng;

    public Address() {
    }

    /**
     * Builds an address; lat and lng may be null when there are no coordinates.
     */
    public static Address createAddress(String addressData, String zipCode, String city, String town, String country,
                                        String location, String lat, String lng) {
        Address address = new Address();
        address.Address = addressData;
        address.zipCode = zipCode;
        address.City = city;
        address.Town = town;
        address.Country = country;
        address.Location = location;
        address.Lat = lat;
        address.Lng = lng;
        return address;
    }
}
