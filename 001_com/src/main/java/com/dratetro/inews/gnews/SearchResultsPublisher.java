package com.dratetro.inews.gnews;

import com.dratetro.inews.SearchResultsListener;
import com.dratetro.inews.gnews.converters.ConverterFactory;
import com.dratetro.inews.gnews.converters.GXDRToJavaConverter;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;
import com.dratetro.inews.gnews.converters.NoMoreBytesToReadException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Publishes events from the server regarding the status (and results) of live searches.
 */
public class SearchResultsPublisher
{
    /*****************************************************
     *       LOCAL CONSTANTS                             *
     *                                                   *
     */
    public static final int ABNORMAL_TYPE  = 65;
    /**
     * Entry type values that may appear in a search-result payload; each entry starts with one of
     * them.
     */
    public static final int DONE_TYPE = 68;
    public static final int FOUND_TYPE    = 70;
    public static final int SEARCHING_TYPE     = 83;
    /*                                                   */
    /*****************************************************/






    /*****************************************************/
    /*       MEMBER VARIABLES                            */
    /*                                                   */
    protected Map<Long, SearchResultsListener> mResultsListenerMap = new HashMap<Long, SearchResultsListener>();
    /**
     * Results gathered across several payloads for one search; an entry is removed when its search
     * reaches DONE or ABNORMAL, or when its listener is removed.
     */
    private Map<Long, IncompleteSearchResults> mIncompleteSearchResults = new HashMap<Long, IncompleteSearchResults>();
    /*                                                   */
    /*****************************************************/






    /*****************************************************/
    /*       PUBLIC METHODS                              */
    /*                                                   */

    /**
     * Adds a SearchResultsListener to listen for change notifications regarding aSearchID.
     * @param aSearchID  The search ID for the listener to monitor changes on.
     * @param aListener The listener to invoke when aSearchID results are received.
     */
    public synchronized void addSearchResultsListener(long aSearchID, SearchResultsListener aListener)
    {
        if (aListener == null) throw new IllegalArgumentException("Cannot pass null listener into registerListener.");

        synchronized (mResultsListenerMap)
        {
            // A second listener registered for the same search ID replaces the first.
            mResultsListenerMap.put(new Long(aSearchID), aListener);
        }
    }

    /**
     * Removes the SearchResultsListener registered for aSearchID.
     * @param aSearchID  The search ID whose listener should be removed.
     */
    public synchronized void removeSearchResultsListener(long aSearchID)
    {
        synchronized (mResultsListenerMap)
        {
            mResultsListenerMap.remove(new Long(aSearchID));
            mIncompleteSearchResults.remove(new Long(aSearchID));
        }
    }

    /**
     * Processes a search result and notifies any listeners as appropriate.
     */
    public synchronized void processSearchResult(ServerResponse aResponse)
    {
        if (aResponse == null) throw new IllegalArgumentException("Cannot pass a null response to processSearchResult.");

        ByteArrayInputStream biStream = new ByteArrayInputStream(aResponse.getPayload());

        // Every payload starts with a 5-byte GXDR search ID; a shorter payload is ignored.
        byte[] idArray = new byte[5];

        try
        {
            if (biStream.read(idArray) == 5)
            {
                Long searchID = new Long(ConverterFactory.getInstance().getGXDRToJavaConverter().instanceGxdrToJavaLong(idArray));

                // Payloads for searches without a listener (never registered, cancelled or
                // finished) are dropped without reading further.
                SearchResultsListener listener = mResultsListenerMap.get(searchID);

                if (listener != null)
                {
                    int entryType = -1;
                    IncompleteSearchResults searchResults = mIncompleteSearchResults.get(searchID);

                    // The first payload for a search creates its accumulator; later payloads keep
                    // adding to it until DONE or ABNORMAL.
                    if (searchResults == null)
                    {
                        searchResults = new IncompleteSearchResults();
                        mIncompleteSearchResults.put(searchID, searchResults);
                    }

                    // This is a little redundant, but it works.
                    byte[] entryTypeBytes = new byte[2];

                    biStream.read(entryTypeBytes);
                    entryType = GXDRToJavaConverter.gxdrToJavaInt(entryTypeBytes);

                    // Entries are SEARCHING (queue name) or FOUND (13-byte DQRID), ended by DONE,
                    // ABNORMAL or end of data. A payload that simply runs out leaves the search
                    // open for the next payload.
                    while (entryType != -1)
                    {
                        if (entryType == SEARCHING_TYPE)
                        {
                            try
                            {
                                // The queue name applies to every FOUND entry that follows, until
                                // the next SEARCHING entry.
                                searchResults.setCurrentQueue(GXDRToJavaConverter.gxdrMaxStringToJavaString(biStream, "utf-16le", (byte)2));
                                entryType = this.getEntryTypeFromStream(biStream);
                            }
                            catch (NoMoreBytesToReadException ex) 
                            {
                                // A truncated queue name ends this payload only; the search stays
                                // registered.
                                entryType = -1;
                            }
                        }
                        else if (entryType == FOUND_TYPE)
                        {
                            // A FOUND entry carries a fixed 13-byte DQRID; a short read stops
                            // parsing this payload.
                            byte[] dqrid = new byte[13];

                            if (biStream.read(dqrid) == dqrid.length)
                            {
                                searchResults.addResult(GNEWSStory.getQueueLocatorFromDQRID(dqrid));

                                entryType = this.getEntryTypeFromStream(biStream);
                            }
                            else
                            {
                                entryType = -1;
                            }
                        }
                        else if (entryType == DONE_TYPE)
                        {
                            // The listener receives every result gathered across all payloads.
                            // Both map entries are then removed, so later payloads for this ID are
                            // ignored.
                            listener.searchComplete(searchResults.getResults(), 
                                    SearchResultsListener.SearchStatus.DONE);

                            mResultsListenerMap.remove(searchID);
                            mIncompleteSearchResults.remove(searchID);

                            entryType = -1;
                        }
                        else if (entryType == ABNORMAL_TYPE)
                        {
                            // Same cleanup as DONE, but reported as ABORTED with whatever results
                            // were gathered so far.
                            listener.searchComplete(searchResults.getResults(), 
                                    SearchResultsListener.SearchStatus.ABORTED);

                            mResultsListenerMap.remove(searchID);
                            mIncompleteSearchResults.remove(searchID);

                            entryType = -1;
                        }
                        else
                        {
                            // An unknown entry type stops parsing, because the length of its data
                            // is unknown.
                            entryType = -1;
                        }
                    }
                }
            }
        }
        catch (IOException ex) 
        {} /* This should NEVER happen 	*/
        catch (InvalidByteFormatException ex) 
        {} /* This should NEVER happen 	*/
    }

    /** Helper method to read the next two bytes out of the stream and turn them into an int, or -1 if they are not available. */
    protected int getEntryTypeFromStream(InputStream aInStream)
        throws IOException, InvalidByteFormatException
    {
        int retval = -1;

        byte[] entryTypeBytes = new byte[2];

        // Anything other than exactly 2 bytes, including -1 at end of stream, ends the entry
        // sequence.
        retval = aInStream.read(entryTypeBytes);
        if (retval == 2)
        {
            // This is a little redundant, but it works.
            retval = GXDRToJavaConverter.gxdrToJavaInt(entryTypeBytes);
        }
        else
        {
            retval = -1;
        }

        return retval;
    }
}
