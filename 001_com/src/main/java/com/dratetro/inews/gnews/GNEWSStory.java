/*
 * Models one story in a server queue and moves it to and from the server as GXDR-encoded requests
 * sent through the session's request handler. A story is either created locally, in which case it
 * is marked new and locked and carries a placeholder record id, or it is loaded from an open-story
 * response. Loading fills mDQRid, the raw info block, the version bytes and the NSML body. Closing
 * either writes those back with new NSML or just releases the lock. lock, save, unlock and reload
 * are built on executeOpenStory and executeCloseStory, and copy, move and delete share one
 * duplicate/kill request. Most transport or protocol failures disconnect the session and surface
 * as SessionLostException.
 */
package com.dratetro.inews.gnews;

import com.dratetro.inews.AlreadyLockedException;
import com.dratetro.inews.Locator;
import com.dratetro.inews.NSMLParsingException;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.Queue;
import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.Story;
import com.dratetro.inews.StoryNotLockedException;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.gnews.converters.ConverterFactory;
import com.dratetro.inews.gnews.converters.GXDRToJavaConverter;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;
import com.dratetro.inews.gnews.converters.JavaToGXDRConverter;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;
import com.dratetro.inews.nsml.Form;
import com.dratetro.inews.nsml.InvalidSchemaException;
import com.dratetro.inews.nsml.NSML;
import com.dratetro.inews.nsml.ParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GNEWSStory extends GNEWSPermissionable and implements the Story interface.
 *
 */
public class GNEWSStory extends GNEWSPermissionable implements Story {
	/**
	 * Besides being the parent, it supplies the request handler, the charset for outgoing strings
	 * and the heartbeat timer that each public call resets.
	 */
	protected GNEWSSession mSession = null; //!< Parent session
	/**
	 * Its directory record is the first field of every open, close and duplicate/kill request;
	 * delete also removes this story from its cache.
	 */
	private GNEWSQueue mQueue = null;
	/**
	 * Resolved lazily by getForm and not cleared when the NSML is reloaded or replaced.
	 */
	private Form mStoryForm = null;
	protected NSML mStoryNSML = null;
	/**
	 * Special flag sent by reload's open request. It is SFWRITEALL only while
	 * mIsLockedByThisSession is true, and READONLY otherwise.
	 */
	protected int mCurrentSpecialFlag = 0;
	/**
	 * Returned by getPermissions; only the record-id constructor sets it, so other constructors
	 * leave it at 0.
	 */
	private int mPerms = 0;
	protected boolean mIsLockedByThisSession = false; //!< Indicates the story is locked by this instance of GNEWSStory.
	/**
	 * While true the story has no server record: copy, move and delete throw, lock, unlock and
	 * reload do nothing, and save opens it with SFNEW first.
	 */
	protected boolean mIsNewStory = false;
	/**
	 * Thirteen bytes: a 5-byte stamp, a 5-byte block and a 3-byte record number, the split used by
	 * getQridNoMarkers and getQueueLocatorFromDQRID. Each processed open response replaces it.
	 */
	protected byte[] mDQRid = null;
	/**
	 * Fifteen bytes copied from the last open response and echoed unchanged in close requests;
	 * while null, three zero longs take its place.
	 */
	private byte[] mGuiStoryVersion = null;

	/**
	 * The six name fields are decoded from the info block as UTF-16LE on load and re-encoded with
	 * the session charset by getRealSInfo on save.
	 */
	String mCreatedBy = "";
	String mModifiedBy = "";
	String mLockName = "";
	String mPassWord = "";
	String mModifyDev = "";
	String mForm = "";

	//!< Raw story info bytes that precede and follow the six name fields.
	private byte[] mFirstPartOfSInfo = null;
	/**
	 * Holds the two bytes read after the name fields, written back unchanged by getRealSInfo.
	 */
	private byte[] mLastPartOfSInfo = null;

	/**
	 * For a new story, its record id is sent in place of this story's and SFINSERT is added to the
	 * open flags.
	 */
	private GNEWSStory mStoryAfter; //!< Story after which new story should be inserted.

	/**
	 * A chunk exactly equal to this string ends the NSML body in open responses, and it is
	 * appended after the body in save requests.
	 */
	protected static final String XDR_END_STORY = "<!--||ES-->";

	//! 60 is value for OpenStory
	private static final long ETOPENSTORY = 60;

	//! 62 in CloseStory
	private static final long ETCLOSESTORY = 62;

	//! 75 is value for duplicate story
	private static final long ETDUPSTORIES = 75;

	//! 73 is value for move story
	private static final long ETMOVESTORIES = 73;

	//! 81 is value for kill story
	private static final long ETKILLSTORIES = 81;

	//! Constants.
	static final int SFCUR = 0x01;
	/**
	 * Sent as the generation byte only when opening a new story.
	 */
	private static final int SFNEW = 0x08;
	//!< All storage sections writeable.
	static final int SFWRITEALL = 0x00E0;
	//!< No lock/read only.
	static final int READONLY = 0x0000;
	/**
	 * executeCloseStory writes the literals 0x0001 and 0x0002, which equal SFSAVE and SFQUIT.
	 */
	private static final int SFSAVE = 0x0001;
	private static final int SFQUIT = 0x0002;
	private static final int SFCHECKPOINT = 0x0008;
	/**
	 * For example, a new story inserted after another is opened with SFINSERT | SFCHECKPOINT |
	 * SFSAVE = 0x40 | 0x08 | 0x01 = 0x49.
	 */
	private static final int SFINSERT = 0x0040;
	//! All sections
	static final int SFALLSECTIONS = 0x0000007F;

