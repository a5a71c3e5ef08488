/*
 * Checks the broker's shared data records without any server. It covers result constants across
 * Java serialization, service definition files written and read back, and password encryption. It
 * also covers how profiles split into sub jobs and rebuild, job state names and purge masks,
 * credentials parsed from a parameter value, and the copy, update and compare rules that records
 * use for storage and search. The helpers roundTrip, param and job build the inputs.
 */
package com.dratetro.dms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DMSDataModelTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the object into a byte array with Java serialization and reads it straight back. It
	 * is used to check that a result constant arrives as the same instance and that other results
	 * compare equal.
	 */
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
		// assertSame expects the constant itself after deserialization, not an equal copy.
		assertSame( DMSResult.errBadUserOrPassword, received );
		assertEquals( new DMSResult( "true" ), roundTrip( new DMSResult( "true" ) ) );
		assertNotEquals( DMSResult.errNone, DMSResult.errUnknown );
		// A result built with no arguments must equal errNone.
		assertEquals( DMSResult.errNone, new DMSResult() );

		assertEquals( "Wrong user name or password", received.GetLclUIString() );
		String composed = DMSResult.errDatabaseError.toString() + "java.sql.SQLException";
		// A result string not among the constants (here an error string followed by an exception
		// name) is expected as its own UI string.
		assertEquals( composed, new DMSResult( composed ).GetLclUIString() );
	}

	@Test
	public void serviceDefinitionFileRoundTrip() throws Exception
	{
		ServiceInfo info = new ServiceInfo();
		info.setName( "com.dratetro.dms.transcodeservice" );
		info.setUIName( "Transcode" );
		info.setVersion( "2.1" );
		ParameterConstraints qualities = new ParameterConstraints( "Enumeration" );
		// Each wrapper adds to the same qualities object, and the check below relies on both
		// values ending up there.
		new EnumerationConstraints( qualities ).addEnum( "None" );
		new EnumerationConstraints( qualities ).addEnum( "DV 25" );
		Parameter quality = new Parameter( "TargetVideoQuality", "None", ParameterType.kString );
		quality.setConstraints( qualities );
		quality.setRequired( true );
		Vector<Parameter> inputs = new Vector<>();
		inputs.add( quality );
		ServiceDefinition sd = new ServiceDefinition();
		sd.iInfo = info;
		sd.iInputs = new ServiceParameterList( 1, inputs, 0 );
		sd.iOutputs = new ServiceParameterList( 1, new Vector<>(), 1 );

		File file = tmp.newFile( "transcode.sdf" );
		// The result of WriteFile must be true; the whole definition is then read back from the
		// same file.
		assertTrue( ServiceDefinitionFile.WriteFile( file, sd, true ) );
		ServiceDefinition back = ServiceDefinitionFile.ReadFile( file );

		assertEquals( "Transcode", back.getInfo().getUIName() );
		assertEquals( "2.1", back.getInfo().getVersion() );
		// Comparing the read inputs with the written ones must give 0.
		assertEquals( 0, back.getInputs().compareTo( sd.getInputs() ) );
		Parameter p = back.getInputs().GetParameter( "TargetVideoQuality" );
		assertTrue( p.getRequired() );
		assertEquals( ParameterType.kString, p.getType() );
		// Matching is expected to ignore case: "dv 25" meets the constraint, while "DV 50", not in
		// the list, does not.
		assertTrue( p.getConstraints().MeetsConstraints( "dv 25", p.getType() ) );
		assertFalse( p.getConstraints().MeetsConstraints( "DV 50", p.getType() ) );
		assertEquals( 0, back.getOutputs().size() );
	}

	/**
	 * A hand-written SDF that leaves out a parameter's sub job, the lists' versions and the empty
	 * output list: the records read back with their classes' defaults.
	 */
	@Test
	public void serviceDefinitionFileLeavingOutFieldsReadsTheirDefaults() throws Exception
	{
		File file = tmp.newFile( "copy.sdf" );
		Files.write( file.toPath(), ( "<dms.ServiceDefinition>\n<iInfo><iName>com.example.copy</iName><iVersion>1.0</iVersion></iInfo>\n"
			+ "<iInputs><iList><dms.Parameter><iName>Mode</iName><iValue>WHOLE</iValue><iType><iName>String</iName></iType>"
			+ "</dms.Parameter></iList><iInOut>0</iInOut></iInputs>\n"
			+ "<iOutputs><iInOut>1</iInOut></iOutputs>\n</dms.ServiceDefinition>\n" ).getBytes( "UTF-8" ) );
		ServiceDefinition sd = ServiceDefinitionFile.ReadFile( file );

		// With no sub job written, the parameter is expected under sub job "0".
		assertEquals( "WHOLE", sd.getInputs().GetParameter( "Mode", "0" ).getValue() );
		assertEquals( 0, sd.getOutputs().size() );
		Vector<Parameter> inputs = new Vector<>();
		inputs.add( new Parameter( "Mode", "WHOLE", ParameterType.kString ) );
		// The parsed inputs must compare equal to a list built in code with 1 and 0.
		assertEquals( 0, new ServiceParameterList( 1, inputs, 0 ).compareTo( sd.getInputs() ) );
	}

	@Test( expected = BadDMSXMLException.class )
	public void xmlWithoutARecordIsRefused() throws Exception
	{
		// A well-formed XML string that is not a record must throw at construction.
		new XMLParser( "<string>not a record</string>" );
	}

	@Test
	public void encryptedPasswordDecryptsToThePlainText()
	{
		// The non-ASCII letter checks that the encrypt and decrypt round trip keeps characters
		// beyond ASCII.
		Password p = new Password( "s3cret w\u00f6rd", false, true );
		assertFalse( "s3cret w\u00f6rd".equals( p.toString() ) );
		assertEquals( "s3cret w\u00f6rd", p.getUnencryptedPassword() );
		// The single-argument constructor must give the same encrypted text as toString of the
		// first password, so equal plain texts encrypt equally.
		assertEquals( p.toString(), new Password( "s3cret w\u00f6rd" ).getEncryptedPassword() );
	}

	private static Parameter param( String name, String value, String subJob )
	{
		Parameter p = new Parameter( name, value, ParameterType.kString );
		p.setProfileSubJobID( subJob );
		return( p );
	}

	@Test
	public void profileSplitsIntoSubJobsAndIsRebuiltFromThem()
	{
		// Five parameters over sub jobs 1, 0, 10, 0 and 2. They must group into four sub jobs
		// ordered 0, 1, 2, 10, a numeric order (string order would put 10 before 2). Sub job 0
		// holds both DUALMIXDOWN Mode and Priority, hence size 2.
		ParameterList params = new ParameterList();
		params.addElement( param( "Mode", "WHOLE", "1" ) );
		params.addElement( param( "Mode", "DUALMIXDOWN", "0" ) );
		params.addElement( param( "Mode", "WHOLE", "10" ) );
		params.addElement( param( "Priority", "50", "0" ) );
		params.addElement( param( "Mode", "WHOLE", "2" ) );
		Profile profile = new Profile();
		profile.setName( "dual" );
		profile.setParameters( params );

		Vector<ParameterList> subJobs = profile.buildSubJobs();
		assertEquals( 4, subJobs.size() );
		String[] ids = { "0", "1", "2", "10" };
		for ( int i = 0; i < ids.length; i++ )
			assertEquals( ids[i], subJobs.get( i ).elementAt( 0 ).getProfileSubJobID() );
		assertEquals( 2, subJobs.get( 0 ).size() );
		assertEquals( "50", subJobs.get( 0 ).GetParameter( "Priority" ).getValue() );

		// As the admin UI edits one sub job, then writes the profile back.
		subJobs.get( 2 ).GetParameter( "Mode", "2" ).setValue( "DUALMIXDOWN" );
		// Rebuilding from the edited sub jobs must keep all five parameters and carry the edit
		// only into sub job 2.
		profile.buildParamList( subJobs );
		assertEquals( 5, profile.getParameters().size() );
		assertEquals( "DUALMIXDOWN", profile.getParameters().GetParameter( "Mode", "2" ).getValue() );
		assertEquals( "WHOLE", profile.getParameters().GetParameter( "Mode", "10" ).getValue() );
	}

	@Test
	public void profileCountsItsConnectedProvidersOnce()
	{
		Profile profile = new Profile();
		profile.AddProviderConnection( "provA" );
		profile.AddProviderConnection( "provB" );
		// Adding provA twice must count it once.
		profile.AddProviderConnection( "provA" );
		assertEquals( 2, profile.iCompatibleConnectedProviders.getValue() );
		profile.RemoveProviderConnection( "provA" );
		assertEquals( 1, profile.iCompatibleConnectedProviders.getValue() );
		// After provA is removed, the name list holds only provB.
		assertEquals( "provB", profile.iConnectedProviderNames );
		profile.RemoveProvider( "provB" );
		assertEquals( 0, profile.iCompatibleConnectedProviders.getValue() );
	}

	private static JobInfo job( int state )
	{
		JobInfo ji = new JobInfo();
		ji.setState( state );
		return( ji );
	}

	@Test
	public void jobStateNamesAndPurgeMasks()
	{
		// States 0 to 6 map to these names by index; kHistoryState reads History and 99 reads
		// Unknown.
		String[] names = { "Limbo", "Pending", "Processing", "Completed", "Error", "Paused", "Cancelled" };
		for ( int state = 0; state < names.length; state++ )
			assertEquals( names[state], job( state ).getStateName() );
		assertEquals( "History", job( JobInfo.kHistoryState ).getStateName() );
		assertEquals( "Unknown", job( 99 ).getStateName() );

		// The broker's purge masks: pending 0x02, completed 0x88, error 0x110, cancelled 0x40.
		assertTrue( job( 1 ).testState( 0x02 ) );
		assertFalse( job( 3 ).testState( 0x02 ) );
		assertTrue( job( 3 ).testState( 0x88 ) );
		assertTrue( job( 4 ).testState( 0x110 ) );
		assertFalse( job( 4 ).testState( 0x88 ) );
		assertTrue( job( 6 ).testState( 0x40 ) );
		assertTrue( job( JobInfo.kHistoryState ).testState( 0x88 ) );
		assertTrue( job( JobInfo.kHistoryState ).testState( 0x110 ) );
		assertFalse( job( JobInfo.kHistoryState ).testState( 0x42 ) );
		assertFalse( job( 2 ).testState( 0x1FA ) );
		assertFalse( job( 99 ).testState( 0xFFFF ) );
	}

	@Test
	public void credentialsAreReadFromTheirParameterValue()
	{
		// Values are taken from between their tags as written; the password text is returned
		// unchanged.
		MMCredentials mm = new MMCredentials( "<hostname>assets1</hostname><userid>editor</userid><password>c2VjcmV0</password>" );
		assertEquals( "assets1", mm.getMMHost() );
		assertEquals( "editor", mm.getMMUser() );
		assertEquals( "c2VjcmV0", mm.getMMPassword() );

		MMCredentials partial = new MMCredentials( "<hostname></hostname><userid>editor</userid>" );
		// An empty tag yields an empty string, while a missing tag yields null.
		assertEquals( "", partial.getMMHost() );
		assertNull( partial.getMMPassword() );
	}

	@Test
	public void recordCopyIsDeepUpdateTakesSetFieldsAndSparseRecordsMatch()
	{
		JobInfo stored = new JobInfo();
		stored.setID( new JobID( "1700000000000" ) );
		stored.setService( "com.dratetro.dms.transcodeservice" );
		stored.setState( 2 );
		stored.setPriority( 50 );
		stored.setJobStatus( new JobStatus() );
		stored.getJobStatus().iPercentDone = 40;

		JobInfo copy = new JobInfo();
		// The copy must be deep: changing the copy's status and ID leaves the stored record at 40
		// percent and its own ID.
		copy.copy( stored );
		copy.getJobStatus().iPercentDone = 90;
		copy.getID().iID = "other";
		assertEquals( 40.0, stored.getJobStatus().getPercentDone(), 0 );
		assertEquals( "1700000000000", stored.getID().toString() );

		// As SetJobInfo applies a client's change of priority.
		JobInfo change = new JobInfo();
		change.setPriority( 10 );
		// The change has only priority set, so update changes priority and keeps state and
		// service.
		stored.update( change );
		assertEquals( 10, stored.getPriority() );
		assertEquals( 2, stored.getState() );
		assertEquals( "com.dratetro.dms.transcodeservice", stored.getService() );

		JobInfo search = new JobInfo();
		search.setID( new JobID( "1700000000000" ) );
		// A record with only the ID set matches, giving 0; once it also sets a differing state,
		// the result is -1.
		assertEquals( 0, stored.compareTo( search ) );
		search.setState( 3 );
		assertEquals( -1, stored.compareTo( search ) );

		JobParameterList params = new JobParameterList( new JobID( "1700000000000" ) );
		params.addElement( param( "Mode", "WHOLE", "0" ) );
		// Job parameter lists are expected to compare by job ID, so an empty list with the same ID
		// matches a list that has a parameter.
		assertEquals( 0, params.compareTo( new JobParameterList( new JobID( "1700000000000" ) ) ) );
		assertEquals( -1, params.compareTo( new JobParameterList( new JobID( "1" ) ) ) );

		// A new profile has an empty parameter list; a profile with only its key fields set still
		// finds a stored one and, as the broker's provider update, leaves its parameters.
		Profile profile = new Profile();
		profile.setName( "dual" );
		profile.getParameters().addElement( param( "Mode", "WHOLE", "0" ) );
		Profile keys = new Profile();
		keys.setName( "dual" );
		assertEquals( 0, profile.compareTo( keys ) );
		keys.AddProviderConnection( "provA" );
		// keys has no parameters, so the update brings over only the provider connection and
		// profile keeps its one parameter.
		profile.update( keys );
		assertEquals( "provA", profile.iConnectedProviderNames );
		assertEquals( 1, profile.getParameters().size() );

		// A UserInfo change against a job record gives -1, while a matching JobInfo change gives
		// 0.
		assertEquals( -1, stored.updateIfMatches( stored, new UserInfo() ) );
		assertEquals( 0, stored.updateIfMatches( stored, change ) );
	}
}
