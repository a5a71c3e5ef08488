package com.dratetro.inews.gnews;

import com.dratetro.inews.SearchErrorException;
import com.dratetro.inews.SearchResultsListener;
import com.dratetro.inews.ServerUnavailableException;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.gnews.converters.GXDRToJavaConverter;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;
import com.dratetro.inews.gnews.converters.JavaToGXDRConverter;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * The SearchHandler is responsible for performing iNews searches and processing the results coming back from the server.
 */
public class SearchHandler {

    /*****************************************************
     *       MEMBER VARIABLES                            *
     *                                                   *
     */
    GNEWSSession mSession;
    /**
     * Created on first use by getSearchResultsPublisher; read it through that method, not this
     * field.
     */
    protected SearchResultsPublisher mSearchResultsPublisher;
    /*                                                   */
    /*****************************************************/


    /*****************************************************/
    /*       LOCAL CONSTANTS                             */
    /*                                                   */
    static final long ETSEARCH  = 0x22;
    /**
     * Event codes for starting and cancelling a search; responses to the search request are not
     * checked against this value.
     */
    static final long ETCANCELSEARCH = 0x27; 
    /**
     * Longest accepted search path, counted in Java characters rather than encoded bytes.
     */
    protected static final int MAX_PATH_LENGTH = 73;
    /**
     * Limit on the joined search words including the separating spaces, also counted in
     * characters.
     */
    public static final int MAX_CRITERIA_LENGTH = 1024; 
    /*                                                   */
    /*****************************************************/






    /*****************************************************/
    /*       CONSTRUCTORS                                */
    /*                                                   */
    protected SearchHandler()
    {

    }

    /** Constructs a new SearchHandler object for the provided session.  */
    public SearchHandler(GNEWSSession aSession)
    {
        if (aSession == null){
            throw new IllegalArgumentException("Cannot pass null session into GNEWSSearch constructor.");
        }
        this.mSession = aSession;
    }

    /*                                                   */
    /*****************************************************/






    /*****************************************************/
    /*       PUBLIC FUNCTIONALITY                        */
    /*                                                   */

    /**
     * Sends a request to the server to perform a simple langauge search as defined by the parameters.  See the iNews documentation for the explination 
     * of each parameter.
     * @param aType The type of search to perform.
     * @param aSearchPath The path to serach (ie. database name).
     * @param aSearchWords Set of words to search for.
     * @param aOperator And/Or operator.
     * @param aNumberOfParagraphs Number of paragraphs to search.
     * @param aHitLimit Limit on number of stories to return.
     * @param aListener The listener to invoke as partial and final search results are processed.
     * @return The search ID associated with this search.
     * @throws SessionLostException
     * @throws SearchErrorException
     */
    public long performSimpleSearch(Session.SearchType aType, String aSearchPath, Set<String> aSearchWords, Session.SearchOperator aOperator, short aNumberOfParagraphs, short aHitLimit, SearchResultsListener aListener ) throws SessionLostException, SearchErrorException
    {
        /**
         * Steps:
         * 	write out searchType, searchOperator, paragraphCount, hitLimit, searchPath, search words
         *  send to server
         *  return search ID
         */

        long retval = 0;

        // Check passed in values.
        if ((aType == null) || (aSearchPath == null) || (aSearchWords == null) || (aOperator == null) || (aListener == null)) throw new IllegalArgumentException("Cannot pass null parameters into performSimpleSearch.");
        if (aSearchWords.size() < 1) throw new IllegalArgumentException("Must provide at least one search word.");
        // aHitLimit is a short, so the accepted range is 1 to 32767.
        if (aHitLimit < 1) throw new IllegalArgumentException("Search cannot be asked to return less then one result.");
        // The paragraph count is validated only for SOME; other search types accept any value,
        // including zero or negative.
        if ((aType == Session.SearchType.SOME) && (aNumberOfParagraphs < 1)) throw new IllegalArgumentException("Cannot search less then one paragraph when SearchType == SOME");
        if (aSearchPath.length() > SearchHandler.MAX_PATH_LENGTH) throw new IllegalArgumentException("Search path cannot be larger then " + SearchHandler.MAX_PATH_LENGTH + " characters.");

        // Build the search string and check for proper length.
        String searchWords = "";
        // Words are joined with single spaces in the set's iteration order, which depends on the
        // Set implementation. For example, {"fire","flood"} becomes "fire flood" (10 characters).
        Iterator<String> iter = aSearchWords.iterator();
        while (iter.hasNext())
        {
            String searchWord = iter.next(); 
            searchWords += " ";
            searchWords += searchWord;
        }
        // trim drops the leading space added before the first word, so the length check counts
        // only the separators between words.
        searchWords = searchWords.trim();
        if (searchWords.length() > SearchHandler.MAX_CRITERIA_LENGTH) throw new IllegalArgumentException("Search criteria cannot total more then " + SearchHandler.MAX_CRITERIA_LENGTH + " characters, including delimiter spaces.");

        ServerRequestHandler handler = mSession.getRequestHandler();

        ServerResponse response = null;

        ByteArrayOutputStream boStream = new ByteArrayOutputStream();
        try
        {
            // The order of these writes is the request layout: type and operator as unsigned
            // chars, paragraph count and hit limit as shorts, then path and words.
            boStream.write(JavaToGXDRConverter.javaToGxdrUChar(convertTypeToInt(aType)));
            boStream.write(JavaToGXDRConverter.javaToGxdrUChar(convertOperatorToInt(aOperator)));
            boStream.write(JavaToGXDRConverter.javaToGxdrShort(aNumberOfParagraphs));
            boStream.write(JavaToGXDRConverter.javaToGxdrShort(aHitLimit));
            boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(aSearchPath, mSession.getCharset(), (byte)2));
            boStream.write(JavaToGXDRConverter.javaStringToGxdrMaxString(searchWords, mSession.getCharset(), (byte)2));

            response = handler.makeRequest(boStream.toByteArray(),
                    JavaToGXDRConverter.compressLong(ETSEARCH),
                    mSession, 
                    true,
                    true);
        }
        catch (IOException ex)
        {
            mSession.disconnect();
            throw new SessionLostException("Lost connection with iNews Server.", ex);
        }
        catch (ServerUnavailableException ex) 
        {
            mSession.disconnect();
            throw new SessionLostException("Lost connection with iNews Server.", ex);
        }  
        catch (NoMoreBytesToReadException ex) 
        {
            mSession.disconnect();
            throw new SessionLostException("Lost connection with iNews Server.", ex);
        }

