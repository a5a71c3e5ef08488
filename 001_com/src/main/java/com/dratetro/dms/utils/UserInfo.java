/*
 * Holds one user's account record as public fields with plain accessors. The admin flag is a
 * Boolean that may be null: isAdmin reads null as false, and setIsAdmin always stores a non-null
 * value. IsAdministratorName tests a given name rather than this record, so it can disagree with
 * isAdmin.
 */
package com.dratetro.dms.utils;

/**
* A user of the broker.
*/
public class UserInfo extends DMSBase
{
	public String iUserName;
	public Password iPassword;
	public String iRealName;
	public String iEMailAddress;
	public String iPhone;
	public Boolean iIsAdmin;

	public UserInfo()
	{
	}

	/**
	 * True for the administrator's name, in any case.
	 */
	public static boolean IsAdministratorName( String name )
	{
		// Calling equalsIgnoreCase on the literal makes a null name return false rather than
		// throw, and "ADMINISTRATOR" matches.
		return( "Administrator".equalsIgnoreCase( name ) );
	}

	public String getUserName()
	{
		return( iUserName );
	}

	public void setUserName( String userName )
	{
		iUserName = userName;
	}

	public Password getPassword()
	{
		return( iPassword );
	}

	public void setPassword( Password password )
	{
		iPassword = password;
	}

	/**
	 * Flags the stored password as encrypted or not; the text is not converted.
	 */
	public void setPasswordEncrypted( boolean encrypted )
	{
		// With no password set the call does nothing, so the password must be set first for the
		// flag to stick.
		if ( iPassword != null )
			iPassword.setEncrypted( encrypted );
	}

	public String getRealName()
	{
		return( iRealName );
	}

	public void setRealName( String realName )
	{
		iRealName = realName;
	}

	public String getEMailAddress()
	{
		return( iEMailAddress );
	}

	public void setEMailAddress( String eMailAddress )
	{
		iEMailAddress = eMailAddress;
	}

	public String getPhone()
	{
		return( iPhone );
	}

	public void setPhone( String phone )
	{
		iPhone = phone;
	}

	public boolean isAdmin()
	{
		return( iIsAdmin != null && iIsAdmin.booleanValue() );
	}

	public void setIsAdmin( boolean isAdmin )
	{
		iIsAdmin = Boolean.valueOf( isAdmin );
	}

	public String toString()
	{
		return( iUserName );
	}
}
