/*
 * Adds identity-check settings and an added flag to the recipient base type for use in the member
 * table. toXml gives an empty string and toString gives the display role.
 */
package com.pelvaren.javaforms.ws.authentisign;

import com.pelvaren.javaforms.esignatures.RecipientBase;

public class MemberInfo extends RecipientBase
{
    private boolean enableIdentityVerification = false;
    private boolean enableIdentitySMS = false;
    private String enableIdentitySMSPhone = "";
    private boolean added = false;
    
    @Override
    public String toXml()
    {
    	return "";
    }
    
	public boolean getEnableIdentityVerification() 
	{
		return this.enableIdentityVerification;
	}

	public boolean getEnableIdentitySMS() 
	{
		return this.enableIdentitySMS;
	}

	public void setEnableIdentitySMS(boolean enableIdentitySMS) 
	{
		this.enableIdentitySMS = enableIdentitySMS;
	}
	
	public String getEnableIdentitySMSPhone()
	{
		return this.enableIdentitySMSPhone;
	}
	
	public void setEnableIdentitySMSPhone(String enableIdentitySMSPhone)
	{
		this.enableIdentitySMSPhone = enableIdentitySMSPhone;
	}
	
    @Override
    public String toString()
    {
    	// Makes lists and combo boxes show a member by its display role.
    	return displayRole;
    }
    
    public void setAdded(boolean value)
    {
    	this.added = value;
    }
    
    /**
     * Reports the flag written by setAdded; it is false until then.
     */
    @Override
    public boolean isAdded()
    {
    	return added;
    }
}
