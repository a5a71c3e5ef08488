package com.dratetro.inews.gnews;

import com.dratetro.inews.InvalidSearchCriterionException;
import com.dratetro.inews.NSMLParsingException;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.Queue;
import com.dratetro.inews.QueueChangeListener;
import com.dratetro.inews.QueueSearchResult;
import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.Story;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.gnews.converters.GXDRToJavaConverter;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;
import com.dratetro.inews.gnews.converters.JavaToGXDRConverter;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;
import com.dratetro.inews.nsml.Form;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A directory entry that can be read as a queue of stories. getStories pages through the stories,
 * using the QRecs of earlier pages as anchors for the next request.
 */
public class GNEWSQueue
	extends GNEWSDirectory
	implements Queue
{

	/**
	 * The stories of the most recent page returned by getStories.
	 */
	protected List<Story> mLastGetStoryCacheList = null;

	/**
	 * Holds the 32-byte QRec of every story received since the last reset, in order; its tail
	 * matches mLastGetStoryCacheList.
	 */
	protected List<byte[]> mQRecs = null;
	/**
	 * Starts true, since the end of the queue is known only after the end marker arrives.
	 */
	protected boolean mHasNext = true;
	protected boolean mHasPrevious = false;

	// Event Types for queue related events
	static final long ETQOPEN = 0x12L;
	static final long ETQCLOSE = 0x14L;
	static final long ETQGET = 0x16L;
	private static final long ETQFIND = 0x21L;

	// Dflags for iNews directory entries.
	private static final int DFLOCK = 0x02;

	// These should not conflict with any others used in the QGET events.
	private static final int QNEXTREQUEST = 0x00;
	private static final int QTOPREQUEST = 0x02;
	private static final int QBOTREQUEST = 0x03;
	private static final int SLOWFIND = 2;

	static final String XDR_TOP_QUEUE = "<!--||TQ-->";
	static final String XDR_END_QUEUE = "<!--||EQ-->";
	private static final int GUI_QREC_SIZE = 32;
	private static final int DQRID_SIZE = 13;
	private static final int NUMBER_OF_BYTES_IN_GUI_QREC_BEFORE_PERMS = 28;

	/**
	 * Only GNEWSSession should call this. Package level access so that
	 * GNEWSSession can create and return these queues.
	 * 
	 * @param aSession
	 *            The session that the queue exists on.
	 * @param aQueueAsBytes
	 *            The queue as iNews bytes.
	 * @throws IOException
	 * @throws SessionLostException 
	 */
	protected GNEWSQueue(GNEWSSession aSession, byte[] aQueueAsBytes)
			throws IOException, SessionLostException
	{
		super(aSession, aQueueAsBytes);
	}
	
	/**
	 * For the special case when an already complete GNEWSDirectory needs to be
	 * converted into a queue.
	 * 
	 * @param aSourceDir
	 */
	protected GNEWSQueue(GNEWSDirectory aSourceDir)
	{
		if(aSourceDir == null)
		{
			throw new IllegalArgumentException("Cannot pass nulls into GNEWSDirectory constructor.");
		}

		// Fields are assigned, not copied, so mutable values are shared with aSourceDir. Paging
		// state starts at its defaults.
		this.mSession = aSourceDir.mSession;
		this.mIsComplete = aSourceDir.mIsComplete;
		this.mDirLevel = aSourceDir.mDirLevel;
		this.mDisplines = aSourceDir.mDisplines;
		this.mFlags = aSourceDir.mFlags;
		this.mSequence = aSourceDir.mSequence;
		this.mSons = aSourceDir.mSons;
		this.mSortfield = aSourceDir.mSortfield;
		this.mType = aSourceDir.mType;
		this.mXflags = aSourceDir.mXflags;
		this.mYflags = aSourceDir.mYflags;

		this.mQid = aSourceDir.mQid;
		this.mTime = aSourceDir.mTime;
		this.mPurgint = aSourceDir.mPurgint;
		this.mRGroup = aSourceDir.mRGroup;
		this.mWGroup = aSourceDir.mWGroup;
		this.mEGroup = aSourceDir.mEGroup;
		this.mSysmbox = aSourceDir.mSysmbox;
		this.mUsrmbox = aSourceDir.mUsrmbox;
		this.mFullName = aSourceDir.mFullName;
		this.mLockname = aSourceDir.mLockname;
		this.mName = aSourceDir.mName;
		this.mPasswd = aSourceDir.mPasswd;

		this.mQForm = aSourceDir.mQForm;
		this.mSForm = aSourceDir.mSForm;
		this.mSortField = aSourceDir.mSortField;
		this.mSystemNumber = aSourceDir.mSystemNumber;
		this.mCan = aSourceDir.mCan;
		this.mPerms = aSourceDir.mPerms;
		this.mInterplay = aSourceDir.mInterplay;
		this.mOrderName = aSourceDir.mOrderName;
		this.mDevid = aSourceDir.mDevid;
		this.mOrderTime = aSourceDir.mOrderTime;
	}

	protected GNEWSQueue()
	{
	}

	/**
	 * @see com.dratetro.inews.Directory#reload()
	 */
	public void reload() throws SessionLostException,
			UnknownEntityException, PrivacyLockException,
			UnauthorizedException
	{
	    super.reload();
		// Paging state is reset, so the next getStories starts from the top of the queue.
		mQRecs = new ArrayList<byte[]>();
		mLastGetStoryCacheList = new ArrayList<Story>();
		mHasNext = true;
		mHasPrevious = false;
	}

	/**
	 * @see com.dratetro.inews.Queue#canWrite()
	 */
	public boolean canWrite()
	{
		mSession.resetHeartbeatTimer();
		// A write group of 0 means the queue cannot be written.
		if (mWGroup == 0)
			return false;
		else
			return true;
	}

	/**
	 * @see com.dratetro.inews.Queue#createNewStory()
	 */
	public Story createNewStory() throws SessionLostException
	{
		GNEWSStory retval = null;
		mSession.resetHeartbeatTimer();
		try
		{
			retval = new GNEWSStory(mSession, this);
		}
		catch (NSMLParsingException e)
		{
			// A parsing failure on new-story NSML is treated as a lost session, and the session is
			// disconnected before throwing.
			mSession.disconnect();
			throw new SessionLostException(
					"Unable to create a new story.  Parsing of provided NSML failed.  NSML out of synch with XSD.");
		}
		return retval;
	}

	/**
	 * @see com.dratetro.inews.Queue#insertNewStory(com.dratetro.inews.Story)
	 */
	public Story insertNewStory(Story aStoryAfter)
			throws SessionLostException
	{
		GNEWSStory retval = null;
		mSession.resetHeartbeatTimer();
		try
		{
			retval = new GNEWSStory(mSession, this, (GNEWSStory) aStoryAfter);
		}
		catch (NSMLParsingException e)
		{
			mSession.disconnect();
			throw new SessionLostException(
					"Unable to create a new story.  Parsing of provided NSML failed.  NSML out of synch with XSD.");
		}
		return retval;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Queue#getStories(int, com.dratetro.inews.Queue.StoryNavigationDirection)
	 */
	public Iterator<Story> getStories(int aNumberOfStoriesToGet,
			StoryNavigationDirection aNavigation) throws SessionLostException,
			UnknownEntityException, NSMLParsingException
	{
		mSession.resetHeartbeatTimer();
		completeRecord();

		if (aNumberOfStoriesToGet < 1)
		{
			throw new IllegalArgumentException(
					"Cannot call getStories for less then 1 story.");
		}

		if (mLastGetStoryCacheList == null)
		{
			mLastGetStoryCacheList = new ArrayList<Story>();
		}

		byte[] qRec = null;
		boolean anchoredRequestDone = false;

		if (mQRecs == null)
		{
			mQRecs = new ArrayList<byte[]>();
		}

		if (aNavigation == StoryNavigationDirection.PREVIOUS)
		{
			// Find the QRec that they are looking for above the
			// current story and get the stories starting at the
			// QRec. If they ask for a story before the first
			// one, then we will just make the first one the same
			// as the first. (Duplicate stories) This is a slight
			// flaw in the design, but becasue we cannot move the
			// window up, 1 instead of previous there is not
			// much we can do.

			// Trim the end of the list, so that we are at
			// the correct position.
			if (mQRecs.size() > aNumberOfStoriesToGet
					+ mLastGetStoryCacheList.size())
			{
				// Trim the current page plus the requested count, so the last remaining QRec is
				// the one just before the wanted window and a NEXT request from it returns that
				// window. Example: 12 QRecs, last page 5, ask for 5: keep the first 2 and request
				// 5 after QRec index 1. If too few are kept, the list empties and the request
				// falls back to the top of the queue.
				mQRecs = mQRecs.subList(0, mQRecs.size()
						- (aNumberOfStoriesToGet + mLastGetStoryCacheList
								.size()));
			}
			else
			{
				mQRecs = new ArrayList<byte[]>();
			}
		}
		else if (aNavigation == StoryNavigationDirection.SAME)
		{
			if (mQRecs.size() > mLastGetStoryCacheList.size())
			{
				// Drop only the current page so the QRec just before it becomes the anchor and the
				// same page is fetched again. Example: 8 QRecs, last page 3: keep 5, request after
				// index 4.
				mQRecs = mQRecs.subList(0, mQRecs.size()
						- mLastGetStoryCacheList.size());
			}
			else
			{
				mQRecs = new ArrayList<byte[]>();
			}
		}

		// Just in case, if there are no QRecs in the list then we
		// will just look for the first ones.
		while (mQRecs.size() != 0)
		{
			// Stories are requested after the last kept QRec. If the server no longer knows it
			// (codes 11, 19 or 5), that QRec is dropped and the one before it is tried, until the
			// list is empty.
			qRec = mQRecs.get(mQRecs.size() - 1);
			ServerResponse response = executeQGet(qRec, aNumberOfStoriesToGet);
			try
			{
				processStoriesFromQGETResponse(response);
				anchoredRequestDone = true;
				break;
			}
			catch (UnknownEntityException ex)
			{
				// We must be in a queue where another user has
				// deleted an item we had cache. I'm not sure what
				// to do here so lets just remove the first
				// one we got. HOPFULLY that's the one they deleted.
				// The other one's are fine.
				mQRecs.remove(mQRecs.size() - 1);
			}
		}

		// If no anchored request was answered, request from the top of the queue. This also covers
		// the first call and NEXT after a reload.
		if (!anchoredRequestDone && mQRecs.size() == 0)
		{
			processStoriesFromQGETResponse(executeQGet(null,
					aNumberOfStoriesToGet));
		}

		return mLastGetStoryCacheList.iterator();
	}

	private ServerResponse executeQGet(byte[] aQRec, int aNumberOfStoriesToGet)
			throws SessionLostException
	{
		int requestType = -1;
		ByteArrayOutputStream boStream = new ByteArrayOutputStream();

		if (aQRec == null)
		{
			// A top request starts at the first story, so nothing lies before it.
			mHasPrevious = false;
			// If we end up doing this, we always ask for the first
			// one.
			requestType = QTOPREQUEST;
		}
		else
		// Otherwise, we want to go to the same or later ones.
		{
			// Any anchored request implies there are stories above this page.
			// processStoriesFromQGETResponse clears this again if the top marker arrives.
			mHasPrevious = true;
			requestType = QNEXTREQUEST;
		}

		try
		{
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(mQid));

			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(mFlags));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));

			// The story count is sent as an unsigned char.
			boStream.write(JavaToGXDRConverter
					.javaToGxdrUChar(aNumberOfStoriesToGet));
			// Top and bottom requests send a zeroed record in place of a QRec. Other requests send
			// the caller's 32-byte QRec unchanged.
			if ((requestType == QBOTREQUEST) || (requestType == QTOPREQUEST))
			{ // If we want to go to the top or bottom of the queue
				// use this block of code to get the request started
				boStream.write(JavaToGXDRConverter
						.javaToGxdrUChar(requestType));
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L)); // qtime
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L)); // subid
				boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0)); // qseq
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L)); // storyset
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L)); // strytime
				boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L)); // storyid
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0)); // sseq
				boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0)); // storyflags
			}

			else
			{
				boStream.write(JavaToGXDRConverter
						.javaToGxdrUChar(requestType));

				boStream.write(aQRec);
			}
			return mSession.getRequestHandler().makeRequest(
					boStream.toByteArray(),
					JavaToGXDRConverter.compressLong(ETQGET), mSession, true,
					true);
		}
		catch (IOException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.",
					ex);
		}
		catch (ServerUnavailableException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.",
					ex);
		}
		catch (NoMoreBytesToReadException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.",
					ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Queue#getQueueForm()
	 */
	public Form getQueueForm() throws SessionLostException,
			UnknownEntityException, NSMLParsingException
	{
		mSession.resetHeartbeatTimer();
		completeRecord();
		return mSession.getFormByName(mQForm);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Queue#getStoryForm()
	 */
	public Form getStoryForm() throws SessionLostException,
			UnknownEntityException, NSMLParsingException
	{
		mSession.resetHeartbeatTimer();
		completeRecord();
		return mSession.getFormByName(mSForm);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.inews.Queue#isLocked()
	 */
	public boolean isLocked()
	{
		mSession.resetHeartbeatTimer();
		// The queue counts as locked when the DFLOCK bit is set in its directory flags.
		if ((mFlags & DFLOCK) != 0)
			return true;
		else
			return false;
	}

	protected void processStoriesFromQGETResponse(ServerResponse aResponse)
			throws SessionLostException, UnknownEntityException,
			NSMLParsingException
	{
		// A reply to any other event means the request stream is out of step, so the session is
		// dropped.
		if (aResponse.getEventType() != ETQGET)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		}

		if (aResponse.getResponseCode() == ServerResponse.D_ERROR)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		}
		else if ((aResponse.getResponseCode() == ServerResponse.D_NOTEXIST)
				|| (aResponse.getResponseCode() == ServerResponse.D_CANTFIND)
				|| (aResponse.getResponseCode() == 5))
		{
			// For some reason this is occasionally getting thrown. The
			// different handling here doesn't seem to happen when you get an
			// NWNXIST on a list details call. Not sure if this is correct or not.
			throw new UnknownEntityException(
					"Unable to find the current QRec entry.",
					UnknownEntityException.EntityType.STORY);
		}
		else
		{
			// The previous page is cleared only here, after the error codes are checked, so a
			// failed anchor leaves the cache intact for the retry in getStories.
			mLastGetStoryCacheList = new ArrayList<Story>();

			// Code 34 means nothing is returned: all paging state is cleared and both directions
			// report false.
			if (aResponse.getResponseCode() == ServerResponse.D_EMPTY)
			{
				mQRecs = new ArrayList<byte[]>();
				mHasPrevious = false;
				mHasNext = false;
				return;
			}

			byte[] payload = aResponse.getPayload();
			if (payload != null)
			{
				ByteArrayInputStream payloadStream = new ByteArrayInputStream(
						payload);
				boolean finished = false;
				while (finished == false)
				{
					try
					{
						// Each entry is a 3-byte status that must be 0, a 32-byte QRec, then
						// length-prefixed UTF-16LE strings that are joined into the story NSML
						// until a marker string.
						byte[] responseAsBytes = new byte[3];
						int readResult = payloadStream.read(responseAsBytes);

						// The payload ended without a top or end marker, so more stories follow
						// this page.
						if (readResult == -1)
						{
							mHasNext = true;
							return;
						}

						short tempResponseCode = GXDRToJavaConverter
								.gxdrToJavaShort(responseAsBytes);
						if (tempResponseCode != 0)
						{
							mSession.disconnect();
							throw new SessionLostException(
									"Lost connection with iNews Server.");
						}

						byte[] tempQRec = new byte[GUI_QREC_SIZE];
						payloadStream.read(tempQRec);
						// The QRec is added before its story is parsed. mQRecs keeps one entry per
						// story received, in order, which the trimming in getStories relies on.
						mQRecs.add(tempQRec);

						byte[] tempDqrid = getDQridFromQRec(tempQRec);
						int perms = getPermsFromQRec(tempQRec);

						boolean stop = false;
						StringBuffer tempStoryNSML = new StringBuffer();
						while (stop == false)
						{
							try
							{
								String nextString = GXDRToJavaConverter
										.gxdrMaxStringToJavaString(
												payloadStream, "utf-16le",
												(byte) 2);

								if ("<!--||ES-->".equals(nextString))
								{
									Story tempStory = new GNEWSStory(mSession,
											this, tempDqrid, tempStoryNSML
													.toString(), perms);
									addStoryToCache(tempStory);
									stop = true;
									continue;
								}
								
								// A top or end marker closes the last story and the whole payload.
								// End means no later stories; top means no earlier ones.
								if (GNEWSQueue.XDR_END_QUEUE.equals(nextString)|| GNEWSQueue.XDR_TOP_QUEUE.equals(nextString))
								{
									Story tempStory = getNewStory(tempDqrid,
											tempStoryNSML.toString(), perms);
									addStoryToCache(tempStory);
									stop = true;
									finished = true;
									if (GNEWSQueue.XDR_END_QUEUE
											.equals(nextString))
									{
										mHasNext = false;
									}
									else
									{
										mHasPrevious = false;
									}
									continue;
								}

								tempStoryNSML.append(nextString);
							}
							catch (NoMoreBytesToReadException ex)
							{
								mSession.disconnect();
								throw new SessionLostException(
										"Lost connection with iNews Server.", ex);
							}
						}
					}
					catch (IOException ex)
					{
						mSession.disconnect();
						throw new SessionLostException(
								"Lost connection with iNews Server.", ex);
					}
					catch (InvalidByteFormatException ex)
					{
						mSession.disconnect();
						throw new SessionLostException(
								"Lost connection with iNews Server.", ex);
					}
				}
			}
		}
		return;
	}

	/**
	 * Add a story to the cache, if the list is null, the list is created.
	 * 
	 * @param aStory
	 *            Story to add.
	 */
	protected void addStoryToCache(Story aStory)
	{
		if (aStory == null)
		{
			return;
		}

		if (mLastGetStoryCacheList == null)
		{
			mLastGetStoryCacheList = new ArrayList<Story>();
		}

		mLastGetStoryCacheList.add(aStory);
	}

	/**
	 * @param aStory
	 */
	protected void removeStoryFromCache(Story aStory)
	{
		if (mLastGetStoryCacheList != null)
		{
			mLastGetStoryCacheList.remove(aStory);
		}
	}
	
	protected GNEWSStory getNewStory(byte[] aDQRid, String aStoryNSML, int aPerms) throws SessionLostException, NSMLParsingException
	{
		return new GNEWSStory(mSession, this, aDQRid, aStoryNSML, aPerms);
	}

	/**
	 * A queue listed by its folder holds a partial record: no queue id, form names or level. The
	 * full record is loaded before the queue's own requests use them.
	 */
	private void completeRecord() throws SessionLostException, UnknownEntityException
	{
		if (!mIsComplete)
		{
			try
			{
				reload();
			}
			catch (PrivacyLockException ex)
			{
				throw new UnknownEntityException("Unable to read the queue named " + mFullName, ex,
						UnknownEntityException.EntityType.DIRECTORY);
			}
			catch (UnauthorizedException ex)
			{
				throw new UnknownEntityException("Unable to read the queue named " + mFullName, ex,
						UnknownEntityException.EntityType.DIRECTORY);
			}
		}
	}

	/**
	 * @param aQRec
	 *            Byte array for the current QRec entry.
	 * @return
	 * @throws SessionLostException 
	 */
	protected byte[] getDQridFromQRec(byte[] aQRec) throws SessionLostException
	{
		// Any length other than 32 is rejected before reading, so the fixed offsets stay within
		// the array.
		if (aQRec.length != GUI_QREC_SIZE)
		{
			throw new IllegalArgumentException(
					"QRec byte arrays must be exactly " + GUI_QREC_SIZE
							+ " bytes.");
		}

		// The DQrid is the first 13 bytes of the 32-byte QRec.
		byte[] retval = new byte[DQRID_SIZE];
		ByteArrayInputStream biStream = new ByteArrayInputStream(aQRec);
		try
		{
			biStream.read(retval);
		}
		catch(IOException e)
		{
			mSession.disconnect();
			throw new SessionLostException("An unexpected error occurred processing a QRec.", e);
		}
		return retval;
	}

	/**
	 * @param aQRec
	 * @return
	 * @throws SessionLostException 
	 */
	protected int getPermsFromQRec(byte[] aQRec) throws SessionLostException
	{
		if (aQRec.length != GUI_QREC_SIZE)
		{
			throw new IllegalArgumentException(
					"QRec byte arrays must be exactly " + GUI_QREC_SIZE
							+ " bytes.");
		}

		int retval = 0;
		// Permissions are the 2 bytes at offsets 28 and 29, after skipping the first 28 bytes.
		byte[] garbageBytes = new byte[NUMBER_OF_BYTES_IN_GUI_QREC_BEFORE_PERMS];
		byte[] permsAsBytes = new byte[2];

		ByteArrayInputStream biStream = new ByteArrayInputStream(aQRec);
		try
		{
			biStream.read(garbageBytes);
			biStream.read(permsAsBytes);
			retval = GXDRToJavaConverter.gxdrToJavaInt(permsAsBytes);
		}
		catch(IOException e)
		{
			mSession.disconnect();
			throw new SessionLostException("An unexpected error occurred processing a QRec.", e);
		}
		catch(InvalidByteFormatException e)
		{
			mSession.disconnect();
			throw new SessionLostException("An unexpected error occurred processing a QRec.", e);
		}
		return retval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.inews.Queue#hasNext()
	 */
	public boolean hasNext()
	{
		mSession.resetHeartbeatTimer();
		return this.mHasNext;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.inews.Queue#hasPrevious()
	 */
	public boolean hasPrevious()
	{
		mSession.resetHeartbeatTimer();
		return this.mHasPrevious;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.dratetro.inews.Queue#searchForStories(Story, String)
	 */
	public QueueSearchResult searchForStories(Story aStartFromStory,
			String aCriterion) throws SessionLostException,
			UnknownEntityException, InvalidSearchCriterionException,
			NSMLParsingException
	{
		mSession.resetHeartbeatTimer();
		completeRecord();

		if ((aStartFromStory != null) && (aStartFromStory.isNewStory() == true))
		{
			throw new IllegalArgumentException(
					"Cannot pass a New Story in as the aStartFromStory in searchForStories.");
		}

		if (aCriterion == null)
		{
			throw new IllegalArgumentException(
					"Cannot search against a null criterion in searchForStories.");
		}

		if (aCriterion.length() <= 0)
		{
			throw new IllegalArgumentException(
					"Cannot search against a 0 length criterion string in searchForStories.");
		}

		if (aCriterion.length() > 60)
		{
			throw new IllegalArgumentException(
					"Cannot search against a criterion longer then 60 characters in searchForStories.");
		}

		// The criterion is right-padded with spaces to exactly 60 characters, e.g. "fire" is sent
		// as "fire" followed by 56 spaces.
		StringBuffer buf = new StringBuffer(aCriterion);
		while (buf.length() < 60)
		{
			buf.append(" ");
		}
		String paddedCriterion = buf.toString();

		QueueSearchResult retval = null;

		ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		try
		{
			// ** Construct the Qrid.
			byte[] currentQrid = null;

			// With no start story, a Qrid with qtime -1, storyid 0 and useq 0 is sent to search
			// from the start of the queue.
			if (aStartFromStory == null)
			{
				ByteArrayOutputStream tempOStream = new ByteArrayOutputStream();
				// qtime
				tempOStream.write(JavaToGXDRConverter.javaToGxdrLong(-1L));
				// storyid
				tempOStream.write(JavaToGXDRConverter.javaToGxdrLong(0L));
				// useq
				tempOStream
						.write(JavaToGXDRConverter.javaToGxdrShort((short) 0));

				currentQrid = tempOStream.toByteArray();
			}
			else
			{
				currentQrid = ((GNEWSStory) aStartFromStory).getQrid();
			}

			// Make the actual request.
			boStream.write(this.getDirRec());
			boStream.write(currentQrid);
			boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) -1));

			// ** Not actually used in the FIND call.
			// ** BECAUSE THIS AND ALL OF THE OTHERS IS UNDOCUMENTED
			// ** WE ARE JUST LEAVING THE DEFAULTS IN THESE PLACES.
			// qtime
			boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0));

			// dqrid
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(SLOWFIND));
			byte[] criterionAsBytes = JavaToGXDRConverter
					.javaStringToGxdrArray(paddedCriterion, mSession
							.getCharset(), (byte) 2);
			boStream.write(criterionAsBytes);

			ServerResponse response = mSession.getRequestHandler()
					.makeRequest(boStream.toByteArray(),
							JavaToGXDRConverter.compressLong(ETQFIND),
							mSession, true, true);
			// The unpadded criterion is passed on so that a continued search pads it again.
			retval = processFindResoponse(response, aCriterion);
		}
		catch (IOException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.",
					ex);
		}
		catch (ServerUnavailableException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.",
					ex);
		}
		catch (NoMoreBytesToReadException ex)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.",
					ex);
		}
		return retval;
	}

	/**
	 * Processes the response from a Find request.
	 * 
	 * @param aResponse
	 * @param aCriterion 
	 * @return
	 * @throws SessionLostException 
	 * @throws UnknownEntityException 
	 * @throws InvalidSearchCriterionException 
	 * @throws NSMLParsingException
	 */
	private QueueSearchResult processFindResoponse(ServerResponse aResponse, String aCriterion) 
	throws SessionLostException, UnknownEntityException, InvalidSearchCriterionException, NSMLParsingException
	{
		QueueSearchResult retval = null;

		// A reply to any other event means the request stream is out of step, so the session is
		// dropped.
		if (aResponse.getEventType() != ETQFIND)
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		}

		if ((aResponse.getResponseCode() == ServerResponse.D_ERROR)
				|| (aResponse.getResponseCode() == ServerResponse.D_BADARG))
		{
			mSession.disconnect();
			throw new SessionLostException("Lost connection with iNews Server.");
		}
		else if (aResponse.getResponseCode() == ServerResponse.D_BADDEST)
		{
			throw new UnknownEntityException(
					"Unable to find the queue named " + this.mFullName, UnknownEntityException.EntityType.DIRECTORY);
		}
		else if (aResponse.getResponseCode() == ServerResponse.D_SYNTAX)
		{
			throw new InvalidSearchCriterionException("Invalid search criterion provided.");
		}
		else
		{
			if (aResponse.getResponseCode() == ServerResponse.D_SUCCESS)
			{
				byte[] guiQRec = aResponse.getPayload();
				byte[] qrid = getDQridFromQRec(guiQRec);
				int perms = this.getPermsFromQRec(guiQRec);
				Story tempStory = new GNEWSStory(mSession, this, qrid, null, perms);
				
				try
				{
					tempStory.reload();
					retval = new QueueSearchResult(tempStory, QueueSearchResult.QueueSearchResultStatus.FOUND);
				}
				catch(PrivacyLockException e)
				{
					// The match is privacy locked; continue searching after it.
					retval = searchForStories(tempStory, aCriterion);
				}
			}
			else if (aResponse.getResponseCode() == ServerResponse.D_WORKING)
			{
				byte[] guiQRec = aResponse.getPayload();
				byte[] qrid = getDQridFromQRec(guiQRec);
				int perms = this.getPermsFromQRec(guiQRec);
				Story tempStory = new GNEWSStory(mSession, this, qrid, null, perms);
				try
				{
					// Code 81 returns the story where the search stopped, so a privacy lock on it
					// is ignored; only its position is used.
					tempStory.reload();
				}
				catch(PrivacyLockException e)
				{
				}
				retval = new QueueSearchResult(tempStory, QueueSearchResult.QueueSearchResultStatus.NOTFOUND_NOTEND);
			}
			else if (aResponse.getResponseCode() == ServerResponse.D_CANTFIND)
			{
				retval = new QueueSearchResult(null, QueueSearchResult.QueueSearchResultStatus.NOTFOUND_END);
			}
		}
		// Response codes not handled above return null.
		return retval;
	}

	/**
	 * @see com.dratetro.inews.Queue#addQueueChangeListener(QueueChangeListener)
	 */
	public void addQueueChangeListener(QueueChangeListener aListener) throws SessionLostException, UnknownEntityException
    {
		if(aListener == null)
		{
		    throw new IllegalArgumentException("Cannot pass null listener into addQueueChangeListener.");
		}

	    // The queue is opened on the server only for its first listener. A nonzero reply throws
	    // before the listener is registered.
	    completeRecord();
	    if(mSession.getQueueNotificationPublisher().isQueueListener(mQid) == false)
		{
	       try {
	           ServerResponse response = mSession.getRequestHandler().makeRequest(getDirRec(),
	                 (JavaToGXDRConverter.compressLong(ETQOPEN)), mSession, true, true);
	       
	           if(response.getResponseCode()!=ServerResponse.D_SUCCESS){
	               throw new UnknownEntityException("Unable to register for queue changes: Queue is no longer available.", UnknownEntityException.EntityType.DIRECTORY);
	           }

	           // The queue is now open on the server; register the first listener.
	           mSession.getQueueNotificationPublisher().addQueueChangeListener(mQid, aListener);   
	       } catch (NoMoreBytesToReadException e) {
	           mSession.disconnect();
	           throw new SessionLostException("Lost connection with iNews Server.", e);
	       } catch (ServerUnavailableException e) {
	           mSession.disconnect();
	           throw new SessionLostException("Lost connection with iNews Server.", e);
	       } catch (IOException e) {
	           mSession.disconnect();
	           throw new SessionLostException("Lost connection with iNews Server.", e);
	       }
		}else{
		    mSession.getQueueNotificationPublisher().addQueueChangeListener(mQid, aListener);
		}
    
    }

	/**
	 * @see com.dratetro.inews.Queue#removeQueueChangeListener(QueueChangeListener)
	 */
	public void removeQueueChangeListener(QueueChangeListener aListener) throws SessionLostException
	{
	    // A null listener is ignored, and nothing is sent to the server.
	    if(aListener == null){
	        return;
	    }
	    
	    mSession.getQueueNotificationPublisher().removeQueueChangeListener(mQid, aListener);
	    
		// The queue is closed on the server once its last listener is removed; the reply is not
		// checked.
		if(mSession.getQueueNotificationPublisher().isQueueListener(mQid) == false){
		    try {
                mSession.getRequestHandler().makeRequest(getDirRec(),
                      (JavaToGXDRConverter.compressLong(ETQCLOSE)), mSession, true, true);
            } catch (NoMoreBytesToReadException e) {
                mSession.disconnect();
                throw new SessionLostException("Lost connection with iNews Server.", e);
            } catch (ServerUnavailableException e) {
                mSession.disconnect();
                throw new SessionLostException("Lost connection with iNews Server.", e);
            } catch (IOException e) {
                mSession.disconnect();
                throw new SessionLostException("Lost connection with iNews Server.", e);
            }
		}
	}
}
