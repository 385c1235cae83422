/*
 * Bundles a user, a PIN and an id as package-private fields set by the constructor.
 */
package com.zenravel.argos.model;

public class UserPin implements java.io.Serializable {
    String User;
    String Pin;
    String Id;

    public UserPin(String aUser, String aPin, String aId) {
        User = aUser;
        Pin = aPin;
        Id = aId;
    }
}
