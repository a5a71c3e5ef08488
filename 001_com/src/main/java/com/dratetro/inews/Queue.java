/*
 * A directory holding stories, which callers fetch in chunks in a chosen direction, search from a
 * given starting story, and add to with new stories. Lock and write state can be queried here.
 * Listeners registered through this interface are notified when the queue changes.
 */
package com.dratetro.inews;

import com.dratetro.inews.nsml.Form;

import java.util.Iterator;

public interface Queue extends Directory {
	
	/**
	 * Tells getStories which way to move relative to the chunk it last returned.
	 */
	public enum StoryNavigationDirection {
		NEXT, PREVIOUS, SAME
	};

	/**
	 * The chunk size counts stories, not bytes, and the direction flag picks the next, previous or
	 * same chunk.
	 */
	public Iterator<Story> getStories(int aChunkSizeInNumberOfStories,
			Queue.StoryNavigationDirection aStoryNavigationDirectionFlag)
			throws SessionLostException, UnknownEntityException,
			NSMLParsingException;

	public Form getQueueForm() throws SessionLostException,
			UnknownEntityException, NSMLParsingException;

	public Form getStoryForm() throws SessionLostException,
			UnknownEntityException, NSMLParsingException;

	public Story createNewStory() throws SessionLostException;

	public Story insertNewStory(Story aNewStory) throws SessionLostException;

	public boolean isLocked();

	public boolean canWrite();

	public boolean hasNext();

	public boolean hasPrevious();

	/**
	 * The returned result carries a status, so a search that finds nothing still produces a result
	 * object.
	 */
	public QueueSearchResult searchForStories(Story aStartingStory,
			String aSearchCriterion) throws SessionLostException,
			UnknownEntityException, InvalidSearchCriterionException,
			NSMLParsingException;
	
	public void addQueueChangeListener(QueueChangeListener aQueueChangeListener) 
		throws SessionLostException, UnknownEntityException;
	
	public void removeQueueChangeListener(QueueChangeListener aQueueChangeListener) 
	throws SessionLostException;
}
