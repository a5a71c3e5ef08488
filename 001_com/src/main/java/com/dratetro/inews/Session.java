package com.dratetro.inews;

import com.dratetro.inews.nsml.Form;

import java.util.Set;

/**
 * This class represents a session used to make every call outside of this API.
 */
public interface Session {

	/**
	 * Passed to connect to say what kind of client is logging in.
	 */
	enum ClientType {WEBSERVICE, INSTINCT};
	
	/**
	 * The kind of search to be performed.
	 */
	enum SearchType {INDEXED, FAST, ALL, SOME};
	
	/**
	 * With AND all the user provided texts, if more than one, should be present
	 * in a story's contents.
	 */
	enum SearchOperator {AND, OR};

	/**
	 * Calls the server to begin the session. 
	 * 
	 * @param username the username to be used in performing the login
	 * @param password the associated password to use when performing the login call
	 * @param serverName the name of the server
	 * @param clientType the type of client that will perform the connection call, see {@link ClientType} 
	 * @throws ServerUnavailableException if it isn't possible to connect to the server
	 * @throws AuthenticationException if the login fails
	 */
	public void connect(String username, String password, String serverName, ClientType clientType) throws ServerUnavailableException, AuthenticationException;
	
	/**
	 * Gets the next message out of the message receive queue.
	 * @return the next message in the message queue
	 * @throws SessionLostException if the session is determined to be no longer connected
	 */
	public Message getMessage() throws SessionLostException;
	
	/**
	 * Can fail with UnableToDeliverMessageException even while the session is still connected.
	 */
	public void sendMessage(Message aMessage) throws SessionLostException, UnableToDeliverMessageException;

	public void disconnect();

	/**
	 * Check this before calling getMessage to see whether a message is waiting.
	 */
	public boolean hasNewMessage() throws SessionLostException;

	public Directory getDirectoryByFullName(String aDirectoryFullName) throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException;

	public String getServerName() throws SessionLostException;

	public Form getDefaultForm() throws SessionLostException, UnknownEntityException, NSMLParsingException;

	/**
	 * A story is found by the full name of its queue together with its locator.
	 */
	public Story getStoryByLocator(String aQueueFullName, Locator aStoryLocator) 
	throws SessionLostException, UnknownEntityException, UnauthorizedException, PrivacyLockException, NSMLParsingException;

	/**
	 * Unlike most methods here, this throws no exception on a lost session.
	 */
	public boolean isConnected();

	public short getReadRate() throws SessionLostException;

	public int getWordLength() throws SessionLostException;
	
	/**
	 * Kicks off a search with the iNews server.
	 * 
	 * @return an identifier for the search, use this value while cancelling
	 * @throws SessionLostException if we don't have a session any longer
	 * @throws SearchErrorException if a search error occurred
	 */
	public long performSimpleSearch(SearchType searchType, String searchText, Set<String> setOfFields, 
			SearchOperator searchOperator, short pageSize, short maxResults, SearchResultsListener listener) 
		throws SessionLostException, SearchErrorException;
	
	/**
	 * Cancels a search that was initially kicked off by {@link #performSimpleSearch}.
	 * @param searchID the search ID to be cancelled, this value is returned by {@link #performSimpleSearch}
	 * @throws SessionLostException if we don't have a session any longer
	 */
	public void cancelSearch(long searchID) throws SessionLostException;

}
