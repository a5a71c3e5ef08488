package com.dratetro.dms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;

public class DMSDataModelTest
{
	private static Object roundTrip( Object o ) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try ( ObjectOutputStream out = new ObjectOutputStream( bytes ) )
		{
			out.writeObject( o );
		}
		try ( ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) )
		{
			return( in.readObject() );
		}
	}

	@Test
	public void resultsCompareByStringAndStayCanonicalAfterSerialization() throws Exception
	{
		DMSResult received = ( DMSResult )roundTrip( DMSResult.errBadUserOrPassword );
		assertSame( DMSResult.errBadUserOrPassword, received );
		assertEquals( new DMSResult( "true" ), roundTrip( new DMSResult( "true" ) ) );
		assertNotEquals( DMSResult.errNone, DMSResult.errUnknown );
		assertEquals( DMSResult.errNone, new DMSResult() );

		assertEquals( "Wrong user name or password", received.GetLclUIString() );
		String composed = DMSResult.errDatabaseError.toString() + "java.sql.SQLException";
		assertEquals( composed, new DMSResult( composed ).GetLclUIString() );
	}

	@Test
	public void recordSurvivesXmlRoundTripAsServiceDefinitionFileReadsIt() throws Exception
	{
		ConnectionInfo ci = new ConnectionInfo();
		ci.setID( new ConnectionID() );
		ci.setType( 1 );
		ci.setUserName( "editor" );
		ci.setPassword( new Password( "pw" ) );
		ci.setMachine( "host a" );
		ci.setLastHeartbeat( new Date( 1000 ) );

		// ServiceDefinitionFile joins the trimmed lines of the file before parsing.
		StringBuilder joined = new StringBuilder();
		for ( String line : new XMLSerializer( ci, true ).toString().split( "\n" ) )
			joined.append( line.trim() );

		ConnectionInfo back = ( ConnectionInfo )new XMLParser( joined.toString() ).getObject();
		assertEquals( 0, back.compareTo( ci ) );
		assertEquals( 0, ci.compareTo( back ) );
		assertEquals( 1, back.getType() );
		assertEquals( "pw", back.getPassword().getUnencryptedPassword() );
		assertEquals( ci.getID(), back.getID() );
	}

	@Test( expected = BadDMSXMLException.class )
	public void xmlWithoutARecordIsRefused() throws Exception
	{
		new XMLParser( "<string>not a record</string>" );
	}

	@Test
	public void encryptedPasswordDecryptsToThePlainText()
	{
		Password p = new Password( "s3cret w\u00f6rd", false, true );
		assertFalse( "s3cret w\u00f6rd".equals( p.toString() ) );
		assertEquals( "s3cret w\u00f6rd", p.getUnencryptedPassword() );
		assertEquals( p.toString(), new Password( "s3cret w\u00f6rd" ).getEncryptedPassword() );
	}
}
