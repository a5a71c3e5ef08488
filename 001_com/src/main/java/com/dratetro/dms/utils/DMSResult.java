/*
 * Broker call results, each a thin wrapper around one result code string, with one shared constant
 * per known code. Equality and hashing go by the string alone. readResolve swaps a deserialized
 * copy for the matching constant, so results sent across a connection can still be compared with
 * ==. GetLclUIString turns a code into user text through a resource bundle and falls back to the
 * raw code. DMSBase.duplicate shares DMSResult values rather than copying them, so a record copy
 * points at the same result object.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* The result of a broker call: a result code string. Results are equal when their strings are;
* a deserialized result that carries a known code is the canonical constant again, so == on
* the constants also works after a round trip.
*/
public class DMSResult implements Serializable
{
	/**
	 * A fixed value means the class's computed serial UID no longer has to match between writer
	 * and reader, so they can still exchange results after edits that keep the fields the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Its code matches the one the no-argument constructor uses.
	 */
	public static final DMSResult errNone = new DMSResult( "NONE" );
	public static final DMSResult errUnknown = new DMSResult( "UNKNOWN" );
	public static final DMSResult errBadConnectionID = new DMSResult( "BAD_CONNECTION_ID" );
	public static final DMSResult errBadConnectionInfo = new DMSResult( "BAD_CONNECTION_INFO" );
	public static final DMSResult errBadJobParameters = new DMSResult( "BAD_JOB_PARAMETERS" );
	public static final DMSResult errBadMachineName = new DMSResult( "BAD_MACHINE_NAME" );
	public static final DMSResult errBadPassword = new DMSResult( "BAD_PASSWORD" );
	public static final DMSResult errBadSDF = new DMSResult( "BAD_SDF" );
	public static final DMSResult errBadServiceInfo = new DMSResult( "BAD_SERVICE_INFO" );
	public static final DMSResult errBadUserOrPassword = new DMSResult( "BAD_USER_OR_PASSWORD" );
	public static final DMSResult errCantCancel = new DMSResult( "CANT_CANCEL" );
	public static final DMSResult errCantDeleteAdmin = new DMSResult( "CANT_DELETE_ADMIN" );
	public static final DMSResult errCantDeleteloggedInUser = new DMSResult( "CANT_DELETE_LOGGED_IN_USER" );
	public static final DMSResult errCantPause = new DMSResult( "CANT_PAUSE" );
	public static final DMSResult errCantRestart = new DMSResult( "CANT_RESTART" );
	public static final DMSResult errCantResume = new DMSResult( "CANT_RESUME" );
	public static final DMSResult errConnectionTimedOut = new DMSResult( "CONNECTION_TIMED_OUT" );
	public static final DMSResult errDatabaseError = new DMSResult( "DATABASE_ERROR" );
	public static final DMSResult errDependentJobs = new DMSResult( "DEPENDENT_JOBS" );
	public static final DMSResult errDependentProfiles = new DMSResult( "DEPENDENT_PROFILES" );
	public static final DMSResult errDependentProviders = new DMSResult( "DEPENDENT_PROVIDERS" );
	public static final DMSResult errHigherVersionServiceExists = new DMSResult( "HIGHER_VERSION_SERVICE_EXISTS" );
	public static final DMSResult errLowerVersionServiceExists = new DMSResult( "LOWER_VERSION_SERVICE_EXISTS" );
	public static final DMSResult errSameVersionServiceExists = new DMSResult( "SAME_VERSION_SERVICE_EXISTS" );
	public static final DMSResult errNonConformantVersionService = new DMSResult( "NON_CONFORMANT_VERSION_SERVICE" );
	public static final DMSResult errNoServiceExists = new DMSResult( "NO_SERVICE_EXISTS" );
	public static final DMSResult errServiceUpgradeFailure = new DMSResult( "SERVICE_UPGRADE_FAILURE" );
	public static final DMSResult errInsufficientPrivileges = new DMSResult( "INSUFFICIENT_PRIVILEGES" );
	public static final DMSResult errJobDuplicateID = new DMSResult( "JOB_DUPLICATE_ID" );
	public static final DMSResult errJobNotAvailable = new DMSResult( "JOB_NOT_AVAILABLE" );
	public static final DMSResult errJobNotFinished = new DMSResult( "JOB_NOT_FINISHED" );
	public static final DMSResult errJobNotInLimbo = new DMSResult( "JOB_NOT_IN_LIMBO" );
	public static final DMSResult errJobNotProcessing = new DMSResult( "JOB_NOT_PROCESSING" );
	public static final DMSResult errJobProcessing = new DMSResult( "JOB_PROCESSING" );
	public static final DMSResult errNoCapabilities = new DMSResult( "NO_CAPABILITIES" );
	public static final DMSResult errNoConnectedProviders = new DMSResult( "NO_CONNECTED_PROVIDERS" );
	public static final DMSResult errNoJobs = new DMSResult( "NO_JOBS" );
	public static final DMSResult errNoKnownProfiles = new DMSResult( "NO_KNOWN_PROFILES" );
	public static final DMSResult errNoKnownProviders = new DMSResult( "NO_KNOWN_PROVIDERS" );
	public static final DMSResult errNoKnownServices = new DMSResult( "NO_KNOWN_SERVICES" );
	public static final DMSResult errNoKnownUsers = new DMSResult( "NO_KNOWN_USERS" );
	public static final DMSResult errNoMessages = new DMSResult( "NO_MESSAGES" );
	public static final DMSResult errNoParameters = new DMSResult( "NO_PARAMETERS" );
	public static final DMSResult errNoServiceParameters = new DMSResult( "NO_SERVICE_PARAMETERS" );
	public static final DMSResult errProfileExists = new DMSResult( "PROFILE_EXISTS" );
	public static final DMSResult errProviderConnected = new DMSResult( "PROVIDER_CONNECTED" );
	public static final DMSResult errProviderDongleNotFound = new DMSResult( "PROVIDER_DONGLE_NOT_FOUND" );
	public static final DMSResult errProviderExists = new DMSResult( "PROVIDER_EXISTS" );
	public static final DMSResult errProviderNotCapable = new DMSResult( "PROVIDER_NOT_CAPABLE" );
	public static final DMSResult errUnknownJobID = new DMSResult( "UNKNOWN_JOB_ID" );
	public static final DMSResult errUnknownMessageID = new DMSResult( "UNKNOWN_MESSAGE_ID" );
	public static final DMSResult errUnknownProfile = new DMSResult( "UNKNOWN_PROFILE" );
	public static final DMSResult errUnknownProvider = new DMSResult( "UNKNOWN_PROVIDER" );
	public static final DMSResult errUnknownService = new DMSResult( "UNKNOWN_SERVICE" );
	public static final DMSResult errUnknownUser = new DMSResult( "UNKNOWN_USER" );
	public static final DMSResult errUserExists = new DMSResult( "USER_EXISTS" );

