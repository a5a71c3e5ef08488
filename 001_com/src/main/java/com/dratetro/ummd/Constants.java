package com.dratetro.ummd;

/**
 * Shared constant values; fields of an interface are implicitly public, static and final. Each
 * group has its own numbering, so 0 is at once UMMD_RTID_INTERNAL, MT_NONE, CMD_SET_CMD_PEER and
 * DISK_FIXED, and a value only means something within its group. Media types are distinct powers
 * of two, so they can be ORed into a mask and tested with &. MT_NONE is 0, the empty mask. MT_ALL
 * is 1 | 2 | 256 = 259, so despite its name it leaves out 3D, MIDI, text, animation, transform and
 * camera. Command verbs run without gaps from 0 to 47. The sender and receiver of a peer command
 * must agree on these numbers, so an existing verb keeps its value and a new verb takes the next
 * free number (48).
 */
public
interface Constants
{
	//------------------------------------------------------
	//	Region Configuration identities
	//------------------------------------------------------

	/** the configuration for UMMDTable */
	int UMMD_RTID_INTERNAL = 0;
	//======================================================

	//------------------------------------------------------
	// Region UMMD media types
	//------------------------------------------------------
	/** invalid media type */
	public static final int MT_NONE = 0;
	/** media type for images */
	public static final int MT_IMAGE = 1;
	/** media type for audio */
	public static final int MT_AUDIO = 2;
	/** media type for 3D objects */
	public static final int MT_3D = 4;
	/** media type for MIDI */
	public static final int MT_MIDI = 8;
	/** media type for text */
	public static final int MT_TEXT = 16;
	/** media type for bindery knots */
	public static final int MT_ANIMATION = 32;
	/** media type for bindery transforms. */
	public static final int MT_TRANSFORM = 64;
	/*** media type for bindery cameras. */
	public static final int MT_CAMERA = 128;
	/*** media type for data. */
	public static final int MT_DATA = 256;
	
	/*** media type for images, audio and data. */
	public static final int MT_ALL = MT_IMAGE | MT_AUDIO | MT_DATA;
	//======================================================

