/*
 * Holds a parent user's id, primary email and user name; the no-argument constructor leaves all
 * three null.
 */
package com.zenravel.argos.model;

import java.io.Serializable;

/**
 * This class encapsulates the parent user reference.
 */
public class Parent implements Serializable {

    public String _id;
    public String Email1;
    public String userName;

    public Parent(String id, String email, String name) {
        this._id = id;
        this.Email1 = email;
        this.userName = name;
    }

    public Parent(){}
}
