/*
 * Extends a directory with the ability to list its children from the server. getChildren makes
 * sure this folder is fully loaded, sends its full record with the ETDIRCHILDREN event, and then
 * parses the reply into listing records. Each record is wrapped as a GNEWSQueue or a GNEWSFolder
 * through overridable factory methods. The copy constructor is what turns a parsed record into a
 * folder, carrying its loaded state over.
 */
package com.dratetro.inews.gnews;

import com.dratetro.inews.Directory;
import com.dratetro.inews.Folder;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.ServerUnavailableException;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GNEWSFolder extends GNEWSDirectory implements Folder {
	/**
	 * Sent as the request event type in getChildren and expected back as the response event type.
	 */
	static final long ETDIRCHILDREN = 12;
	/**
	 * The mDirLevel value that isRootFolder treats as the root; a listing record leaves mDirLevel
	 * at its default of 1.
	 */
	static final int ROOT_DIRECTORY_LEVEL = 0;
	protected GNEWSFolder() {
		super();
	}

	protected GNEWSFolder(
			final GNEWSSession aSession,
			final byte[] aFolderAsBytes
			) throws IOException, SessionLostException {
		super(aSession, aFolderAsBytes);
	}
	
	/**
	 * Copies each field declared in GNEWSDirectory from the source, including mSession and
	 * mIsComplete, so a child built from a listing record stays incomplete and reloads on its
	 * first getChildren call; strings and the session are shared by reference.
	 */
	protected GNEWSFolder (
			final GNEWSDirectory aSourceDir
			) {
		if (aSourceDir == null) {
			throw new IllegalArgumentException("Cannot pass null source dir into GNEWSDirectory constructor.");
		} else {
			this.mSession      = aSourceDir.mSession;
			this.mIsComplete   = aSourceDir.mIsComplete;
			this.mDirLevel     = aSourceDir.mDirLevel;
			this.mDisplines    = aSourceDir.mDisplines;
			this.mFlags        = aSourceDir.mFlags;
			this.mSequence     = aSourceDir.mSequence;
			this.mSons         = aSourceDir.mSons;
			this.mSortfield    = aSourceDir.mSortfield;
			this.mType         = aSourceDir.mType; 
			this.mXflags       = aSourceDir.mXflags; 
			this.mYflags       = aSourceDir.mYflags;
			this.mQid          = aSourceDir.mQid;
			this.mTime         = aSourceDir.mTime;
			this.mPurgint      = aSourceDir.mPurgint; 
			this.mRGroup       = aSourceDir.mRGroup; 
			this.mWGroup       = aSourceDir.mWGroup; 
			this.mEGroup       = aSourceDir.mEGroup;
			this.mSysmbox      = aSourceDir.mSysmbox;
			this.mUsrmbox      = aSourceDir.mUsrmbox;
			this.mFullName     = aSourceDir.mFullName;
			this.mLockname     = aSourceDir.mLockname;
			this.mName         = aSourceDir.mName;
			this.mPasswd       = aSourceDir.mPasswd;
			this.mQForm        = aSourceDir.mQForm; 
			this.mSForm        = aSourceDir.mSForm;
			this.mSortField    = aSourceDir.mSortField;
			this.mSystemNumber = aSourceDir.mSystemNumber;
			this.mCan          = aSourceDir.mCan;
			this.mPerms        = aSourceDir.mPerms;
			this.mInterplay    = aSourceDir.mInterplay;
			this.mOrderName    = aSourceDir.mOrderName;
			this.mDevid        = aSourceDir.mDevid;
			this.mOrderTime    = aSourceDir.mOrderTime;
		}

	}

	public Iterator<Directory> getChildren() throws SessionLostException,
			UnknownEntityException, PrivacyLockException, UnauthorizedException {
		mSession.resetHeartbeatTimer();
		// getDirRec writes fields that a listing record does not supply, so an incomplete folder
		// is reloaded before its record is sent.
		if(!mIsComplete) {
			reload();
		}
		final ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		List<Directory> returnSource = new ArrayList<Directory>();
		try {
			boStream.write(getDirRec());
			ServerResponse response = mSession.getRequestHandler().makeRequest(
					boStream.toByteArray(),
					JavaToGXDRConverter.compressLong(ETDIRCHILDREN),
					mSession, true, true);
			// A reply for another event is treated as a lost connection but, unlike the error code
			// below, does not disconnect.
			if (response.getEventType() != ETDIRCHILDREN) {
				throw new SessionLostException("Lost connection with iNews server.");
			}
			if (response.getResponseCode() == ServerResponse.D_ERROR) {
				mSession.disconnect();
				throw new SessionLostException("Lost connection with iNews server.");
			}
			// An empty reply yields an empty iterator rather than an error.
			if (response.getResponseCode() != ServerResponse.D_EMPTY) {
				final byte[] threeBytes  = new byte[3];	
				ByteArrayInputStream inStream = new ByteArrayInputStream(response.getPayload());
				inStream.read(threeBytes);
				// The payload starts with a three-byte child count, and a zero or negative count
				// skips the loop; each pass reads one listing record from the same stream, so the
				// records must be read in order.
				short numberOfChildren = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
				for (int i = 0; i < numberOfChildren; i++) {
					// Read information off of the stream
					GNEWSDirectory tempDir = getNewDirectory(mSession, inStream, getFullName());
					// Make a new instance of the Directory type found:
					// a queue if it is one, otherwise a folder
					if (tempDir.isQueue()) {
						tempDir = getNewQueue(tempDir);
					} else {
						tempDir = getNewFolder(tempDir);
					}
					returnSource.add(tempDir);
				}
			}
		} catch (IOException ex) {
			mSession.disconnect();
			throw (new SessionLostException("Lost connection with iNews server.", ex));
		} catch (ServerUnavailableException ex) {
			mSession.disconnect();
			throw (new SessionLostException("Lost connection with iNews server.", ex));
		} catch (InvalidByteFormatException ex) {
			mSession.disconnect();
			throw (new SessionLostException("Lost connection with iNews server.", ex));
		} catch (NoMoreBytesToReadException ex) {
			// Running out of payload bytes ends the call without disconnecting, unlike the other
			// failures.
			throw (new SessionLostException("Lost connection with iNews server.", ex));
		}
		// The list is fully built before returning, so iterating never touches the server.
		return returnSource.iterator();
	}
	
	/**
	 * A protected factory, so a subclass can supply its own directory, queue or folder types for
	 * children.
	 */
	protected GNEWSDirectory getNewDirectory(
			GNEWSSession aSession, 
			InputStream aInStream,
			String aParentName) throws SessionLostException, IOException {
		return new GNEWSDirectory(aSession, aInStream, aParentName);
	}
	
	protected GNEWSQueue getNewQueue(GNEWSDirectory aDirectory) {
		return new GNEWSQueue(aDirectory);
	}
	
	protected GNEWSFolder getNewFolder(GNEWSDirectory aDirectory) {
		return new GNEWSFolder(aDirectory);
	}
	
	public boolean isRootFolder() {
		mSession.resetHeartbeatTimer();
		// Only a folder whose mDirLevel is 0, which only a full record can set, counts as the
		// root.
		if(mDirLevel == ROOT_DIRECTORY_LEVEL) {
			return true;
		}
		return false;
	}

}
