package com.zenravel.argos.model;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates the User data.
 */
@SuppressWarnings("unused")
public class User {

    public String Email1 ;

    public String Phone1;

    public String userName;

    public String firstName;

    public String lastName;

    public String Passwd;

    public String oldPasswd;

    public List<Object> Device;

    public String Lang;

    public String Role;

    public String Email2;

    public String Phone2;

    public String displayName;

    public String Token;

    public String Coi;

    public String Owner;

    public List<Address> Addresses;

    public String Provider;

    public String Avatar;

    public String _id;

    public User(){

    }

    /**
     * Device holds one JSONObject with Type taken from Build.MODEL and Id set to the device
     * argument; Lang is set to the default locale language, for example "en".
     */
    public User(String Email, String Password, String device, String tokenDevice){
        this.Email1 = Email;
        this.Passwd = Password;

        String deviceType = Build.MODEL;
        Device = new ArrayList<>();

        JSONObject deviceValues;
        try {
            deviceValues = new JSONObject();
            deviceValues.put("Type", deviceType);
            deviceValues.put("Id", device);
            Device.add(deviceValues);
        } catch (JSONException ignored) {}


        this.Token = tokenDevice;
        this.Lang = Locale.getDefault().getLanguage();
    }

    /**
     * Keeps a single address: an existing list is cleared before the new one is added.
     */
    public void setAddressData(String addressData, String zipCode, String city, String town, String country, String location,
                               String lat, String lng) {
        Address addr = Address.createAddress(addressData, zipCode, city, town, country, location, lat, lng);
        if (this.Addresses == null) {
            this.Addresses = new ArrayList<>();
        } else {
            this.Addresses.clear();
        }
        this.Addresses.add(addr);
    }

    /**
     * Returns null when coordinates are missing; only the first address is read.
     */
    public String getLat() {
        return hasValidLocation() ? this.Addresses.get(0).Lat : null;
    }

    public String getLng() {
        return hasValidLocation() ? this.Addresses.get(0).Lng : null;
    }

    /**
     * Creates the user params to be updated pass.
     * @param oldPass old user passs
     * @param newPass new user passs
     * @return {@link User} instance.
     */
    public static User createUpdatePassParams(String oldPass,String newPass){
        User newUser = new User();
        newUser.oldPasswd = oldPass;
        newUser.Passwd = newPass;
        return newUser;
    }

    /**
     * Creates the user params to be updated email.
     * @param email new user email
     * @return {@link User} instance.
     */
    public static User createUpdateEmailParams(String email){
        User newUser = new User();
        newUser.Email1 = email;
        return newUser;
    }

    /**
     * Creates the user params to be reset password.
     * @param pass new user passs
     * @return {@link User} instance.
     */
    public static User createResetPassParams(String pass){
        User resetUser = new User();
        resetUser.Passwd = pass;
        return resetUser;
    }

    /**
     * An empty Lat or Lng counts as valid here, unlike Installation.hasValidLocation.
     */
    public boolean hasValidLocation() {
        return this.Addresses != null && !this.Addresses.isEmpty() &&
                this.Addresses.get(0).Lat != null && this.Addresses.get(0).Lng != null;
    }
}