        // Code 0 carries the new search ID in the payload and registers the listener. Code 9
        // throws SearchErrorException. Any other code registers nothing and returns 0.
        if (response.mResponseCode == ServerResponse.D_SUCCESS)
        {
            try
            {
                // A payload that cannot be decoded as a long is handled like a lost connection.
                retval = GXDRToJavaConverter.gxdrToJavaLong(response.getPayload());
            }
            catch (InvalidByteFormatException ex) 
            {
                mSession.disconnect();
                throw new SessionLostException("Lost connection with iNews Server.", ex);
            }

            // Register the listener
            this.getSearchResultsPublisher().addSearchResultsListener(retval, aListener);
        }
        else if (response.mResponseCode == ServerResponse.D_ERROR)
        {
            throw new SearchErrorException("Received an error from the server.  The search listener has not been registered.");
        }

        return retval;
    }

    /** Helper method to perform the nessecary {@link Session.SearchType SearchType} to integer conversion. */
    protected int convertTypeToInt(Session.SearchType aType)
    {
        // The -1 is never returned: unknown types throw below. Values 1 to 4 are what goes on the
        // wire for each type.
        int retval = -1;

        if (aType == Session.SearchType.INDEXED)
        {
            retval = 1;
        }
        else if (aType == Session.SearchType.FAST)
        {
            retval = 2;
        }
        else if (aType == Session.SearchType.ALL)
        {
            retval = 3;
        }
        else if (aType == Session.SearchType.SOME)
        {
            retval = 4;
        }
        else
        {
            throw new IllegalArgumentException("Invalid search type.");
        }

        return retval;
    }

    /** Helper method to perform the nessecary {@link Session.SearchOperator SearchOperator} to integer conversion. */
    protected int convertOperatorToInt(Session.SearchOperator aOperator)
    {
        // The -1 is never returned: unknown operators throw. OR is sent as 0 and AND as 1.
        int retval = -1;

        if (aOperator == Session.SearchOperator.OR)
        {
            retval = 0;
        }
        else if (aOperator == Session.SearchOperator.AND)
        {
            retval = 1;
        }
        else
        {
            throw new IllegalArgumentException("Invalid search operator.");
        }

        return retval;				
    }

    /** 
     * Retrieves the {@link SearchResultsPublisher SearchResultsPublisher} for this session, creating it if neccesary.  
     * @return The SearchResultsPublisher.
     */
    protected SearchResultsPublisher getSearchResultsPublisher()
    {
        // Created on first use, so performSimpleSearch and cancelSearch share one publisher per
        // handler.
        if (mSearchResultsPublisher == null)
        {
            mSearchResultsPublisher = new SearchResultsPublisher();
        }

        return mSearchResultsPublisher;
    }

    /**
     * Cancels a particular search and removes the listener from the SearchResultsPublisher.
     * @param searchID The ID of the search operation to cancel.
     * @throws SessionLostException
     */
    public void cancelSearch(long searchID) 
    	throws SessionLostException
    {
        // The listener is removed before the cancel request is sent, so it gets no further
        // callbacks even if the request fails.
        getSearchResultsPublisher().removeSearchResultsListener(searchID);

        try
        {
	        // The payload is the search ID as a GXDR long; a response is awaited but its contents
	        // are not examined.
	        mSession.getRequestHandler().makeRequest(
	                JavaToGXDRConverter.javaToGxdrLong(searchID),
	                JavaToGXDRConverter.compressLong(ETCANCELSEARCH),
	                mSession, 
	                true,
	                true);
        }
        catch (NoMoreBytesToReadException ex) 
        {
            mSession.disconnect();
            throw new SessionLostException("Lost connection with iNews Server.", ex);
        } 
        catch (ServerUnavailableException ex) 
        {
            mSession.disconnect();
            throw new SessionLostException("Lost connection with iNews Server.", ex);
        } 
        catch (IOException ex) 
        {
            mSession.disconnect();
            throw new SessionLostException("Lost connection with iNews Server.", ex);
        } 
    }
    /*                                                   */
    /*****************************************************/
}
