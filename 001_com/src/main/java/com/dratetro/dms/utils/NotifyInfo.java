package com.dratetro.dms.utils;

/**
* Whom to tell when a job ends: type 0 nobody, 1 an e-mail, 2 a pop-up message, 3 a file put
* on an FTP server; the address is the mail address, machine or FTP URL.
*/
public class NotifyInfo extends DMSBase
{
	public static final int kNone = 0;
	public static final int kEMail = 1;
	public static final int kPopUp = 2;
	public static final int kFTP = 3;

	public Integer iType;
	public String iAddress;
	public Boolean iOnErrors;
	public Boolean iOnCompletion;

	public NotifyInfo()
	{
	}

	public int getType()
	{
		return( iType == null ? kNone : iType.intValue() );
	}

	public void setType( int type )
	{
		iType = Integer.valueOf( type );
	}

	public String getAddress()
	{
		return( iAddress );
	}

	public void setAddress( String address )
	{
		iAddress = address;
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

	public void setNotifyOnErrors( boolean onErrors )
	{
		iOnErrors = Boolean.valueOf( onErrors );
	}

	public boolean notifyOnCompletion()
	{
		return( iOnCompletion != null && iOnCompletion.booleanValue() );
	}

	public void setNotifyOnCompletion( boolean onCompletion )
	{
		iOnCompletion = Boolean.valueOf( onCompletion );
	}
}