	/**
	 * The lookup table for readResolve. A new constant must also be added here; otherwise a
	 * deserialized copy of it stays a separate object, and == against the constant fails even
	 * though equals still holds.
	 */
	private static final DMSResult[] kAllResults = {
		errNone,
		errUnknown,
		errBadConnectionID,
		errBadConnectionInfo,
		errBadJobParameters,
		errBadMachineName,
		errBadPassword,
		errBadSDF,
		errBadServiceInfo,
		errBadUserOrPassword,
		errCantCancel,
		errCantDeleteAdmin,
		errCantDeleteloggedInUser,
		errCantPause,
		errCantRestart,
		errCantResume,
		errConnectionTimedOut,
		errDatabaseError,
		errDependentJobs,
		errDependentProfiles,
		errDependentProviders,
		errHigherVersionServiceExists,
		errLowerVersionServiceExists,
		errSameVersionServiceExists,
		errNonConformantVersionService,
		errNoServiceExists,
		errServiceUpgradeFailure,
		errInsufficientPrivileges,
		errJobDuplicateID,
		errJobNotAvailable,
		errJobNotFinished,
		errJobNotInLimbo,
		errJobNotProcessing,
		errJobProcessing,
		errNoCapabilities,
		errNoConnectedProviders,
		errNoJobs,
		errNoKnownProfiles,
		errNoKnownProviders,
		errNoKnownServices,
		errNoKnownUsers,
		errNoMessages,
		errNoParameters,
		errNoServiceParameters,
		errProfileExists,
		errProviderConnected,
		errProviderDongleNotFound,
		errProviderExists,
		errProviderNotCapable,
		errUnknownJobID,
		errUnknownMessageID,
		errUnknownProfile,
		errUnknownProvider,
		errUnknownService,
		errUnknownUser,
		errUserExists
	};

	/**
	 * equals, hashCode and readResolve all depend on this field alone, so it should not change
	 * after the result is stored in a hash-based collection.
	 */
	public String resultString;

	public DMSResult()
	{
		// The result equals errNone but is a separate object, so == errNone is false unless it has
		// been through serialization.
		this( "NONE" );
	}

	public DMSResult( String result )
	{
		resultString = result;
	}

	public String toString()
	{
		return( resultString );
	}

	/**
	 * The raw result string.
	 */
	public String GetUIString()
	{
		// Gives the same string as toString.
		return( resultString );
	}

	/**
	 * The result as text for the user, from the DMSResult bundle; the raw string when the
	 * bundle has no entry for it.
	 */
	public String GetLclUIString()
	{
		try
		{
			// Looks up the bundle named after this class in the default locale, with the code
			// itself as the key; for "UNKNOWN_USER" it returns that key's text.
			return( ResourceBundle.getBundle( DMSResult.class.getName() ).getString( resultString ) );
		}
		catch ( MissingResourceException | NullPointerException e )
		{
			// A missing bundle or key throws MissingResourceException, and a null code makes
			// getString throw NullPointerException; either way the raw code comes back, which is
			// null in the second case.
			return( resultString );
		}
	}

	public boolean equals( Object other )
	{
		if ( !( other instanceof DMSResult ) )
			return( false );
		String otherString = ( ( DMSResult )other ).resultString;
		// Null-safe: two results that both have a null code are equal.
		return( resultString == null ? otherString == null : resultString.equals( otherString ) );
	}

	public int hashCode()
	{
		// Matches equals: equal codes give equal hashes, and a null code hashes to 0.
		return( resultString == null ? 0 : resultString.hashCode() );
	}

	/**
	 * Serialization calls this after reading an object and returns its result instead. A stream
	 * holding "NO_JOBS" resolves to errNoJobs, so the read value == DMSResult.errNoJobs. A code
	 * with no constant, such as "CUSTOM", stays the object that was read.
	 */
	protected Object readResolve()
	{
		// A linear scan by equals; the first constant with the same code wins.
		for ( DMSResult r : kAllResults )
		{
			if ( r.equals( this ) )
				return( r );
		}
		// An unknown code keeps the newly read instance.
		return( this );
	}
}
