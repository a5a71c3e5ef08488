package com.dratetro.inews.gnews;

import com.dratetro.inews.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used by the {@link SearchResultsPublisher} as needed to gather data from
 * outstanding searches.
 */
public class IncompleteSearchResults
{
    /**
     * Queue name from the most recent setCurrentQueue call; it is stamped onto every result added
     * after it until it is replaced.
     */
    private String mCurrentQueue;

    private List<SearchResult> mResults = new ArrayList<SearchResult>();

    /**
     * Sets the queue that we are currently working on.
     */
    public void setCurrentQueue(String aCurrentQueue)
    {
        this.mCurrentQueue = aCurrentQueue;
    }

    /**
     * Adds to the results List, creating the list if necessary.
     *
     * @param aQueueLocator Locator to add.
     */
    public void addResult(String aQueueLocator)
    {
        // A locator that arrives before any queue has been set is dropped, because a SearchResult
        // needs its queue.
        if (mCurrentQueue == null)
        {
            return;
        }

        if (mResults == null)
        {
            mResults = new ArrayList<SearchResult>();
        }

        mResults.add(new SearchResult(mCurrentQueue, aQueueLocator));
    }

    /**
     * Returns the live list, so it keeps growing if more results are added afterwards.
     */
    public List<SearchResult> getResults()
    {
        return mResults;
    }
}
