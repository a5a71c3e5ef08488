/*
 * Represents one directory on the iNews server and converts it between Java fields and the GXDR
 * byte records the server exchanges. A directory is filled either from a full record
 * (initializeFull, reached through the byte-array constructor or reload) or from a shorter child
 * listing record (initializePartial, reached through the stream constructor), and mIsComplete
 * records which one was used. getDirRec writes the fields back out in the same order that
 * initializeFull reads them, so a request carries the record layout the server sent. Public
 * accessors reset the session heartbeat timer on each call, and converter failures while parsing
 * surface as SessionLostException.
 */
package com.dratetro.inews.gnews;

import com.dratetro.inews.Directory;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.gnews.converters.GXDRToJavaConverter;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;
import com.dratetro.inews.gnews.converters.JavaToGXDRConverter;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GNEWSDirectory extends GNEWSPermissionable implements Directory {
	// Instance variables
	protected GNEWSSession mSession = null;
	protected String mName = ""; // Leaf name of the directory without leading path
	/**
	 * initializeFull sets it to true and initializePartial sets it to false;
	 * GNEWSFolder.getChildren reloads the directory when it is false.
	 */
	protected boolean mIsComplete = false; // Has full data been loaded for this dir
	protected int mSystemNumber = 0; // System number of the directory
	protected int mDirLevel = 1; // Level in the directory path hierarchy
	/**
	 * Held with dots between path parts while the wire form uses spaces, so both initialize
	 * methods map spaces to dots and getDirRec maps dots back; for example "A B C" is stored as
	 * "A.B.C".
	 */
	protected String mFullName = ""; // Name with leading directory path
	protected long mQid = 0; // Id for queue locking
	protected int mFlags = 0; // Flags
	protected int mSequence = 0; // Sequence number of directory
	protected int mSons = 0; // Number of subdirs- Guessing ?
	protected int mType = 0; // Queue, order or normal folder
	protected int mSortfield = 0; // Sort field- Guessing ?
	protected int mDisplines = 0; // Lines to display in queue
	protected int mXflags = 0; // Xflags
	protected int mYflags = 0; // Yflags
	protected String mPasswd = ""; // Password
	protected String mLockname = ""; // user name of locker
	protected short mRGroup = 0; // Read group
	protected short mWGroup = 0; // Write Group
	protected short mEGroup = 0; // Erase group
	protected short mPurgint = 0; // Database purging interval
	protected short mSysmbox = 0; // Mail Box number
	protected short mUsrmbox = 0; // Mail Box number
	protected String mSortField = ""; // Sort field in queue- Guessing ?
	protected String mQForm = ""; // Form to use in queue
	protected String mSForm = ""; // Form to use in editor
	protected long mTime = 0; // Last modified time
	protected String mOrderName = ""; // Template story in orders queue
	protected short mDevid = 0; // Fill in at OAL, archive at OF
	protected long mOrderTime = 0; // Installation time
	protected int mCan = 0; // User can on, off etc top level folder
	protected int mPerms = 0; // Permission flags on the folder
	protected int mInterplay = 0; //Interplay bit field

	// constants and bit masks for use with various of the above
	protected static final int DTQUEUE = 1; // type value of a queue
	private static final int DYF_INDEXED = 64; // Set if lookup index being maintained
	private static final int DFINVERTED = 1; // Inverted directory

	// Constructors
	protected GNEWSDirectory() {
	}

	/**
	 * Builds a fully loaded directory from one complete directory record; both arguments are
	 * checked for null before the session is stored, and parsing errors propagate from
	 * initializeFull.
	 */
	protected GNEWSDirectory (
			final GNEWSSession aSession,
			final byte[] aDirectoryAsBytes
			) throws IOException, SessionLostException {
		if (aSession == null || aDirectoryAsBytes == null) {
			throw new IllegalArgumentException("Cannot pass a null parameters to create a new GNEWSDirectory.");
		} else {
			mSession = aSession;
			initializeFull(aDirectoryAsBytes);
		}
	}

	// Builds a partially loaded directory from a child listing record
	protected GNEWSDirectory (
			final GNEWSSession aSession,
			final InputStream aInputStream,
			String aParentFullName
			) throws IOException, SessionLostException {
		if (aSession == null) {
			throw new IllegalArgumentException("Cannot pass a null session to create a new GNEWSDirectory.");
		} else if (aInputStream == null) {
			throw new IllegalArgumentException("Cannot pass a null InputStream to create a new GNEWSDirectory.");
		} else {
			// A null parent name is treated as empty, so the record's own name becomes the full
			// name with no prefix.
			if(aParentFullName == null) {
				aParentFullName = "";
			}
			mSession = aSession;
			// Reads exactly one listing record and leaves the stream at the next one, which is
			// what lets GNEWSFolder.getChildren parse several records back to back from one
			// payload.
			initializePartial(aInputStream, aParentFullName);
		}
	}

	// Methods
	public String getFullName() {
		// Returns the cached dot-separated name; no server call is made.
		mSession.resetHeartbeatTimer();
		return mFullName;
	}

	public String getName() {
		mSession.resetHeartbeatTimer();
		return mName;
	}

	/**
	 * Fetches the full record for the current mFullName and overwrites the fields with it, which
	 * also marks the directory complete, so a directory built from a listing record can be
	 * completed this way.
	 */
	public void reload() throws SessionLostException, UnknownEntityException,
	PrivacyLockException, UnauthorizedException {
		mSession.resetHeartbeatTimer();
		try {
			final ServerResponse response = mSession.getDirectoryAsResponse(mFullName);
			initializeFull(response.getPayload());
		} 
		/* Catch any I/O exceptions and assume that we have lost connection to the server
		 */
		catch (IOException ex) {
			// Disconnects before rethrowing, so an I/O failure during either the fetch or the
			// parse ends the session; other exceptions are not caught here and pass to the caller.
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews server.", ex);
		} 
	}

	/**
	 * Compares mType with DTQUEUE and, unlike the public accessors, does not reset the heartbeat
	 * timer; GNEWSFolder uses it to decide whether a child becomes a queue.
	 */
	protected boolean isQueue() {
		if (mType == DTQUEUE) {
			return true;
		}
		return false;
	}

	public boolean isIndexed() {
		mSession.resetHeartbeatTimer();
		// Tests only the DYF_INDEXED bit: mYflags 65 gives 65 & 64 = 64, so the result is true,
		// while mYflags 1 gives 0, so the result is false.
		if ((mYflags & DYF_INDEXED) == 0) {
			return false;
		}
		return true;
	}

	protected boolean isInverted() {
		// Tests only the lowest bit of mFlags, so any odd value means inverted.
		if ((mFlags & DFINVERTED) == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Parses a complete directory record field by field in a fixed order. Each int field takes two
	 * bytes, each short three and each long five, and strings are decoded as UTF-16LE by the
	 * converter straight from the stream. This order must stay matched with
	 * readFullDirRecFromStream and getDirRec.
	 */
	protected void initializeFull(final byte[] aDirectoryAsBytes) throws IOException,
	SessionLostException {
		final ByteArrayInputStream inStream = new ByteArrayInputStream(aDirectoryAsBytes);
		try {
			// Reusable scratch buffers, one for each of the three numeric widths in the record.
			byte[] fiveBytes   = new byte[5];
			byte[] threeBytes  = new byte[3];
			byte[] twoBytes    = new byte[2];
			// Read in all of the directory information
			inStream.read(twoBytes);
			mSystemNumber = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mDirLevel = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			mFullName = GXDRToJavaConverter.gxdrMaxStringToJavaString(inStream, "utf-16le", (byte) 2);
			mFullName = mFullName.replaceAll(" ", ".") ;
			inStream.read(fiveBytes);
			mQid = GXDRToJavaConverter.gxdrToJavaLong(fiveBytes);
			inStream.read(twoBytes);
			mFlags = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mSequence = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mSons = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mType = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mSortfield = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mDisplines = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mXflags = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mYflags = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			// The password and lock name use the array form of the string converter, unlike the
			// max-string form used for the full name.
			mPasswd = GXDRToJavaConverter.gxdrArrayToJavaString(inStream, "utf-16le", (byte) 2);
			mLockname = GXDRToJavaConverter.gxdrArrayToJavaString(inStream, "utf-16le", (byte) 2);
			inStream.read(threeBytes);
			mRGroup = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			inStream.read(threeBytes);
			mWGroup = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			inStream.read(threeBytes);
			mEGroup = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			inStream.read(threeBytes);
			mPurgint = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			inStream.read(threeBytes);
			mSysmbox = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			inStream.read(threeBytes);
			mUsrmbox = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			mSortField = GXDRToJavaConverter.gxdrArrayToJavaString(inStream, "utf-16le", (byte) 2);
			mQForm = GXDRToJavaConverter.gxdrArrayToJavaString(inStream, "utf-16le", (byte) 2);
			mSForm = GXDRToJavaConverter.gxdrArrayToJavaString(inStream, "utf-16le", (byte) 2);
			inStream.read(fiveBytes);
			mTime = GXDRToJavaConverter.gxdrToJavaLong(fiveBytes);
			mOrderName = GXDRToJavaConverter.gxdrArrayToJavaString(inStream, "utf-16le", (byte) 2);
			inStream.read(threeBytes);
			mDevid = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			inStream.read(fiveBytes);
			mOrderTime = GXDRToJavaConverter.gxdrToJavaLong(fiveBytes); 
			inStream.read(twoBytes);
			mCan = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mPerms = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			inStream.read(twoBytes);
			mInterplay = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
		} catch (InvalidByteFormatException ex) {
			throw new SessionLostException("Lost connection with iNews server.", ex);
		} catch (NoMoreBytesToReadException ex) {
			throw new SessionLostException("Lost connection with iNews server.", ex);
		}
		// The leaf name is the text after the last dot, so "A.B.C" gives "C"; with no dot,
		// lastIndexOf returns -1 and the whole name is kept. This line runs only after a
		// successful parse.
		mName = mFullName.substring(mFullName.lastIndexOf(".")+1);
		mIsComplete = true;
	}

	/**
	 * Parses a child listing record, which starts with the name and holds fewer fields, in a
	 * different order, than the full record. Fields it does not read, such as mDirLevel, mQid,
	 * mSequence, the passwords and the form names, keep their current values, which for a new
	 * object are the field defaults.
	 */
	protected void initializePartial(final InputStream aInStream, String aParentFullName)
	throws IOException, SessionLostException {
		try {
			final byte[] fiveBytes   = new byte[5];
			final byte[] threeBytes  = new byte[3];
			final byte[] twoBytes    = new byte[2];
			mFullName = GXDRToJavaConverter.gxdrMaxStringToJavaString(aInStream, "utf-16le", (byte) 2);
			// The listing gives only the leaf name, so the parent's full name is prefixed: parent
			// "A.B" and leaf "C" give "A.B.C". The space-to-dot mapping runs after the join, so it
			// covers both parts.
			if(!aParentFullName.equals("")) {
				mFullName = aParentFullName+"."+mFullName;
			}
			mFullName = mFullName.replaceAll(" ", ".") ;
			aInStream.read(twoBytes);
			mSystemNumber = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(twoBytes);
			mType = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(twoBytes);
			mFlags = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(twoBytes);
			mXflags = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(twoBytes);
			mYflags = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(twoBytes);
			mSons = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(threeBytes);
			mRGroup = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			aInStream.read(threeBytes);
			mWGroup = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			aInStream.read(threeBytes);
			mEGroup = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			aInStream.read(fiveBytes);
			mTime = GXDRToJavaConverter.gxdrToJavaLong(fiveBytes);
			aInStream.read(twoBytes);
			mCan = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(twoBytes);
			mPerms = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
			aInStream.read(twoBytes);
			mInterplay = GXDRToJavaConverter.gxdrToJavaInt(twoBytes);
		} catch (InvalidByteFormatException ex) {
			throw new SessionLostException("Lost connection with iNews server.", ex);
		} catch (NoMoreBytesToReadException ex) {
			throw new SessionLostException("Lost connection with iNews server.", ex);
		}
		mName = mFullName.substring(mFullName.lastIndexOf(".")+1);
		// The object counts as incomplete even though fields were just read, because the fields
		// listed above stay unfilled.
		mIsComplete = false;
	}

	/* This method is used to read from the stream without creating a GNEWSDirectory
	 * instance. */
	protected static void readFullDirRecFromStream(final InputStream aInStream, GNEWSSession aSession)
	throws IOException, NoMoreBytesToReadException {
		// Consumes one full directory record in the same order and widths as initializeFull and
		// discards every value, leaving the stream at the start of the next record. Unlike
		// initializeFull, it does not convert format and end-of-data exceptions to
		// SessionLostException.
		final byte[] fiveBytes   = new byte[5];
		final byte[] threeBytes  = new byte[3];
		final byte[] twoBytes    = new byte[2];
		// Read in all of the directory information
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		GXDRToJavaConverter.gxdrMaxStringToJavaString(aInStream, "utf-16le", (byte) 2);
		aInStream.read(fiveBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		aInStream.read(threeBytes);
		aInStream.read(threeBytes);
		aInStream.read(threeBytes);
		aInStream.read(threeBytes);
		aInStream.read(threeBytes);
		aInStream.read(threeBytes);
		GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		aInStream.read(fiveBytes);
		GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		aInStream.read(threeBytes);
		aInStream.read(fiveBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
		aInStream.read(twoBytes);
	}

	// Returns the bytes to represent this directory in a request
	protected byte[] getDirRec() throws IOException {
		// Writes each field of the full record in the order initializeFull reads them. Ints go
		// through the unsigned-char converter, shorts and longs through their own converters, and
		// strings use the session's charset. Fields never loaded from a listing record are written
		// with whatever values they hold, which is why GNEWSFolder.getChildren reloads an
		// incomplete directory first.
		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mSystemNumber)); // mSystemNumber
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mDirLevel)); // mDirLevel
		// The full name is turned back into the server's space-separated form, so "A.B.C" is sent
		// as "A B C"; the dot is escaped because replaceAll takes a regex.
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrMaxString(
						mFullName.replaceAll("\\.", " ") ,
						mSession.getCharset(), (byte) 2)); // mFullName
		boStream.write(JavaToGXDRConverter.javaToGxdrLong(mQid)); // mQid
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mFlags)); // mFlags
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mSequence)); // mSequence
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mSons)); // mSons
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mType)); // mType
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mSortfield)); // mSortfield
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mDisplines)); // mDisplines
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mXflags)); // mXflags
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mYflags)); // mYflags
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(
						mPasswd, mSession.getCharset(), (byte) 2)); // mPasswd
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(
						mLockname, mSession.getCharset(), (byte) 2)); // mLockname
		boStream.write(JavaToGXDRConverter.javaToGxdrShort(mRGroup)); // mRGroup
		boStream.write(JavaToGXDRConverter.javaToGxdrShort(mWGroup)); // mWGroup
		boStream.write(JavaToGXDRConverter.javaToGxdrShort(mEGroup)); // mEGroup
		boStream.write(JavaToGXDRConverter.javaToGxdrShort(mPurgint)); // mPurgint
		boStream.write(JavaToGXDRConverter.javaToGxdrShort(mSysmbox)); // mSysmbox
		boStream.write(JavaToGXDRConverter.javaToGxdrShort(mUsrmbox)); // mUsrmbox
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(
						mSortField, mSession.getCharset(), (byte) 2)); // mSortField
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(
						mQForm, mSession.getCharset(), (byte) 2)); // mQForm
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(
						mSForm, mSession.getCharset(), (byte) 2)); // mSForm
		boStream.write(JavaToGXDRConverter.javaToGxdrLong(mTime)); // mTime
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(
						mOrderName, mSession.getCharset(), (byte) 2)); // mOrderName
		boStream.write(JavaToGXDRConverter.javaToGxdrShort(mDevid)); // mDevid
		boStream.write(JavaToGXDRConverter.javaToGxdrLong(mOrderTime)); // mOrderTime
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mCan)); // mCan
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mPerms)); // mPerms
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mInterplay)); // mInterplay
		// toByteArray returns a fresh copy of everything written above.
		return boStream.toByteArray();

	}

	@Override
	public int getPermissions() {
		// Returns the permission bits cached at the last load without asking the server.
		mSession.resetHeartbeatTimer();
		return mPerms;
	}

	public int getNumberOfChildren() {
		// This is the count read from the record, not a count of what getChildren returns.
		mSession.resetHeartbeatTimer();
		return mSons;
	}

	/**
	 * This is the only public accessor here that does not reset the heartbeat timer.
	 */
	public Session getSession() {
		return mSession;
	}

}
