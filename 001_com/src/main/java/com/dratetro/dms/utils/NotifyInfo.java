package com.dratetro.dms.utils;

/**
* Whom to tell when a job ends: type 0 nobody, 1 an e-mail, 2 a pop-up message, 3 a file put
* on an FTP server; the address is the mail address, machine or FTP URL.
*/
public class NotifyInfo extends DMSBase
{
	public Integer iType;
	public String iAddress;
	public Boolean iOnErrors;
	public Boolean iOnCompletion;

	public NotifyInfo()
	{
	}

	public int getType()
	{
		return( iType == null ? 0 : iType.intValue() );
	}

	public String getAddress()
	{
		return( iAddress );
	}

	/**
	 * Sets the address only; the type stays as it is.
	 */
	public void setEMail( String address )
	{
		iAddress = address;
	}

	public boolean notifyOnErrors()
	{
		return( iOnErrors != null && iOnErrors.booleanValue() );
	}

	public boolean notifyOnCompletion()
	{
		return( iOnCompletion != null && iOnCompletion.booleanValue() );
	}
}
