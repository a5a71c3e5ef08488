/*
 * Wraps a password string with a flag saying whether it is held encrypted, and converts through
 * Encrypter on demand; every accessor trusts that flag.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;

/**
* A simple class containing the data about a password, kept either in plain or
* in encrypted form
*
*/

public class Password implements Serializable
{
	public String          iPassword;
	public boolean         isEncrypted;

	public Password()
	{
		this( "" );
	}

	public Password( String password )
	{
		this( password, false );
	}

	public Password( String password, boolean encrypted )
	{
		iPassword = password != null ? password : "";
		isEncrypted = encrypted;
	}

	/**
	 * Neither flag is read: the text is always encrypted and marked as encrypted.
	 */
	public Password( String password, boolean encrypted, boolean encrypt )
	{
		iPassword = Encrypter.getEncryptedPassword( password != null ? password : "" );
		isEncrypted = true;
	}

	/**
	 * A plain value is encrypted on the fly, and the stored state stays as it was.
	 */
	public String getEncryptedPassword()
	{
		if ( isEncrypted == true )
			return( iPassword );

		return( Encrypter.getEncryptedPassword( iPassword ) );
	}

	public String getUnencryptedPassword()
	{
		if ( isEncrypted == false )
			return( iPassword );

		return( Encrypter.getUnencryptedPassword( iPassword ) );
	}

	public boolean isEncrypted()
	{
		return( isEncrypted );
	}

	/**
	 * Only the flag changes; the stored text is not converted.
	 */
	public void setEncrypted( boolean encrypted )
	{
		isEncrypted = encrypted;
	}

	/**
	 * Returns false and does nothing when the text is already encrypted, so it never encrypts
	 * twice.
	 */
	public boolean encryptPassword()
	{
		if ( isEncrypted == true )
			return( false );

		iPassword = Encrypter.getEncryptedPassword( iPassword );
		isEncrypted = true;

		return( true );
	}

	public String toString()
	{
		return( iPassword );
	}

	/**
	 * Compares the text as stored, so one password in plain and in encrypted form does not match.
	 */
	public int compareTo( Password compareWith )
	{
		return( iPassword.compareTo( compareWith.iPassword ) );
	}

	public boolean equals( Password compareWith )
	{
		return( iPassword.equals( compareWith.iPassword ) );
	}

	public boolean isValid()
	{
		// The 255 limit applies to the stored form, so for an encrypted password the encrypted
		// length counts.
		if ( iPassword == null || iPassword.length() > 255 )
			return( false );

		return( true );
	}

	/**
	 * Returns a string containing all the data in this Password
	 */
	public String debugFormat()
	{
		String result = "Password object: " +
						"iPassword: " + iPassword;

		return( result );
	}
}