	//------------------------------------------------------
	// Region UMMD Command verbs
	//------------------------------------------------------
	/** command verb sent out by UMMDTable on a peer command for setting CmdPeer */
	public static final int CMD_SET_CMD_PEER = 0;
	/** command verb sent out by contributor on a peer command to get CmdPeer */
	public static final int CMD_GET_CMD_PEER = 1;
	/** command verb sent out by UMMDTable on a peer command for doing some work */
	public static final int CMD_CLIPNAME_TO_CHANNELS = 2;
	/** command verb validate if an effect is processed */
	public static final int CMD_IS_PROCESSED_EFFECT_CHANNEL = 3;
	/** get a unique identifier. Used between UMMDSyncs */
	public static final int CMD_GET_IDENTITY = 4;
	/** command verb to validate a single channel */
	public static final int CMD_VALIDATE = 5;
	/** command verb to defrag the CPName table and cycle it */
	public static final int CMD_COMPACT = 6;
	/** command verb address CPEx that the "large scan" is starting" */
	public static final int CMD_SCAN_STARTED = 7;
	/** command verb address CPEx that the "large scan" is ending" */
	public static final int CMD_SCAN_ENDED = 8;
	/** command verb sent out by UMMDTable on a peer command for doing some work */
	public static final int CMD_CLIPNAME_TO_STORAGE_PATHS = 9;
	/** command verb sent out by UMMDTable to get the machine type. */
	public static final int CMD_GET_MACHINE_PLATFORM = 10;
	/** command verb sent out by UMMDTable to get the adapter name. */
	public static final int CMD_GET_ADAPTER_NAME = 11;
	/** command verb sent out by UMMDTable to get the adapter type. Returns int */
	public static final int CMD_GET_ADAPTER_TYPE = 12;
	/** command verb sent out by UMMDTable to get the storage/space name. */
	public static final int CMD_GET_STORAGE_NAME = 13;
	/** command verb sent out by UMMDTable to get the storage type */
	public static final int CMD_GET_STORAGE_TYPE = 14;
	/** command verb sent out by UMMDTable to determine if any adapter of type x is scanning. */
	public static final int CMD_IS_SCANNING = 15;
	/** command verb sent out by UMMDTable to gather the ClipNames associated with a given channelid. */
	public static final int CMD_ID_TO_CLIPNAMES = 16;
	/** command verb sent out by UMMDTable to get the files associated with a given channelid. */
	public static final int CMD_ID_TO_EXISTS = 17;
	/** command verb to re-read, and save, the configuration, if appropriate */
	public static final int CMD_GET_CONFIG = 18;
	/** command verb sent out by UMMDTable to determine if this contributor is engaged in a save operation. */
	public static final int CMD_IS_SAVING = 19;
	/** command verb sent out by UMMDTable to gather the ClipNames associated with a full path. */
	public static final int CMD_PATH_TO_DSRCS = 20;
	/** command verb wrapping the isChangesAllowed call of the adapter manager. */
	public static final int CMD_ADAPTER_CHANGES_ALLOWED = 21;
	/** command verb wrapping the getMAVersion of the adapter manager. */
	public static final int CMD_GET_VERSION = 22;
	/** command verb wrapping the getStats of the adapter manager. */
	public static final int CMD_GET_STATS = 23;
	/** command verb wrapping the UUID of a contributor . */
	public static final int CMD_GET_UUID = 24;
	/** command verb wrapping the ID to channel call of the adapter manager. */
	public static final int CMD_ID_TO_CHANNELS = 25;
	/** command verb wrapping the ID to DSRC call of the adapter manager. */
	public static final int CMD_ID_TO_DATASOURCES = 26;
	/** command verb wrapping the CPEx.clipNameScanned call of the adapter manager. */
	public static final int CMD_CLIPNAME_SCANNED = 27;
	/** command verb wrapping the validateListeners call of the UMMDTable. */
	public static final int CMD_VALIDATE_LISTENERS = 28;
	/** command verb wrapping the get next commit time call of the UMMDTable. */
	public static final int CMD_GET_NEXT_COMMIT_TIME = 29;
	/** command verb wrapping the request channel reset call of the UMMDTable. */
	public static final int CMD_REQUEST_CHANNEL_RESET = 30;
	/** command verb wrapping clipNameValidatedOnAdapter call of the CPEx. */
	public static final int CMD_CLIPNAME_VALIDATED_ON_ADAPTER = 31;
	/** command verb wrapping the reset counter and values monitors call of the UMMDTable. */
	public static final int CMD_RESET_COUNTERS_VALUES_MONITOR = 32;
	/** command verb wrapping the get last loaded cache timestamp call of the UMMDTable. */
	public static final int CMD_GET_LOADED_CACHE_TIMESTAMP = 33;
	/** command verb wrapping the isCacheMetadataVersionChanged call of the UMMDTable. */
	public static final int CMD_IS_CACHE_METADATA_VERSION_CHANGED = 34;
	/** command verb wrapping the validateClipNameOnAdapter call of the UMMDTable. */
	public static final int CMD_VALIDATE_CLIPNAME_ON_ADAPTER = 35;
	/** command verb wrapping the flushLogs call of the LogHub. */
	public static final int CMD_FLUSH_LOGS = 36;
	/** command verb wrapping the dumpISISTraceLog call of the UMMDTable. */
	public static final int CMD_DUMP_ISIS_TRACE_LOG = 37;
	/** command verb wrapping the isCacheMetadataMajorVersionChanged call of the UMMDTable. */
	public static final int CMD_IS_CACHE_METADATA_MAJOR_VERSION_CHANGED = 38;
	/** command verb wrapping the invalidateAdapter call of the UMMDTable. */
	public static final int CMD_INVALIDATE_ADAPTER = 39;
	/** command verb wrapping the performAdapterFullResync call of the UMMDTable. */
	public static final int CMD_FULL_RESYNC_ON_ADAPTER = 40;
	/** command verb wrapping the setIgnoreNotificationsOnAdapter call of the CPEx. */
	public static final int CMD_SET_IGNORE_NOTIFICATIONS_ON_ADAPTER = 41;
	/** command verb wrapping the getApplicationDataDir call of the LogHub. */
	public static final int CMD_GET_APPDATA_DIR = 42;
	/** command verb wrapping the getStorageStats call of the UMMDTable. */
	public static final int CMD_GET_STORAGE_STATS = 43;
	/** command verb wrapping the internal lookup by ID by the MUX. */
	public static final int CMD_LOOKUP_INTERNAL = 44;
	/** command verb wrapping the entering of blocked mode (lock the indexer). */
	public static final int CMD_BLOCKED_MODE_ON = 45;
	/** command verb wrapping the leaving of blocked mode (unlock the indexer). */
	public static final int CMD_BLOCKED_MODE_OFF = 46;
	/** command verb wrapping the check for blocked mode. */
	public static final int CMD_GET_BLOCKED_MODE_STATE = 47;
	//======================================================

	//------------------------------------------------------
	// Region registry/data defines
	//------------------------------------------------------
	public static final String COMPANY_NAME = "Avid";
	/**
	 * PRODUCT_NAME is built from this value, so changing it changes both names.
	 */
	public static final String SERVICE_NAME = "Interplay Media Indexer";
	public static final String PRODUCT_NAME = "Avid " + SERVICE_NAME;

	public static final String DEFAULT_GROUP = "default";

	/**
	 * The fully qualified interface name plus a dot, e.g. "com.dratetro.ummd.IUMMDServer.". Renaming
	 * or moving that interface changes the prefix.
	 */
	public static final String UMMD_NATION_PREFIX = IUMMDServer.class.getName() + ".";
	//======================================================

	//------------------------------------------------------
	// Region Disk Types
	//------------------------------------------------------
	public static final int DISK_FIXED			= 0;
	/**
	 * Disk states are plain values from 0 to 3, not flags, so compare them with == rather than
	 * masking.
	 */
	public static final int DISK_REMOVED		= 1;
	public static final int DISK_INSERTED		= 2;
	public static final int DISK_UNKNOWN		= 3;
	//======================================================

	public static final String		PRECOMPUTE_SOURCE_ID	= "060a2b340101010101010f0013-000000-0000000100010000-060e2b347f7f-2a80";
}