	/**
	 * The three sizes add up to the 13-byte record id: 5 + 5 + 3.
	 */
	public static final int QSTAMP_SIZE = 5;
	public static final int QRECORD_BLOCK_SIZE = 5;
	public static final int QRECORD_NUMBER_SIZE = 3;

	//! Internal use only
	protected GNEWSStory() {
		// Nothing to do
	}

	/**
	 * Wraps a record that already exists on the server; the NSML argument may be null. In that
	 * case mStoryNSML stays null until a load fills it, and getID, getForm and toString all read
	 * it.
	 */
	protected GNEWSStory(final GNEWSSession aSession, final GNEWSQueue aParentQueue, final byte[] aDQRid,
			final String aStoryHeadAndFieldsAsNSML, final int aPerms) throws SessionLostException,
			NSMLParsingException {
		//Check to make sure the user isn't trying to create a story with bad params.
		if (aSession == null || aParentQueue == null || aDQRid == null) {
			throw new IllegalArgumentException(
					"Cannot pass a null aSession, aParentQueue or aQRec to create a new GNEWSStory.");
		}

		// Thirteen is the 5 + 5 + 3 layout of QSTAMP_SIZE, QRECORD_BLOCK_SIZE and
		// QRECORD_NUMBER_SIZE.
		if (aDQRid.length != 13) {
			throw new IllegalArgumentException("aQRid must be a byte array of exactly 13 characters long.");
		}

		mSession = aSession;
		mQueue = aParentQueue;
		mPerms = aPerms;

		// Leaves the story unlocked with flag 0, so a later reload opens it read-only.
		initializeNewlyRetrievedStory();

		try {
			mDQRid = aDQRid;

			if (aStoryHeadAndFieldsAsNSML != null) {
				mStoryNSML = new NSML(aStoryHeadAndFieldsAsNSML);
			}
		} catch (ParserException pe) {
			// A parse failure disconnects the session before the exception is rethrown, and a
			// schema failure is reported as a lost session.
			mSession.disconnect();
			throw new NSMLParsingException("An error occurred parsing the story's NSML.", pe);
		} catch (InvalidSchemaException ise) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ise);
		}
	}

	//! Package level constructors
	//! Creates a story after a story
	protected GNEWSStory(final GNEWSSession aSession, final GNEWSQueue aParentQueue, final GNEWSStory aStoryAfter)
			throws NSMLParsingException, SessionLostException {
		// Set before initialization so that save's open request, built later in executeOpenStory,
		// inserts relative to this neighbour.
		mStoryAfter = aStoryAfter;
		initializeNewStory(aSession, aParentQueue);
	}

	//! Package level constructors
	protected GNEWSStory(final GNEWSSession aSession, final GNEWSQueue aParentQueue) throws SessionLostException,
			NSMLParsingException {
		initializeNewStory(aSession, aParentQueue);
	}

	/**
	 * Prepares a story that exists only locally. It gets a placeholder record id built from -1, 0
	 * and 0, and an empty NSML. It is marked locked with SFWRITEALL, so save's lock check passes
	 * without a server lock call.
	 */
	protected void initializeNewStory(final GNEWSSession aSession, final GNEWSQueue aParentQueue)
			throws NSMLParsingException, SessionLostException {
		//Check to make sure the user isn't trying to create a story with bad params.
		if (aSession == null) {
			throw new IllegalArgumentException("Cannot create a Story with a null session.");
		}

		if (aParentQueue == null) {
			throw new IllegalArgumentException("Cannot create a Story with a null parent queue.");
		}

		try {
			final ByteArrayOutputStream boStream = new ByteArrayOutputStream();
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(-1));
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(0));
			boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0));
			// Without mStoryAfter, this placeholder is the id sent when save opens the new story.
			mDQRid = boStream.toByteArray();
		} catch (IOException ioe) {
			// Can never be thrown
		}
		mSession = aSession;
		mQueue = aParentQueue;
		mIsNewStory = true;
		// No server lock exists yet; lock() skips new stories, so this flag alone is what lets
		// save proceed.
		mIsLockedByThisSession = true;
		mCurrentSpecialFlag = SFWRITEALL;

		try {
			mStoryNSML = new NSML();
		} catch (ParserException pe) {
			// As in the record-id constructor, both NSML failures disconnect the session first.
			mSession.disconnect();
			throw new NSMLParsingException("An error occurred parsing the story's NSML.", pe);
		} catch (InvalidSchemaException ise) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ise);
		}
	}

	/**
	 * Builds a story from an open-story response the caller already received. The same payload is
	 * parsed twice: once for the story fields and once for the queue. mPerms stays 0.
	 */
	protected GNEWSStory(final ServerResponse aResponse, final GNEWSSession aSession) throws SessionLostException,
			UnknownEntityException, UnauthorizedException, PrivacyLockException, NSMLParsingException {
		initializeNewlyRetrievedStory();

		// Must be set before the response is processed, since reading the payload and any
		// disconnect use the session.
		mSession = aSession;

		try {
			// aLocking is false, so response code 26 still loads the story here. Error codes are
			// thrown before the payload is read.
			processOpenStoryResponse(aResponse, false);
		} catch (AlreadyLockedException ale) {
			// Not expected in this case.
		}

		try {
			// The queue is built from the same payload, read again from its start.
			mQueue = new GNEWSQueue(aSession, aResponse.getPayload());
		} catch (IOException ioe) {
			// A failure to rebuild the queue from the payload ends the session.
			mSession.disconnect();
			throw new SessionLostException("Received an IOException processing response from Server.  "
					+ "Logging out.", ioe);
		}
	}

	/**
	 * Resets the retrieved-story state: not new, not locked and flag 0.
	 */
	private void initializeNewlyRetrievedStory() {
		mIsNewStory = false;
		mIsLockedByThisSession = false;
		mCurrentSpecialFlag = 0;
	}

	/**
	 * Sends a duplicate request naming the destination queue; the story's own state and lock are
	 * unchanged.
	 */
	public void copy(final String aDestinationQueueFullName) throws SessionLostException, UnknownEntityException,
			AlreadyLockedException, UnauthorizedException {
		// Every public operation, except getForm, getLocator and getSession, resets the session
		// heartbeat timer first.
		mSession.resetHeartbeatTimer();
		//Check to make sure the user isn't passing bad params.
		if (aDestinationQueueFullName == null) {
			throw new IllegalArgumentException("Cannot pass null destination queue name into copyStory.");
		}

		if (aDestinationQueueFullName.equals("")) {
			throw new IllegalArgumentException("Cannot pass empty string destination queue name into copyStory.");
		}

		if (mIsNewStory) {
			throw new UnknownEntityException("Story has not been created in the database yet to be copied.",
					UnknownEntityException.EntityType.STORY);
		}

		executeDupOrKillStories(ETDUPSTORIES, aDestinationQueueFullName);
	}

	/**
	 * Sends a kill request. The empty name is ignored because kill requests carry no names, and
	 * the story leaves the queue cache only if the request raised nothing.
	 */
	public void delete() throws SessionLostException, UnknownEntityException, AlreadyLockedException,
			UnauthorizedException {
		mSession.resetHeartbeatTimer();
		if (mIsNewStory) {
			throw new UnknownEntityException("Story has not been created in the database yet to be copied.",
					UnknownEntityException.EntityType.STORY);
		}

		executeDupOrKillStories(ETKILLSTORIES, "");
		mQueue.removeStoryFromCache(this);
	}

	/**
	 * Reads the id from the NSML head, so the value changes whenever a reload or save replaces
	 * mStoryNSML.
	 */
	public String getID() {
		mSession.resetHeartbeatTimer();
		return mStoryNSML.getHead().getStoryID().getValue();
	}

	public Queue getQueue() {
		mSession.resetHeartbeatTimer();
		return mQueue;
	}

	public NSML getStoryNSML() {
		mSession.resetHeartbeatTimer();
		return mStoryNSML;
	}

	public boolean isNewStory() {
		mSession.resetHeartbeatTimer();
		return mIsNewStory;
	}

	//! Package level method to get Q Rec id.
	byte[] getQrid() {
		return mDQRid;
	}

	/**
	 * Opens the story with write access and generation SFCUR. Passing aLocking=true turns a
	 * read-only grant into UnauthorizedException. The local lock state changes only if no
	 * exception was raised. New stories are already locked locally, so nothing is sent for them.
	 */
	public void lock() throws SessionLostException, UnknownEntityException, AlreadyLockedException,
			UnauthorizedException, PrivacyLockException, NSMLParsingException {
		mSession.resetHeartbeatTimer();
		if (!mIsNewStory) {
			final ServerResponse response = executeOpenStory(SFWRITEALL, SFCUR);
			processOpenStoryResponse(response, true);

			mCurrentSpecialFlag = SFWRITEALL;
			mIsLockedByThisSession = true;
		}
	}

	/**
	 * Same request as copy, but with the move event type.
	 */
	public void move(final String aDestinationQueueFullName) throws SessionLostException, UnknownEntityException,
			AlreadyLockedException, UnauthorizedException {
		mSession.resetHeartbeatTimer();
		if (aDestinationQueueFullName == null) {
			throw new IllegalArgumentException("Cannot pass null destination queue name into copyStory.");
		}

		if (aDestinationQueueFullName.equals("")) {
			throw new IllegalArgumentException("Cannot pass empty string destination queue name into copyStory.");
		}

		if (mIsNewStory) {
			throw new UnknownEntityException("Story has not been created in the database yet to be copied.",
					UnknownEntityException.EntityType.STORY);
		}

		executeDupOrKillStories(ETMOVESTORIES, aDestinationQueueFullName);
	}

	/**
	 * Needs a lock held by this session. The NSML is sent with a saving close, which releases the
	 * server lock, and the story is then reloaded read-only.
	 */
	public void save(final NSML aNewNSML) throws SessionLostException, UnknownEntityException,
			StoryNotLockedException, PrivacyLockException, NSMLParsingException {
		mSession.resetHeartbeatTimer();
		if (aNewNSML == null) {
			throw new IllegalArgumentException("Cannot pass null NSML into Story.save.");
		}

		if (!mIsLockedByThisSession) {
			throw new StoryNotLockedException("Cannot save a story that hasn't been locked.");
		}

		// A new story has no server record yet, so it is opened first with SFNEW; that response
		// replaces mDQRid with the server-assigned id. mIsNewStory is cleared only if the response
		// is processed; after AlreadyLocked or Unauthorized the story stays marked new and a
		// StoryNotLockedException is thrown.
		if (mIsNewStory) {
			// The flag arguments are ignored here, because executeOpenStory takes its new-story
			// branch and sends SFNEW with SFWRITEALL.
			final ServerResponse response = executeOpenStory(READONLY, 0);
			try {
				processOpenStoryResponse(response, false);
				mIsNewStory = false;
			} catch (AlreadyLockedException ale) {
				throw new StoryNotLockedException(ale.getMessage());
			} catch (UnauthorizedException ue) {
				throw new StoryNotLockedException(ue.getMessage());
			}
		}

		// Assigned before the close because executeCloseStory serializes mStoryNSML. If the close
		// throws, the new NSML stays in place and the story is still marked locked.
		mStoryNSML = aNewNSML;
		final ServerResponse response = executeCloseStory(true);
		validateCloseStoryResponse(response);
		// The saving close ended the server lock. Resetting the flags first makes reload skip
		// unlockOnly and open read-only, pulling back the server's copy of the id, info block and
		// NSML.
		mCurrentSpecialFlag = READONLY;
		mIsLockedByThisSession = false;
		reload();
	}

	/**
	 * Discards local changes: a non-saving close releases any lock this session holds, then reload
	 * fetches the server version. It does nothing for a new story.
	 */
	public void unlock() throws UnknownEntityException, SessionLostException, PrivacyLockException,
			NSMLParsingException {
		mSession.resetHeartbeatTimer();
		if (!mIsNewStory) {
			unlockOnly();
			reload();
		}
	}

	/**
	 * A rejection with response code 5 raises StoryNotLockedException, which is swallowed. The
	 * local lock flags are therefore cleared whether or not the server still considered the story
	 * locked.
	 */
	private void unlockOnly() throws UnknownEntityException, SessionLostException {
		if (!mIsNewStory && mIsLockedByThisSession) {
			try {

				final ServerResponse response = executeCloseStory(false);
				validateCloseStoryResponse(response);

			} catch (StoryNotLockedException snle) {
				// Do nothing
			}
			mCurrentSpecialFlag = READONLY;
			mIsLockedByThisSession = false;
		}
	}

	/**
	 * Request layout: directory record, record id, info block, version bytes, five flag bytes,
	 * and, only when saving, the NSML chunks plus the end marker. A save sends the real info block
	 * and close flag 0x0001; a release sends a blank block and 0x0002.
	 */
	protected ServerResponse executeCloseStory(final boolean aSave) throws SessionLostException {
		try {
			final ByteArrayOutputStream boStream = new ByteArrayOutputStream();
			int closeFlag = 0;
			if (aSave) {
				closeFlag = 0x0001;
			} else {
				closeFlag = 0x0002;
			}

			boStream.write(mQueue.getDirRec());
			boStream.write(mDQRid);

			if (aSave) {
				// Writes the segments and names captured by the last readStoryInfoFromStream, so a
				// save follows at least one load of this story.
				boStream.write(getRealSInfo());
			} else {
				boStream.write(getBlankSInfo());
			}

			if (mGuiStoryVersion != null) {
				boStream.write(mGuiStoryVersion);
			} else {
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0));
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0));
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0));
			}

			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFCUR));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFWRITEALL));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(closeFlag));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFALLSECTIONS));

			if (aSave) {
				boStream.write(getStoryNSMLAsByteArray());
				boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(XDR_END_STORY, mSession.getCharset(),
						(byte) 2));
			}

			// The event number is compressed by the converter before being passed as the command.
			final byte[] command = JavaToGXDRConverter.compressLong(ETCLOSESTORY);

			return mSession.getRequestHandler().makeRequest(boStream.toByteArray(), command, mSession, true, true);
		} catch (IOException ioe) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ioe);
		} catch (ServerUnavailableException sue) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", sue);
		} catch (NoMoreBytesToReadException nmbtre) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", nmbtre);
		}
	}

	/**
	 * An existing story is sent as record id, generation flag, special flag, two zero bytes and
	 * SFALLSECTIONS. For example, lock sends 1 and 0xE0, and a read-only reload sends 1 and 0. A
	 * new story ignores both arguments and instead sends the record id of itself or of mStoryAfter
	 * with SFNEW, SFWRITEALL and the save flags.
	 */
	protected ServerResponse executeOpenStory(final int aSpecialFlag, final int aGenerationFlag)
			throws SessionLostException {
		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		try {

			boStream.write(mQueue.getDirRec());

			if (mIsNewStory) {
				//Figure out what to write in boStream
				if (mStoryAfter == null) {
					boStream.write(mDQRid);
				} else {
					boStream.write(mStoryAfter.getQrid());
				}

				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFNEW));
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFWRITEALL));
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));

				if (mStoryAfter == null) {
					// SFCHECKPOINT | SFSAVE = 0x08 | 0x01 = 0x09.
					boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFCHECKPOINT | SFSAVE));
				} else {
					boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFINSERT | SFCHECKPOINT | SFSAVE));
				}

				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFALLSECTIONS));
			} else {
				boStream.write(mDQRid);
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(aGenerationFlag));
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(aSpecialFlag));
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SFALLSECTIONS));
			}

			return mSession.getRequestHandler().makeRequest(boStream.toByteArray(),
					JavaToGXDRConverter.compressLong(ETOPENSTORY), mSession, true, true);
		} catch (IOException ioe) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ioe);
		} catch (ServerUnavailableException sue) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", sue);
		} catch (NoMoreBytesToReadException nmbtre) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", nmbtre);
		}
	}

	/**
	 * Reassembles the info block in the order readStoryInfoFromStream parsed it: leading bytes,
	 * six names, trailing bytes. The names may differ in encoding from how they arrived, because
	 * they are written with the session charset but were read as UTF-16LE.
	 */
	private byte[] getRealSInfo() throws IOException {
		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();

		boStream.write(mFirstPartOfSInfo);

		boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(mCreatedBy, mSession.getCharset(), (byte) 2));
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(mModifiedBy, mSession.getCharset(), (byte) 2));
		boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(mLockName, mSession.getCharset(), (byte) 2));
		boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(mPassWord, mSession.getCharset(), (byte) 2));
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(mModifyDev, mSession.getCharset(), (byte) 2));
		boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(mForm, mSession.getCharset(), (byte) 2));

		boStream.write(mLastPartOfSInfo);

		return boStream.toByteArray();
	}

	/**
	 * Builds an info block for a non-saving close: zeroed numeric fields and space-filled names of
	 * 20, 20, 20, 12, 8 and 20 characters, followed by one zero byte.
	 */
	private byte[] getBlankSInfo() throws IOException {
		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		final String twentySpaces = "                    ";
		final String twelveSpaces = "            ";
		final String eightSpaces = "        ";

		boStream.write(JavaToGXDRConverter.javaToGxdrLong(0)); //xdrts;
		boStream.write(JavaToGXDRConverter.javaToGxdrLong(0)); //qrec[3];
		boStream.write(JavaToGXDRConverter.javaToGxdrLong(0)); //qrec[4];
		boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0)); //qrec[5];
		boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0)); //qrec[6];
		boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0)); //qrec[7];
		boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0)); //iWords;
		boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0)); //iLines;
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0)); //iControl;
		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0)); //iFiller;
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(twentySpaces, mSession.getCharset(), (byte) 2)); //cCreatedBy[LNAMESZ]
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(twentySpaces, mSession.getCharset(), (byte) 2)); //cModifiedBy[LNAMESZ]
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(twentySpaces, mSession.getCharset(), (byte) 2)); //cLockModby[LNAMESZ]
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(twelveSpaces, mSession.getCharset(), (byte) 2)); //cPassword[LPASSSZ]
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(eightSpaces, mSession.getCharset(), (byte) 2)); //cModDev[LDEVICESZ]
		boStream.write(JavaToGXDRConverter
				.javaStringToGxdrArray(twentySpaces, mSession.getCharset(), (byte) 2)); //cForm[LFORMSZ]

		boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0)); //iFiller;

		return boStream.toByteArray();
	}

	/**
	 * Splits the NSML text into max-strings of up to 1024 characters. For example, 2500 characters
	 * produce chunks of 1024, 1024 and 452. An empty document produces no chunks, so only the end
	 * marker follows.
	 */
	private byte[] getStoryNSMLAsByteArray() throws IOException {
		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();

		final String storyNSMLAsString = mStoryNSML.toString();

		// Write the NSML in chunks of at most 1024 characters.
		for (int i = 0, charsRead = 0; i < storyNSMLAsString.length(); i += charsRead) {
			charsRead = 1024;
			// On the last pass i + 1024 reaches or passes the length, so the chunk shrinks to the
			// remainder and the loop then ends.
			if (charsRead + i >= storyNSMLAsString.length()) {
				charsRead = storyNSMLAsString.length() - i;
			}
			final String currentString = storyNSMLAsString.substring(i, i + charsRead);
			boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(currentString, mSession.getCharset(),
					(byte) 2));
		}

		return boStream.toByteArray();

	}

	/**
	 * The event type must be ETOPENSTORY or 59, otherwise the session is disconnected. Codes
	 * D_BADDEST and D_NOTEXIST give UnknownEntityException, 5 gives UnauthorizedException, D_BUSY
	 * gives AlreadyLockedException and D_LOCKED gives PrivacyLockException. Only D_RONLY,
	 * D_WIRERONLY and D_SUCCESS load the payload into the members. Any other code disconnects.
	 */
	protected void processOpenStoryResponse(final ServerResponse aResponse, final boolean aLocking)
			throws SessionLostException, UnknownEntityException, AlreadyLockedException, UnauthorizedException,
			PrivacyLockException, NSMLParsingException {
		if (aResponse.getEventType() != ETOPENSTORY && aResponse.getEventType() != 59) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		}

		if (aResponse.getResponseCode() == ServerResponse.D_BADDEST || aResponse.getResponseCode() == ServerResponse.D_NOTEXIST) {
			throw new UnknownEntityException("Unable to find story.", UnknownEntityException.EntityType.STORY);
		} else if (aResponse.getResponseCode() == 5) {
			throw new UnauthorizedException("User does not have access to this story.");
		} else if (aResponse.getResponseCode() == ServerResponse.D_RONLY || aResponse.getResponseCode() == ServerResponse.D_WIRERONLY
				|| aResponse.getResponseCode() == ServerResponse.D_SUCCESS) {
			// Checked before loading, so a lock attempt that only gets read access leaves every
			// member unchanged.
			if (aLocking && aResponse.getResponseCode() == ServerResponse.D_RONLY) {
				throw new UnauthorizedException("Unable to acquire a lock for the Story.");
			}
			updateMembersFromOpenStoryResponse(aResponse);
		} else if (aResponse.getResponseCode() == ServerResponse.D_BUSY) {
			throw new AlreadyLockedException("The story being locked is already locked by another user.");
		} else if (aResponse.getResponseCode() == ServerResponse.D_LOCKED) {
			throw new PrivacyLockException("Unable to open the story.");
		} else {
			//Something went wrong on the server-side.
			//Just kill the session.
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		}
	}

	/**
	 * The event type must be ETOPENSTORY's counterpart ETCLOSESTORY. The listed server errors
	 * disconnect, D_BADDEST and code 5 map to their own exceptions, and every other code returns
	 * normally as success.
	 */
	protected void validateCloseStoryResponse(final ServerResponse aResponse) throws SessionLostException,
			UnknownEntityException, StoryNotLockedException {
		if (aResponse.getEventType() != ETCLOSESTORY) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		}

		if (aResponse.getResponseCode() == ServerResponse.D_ERROR || aResponse.getResponseCode() == ServerResponse.D_BADNSML || aResponse.getResponseCode() == ServerResponse.D_PARTIAL
				|| aResponse.getResponseCode() == ServerResponse.D_UNABLEMAIL || aResponse.getResponseCode() == ServerResponse.D_PRINTMSG) {
			//Something went wrong on the server-side.
			//Just kill the session.
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		} else if (aResponse.getResponseCode() == ServerResponse.D_BADDEST) {
			throw new UnknownEntityException("Unable to find story.", UnknownEntityException.EntityType.STORY);
		} else if (aResponse.getResponseCode() == 5) {
			throw new StoryNotLockedException("Attempting to close a story that a lock was never acquired for.");
		}

	}

	/**
	 * Reads the info block. It copies 3×5 + 5×3 + 2×2 = 34 bytes verbatim, decodes six
	 * length-prefixed UTF-16LE names, then keeps two trailing bytes, so getRealSInfo can rebuild
	 * the block with only the names changed.
	 */
	void readStoryInfoFromStream(final InputStream aInStream) throws IOException, NoMoreBytesToReadException {
		byte[] fiveBytes = new byte[QSTAMP_SIZE];
		byte[] threeBytes = new byte[3];
		byte[] twoBytes = new byte[2];

		ByteArrayOutputStream boStream = new ByteArrayOutputStream();

		aInStream.read(fiveBytes);
		boStream.write(fiveBytes);
		aInStream.read(fiveBytes);
		boStream.write(fiveBytes);
		aInStream.read(fiveBytes);
		boStream.write(fiveBytes);

		aInStream.read(threeBytes);
		boStream.write(threeBytes);
		aInStream.read(threeBytes);
		boStream.write(threeBytes);
		aInStream.read(threeBytes);
		boStream.write(threeBytes);
		aInStream.read(threeBytes);
		boStream.write(threeBytes);
		aInStream.read(threeBytes);
		boStream.write(threeBytes);
		aInStream.read(twoBytes);
		boStream.write(twoBytes);
		aInStream.read(twoBytes);
		boStream.write(twoBytes);

		mFirstPartOfSInfo = boStream.toByteArray();

		// Names are always decoded as UTF-16LE, independent of the session charset.
		mCreatedBy = GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		mModifiedBy = GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		mLockName = GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);

		mPassWord = GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		mModifyDev = GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);
		mForm = GXDRToJavaConverter.gxdrArrayToJavaString(aInStream, "utf-16le", (byte) 2);

		boStream = new ByteArrayOutputStream();
		aInStream.read(twoBytes);
		boStream.write(twoBytes);

		mLastPartOfSInfo = boStream.toByteArray();
	}

	/**
	 * Walks the open-response payload in a fixed order. The full directory record is consumed and
	 * discarded. Then come the 13-byte record id, the info block, 15 version bytes, 15 skipped
	 * bytes and one discarded max-string. Finally the NSML chunks are concatenated until the end
	 * marker and parsed.
	 */
	private void updateMembersFromOpenStoryResponse(final ServerResponse aResponse) throws SessionLostException,
			NSMLParsingException {
		try {
			final ByteArrayInputStream biStream = new ByteArrayInputStream(aResponse.getPayload());

			GNEWSDirectory.readFullDirRecFromStream(biStream, mSession);

			// Replacing the id here is how a new story picks up its server-assigned id during
			// save.
			mDQRid = new byte[13];
			biStream.read(mDQRid);

			readStoryInfoFromStream(biStream);

			/**
			 * Read GUIstoryversion.
			 */
			mGuiStoryVersion = new byte[15];
			biStream.read(mGuiStoryVersion);
			biStream.read(new byte[10]);

			biStream.read(new byte[5]); // Skip the next 5 bytes.

			GXDRToJavaConverter.gxdrMaxStringToJavaString(biStream, "utf-16le", (byte) 2);

			boolean stop = false;
			final StringBuffer tempStoryNSML = new StringBuffer();
			while (!stop) {
				final String nextString = GXDRToJavaConverter.gxdrMaxStringToJavaString(biStream, "utf-16le",
						(byte) 2);
				// Only a chunk exactly equal to the marker stops the loop; a chunk that merely
				// contains it is appended.
				if (XDR_END_STORY.equals(nextString)) {
					stop = true;
				} else {
					tempStoryNSML.append(nextString);
				}
			}

			mStoryNSML = new NSML(tempStoryNSML.toString());
		} catch (IOException ioe) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ioe);
		} catch (NoMoreBytesToReadException nmbtre) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", nmbtre);
		} catch (ParserException pe) {
			// Unlike the constructors, an NSML failure here keeps the session connected.
			throw new NSMLParsingException("An error occurred parsing the story's NSML.", pe);
		} catch (InvalidSchemaException ise) {
			throw new NSMLParsingException("An error occurred validation the story's NSML against the schema.", ise);
		}
	}

	/**
	 * Refetches the story from the server. Because unlockOnly sets mCurrentSpecialFlag to
	 * READONLY, a story this session had locked is closed without saving and reopened read-only.
	 * Reload therefore both drops the lock and discards unsaved local NSML. It does nothing for a
	 * new story.
	 */
	public void reload() throws SessionLostException, UnknownEntityException, PrivacyLockException,
			NSMLParsingException {
		mSession.resetHeartbeatTimer();
		if (!mIsNewStory) {
			if (mIsLockedByThisSession) {
				unlockOnly();
			}

			final ServerResponse response = executeOpenStory(mCurrentSpecialFlag, SFCUR);
			try {
				processOpenStoryResponse(response, false);
			} catch (AlreadyLockedException ale) {
				// Do nothing
			} catch (UnauthorizedException ue) {
				// Do nothing
			}

		}
	}

	/**
	 * Sends one duplicate, move or kill request for this story. It carries the directory record, a
	 * GXDR 1, the raw bytes 1 and 12, and the marker-free record id. Duplicate and move also carry
	 * the destination name, an empty new name and a -1/0/0 triple. The reply must have the same
	 * event type. Codes not checked below count as success.
	 */
	private void executeDupOrKillStories(final long aEventType, final String aDestinationQueueName)
			throws SessionLostException, UnknownEntityException, AlreadyLockedException, UnauthorizedException {
		if (aEventType != ETDUPSTORIES && aEventType != ETMOVESTORIES && aEventType != ETKILLSTORIES) {
			throw new IllegalArgumentException("Invalid Event Type for executeDupOrKillStories.");
		}

		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		try {
			boStream.write(mQueue.getDirRec());
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(1));
			// These two bytes are written raw, not GXDR-encoded.
			boStream.write(1);
			boStream.write(12);

			//Get QRid with no marker bytes.
			boStream.write(getQridNoMarkers());

			if (aEventType != ETKILLSTORIES) {
				boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(aDestinationQueueName,
						mSession.getCharset(), (byte) 2));
				boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString("", mSession.getCharset(),
						(byte) 2)); //newName parameter
			}

			//<!-- timestmp, group, generation-->
			if (aEventType != ETKILLSTORIES) {
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(-1));
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0));
				boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0));
			}

			final ServerResponse response = mSession.getRequestHandler().makeRequest(boStream.toByteArray(),
					JavaToGXDRConverter.compressLong(aEventType), mSession, true, true);

			if (response.getEventType() != aEventType) {
				mSession.disconnect();
				throw new SessionLostException("Lost connection with iNews Server.");
			}

			if (response.getResponseCode() == ServerResponse.D_ERROR || response.getResponseCode() == ServerResponse.D_QONLY || response.getResponseCode() == ServerResponse.D_NOTBATCH
					|| response.getResponseCode() == ServerResponse.D_PURGELOCK || response.getResponseCode() == ServerResponse.D_NOTCOMPLETE) {
				//Something went wrong on the server-side.
				//Just kill the session.
				mSession.disconnect();
				throw new SessionLostException("Lost connection with iNews Server.");
			} else if (response.getResponseCode() == ServerResponse.D_BADDEST) {
				// D_BADDEST is reported as a missing directory because the destination queue name
				// is the thing looked up.
				throw new UnknownEntityException("Unable to find queue with name = " + aDestinationQueueName + ".",
						UnknownEntityException.EntityType.DIRECTORY);
			} else if (response.getResponseCode() == 5) {
				throw new UnauthorizedException("You do not have write access to a queue with name = "
						+ aDestinationQueueName + ".");
			} else if (response.getResponseCode() == ServerResponse.D_BUSY || response.getResponseCode() == ServerResponse.D_LOCKED) {
				throw new AlreadyLockedException("The story being moved/copied is already locked by another user.");
			}

		} catch (IOException ioe) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ioe);
		} catch (ServerUnavailableException sue) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", sue);
		} catch (NoMoreBytesToReadException nmbtre) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", nmbtre);
		} catch (InvalidByteFormatException ibfe) {
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ibfe);
		}
	}

	/**
	 * Splits the 13-byte id into 5, 5 and 3 bytes. Each part is decoded with the GXDR converter
	 * and re-encoded in the form without a marker. A part that fails to decode raises
	 * InvalidByteFormatException, which the caller turns into a lost session.
	 */
	private byte[] getQridNoMarkers() throws IOException, InvalidByteFormatException {
		final ByteArrayInputStream biStream = new ByteArrayInputStream(mDQRid);
		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();

		byte[] qstampOriginal = new byte[QSTAMP_SIZE];
		byte[] sblockOriginal = new byte[QRECORD_BLOCK_SIZE];
		byte[] srecordOriginal = new byte[QRECORD_NUMBER_SIZE];

		biStream.read(qstampOriginal);
		biStream.read(sblockOriginal);
		biStream.read(srecordOriginal);

		boStream.write(JavaToGXDRConverter.javaToGxdrLongNoMarker(GXDRToJavaConverter.gxdrToJavaLong(qstampOriginal)));
		boStream.write(JavaToGXDRConverter.javaToGxdrLongNoMarker(GXDRToJavaConverter.gxdrToJavaLong(sblockOriginal)));
		boStream.write(JavaToGXDRConverter.javaToGxdrShortNoMarker(GXDRToJavaConverter.gxdrToJavaShort(srecordOriginal)));

		return boStream.toByteArray();
	}

	/**
	 * Resolves the form once and caches it. A non-empty form name in the header is looked up
	 * through the session; otherwise the form embedded in the NSML is used. A null result is
	 * returned for a new story but raises UnknownEntityException for an existing one.
	 */
	public Form getForm() throws UnknownEntityException, NSMLParsingException, SessionLostException {
		if (mStoryForm == null) {
			// Get the form name from the story header.
			final String formName = mStoryNSML.getHead().getFormName().getValue();

			if (formName == null || formName.equals("")) {
				// Use the form that comes with the story's NSML document.
				mStoryForm = mStoryNSML.getForm();
			} else {
				mStoryForm = mSession.getFormByName(formName);
			}
		}

		// If we still don't have a valid form, then throw an exception.
		if (mStoryForm == null && !mIsNewStory) {
			throw new UnknownEntityException("Unable to find a valid form for the story.",
					UnknownEntityException.EntityType.FORM);
		}

		return mStoryForm;
	}

	@Override
	protected int getPermissions() {
		return mPerms;
	}

	@Override
	public String toString() {
		// Returns the NSML text, the same string that getStoryNSMLAsByteArray chunks for a save.
		return mStoryNSML.toString();
	}

	/**
	 * Formats a 13-byte id as "stamp.block.record" using the decoded decimal values; for example,
	 * parts decoding to 100, 2 and 3 give "100.2.3". A part that cannot be decoded yields "". A
	 * null id or any other length raises IllegalArgumentException.
	 */
	public static String getQueueLocatorFromDQRID(final byte[] aDQRid) {
		if (aDQRid != null && aDQRid.length == 13) {
			String retval = "";

			try {
				byte[] dqstampBytes = new byte[QSTAMP_SIZE];
				byte[] rsBlockBytes = new byte[QRECORD_BLOCK_SIZE];
				byte[] rsrecordBytes = new byte[QRECORD_NUMBER_SIZE];
				final ByteArrayInputStream biStream = new ByteArrayInputStream(aDQRid);

				biStream.read(dqstampBytes);
				biStream.read(rsBlockBytes);
				biStream.read(rsrecordBytes);

				long dqstamp = ConverterFactory.getInstance().getGXDRToJavaConverter().instanceGxdrToJavaLong(
						dqstampBytes);
				long rsBlock = ConverterFactory.getInstance().getGXDRToJavaConverter().instanceGxdrToJavaLong(
						rsBlockBytes);
				short rsRecord = ConverterFactory.getInstance().getGXDRToJavaConverter().instanceGxdrToJavaShort(
						rsrecordBytes);

				retval = dqstamp + "." + rsBlock + "." + rsRecord;
			} catch (InvalidByteFormatException e) {
				retval = "";
			} catch (IOException e) {
				retval = "";
			}

			return retval;
		}

		throw new IllegalArgumentException("dqrid provided must be 13 bytes long.");
	}

	public Locator getLocator() {
		// Wraps the current id. For a new story that is the placeholder until save replaces it.
		return new GNEWSLocator(mDQRid);
	}

	public Session getSession() {
		return mSession;
	}
}
