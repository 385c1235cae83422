package com.zenravel.argos.model;

import java.io.Serializable;

/**
 * This class encapsulates the Company a subscriber belongs to; only its id is used.
 */
@SuppressWarnings("unused")
public class Company implements Serializable {

    public String _id;

    public Company() {
    }
}
