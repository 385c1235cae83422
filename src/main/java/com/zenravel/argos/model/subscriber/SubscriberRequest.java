/*
 * The request body for subscriber fields, including the current Pin and newPin. Support is a
 * primitive, so it is false rather than null when it is not set.
 */
package com.zenravel.argos.model.subscriber;

public class SubscriberRequest
{
	/////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////
	public String Name;
	public String Description;
	public String Installation;
	public String serialNumber;
	public String Status;
	public String Updated;
	public String accountCode;
	public String Device;
	
	public String Pin;
	public String newPin;
	
	public boolean Support;
	public String deletedPictures;

}
