package com.dratetro.dms.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
* Reversible scrambling of passwords (Password): the UTF-8 bytes are mixed with a fixed key and
* written as Base64.
*/
public class Encrypter
{
	private static final byte[] kKey = "dms.utils.Encrypter".getBytes( StandardCharsets.UTF_8 );

	public static String getEncryptedPassword( String password )
	{
		byte[] bytes = mix( password.getBytes( StandardCharsets.UTF_8 ) );
		return( Base64.getEncoder().encodeToString( bytes ) );
	}

	public static String getUnencryptedPassword( String encrypted )
	{
		byte[] bytes = mix( Base64.getDecoder().decode( encrypted ) );
		return( new String( bytes, StandardCharsets.UTF_8 ) );
	}

	private static byte[] mix( byte[] bytes )
	{
		for ( int i = 0; i < bytes.length; i++ )
			bytes[i] ^= kKey[i % kKey.length];
		return( bytes );
	}
}
