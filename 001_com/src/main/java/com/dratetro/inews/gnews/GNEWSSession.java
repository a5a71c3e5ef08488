package com.dratetro.inews.gnews;

import com.dratetro.inews.AuthenticationException;
import com.dratetro.inews.Directory;
import com.dratetro.inews.Locator;
import com.dratetro.inews.Message;
import com.dratetro.inews.NSMLParsingException;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.Queue;
import com.dratetro.inews.SearchErrorException;
import com.dratetro.inews.SearchResultsListener;
import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.Story;
import com.dratetro.inews.UnableToDeliverMessageException;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.UnsupportedVersionException;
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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class GNEWSSession implements Session {
	/**
	 * Caches the Username used to log into this Session.
	 */
	protected String							mUsername									= "";
	/**
	 * Caches the Password used to log into this Session.
	 */
	protected String							mPassword									= "";
	/**
	 * Caches the Servername used to log into this Session.
	 */
	protected String							mServername									= "";
	/**
	 * The heartbeat timer that keeps the connection alive.
	 */
	protected Timer								mHeartbeatTimer								= null;
	/**
	 * The heartbeat timer task that actually performs the heartbeat to keep the connection alive
	 */
	protected TimerTask							mHeartbeatTimerTask							= null;
	/**
	 * The Socket that this Session is using to talk to the iNEWS server
	 */
	protected Socket							mSocket										= null;
	/**
	 * The InputStream connected to the current Socket, mSocket.
	 */
	protected InputStream						mInStream									= null;
	/**
	 * The OutputStream connected to the current Socket, mSocket.
	 */
	protected OutputStream						mOutStream									= null;
	/**
	 * A byte representation of the current ClientType this Session is using.
	 */
	protected byte								mCurrentClientType							= -1;
	/**
	 * Caches value defining whether or not this Session is currently connected. False until a successful login. False again after a call to disconnect().
	 */
	protected boolean							mConnected									= false;
	/**
	 * Caches value defining whether or not this Session is currently logging in.
	 */
	protected boolean							mIsLoggingIn								= false;
	/**
	 * This Thread is constantly reading from the Socket InputStream mInStream for incoming server data. It determines whether the response received are Server notifications or Server responses to Client requests.
	 */
	protected ServerSocketReader				mSocketReader;
	/**
	 * Handles fireing Notification Events out to Reporters of type QueueNotification.
	 */
	private GNEWSQueueNotificationPublisher		mQueueNotificationPublisher;
	/**
	 * Handles notification messages differently based on its type.
	 */
	private SystemNotificationHandler			mNotificationHandler;
	/**
	 * Reads all notifications and other incoming data (from calls to Directory.update) from an InputStream connected to the iNews server via a Socket. This instance is constantly checking the InputStream for new data.
	 */
	private SystemNotificationReader			mNotificationReader;
	/**
	 * Handles making all requests to the iNews server and returning all responses to the requester.
	 */
	private ServerRequestHandler				mRequestHandler;
	/**
	 * We'll have one SearchHandler per Session.  This class is used to provide the Session interface's implementation for performing and canceling searches.
	 */
	protected SearchHandler 					mSearchHandler;
	/**
	 * We're keeping one MessageHandler per Session to handle the mechanism for sending and retrieving messages.
	 */
	protected MessageHandler					mMessageHandler;
	/**
	 * The server defined "word length"---the maximum length an object name that's "long" (bigger than this number) cannot be.  Names shorter can be in the newsdir record.
	 */
	protected int								mWordLength									= -1;
	/**
	 * The speed at which the server reads records from disk.
	 */
	protected short								mReadRate									= -1;
	/**
	 * Delay in milliseconds before the heartbeat task runs.
	 */
	public static final long					HEARTBEAT_TIMER_TASK_DELAY					= 20 * 60 * 1000;
	/**
	 * The port number that iNEWS listens on.
	 */
	protected static final int					INEWS_SERVER_PORT							= 1019;
	/**
	 * System property that sets another port than INEWS_SERVER_PORT.
	 */
	public static final String					SERVER_PORT_PROPERTY						= "com.dratetro.inews.port";
	/**
	 * Length of a Username to send to the iNEWS server.
	 */
	protected static final int					UNAMESZ										= 20;
	/**
	 * Length of a Password to send to the iNEWS server.
	 */
	protected static final int					PASSWDSZ									= 12;
	/**
	 * Length of a Destination to send to the iNEWS server.
	 */
	protected static final int					DESTSZ										= 63;
	/**
	 * Length of the RealName to send to the iNEWS server.
	 */
	protected static final int					REALNAMESZ									= 40;
	/**
	 * Sent as the second byte of the handshake packet.
	 */
	protected static final byte					WS_FIRSTTRY									= 10;
	// Token code for default form.
	protected static final byte			  		W_DEFAULT_FORM								= 18;
	// Value for setting the token table to a new value (webservices).
	protected static final byte					W_AS_BYTE									= 87;
	// Token code for post to web queue.
	protected static final byte					Q_POST_TO_WEB								= 31;
	// Value for setting the token table to a new value (postToWeb).
	protected static final byte					Q_AS_BYTE									= 81;
	// Response code for the server telling the client that it must try another session in order to login to iNEWS.
	protected static final byte					WS_TRYOTHER									= 5;
	// Response code for the server telling the client that all sessions are being used and no more are available.
	protected static final byte					WS_NONEAVAIL								= 6;
	// Response code for the server telling the client that there are no sessions for this client type configured.
	protected static final byte					WS_NONECONFIG								= 3;
	// Response code for the server telling the client that the server is currently offline.
	protected static final byte					WS_OFFLINE									= 2;
	// Response code for the server telling the client that the version number was acceptable.
	protected static final byte					WS_ACCEPTED									= 4;
	// Event type code for Set Protocol Level.
	protected static final short				ETSETPROTOCOLLEVEL							= 1;
	// Event type code for a login.
	protected static final long					ETLOGIN										= 4;
	// Event type code for a logout.
	protected static final long					ETLOGOUT									= 6;
	// Event type code for a dir get request.
	protected static final long					ETDIRGET									= 10;
	// Event type code for getting a token meaning.
	protected static final long					ETGETTOKEN									= 127;
	// Event type code for getting a form by name.
	protected static final long					ETGETFORM									= 25;
	// Event type code for getting a story by Locator.
	protected static final long					ETGETSTORY									= 59;
	// Event type code for getting ETGO data.
	protected static final long					ETGO										= 2;
	// Supported GXDR protocol level.
	protected static final short				XDR_PROTOCOL_LEVEL							= 8;
	// Constant for passing a Java client, which becomes WebServices, to the server when connecting.
	protected static final byte					WEBSERVICES_API_CLIENT_TYPE					= 32;
	// Constant for passing an Interplay client, which is NRCS Instinct, to the server when connecting.
	protected static final byte					INTERPLAY_INSTINCT_CLIENT_TYPE				= 33;
	// Number of bytes per char in a String going to or coming from the iNews server.
	protected static final byte					CHARSIZE									= 2;
	// Client version string.
	protected static final String				CLIENT_VERSION								= "3.0";
	// com.dratetro.inews.gnews.GNEWSSession uses utf-16le encoding when converting a String to and from a byte array.
	protected static final String				CHARSET_NAME								= "utf-16le";
	// The value to use for setting the SO_TIMEOUT on the Socket instance used in a call to Socket.setSoTimeout.
	protected static final int					SOCKET_SO_TIMEOUT							= 5000;
	// The string to send to ensure that an implementation version will always be sent with calls to checkClientVersion()
	protected static final String				IMPLEMENTATION_VERSION_UNAVAILABLE			= "implementation version unavailable";
	// Signifies that Listeners should act on behavior coming from the local system, versus from remote Listeners.
	protected static final int					LOCAL_SYSTEM								= 0;
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#connect(java.lang.String, java.lang.String, java.lang.String, com.dratetro.inews.Session.ClientType)
	 */
	public void connect(String aUsername, String aPassword, String aServername, Session.ClientType aClientType) throws ServerUnavailableException, AuthenticationException {
		// Need to talk to the server.  In doing so, if an exception occurs, we can nullify the response by making a call to disconnect().
		if ((aUsername == null) || (aPassword == null) || (aServername == null) || (aClientType == null) || (aUsername.equals("")) || (aPassword.equals("")) || (aServername.equals(""))) {
			throw new IllegalArgumentException("Must provide all of username, password or servername.");
		}
		else {
			try {
				// Cache the input values for the login.
				mUsername = aUsername;
				mPassword = aPassword;
				mServername = aServername;
				// Determine the Client Type byte for the writing to the iNews server.
				setClientType(aClientType);
				// Login to the iNews server for real
				initializeSession();
			}
			catch (ServerUnavailableException ex) {
				disconnect();
				throw ex;
			}
			catch (AuthenticationException ex) {
				disconnect();
				throw ex;
			}
			catch (UnsupportedVersionException ex) {
				// If the version we're reporting isn't supported by the iNews server, we won't happily cause the connection to result in mConnected.
				disconnect();
				throw new AuthenticationException(ex.getMessage());
			}
		}
	}
	
	/**
	 * Converts aClientType into the constant byte value it translates to that is understood by the iNews server.
	 * 
	 * @param aClientType
	 *            The client type of this Session.
	 */
	protected void setClientType(Session.ClientType aClientType) {
		if (aClientType == Session.ClientType.WEBSERVICE) {
			mCurrentClientType = WEBSERVICES_API_CLIENT_TYPE;
		}
		else if (aClientType == Session.ClientType.INSTINCT) {
			mCurrentClientType = INTERPLAY_INSTINCT_CLIENT_TYPE;
		}
		else {
			throw new IllegalArgumentException("Invalid client type: " + aClientType + " provided");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#getDirectoryByFullName(java.lang.String)
	 */
	public Directory getDirectoryByFullName(String aFullName) throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException {
		resetHeartbeatTimer();
		if (aFullName == null) {
			throw new IllegalArgumentException("Cannot pass null directory name into getDirectoryByFullName.");
		}
		else {
			GNEWSDirectory retval = null;
			ServerResponse response = getDirectoryAsResponse(aFullName);
			try {
				retval = getNewDirectory(response);
				retval = retypeDirectoryToSubclass(retval);
			}
			catch (IOException ex) {
				disconnect();
				throw new SessionLostException("Lost connection with iNews Server.", ex);
			}
			return retval;
		}
	}
	
	/**
	 * Returns a new instance of GNEWSDirectory from aResponse.  Overriding this method allows for testing of other functions in this class.
	 * 
	 * @param aResponse
	 *            A ServerResponse to return from an ET Dir Get message.
	 * 
	 * @throws SessionLostException
	 * @throws IOException
	 * @see com.dratetro.inews.Session#getDirectoryByFullName(java.lang.String)
	 */
	protected GNEWSDirectory getNewDirectory(ServerResponse aResponse) throws SessionLostException, IOException {
		return new GNEWSDirectory(this, aResponse.getPayload());
	}
	
	/**
	 * This method checks the type of Directory we've retreived and changes it over to a subclass of GNEWSDirectory understood by this API.
	 * 
	 * @param aDirectoryToRetype
	 *            Directory to transform in to a more accurate subclass--GNEWSQueue or GNEWSFolder.
	 * 
	 * @return A directory of type GNEWSQueue or GNEWSFolder.
	 */
	protected GNEWSDirectory retypeDirectoryToSubclass(GNEWSDirectory aDirectoryToRetype) {
		GNEWSDirectory retval = null;
		// If the Directory returned is identified as a Queue, change retval to the Queue.
		if (aDirectoryToRetype.isQueue()) {
			retval = new GNEWSQueue(aDirectoryToRetype);
		}
		else {
			retval = new GNEWSFolder(aDirectoryToRetype);
		}
		return retval;
	}
	
	/**
	 * Returns a ServerResponse object from the iNews Server in response to the Get Directory request.
	 * 
	 * @param aFullName
	 *            The full directory name to return from iNews.
	 * 
	 * @return A ServerResponse to return from an ET Dir Get message.
	 * 
	 * @throws SessionLostException
	 * 
	 * @see com.dratetro.inews.Session#getDirectoryByFullName(java.lang.String)
	 */
	protected ServerResponse getDirectoryAsResponse(String aFullName) throws SessionLostException, UnknownEntityException, PrivacyLockException, UnauthorizedException {
		ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		ServerResponse retval = null;
		try {
			if (aFullName == null) {
				throw new IllegalArgumentException("Full name of a Directory cannot be null.");
			}
			boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(aFullName, getCharset(), CHARSIZE));
			retval = getRequestHandler().makeRequest(boStream.toByteArray(), JavaToGXDRConverter.compressLong(ETDIRGET), this, true, true);
			if (retval.getEventType() != ETDIRGET) {
				disconnect();
				throw new SessionLostException("Lost connection with the iNews server.");
			}
			else if (retval.getResponseCode() == 5) {
				// GNEWS sends 0x0h 0x05 when we don't have group access.
				throw new UnauthorizedException("User doesn't have group access to the directory named " + aFullName);
			}
			// ResponseCode of 12 means that no directory with name aFullName was found.
			else if (retval.getResponseCode() == ServerResponse.D_BADDEST) {
				throw new UnknownEntityException("Unable to find a directory named " + aFullName, UnknownEntityException.EntityType.DIRECTORY);
			}
			else if (retval.getResponseCode() == ServerResponse.D_LOCKED) {
				// Privacy locked directories get a w_privlock response.
				throw new PrivacyLockException("The directory named " + aFullName + " is privacy locked.");
			}
		}
		catch (IOException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (NoMoreBytesToReadException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		return retval;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#getMessage()
	 */
	public Message getMessage() throws SessionLostException {
		return getMessageHandler().getMessage();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#sendMessage(com.dratetro.inews.Message)
	 */
	public void sendMessage(Message aMessage) throws SessionLostException, UnableToDeliverMessageException {
		getMessageHandler().sendMessage(aMessage);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#hasNewMessage()
	 */
	public boolean hasNewMessage() throws SessionLostException {
		return getMessageHandler().hasNewMessage();
	}
	
	protected MessageHandler getMessageHandler() {
		if(mMessageHandler == null) {
			mMessageHandler = new MessageHandler(this);
		}
		return mMessageHandler;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#getServerName()
	 */
	public String getServerName() {
		resetHeartbeatTimer();
		return mServername;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#disconnect()
	 */
	public void disconnect() {
		try {
			if (mConnected && (mOutStream != null)) {
				getRequestHandler().makeRequest(JavaToGXDRConverter.javaToGxdrUChar(0), JavaToGXDRConverter.compressLong(ETLOGOUT), this, false, true);
			}
		}
		catch (IOException ex) {
		}
		catch (NoMoreBytesToReadException ex) {
		}
		catch (ServerUnavailableException ex) {
		}
		mConnected = false;
		postLogout();
	}
	
	/**
	 * Resets the heartbeat mechanism, mHeartbeatTimer and mHeartbeatTimerTask.  mHeartbeatTimerTask is scheduled to run after HEARTBEAT_TIMER_TASK_DELAY milliseconds.
	 *
	 */
	public void resetHeartbeatTimer() {
		// Cancel the pending task and purge it from the existing timer, or create a new timer if there is none.
		if ((mHeartbeatTimer != null) && (mHeartbeatTimerTask != null)) {
			mHeartbeatTimerTask.cancel();
			mHeartbeatTimer.purge();
		}
		else {
			if (mHeartbeatTimer != null) {
				mHeartbeatTimer.cancel();
			}
			// The heartbeat timer will be set to a daemon type thread.
			mHeartbeatTimer = getNewTimer();
		}
		mHeartbeatTimerTask = getNewHeartbeatTimerTask();
		mHeartbeatTimer.schedule(mHeartbeatTimerTask, HEARTBEAT_TIMER_TASK_DELAY);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#isConnected()
	 */
	public boolean isConnected() {
		resetHeartbeatTimer();
		return mConnected;
	}
	
	/**
	 * @return The OutputStream this Session uses to talk to the iNews server.
	 */
	protected OutputStream getOutputStream() {
		return mOutStream;
	}
	
	/**
	 * @return The InputStream this Session uses to talk to the iNews server.
	 */
	protected InputStream getInputStream() {
		return mInStream;
	}
	
	/**
	 * Returns the Charset use to convert String's passed to iNews over the wire as byte arrays.
	 * 
	 * @return The Charset for the character encoding type used when sending Strings to iNews over the wire.
	 */
	protected Charset getCharset() {
		return Charset.forName(CHARSET_NAME);
	}
	
	/**
	 * Opens a Socket to aServername first adding "-a" to it.  If no connection to aServername "-a" can be made, "-b" is added to the servername and tried.  If there is still no connection, "-c" is added... then "-d".  If no connection can be made, a ServerUnavailableException is thrown.
	 * 
	 * @param aServername
	 *            The server's short name to authorize connections with.
	 * 
	 * @param aIterationNumber
	 *            1 for the first iteration, up to 4.  Each retry recurses with aIterationNumber + 1.
	 */
	protected void handshakeWithServer(String aServername, int aIterationNumber) throws ServerUnavailableException {
		if ((aServername == null) || aServername.equals("")) {
			throw new IllegalArgumentException("Servername must be provided to handshakeWithServer.");
		}
		else if ((aIterationNumber < 1) || (aIterationNumber > 4)) {
			throw new IllegalArgumentException("Iteration number must be between 1 and 4, inclusive.");
		}
		else {
			InetAddress address = null;
			// Translate the servername to lower case before trying it out.
			String preparedServername = aServername.toLowerCase();
			String remainingNameAfterServername = "";
			boolean performIteration = true;
			if (preparedServername.indexOf(".") > -1) {
				remainingNameAfterServername = preparedServername.substring(preparedServername.indexOf("."));
				preparedServername = preparedServername.substring(0, preparedServername.indexOf("."));
			}
			// Check to see if the servername already carries a session suffix, and determine whether or not we should iterate in this method.
			if (preparedServername.endsWith("-a") || preparedServername.endsWith("-b") || preparedServername.endsWith("-c") || preparedServername.endsWith("-d")) {
				// Don't re-iterate server
				performIteration = false;
			}
			else {
				// Maximum length for server name is 8.  That's trimmed if larger, then -a -b -c or -d is added.
				if (preparedServername.length() > 8) {
					preparedServername = preparedServername.substring(0, 8);
				}
				// Now add the necessary extension to the servername to connect with.
				if (aIterationNumber == 1) {
					preparedServername += "-a";
				}
				else if (aIterationNumber == 2) {
					preparedServername += "-b";
				}
				else if (aIterationNumber == 3) {
					preparedServername += "-c";
				}
				else if (aIterationNumber == 4) {
					preparedServername += "-d";
				}
			}
			preparedServername += remainingNameAfterServername;
			try {
				address = InetAddress.getByName(preparedServername);
			}
			catch (UnknownHostException ex) {
				try {
					// Fall back to the servername as it was given.
					address = InetAddress.getByName(aServername);
					preparedServername = aServername;
				}
				catch (UnknownHostException ex1) {
					throw new ServerUnavailableException("Unable to resolve the location of server named " + preparedServername);
				}
			}
			try {
				mSocket = new Socket(address, Integer.getInteger(SERVER_PORT_PROPERTY, INEWS_SERVER_PORT));
				mSocket.setSoTimeout(SOCKET_SO_TIMEOUT);
				mOutStream = mSocket.getOutputStream();
				byte[] connectPacket = new byte[2];
				connectPacket[0] = mCurrentClientType;
				connectPacket[1] = WS_FIRSTTRY;
				mOutStream.write(connectPacket);
				mOutStream.flush();
				mInStream = mSocket.getInputStream();
				byte[] response = new byte[16];
				// Only the first byte of the handshake response is used.
				mInStream.read(response);
				// No error means that the server responds WS_ACCEPTED.
				Byte connectStatus = new Byte(response[0]);
				if (connectStatus.byteValue() == WS_ACCEPTED) {
					// Everything has gone A OK.  Record the server that this Session will use with future requests to the iNews servers.
					mServername = preparedServername;
				}
				else if (connectStatus.byteValue() == WS_TRYOTHER) {
					// Try the next session.
					if ((aIterationNumber >= 4) || !performIteration) {
						throw new ServerUnavailableException("Unable to connect to " + aServername + ".");
					}
					else {
						closeSocket();
						this.handshakeWithServer(aServername, aIterationNumber + 1);
					}
				}
				else if (connectStatus.byteValue() == WS_NONEAVAIL) {
					throw new ServerUnavailableException("Unable to connect. " + aServername + " currently has no sessions available.");
				}
				else if (connectStatus.byteValue() == WS_NONECONFIG) {
					throw new ServerUnavailableException("Unable to connect. " + aServername + " has no sessions configured.");
				}
				else if (connectStatus.intValue() == WS_OFFLINE) {
					throw new ServerUnavailableException(aServername + " is currently offline.");
				}
				else {
					if ((aIterationNumber >= 4) || !performIteration) {
						throw new ServerUnavailableException("Unable to connect to " + aServername + ". Received response code from handshake of: '" + connectStatus.intValue() + "'.");
					}
					else {
						// Try the next session suffix.
						closeSocket();
						handshakeWithServer(aServername, aIterationNumber + 1);
					}
				}
			}
			catch (IOException ex) {
				if ((aIterationNumber >= 4) || !performIteration) {
					throw new ServerUnavailableException("Unable to resolve the location of server named " + aServername);
				}
				else {
					// Try the next session suffix.
					closeSocket();
					handshakeWithServer(aServername, aIterationNumber + 1);
				}
			}
		}
	}
	
	/**
	 * Closes the current Socket, and with it its streams, ignoring any error.
	 */
	private void closeSocket() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		}
		catch (IOException ex) {
		}
	}
	
	/**
	 * Performs a check to iNEWS to make sure that the client version we're reporting to the server is okay to continue with.
	 * 
	 * @param aClientVersion
	 *            The version of the client-side API.
	 * 
	 * @throws UnsupportedVersionException
	 */
	protected void checkClientVersion(String aClientVersion) throws UnsupportedVersionException, ServerUnavailableException {
		if ((aClientVersion == null) || aClientVersion.equals("")) {
			throw new IllegalArgumentException("Must provide a client version to checkClientVersion.");
		}
		else {
			// First, pad the client version by one space before sending.
			aClientVersion = " " + aClientVersion;
			// Convert the String to a byte array utilizing the platform's default character encoding.
			byte[] packet = aClientVersion.getBytes();
			try {
				mOutStream.write(packet);
				mOutStream.flush();
				byte[] response = new byte[2];
				mInStream.read(response);
				if (response[0] != WS_ACCEPTED) {
					throw new UnsupportedVersionException("The version number " + aClientVersion + " is not supported by the server " + mServername);
				}
			}
			catch (IOException ex) {
				throw new ServerUnavailableException("An error occurred checking the client version: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Cancels both the SocketReader and the HeartbeatTimer.  Then closes the Socket streams and Socket.
	 *
	 */
	protected void postLogout() {
		if (mSocketReader != null) {
			mSocketReader.cancel();
		}
		if (mHeartbeatTimer != null) {
			mHeartbeatTimer.cancel();
		}
		// A cancelled timer takes no more tasks, so the next resetHeartbeatTimer makes a new one.
		mHeartbeatTimer = null;
		mHeartbeatTimerTask = null;
		try {
			if (mOutStream != null) {
				mOutStream.close();
			}
		}
		catch (IOException ex) {
		}
		try {
			if (mInStream != null) {
				mInStream.close();
			}
		}
		catch (IOException ex) {
		}
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		}
		catch (IOException ex) {
		}
	}
	
	/**
	 * @param aInitialString
	 *            The String to pad or trim to be exactly PreparedStringSize characters long.
	 * @param aPreparedStringSize
	 *            The number of characters the string is to be.
	 * @return aInitialString padded by spaces or sized by truncation at the end of the String to be exactly PreparedStringSize characters.
	 * @throws IllegalArgumentException
	 *             when aInitialString is null or aPreparedStringSize is less than 1.
	 */
	protected String prepareFixedLengthString(String aInitialString, int aPreparedStringSize) {
		if ((aInitialString == null) || (aPreparedStringSize < 1)) {
			throw new IllegalArgumentException("InitialString must not be null and PreparedStringSize must be greater then zero.");
		}
		else {
			String retval = aInitialString;
			if (aInitialString.length() > aPreparedStringSize) {
				// Too long.  Take the left PreparedStringSize of the String.
				retval = retval.substring(0, aPreparedStringSize);
			}
			// Too short.  Pad the right side of the String before returning.
			else if (retval.length() <= aPreparedStringSize) {
				while (retval.length() < aPreparedStringSize) {
					retval += " ";
				}
			}
			return retval;
		}
	}
	
	/**
	 * Calls out to iNews server to log the current Username and Password into the server, along with a blank RealName.
	 * 
	 * @throws ServerUnavailableException
	 *             If iNews won't log us in.
	 * @throws AuthenticationException
	 */
	protected void login() throws ServerUnavailableException, AuthenticationException {
		try {
			ByteArrayOutputStream boStream = new ByteArrayOutputStream();
			String dummy = "";
			while (dummy.length() < DESTSZ) {
				dummy += " ";
			}
			String preparedUsername = prepareFixedLengthString(mUsername, UNAMESZ);
			String preparedPassword = prepareFixedLengthString(mPassword, PASSWDSZ);
			boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(preparedUsername, getCharset(), CHARSIZE));
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L));
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L));
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L));
			boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0));
			boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0));
			boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(preparedPassword, getCharset(), CHARSIZE));
			boStream.write(0x01);
			boStream.write(0x00);
			boStream.write(0x01);
			boStream.write(0x00);
			boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(dummy, getCharset(), CHARSIZE));
			boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(dummy, getCharset(), CHARSIZE));
			boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(dummy, getCharset(), CHARSIZE));
			boStream.write(JavaToGXDRConverter.javaToGxdrShort((short) 0));
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L));
			boStream.write(JavaToGXDRConverter.javaToGxdrLong(0L));
			// The RealName is sent as blanks.
			String realname = this.prepareFixedLengthString(dummy, REALNAMESZ);
			boStream.write(JavaToGXDRConverter.javaStringToGxdrArray(realname, getCharset(), CHARSIZE));
			ServerResponse response = getRequestHandler().makeRequest(boStream.toByteArray(), JavaToGXDRConverter.compressLong(ETLOGIN), this, true, true);
			if (ETLOGIN != response.getEventType()) {
				disconnect();
				throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
			}
			if (response.getResponseCode() != ServerResponse.D_SUCCESS) {
				if ((response.getResponseCode() == ServerResponse.D_SORRY) || (response.getResponseCode() == 5)) {
					// Mark the Session as connected so that disconnect() sends a logout.
					mConnected = true;
					disconnect();
					throw new AuthenticationException("Unable to authorize username or password.");
				}
				else if (response.getResponseCode() == ServerResponse.D_OFFLINE) {
					disconnect();
					throw new ServerUnavailableException("Unable to communicate with the GNEWS server - offline.");
				}
				else {
					disconnect();
					throw new ServerUnavailableException("Unable to communicate with the GNEWS server - response(" + response.getResponseCode() + ").");
				}
			}
			mConnected = true;
		}
		catch (IOException ex) {
			disconnect();
			throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
		}
		catch (NoMoreBytesToReadException ex) {
			disconnect();
			throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
		}
	}
	
	/**
	 * Defines a protocol level between the client and the iNEWS server.
	 * 
	 * @throws ServerUnavailableException
	 *             in the event that an error occurs.
	 */
	protected void setProtocolLevel() throws ServerUnavailableException {
		try {
			ByteArrayOutputStream boStream = new ByteArrayOutputStream();
			boStream.write(JavaToGXDRConverter.javaToGxdrShort(XDR_PROTOCOL_LEVEL));
			ServerResponse response = getRequestHandler().makeRequest(boStream.toByteArray(), JavaToGXDRConverter.compressLong(ETSETPROTOCOLLEVEL), this, true, true);
			if (ETSETPROTOCOLLEVEL != response.getEventType()) {
				disconnect();
				throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
			}
			if (response.getResponseCode() != ServerResponse.D_SUCCESS) {
				disconnect();
				throw new ServerUnavailableException("Unable to communicate with the GNEWS server - response(" + response.getResponseCode() + ").");
			}
			ByteArrayInputStream inStream = new ByteArrayInputStream(response.getPayload());
			byte[] threeBytes = new byte[3];
			inStream.read(threeBytes);
			int level = GXDRToJavaConverter.gxdrToJavaShort(threeBytes);
			if (level != XDR_PROTOCOL_LEVEL) {
				disconnect();
				throw new ServerUnavailableException("Unable to communicate with the GNEWS server - protocol mismatch(" + level + ")");
			}
		}
		catch (IOException ex) {
			disconnect();
			throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
		}
		catch (NoMoreBytesToReadException ex) {
			disconnect();
			throw new ServerUnavailableException("Unable to communicate with the GNEWS server.");
		}
		catch (InvalidByteFormatException ex) {
			disconnect();
			throw new ServerUnavailableException("Lost connection with iNews server.", ex);
		}
	}
	
	/**
	 * Performs the negotiation with the iNews server handshake.  Negotiates the servername with iNews, checks the client version, sets the protocol level and logs in.
	 * 
	 * @throws ServerUnavailableException
	 *             In the event of an error with the iNews server, this Exception is thrown.
	 * @throws AuthenticationException
	 *             In the event that an Exception occurs during login.
	 * @throws UnsupportedVersionException
	 */
	protected void initializeSession() throws ServerUnavailableException, AuthenticationException, UnsupportedVersionException {
		if (mIsLoggingIn) {
			disconnect();
			throw new ServerUnavailableException("Unable to communicate with the GNEWS server during login.");
		}
		else {
			// Close any previous connection, then connect to the iNews server by determining which server to connect to first.
			disconnect();
			handshakeWithServer(mServername, 1);
			/* The implementation version is set form the .jar file's META-INF/MANIFEST.MF entry.
			Rather then set the version of the API in here, we'll ask for the version of the .jar file. */
			String clientVersion = this.getClass().getPackage().getImplementationVersion();
			if (clientVersion == null) {
				clientVersion = IMPLEMENTATION_VERSION_UNAVAILABLE;
			}
			checkClientVersion(clientVersion);
			// Set up listener classes.
			setNotificationHandler();
			mSocketReader = getNewServerSocketReader(mInStream);
			mSocketReader.start();
			setProtocolLevel();
			mIsLoggingIn = true;
			try {
				login();
			}
			finally {
				mIsLoggingIn = false;
			}
			initializeHeartbeatTimer();
		}
	}
	
	/**
	 * Gathers a new Timer and TimerTask and initializes the mHeartbeatTimer for keeping the connection alive.
	 *
	 */
	protected void initializeHeartbeatTimer() {
		mHeartbeatTimer = getNewTimer();
		mHeartbeatTimerTask = getNewHeartbeatTimerTask();
		mHeartbeatTimer.schedule(mHeartbeatTimerTask, HEARTBEAT_TIMER_TASK_DELAY);
	}
	
	/**
	 * @return A SystemNotificationHandler to handle System Events returned from the iNews server.
	 */
	protected SystemNotificationHandler getNewNotificationHandler() {
		return new SystemNotificationHandler(this);
	}
	
	/**
	 * @return A new Timer that creates all its threads as daemon threads.
	 */
	protected Timer getNewTimer() {
		// The heartbeat timer will be set to a daemon type thread.
		return new java.util.Timer(true);
	}
	
	/**
	 * @return A new GNEWSHeartbeatTimerTask for a heartbeat task timer.
	 */
	protected GNEWSHeartbeatTimerTask getNewHeartbeatTimerTask() {
		return new GNEWSHeartbeatTimerTask(this);
	}
	
	/**
	 * Returns a new instance of ServerSocketReader.
	 * 
	 * @param aInStream
	 *            The InputStream over the mSocket Socket.
	 * 
	 * @return A new instance of ServerSocketReader.
	 */
	protected ServerSocketReader getNewServerSocketReader(InputStream aInStream) {
		return new ServerSocketReader(this, aInStream);
	}
	
	/**
	 * Calls out to iNews to retrieve a Form definition object.
	 * 
	 * @param aFormName
	 *            The name of the Form to retreive from iNews; this String must not be empty.
	 * @return A Form definition object.
	 * 
	 * @throws SessionLostException
	 *             If an error occurs, or based on the iNews response to the call.
	 * @throws UnknownEntityException
	 *             If no form can be found with the name aFormName.
	 */
	protected Form getFormByName(String aFormName) throws SessionLostException, UnknownEntityException, NSMLParsingException {
		ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		Form retval = null;
		try {
			if ((aFormName == null) || aFormName.equals("")) {
				throw new IllegalArgumentException("Form name cannot be null.");
			}
			boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(aFormName, getCharset(), CHARSIZE));
			ServerResponse response = getRequestHandler().makeRequest(boStream.toByteArray(), JavaToGXDRConverter.compressLong(ETGETFORM), this, true, true);
			if (response.getEventType() != ETGETFORM) {
				disconnect();
				throw new SessionLostException("Lost connection with iNews Server.");
			}
			ByteArrayInputStream biStream = new ByteArrayInputStream(response.getPayload());
			byte[] realResponseAsBytes = new byte[3];
			biStream.read(realResponseAsBytes);
			// The payload begins with the actual response code.
			short realResponseCode = GXDRToJavaConverter.gxdrToJavaShort(realResponseAsBytes);
			if (realResponseCode == ServerResponse.D_ERROR) {
				disconnect();
				throw new SessionLostException("Lost connection with iNews Server.");
			}
			else if ((realResponseCode == ServerResponse.D_EMPTY) || (realResponseCode == ServerResponse.D_BADARG)) {
				throw new UnknownEntityException("The queue does not have a form of name " + aFormName + ".", UnknownEntityException.EntityType.FORM);
			}
			String formBody = "";
			String readString = "";
			// Read strings until the end marker is reached.
			readString = GXDRToJavaConverter.gxdrMaxStringToJavaString(biStream, CHARSET_NAME, CHARSIZE);
			while (!readString.equals("<!--||ES-->")) {
				formBody += readString;
				readString = GXDRToJavaConverter.gxdrMaxStringToJavaString(biStream, CHARSET_NAME, CHARSIZE);
			}
			NSML parsedNSML = getNewNSML(formBody);
			retval = parsedNSML.getForm();
		}
		catch (IOException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (InvalidByteFormatException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (NoMoreBytesToReadException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ParserException ex) {
			throw new NSMLParsingException("An exception occurred parsing the form nsml.", ex);
		}
		catch (InvalidSchemaException ex) {
			disconnect();
			throw new NSMLParsingException("Unable to locate NSML schema definition file.", ex);
		}
		return retval;
	}
	
	/**
	 * Returns a new instance of NSML In our own method for testability.
	 * @throws InvalidSchemaException 
	 */
	protected NSML getNewNSML(String aNSMLString) throws ParserException, InvalidSchemaException {
		return new NSML(aNSMLString);
	}
	
	/**
	 * Calls out to the iNews server to return the token with the value of aToken and the group of aTable.
	 * 
	 * @param aToken
	 *            The token to retrieve from the iNews server.
	 * @param aTable
	 *            The table of the token.
	 * @return The token's value as returned by the server.
	 * @throws SessionLostException
	 */
	protected String getToken(byte aToken, byte aTable) throws SessionLostException {
		String retval = "";
		try {
			ByteArrayOutputStream boStream = new ByteArrayOutputStream();
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(aToken));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(aTable));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			ServerResponse response = getRequestHandler().makeRequest(boStream.toByteArray(), JavaToGXDRConverter.compressLong(ETGETTOKEN), this, true, true);
			if (response.getEventType() != ETGETTOKEN) {
				disconnect();
				throw new SessionLostException("Lost connection with iNews Server.");
			}
			if (response.getResponseCode() != ServerResponse.D_SUCCESS) {
				disconnect();
				throw new SessionLostException("Lost connection with iNews Server.");
			}
			retval = GXDRToJavaConverter.gxdrMaxStringToJavaString(new ByteArrayInputStream(response.getPayload()), CHARSET_NAME, CHARSIZE);
		}
		catch (IOException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (NoMoreBytesToReadException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		return retval;
	}
	
	
	public Queue getPostToWebQueue() throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException {
		resetHeartbeatTimer();
		Queue retval = null;
		// Query the iNews server for the Post To Web queue name.
		String queueName = getToken(Q_POST_TO_WEB, Q_AS_BYTE);
		// Query iNews for the Queue of its name.
		retval = (Queue)getDirectoryByFullName(queueName);
		return retval;
	}
	
	
	public Form getDefaultForm() throws SessionLostException, UnknownEntityException, NSMLParsingException {
		// Query the iNews server for the default form name.
		String defaultFormName = getToken(W_DEFAULT_FORM, W_AS_BYTE);
		// Get the default form by that name.
		return getFormByName(defaultFormName);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#getStoryByLocator(java.lang.String, com.dratetro.inews.Locator)
	 */
	public Story getStoryByLocator(String aQueueFullName, Locator aQueueLocator) throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException, NSMLParsingException {
		Story retval = null;
		if (!mConnected) {
			throw new SessionLostException("Not connected to the iNEWS server.");
		}
		else if (aQueueFullName == null || aQueueLocator == null) {
			throw new IllegalArgumentException("Cannot pass null queue name or queue locator into getStoryByLocator.");
		}
		else if (!(aQueueLocator instanceof GNEWSLocator)) {
			throw new IllegalArgumentException("Locator provided to GNEWSSession.getStoryByLocator must be of type GNEWSLocator.");
		}
		try {
			ServerResponse response;
			ByteArrayOutputStream boStream = new ByteArrayOutputStream();
			// Write the Queue name as a MaxString
			boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(aQueueFullName, Charset.forName(CHARSET_NAME), CHARSIZE));
			// Write the Locator status and number for the Queue name.
			boStream.write(((GNEWSLocator) aQueueLocator).getBytes());
			// We want to retrieve the story's type as key (TRUE)
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(1));
			// We want to retrieve the words in the story (FALSE)
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			// Story paragraphs (FALSE)
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			// Metadata for words (FALSE)
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(127));
			response = getRequestHandler().makeRequest(boStream.toByteArray(), JavaToGXDRConverter.compressLong(ETGETSTORY), this, true, true);
			retval = getNewStory(response);
		}
		catch (IOException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (NoMoreBytesToReadException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		return retval;
	}
	
	/**
	 * Provided for testing purposes.
	 */
	protected GNEWSStory getNewStory(ServerResponse aResponse) throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException, NSMLParsingException {
		return new GNEWSStory(aResponse, this);
	}
	
	/**
	 * @return The QueueNotificationPublisher that broadcasts QueueNotifications, which are system type notifications.
	 */
	protected GNEWSQueueNotificationPublisher getQueueNotificationPublisher() {
		if ((mQueueNotificationPublisher == null)) {
			mQueueNotificationPublisher = new GNEWSQueueNotificationPublisher();
		}
		return mQueueNotificationPublisher;
	}
	
	/**
	 * @param aPublisher
	 *            The GNEWSQueueNotificationPublisher to be used by this Session.
	 */
	protected void setQueueNotificationPublisher(GNEWSQueueNotificationPublisher aPublisher) {
		if (aPublisher == null) {
			throw new IllegalArgumentException("Cannot set a null NotificationPublisher on the GNEWSQueueNotificationPublisherFactory.");
		}
		else {
			mQueueNotificationPublisher = aPublisher;
		}
	}
	
	/**
	 * @return A SystemNotificationHandler to handle all iNEWS System type notifications.
	 */
	protected SystemNotificationHandler getNotificationHandler() {
		if (mNotificationHandler == null) {
			throw new SystemNotificationHandlerNotConfiguredException("Must configure a notification handler by calling GXDRNotificationHandlerFactory.setHandler.");
		}
		return mNotificationHandler;
	}
	
	/**
	 * Creates a new notification handler for this Session.
	 */
	protected void setNotificationHandler() {
		mNotificationHandler = getNewNotificationHandler();
	}
	
	/**
	 * @return A SystemNotificationReader for reading notifications from the iNEWS server.
	 */
	protected SystemNotificationReader getNotificationReader() {
		if (mNotificationReader == null) {
			mNotificationReader = new SystemNotificationReader();
		}
		return mNotificationReader;
	}
	
	/**
	 * @param aReader
	 *            The SystemNotificationReader to be used by this Session.
	 */
	protected void setNotificationReader(SystemNotificationReader aReader) {
		if (aReader == null) {
			throw new IllegalArgumentException("Cannot pass null reader into setNotificationReader.");
		}
		mNotificationReader = aReader;
	}
	
	/**
	 * Returns the mRequestHandler, creating a default one if none is set.
	 * 
	 * @return The default ServerRequestHandler for sending and receiving iNEWS protocol messages to and from the iNEWS server.
	 */
	protected ServerRequestHandler getRequestHandler() {
		if (mRequestHandler == null) {
			mRequestHandler = new ServerRequestHandler();
		}
		return mRequestHandler;
	}
	
	/**
	 * @param aRequestHandler
	 *            A ServerRequestHandler to be used when making requests and receiving responses from the iNews server.
	 */
	protected void setRequestHandler(ServerRequestHandler aRequestHandler) {
		mRequestHandler = aRequestHandler;
	}
	
	/**
	 * Performs a simple search on the iNEWS server
	 */
	public long performSimpleSearch(Session.SearchType aType, String aSearchPath, Set<String> aSearchWords, Session.SearchOperator aOperator, short aNumberOfParagraphs, short aHitLimit, SearchResultsListener aListener) throws SessionLostException, SearchErrorException {
		return getSearchHandler().performSimpleSearch(aType, aSearchPath, aSearchWords, aOperator, aNumberOfParagraphs, aHitLimit, aListener);
	}
	
	protected SearchHandler getSearchHandler() {
		if(mSearchHandler == null) {
			mSearchHandler = new SearchHandler(this);
		}
		return mSearchHandler;
	}
	
	/**
	 * Cancels an ongoing search on the iNEWS server with the searchID.
	 */
	public void cancelSearch(long searchID) throws SessionLostException {
		getSearchHandler().cancelSearch(searchID);
	}
	
	/**
	 * Fetches the ET Go information from the iNews server and stores it for the session.
	 * 
	 * @throws SessionLostException
	 */
	protected void performETGo() throws SessionLostException {
		ByteArrayOutputStream boStream = new ByteArrayOutputStream();
		try {
			boStream.write(JavaToGXDRConverter.javaToGxdrUChar(0));
			ServerResponse response = getRequestHandler().makeRequest(boStream.toByteArray(), JavaToGXDRConverter.compressLong(ETGO), this, true, true);
			if (response.getEventType() != ETGO) {
				throw new SessionLostException("Received invlaid ETGO response event type.  Lost connection with iNEWS Server.");
			}
			if (response.getResponseCode() != ServerResponse.D_SUCCESS) {
				throw new SessionLostException("Received invlaid ETGO response code.  Lost connection with iNEWS Server.");
			}
			byte[] readRate = new byte[3];
			byte[] wordLength = new byte[2];
			ByteArrayInputStream biStream = new ByteArrayInputStream(response.getPayload());
			biStream.read(readRate);
			mReadRate = GXDRToJavaConverter.gxdrToJavaShort(readRate);
			biStream.read(wordLength);
			mWordLength = GXDRToJavaConverter.gxdrToJavaInt(wordLength);
		}
		catch (NoMoreBytesToReadException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (IOException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (ServerUnavailableException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
		catch (InvalidByteFormatException ex) {
			disconnect();
			throw new SessionLostException("Lost connection with iNews Server.", ex);
		}
	}
	
	
	public short getReadRate() throws SessionLostException {
		if (mReadRate == -1) {
			performETGo();
		}
		return mReadRate;
	}
	
	
	public int getWordLength() throws SessionLostException {
		if (mWordLength == -1) {
			performETGo();
		}
		return mWordLength;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#getFreeMemory()
	 */
	public long getFreeMemory() {
		return java.lang.Runtime.getRuntime().freeMemory();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#getTotalMemory()
	 */
	public long getTotalMemory() {
		return java.lang.Runtime.getRuntime().totalMemory();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dratetro.inews.Session#getMaxMemory()
	 */
	public long getMaxMemory() {
		return java.lang.Runtime.getRuntime().maxMemory();
	}
}
