package com.zenravel.argos.model.common;

import java.util.List;

/**
 * Represents a basic and global list response for the API
 */
public class BaseListResponse<T>
{
	/////////////////////////////////////////////////////////////////////////
	// MEMBERS
	/////////////////////////////////////////////////////////////////////////

	public String message;
	/**
	 * The payload list. It is null if the response has no results.
	 */
	public List<T> results;
}
