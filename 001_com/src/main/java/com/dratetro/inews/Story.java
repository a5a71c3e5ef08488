/*
 * A story kept in a queue, whose content is NSML and which can be locked, saved, unlocked,
 * reloaded, moved, copied or deleted. Because save declares StoryNotLockedException, an edit is
 * expected to run as lock, then save, then unlock. The story keeps references back to its queue
 * and session.
 */
package com.dratetro.inews;

import com.dratetro.inews.nsml.Form;
import com.dratetro.inews.nsml.NSML;

public interface Story extends Permissionable {
	
	public Queue getQueue();

	/**
	 * Saving requires the story to hold a lock; otherwise StoryNotLockedException is thrown.
	 */
	public void save(NSML nsml) throws SessionLostException, 
	UnknownEntityException, StoryNotLockedException, 
	PrivacyLockException, NSMLParsingException;

	public void delete() throws SessionLostException, UnknownEntityException, 
	AlreadyLockedException, UnauthorizedException;

	/**
	 * Lock fails with AlreadyLockedException if another holder has the story.
	 */
	public void lock() throws SessionLostException, UnknownEntityException,
	AlreadyLockedException, UnauthorizedException, PrivacyLockException, NSMLParsingException;

	public void unlock() throws SessionLostException, UnknownEntityException,
	PrivacyLockException, NSMLParsingException;

	public NSML getStoryNSML();

	public void move(String aDestinationDirectory) throws SessionLostException,
	UnknownEntityException, AlreadyLockedException, UnauthorizedException;

	public void copy(String aDestinationDirectory) throws SessionLostException, UnknownEntityException,
	AlreadyLockedException, UnauthorizedException;

	public void reload() throws SessionLostException, UnknownEntityException,
	PrivacyLockException, NSMLParsingException;

	public boolean isNewStory();

	public Form getForm() throws UnknownEntityException, SessionLostException, NSMLParsingException;

	public String getID();

	/**
	 * The locator, together with the queue's full name, is what the session's getStoryByLocator
	 * needs to find this story again.
	 */
	public Locator getLocator();
	
	public Session getSession();
}
