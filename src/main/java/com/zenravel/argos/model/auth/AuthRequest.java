/*
 * Builds the login request body. The credentials, language and token are kept as given. Device is
 * a JSON array serialized to text, holding one object with the phone model as Type and the
 * caller's device id as Id.
 */
package com.zenravel.argos.model.auth;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest
{

	/////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////

	String userName; // login
	String Passwd; // Password
	String Lang;

	String Device;

	String Token;

	//////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS AND INITIALIZATION METHODS
	//////////////////////////////////////////////////////////////////////////////
	public AuthRequest (String userName, String passwd, String token, String lang, String deviceId)
	{
		this.userName = userName;
		this.Passwd = passwd;
		this.Lang = lang;
		this.Token = token;

		// Create device object to JSON
		String device = Build.MODEL;
		JSONArray myDevice = new JSONArray();
		JSONObject DeviceObj = new JSONObject();

		try
		{
			DeviceObj.put("Type", device);
			DeviceObj.put("Id", deviceId);
			myDevice.put(DeviceObj);
			// Device holds text, not a nested object: for a model "M" and id "7" it becomes
			// [{"Type":"M","Id":"7"}].
			Device = myDevice.toString();

		}
		catch (JSONException e)
		{}
	}
}
