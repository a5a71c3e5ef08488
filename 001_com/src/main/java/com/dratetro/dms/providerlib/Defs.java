/*
 * Holds shared constants for the provider library: parameter names passed between jobs and engines
 * (GenericEngine reads paramResult and paramMMCredentials), three connection-state codes, and a
 * table of status texts with matching integer status codes. The class has only static fields and a
 * private constructor, so it is used purely through its static members.
 */
package com.dratetro.dms.providerlib;

public class Defs
{

    public static final String paramMoniker = "Moniker";

    public static final String paramWorkspace = "workspace";

    public static final String paramUserData = "userdata";

    public static final String paramSetting = "setting";

    public static final String paramOriginalURN = "originalURN";

    public static final String paramLifeTime = "lifeTime";

    public static final String paramScavenge = "scavenge";

    public static final String paramResult = "Result";

    public static final int kConnectStateDisconnected = 0;

    public static final int kConnectStateConnecting = 1;

    public static final int kConnectStateConnected = 2;

    public static final String paramMOBID = "mob";

    public static final String paramMMCredentials = "mmCredentials";
    

    /**
     * Indexed by the status codes below, which run 0 through 24 and match the 25 entries in order;
     * for example kStatusBrokerError is 7 and kStatusText[7] is "Error From Broker!". A new status
     * needs its text appended here and its code set to the next index, or lookups will show the
     * wrong text or go out of bounds.
     */
    public static final String[] kStatusText =
    {
            "Idle",
            "Connecting to Broker",
            "Checking for Jobs",
            "Processing Job",
            "Finishing Job, Reporting Results to Broker",
            "Finishing Job, Reporting Error to Broker",
            "Disconnecting from Broker",
            "Error From Broker!",
            "Waiting to Quit",
            "It is Now Safe to Quit",
            "Error While Retrieving Job from Broker",
            "Error While Submitting Job Results to Broker",
            "Provider Already Connected",
            "No Encode Engine Found",
            "Unknown Status",
            "Sucessfully Reconnected",
            "** Debug **",
            "Validating and Initializing",
            "Processing Jobs",
            "Terminating Jobs",
            "Cancelling Job",
            "Database Connection Error",
            "Engine Initialization Error",
            "Engine Initializing",
            "Engine Initialization Not Complete, Try Again When Complete"


    };

    /**
     * Each code below is a position in kStatusText, so the values must stay contiguous and in the
     * same order as the texts.
     */
    public final static int kStatusIdle = 0;

    public final static int kStatusConnecting = 1;

    public final static int kStatusWaitingForJobs = 2;

    public final static int kStatusProcessingJob = 3;

    public final static int kStatusFinishingJobSuccess = 4;

    public final static int kStatusFinishingJobError = 5;

    public final static int kStatusDisconnecting = 6;

    public final static int kStatusBrokerError = 7;

    public final static int kStatusWaitingToQuit = 8;

    public final static int kStatusSafeToQuit = 9;

    public final static int kStatusErrorRetrievingJob = 10;

    public final static int kStatusErrorSubmittingResults = 11;

    public final static int kStatusCantRun2 = 12;

    public final static int kNoEncodeEngine = 13;

    public final static int kStatusUnknown = 14;

    public final static int kStatusReconnected = 15;

    public final static int kDebug = 16;

    public final static int kValidationandInitializing = 17;

    public final static int kStatusProcessingJobs = 18;

    public final static int kTerminatingFlatteners = 19;

    public final static int kCancelFlatteners = 20;

    public final static int kDatabaseConnectionError = 21;

    public final static int kInitializationError = 22;

    public final static int kInitializing = 23;

    public final static int kInitializingTryAgain = 24;


    // ..........................................................................

	/**
	 * We do not allow the creation of instances of this class
	 */
	private Defs()
	{
	}   
}
