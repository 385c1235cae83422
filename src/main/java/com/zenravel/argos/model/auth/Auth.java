/*
 * Holds the signed-in user's record as public fields: the _id, the names, the email, the role list
 * and the session Token.
 */
package com.zenravel.argos.model.auth;

import java.util.List;

public class Auth
{
	/////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////

	public String _id;
	public String userName;
	public String displayName;
	public String Email1;
	public List<String> Roles;
	public String Token;
}
