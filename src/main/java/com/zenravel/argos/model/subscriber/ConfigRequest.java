/*
 * Carries one configuration write: the account code, an Address and the Value to store there.
 */
package com.zenravel.argos.model.subscriber;

public class ConfigRequest
{

	public String accountCode;
	public String Address;
	public String Value;

	public ConfigRequest(String accCode, String addr, String val){
		
		this.accountCode = accCode;
		this.Address = addr;
		this.Value = val;
	}
}
