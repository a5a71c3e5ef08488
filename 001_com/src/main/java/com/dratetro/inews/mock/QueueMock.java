/*
 * Stands in for a Queue in tests by pairing each supported method with a list of recorded calls
 * and a preset return value or queued stories, on top of the Directory recording inherited from
 * DirectoryMock. A test first configures results through the setReturnFor, addReturn and
 * set...Exception methods, then runs the code under test, then reads the recorded calls through
 * the get...Calls methods. Methods with an exception switch check it before recording, so a call
 * that throws leaves no entry in its list. Nothing is ever cleared, so entries pile up over the
 * object's lifetime.
 */
package com.dratetro.inews.mock;

import com.dratetro.inews.InvalidSearchCriterionException;
import com.dratetro.inews.NSMLParsingException;
import com.dratetro.inews.Queue;
import com.dratetro.inews.QueueChangeListener;
import com.dratetro.inews.QueueSearchResult;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.Story;
import com.dratetro.inews.UnknownEntityException;
import com.dratetro.inews.nsml.Form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class QueueMock extends DirectoryMock implements Queue {

	public void addQueueChangeListener(QueueChangeListener listener) throws SessionLostException,
																					UnknownEntityException {
		throw new NotImplementedException(); 
	}


	/*==========================================================================================
	 * CHAPTER CanWrite
	 * get all called methods and list of received parameters of each called Method
	 *==========================================================================================*/

	List <CanWriteCall> mCanWriteCalls = new ArrayList<CanWriteCall>();
	/**
	 * Stays false until setReturnForCanWrite is called, since Java defaults boolean fields to
	 * false.
	 */
	private boolean mReturnForCanWrite;

	public boolean canWrite() {
		// One empty marker per call, so a test checks how often canWrite ran by the list's size;
		// two calls give size 2.
		mCanWriteCalls.add(new CanWriteCall());
		return mReturnForCanWrite;
	}
	public class CanWriteCall {
		// no parameters
	}
	/**
	 * Returns the field itself, so a test can clear it between phases, and later calls keep adding
	 * to the list it already holds.
	 */
	public List <CanWriteCall> getCanWriteCalls() {
		return mCanWriteCalls;
	}
	public void setReturnForCanWrite(boolean retval) {
		this.mReturnForCanWrite = retval;
	}


	/*==========================================================================================
	 * CHAPTER CreateNewStory
	 * get all called methods and list of received parameters of each called Method
	 *==========================================================================================*/

	List <CreateNewStoryCall> mCreateNewStoryCalls = new ArrayList<CreateNewStoryCall>();
	/**
	 * Null until setReturnForCreateNewStory is called, so code under test gets null from
	 * createNewStory by default.
	 */
	private Story mReturnForCreateNewStory;
	private INewsException mCreateNewStoryException = INewsException.NONE;

	public Story createNewStory() throws SessionLostException {
		// Only SESSIONLOST is acted on here; any other INewsException value, such as
		// UNKNOWNENTITY, lets the call record and return normally.
		if(mCreateNewStoryException == INewsException.SESSIONLOST){
			throw new SessionLostException("");
		}
		
		mCreateNewStoryCalls.add(new CreateNewStoryCall());
		return mReturnForCreateNewStory;
	}
	
	public List <CreateNewStoryCall> getCreateNewStoryCalls() {
		return mCreateNewStoryCalls;
	}
	
	public void setReturnForCreateNewStory(Story retval) {
		this.mReturnForCreateNewStory = retval;
	}

	/**
	 * Stays in effect until reset to NONE, so one setting makes every following createNewStory
	 * call throw.
	 */
	public void setCreateNewStoryException(INewsException ex){		
		mCreateNewStoryException = ex;
	}

	public class CreateNewStoryCall {
		// no parameters
	}

	public Form getQueueForm() throws SessionLostException,
													UnknownEntityException,
													NSMLParsingException {
		throw new NotImplementedException();
	}

	/*==========================================================================================
	 * CHAPTER GetStories
	 * get all called methods and list of received parameters of each called Method
	 *==========================================================================================*/

	private List <GetStoriesCall> mGetStoriesCalls = new ArrayList<GetStoriesCall>();
	/**
	 * Shared by every getStories call: each call gets a fresh iterator over the same list,
	 * starting from its first element.
	 */
	private List <Story> mGetStoriesReturn         = new ArrayList<Story>();
	private INewsException mGetStoriesException    = INewsException.NONE;

	public Iterator<Story> getStories(int                   aNumberOfStoriesToGet,
												 StoryNavigationDirection aNavigation) throws SessionLostException,
						                                                UnknownEntityException,
						                                                NSMLParsingException {
		// Three values are acted on, each thrown with an empty message; the UNKNOWNENTITY case
		// reports a STORY entity, unlike the DIRECTORY type used by DirectoryMock.reload.
		if(mGetStoriesException == INewsException.SESSIONLOST){
			throw new SessionLostException("");
		} else if(mGetStoriesException == INewsException.UNKNOWNENTITY){
			throw new UnknownEntityException("", UnknownEntityException.EntityType.STORY);
		} else if(mGetStoriesException == INewsException.NSMLPARSING){
			throw new NSMLParsingException("");
		}
		
		// The count and direction do not filter or order the result; they are only stored in the
		// record, so a request for 3 stories with 5 queued still yields all 5.
		mGetStoriesCalls.add(new GetStoriesCall(aNumberOfStoriesToGet, aNavigation));
		// ArrayList iterators fail fast, so calling addReturnGetStoriesValue while a returned
		// iterator is still being walked makes its next step throw
		// ConcurrentModificationException.
		return mGetStoriesReturn.iterator();
	}

	public void setGetStoriesException (INewsException ex){		
		mGetStoriesException = ex;
	}

	/**
	 * Appends, so stories come back in the order they were added; adding the same story twice
	 * yields it twice.
	 */
	public void addReturnGetStoriesValue(Story child){		
		mGetStoriesReturn.add(child);
	}

	public List <GetStoriesCall> getGetStoriesCalls() {
		return mGetStoriesCalls;
	}

	/**
	 * Holds the arguments of one getStories call as received, so tests can assert on the requested
	 * count and direction.
	 */
	public class GetStoriesCall {
		private int mNumber;
		private StoryNavigationDirection mNavDir;

		GetStoriesCall(int aNumber, StoryNavigationDirection aNavDir){
			mNumber = aNumber;
			mNavDir = aNavDir;
		}

		public int getNumber(){
			return mNumber;
		}

		public StoryNavigationDirection getNavigationDirection(){
			return mNavDir;
		}
	}

	public Form getStoryForm() throws SessionLostException,
													UnknownEntityException,
													NSMLParsingException {
		throw new NotImplementedException(); 
	}

	/*==========================================================================================
	 * CHAPTER HasNext
	 * get all called methods and list of received parameters of each called Method
	 *==========================================================================================*/

	List <HasNextCall> mHasNextCalls = new ArrayList<HasNextCall>();
	private boolean mReturnForHasNext;

	/**
	 * Has no exception switch, so every call is recorded before the preset value is returned.
	 */
	public boolean hasNext() {
		mHasNextCalls.add(new HasNextCall());
		return mReturnForHasNext;
	}
	public class HasNextCall {
		// no parameters
	}
	public List <HasNextCall> getHasNextCalls() {
		return mHasNextCalls;
	}
	public void setReturnForHasNext(boolean retval) {
		this.mReturnForHasNext = retval;
	}

	/*==========================================================================================
	 * CHAPTER HasPrevious
	 * get all called methods and list of received parameters of each called Method
	 *==========================================================================================*/

	List <HasPreviousCall> mHasPreviousCalls = new ArrayList<HasPreviousCall>();
	private boolean mReturnForHasPrevious;

	public boolean hasPrevious() {
		mHasPreviousCalls.add(new HasPreviousCall());
		return mReturnForHasPrevious;
	}
	public class HasPreviousCall {
		// no parameters
	}
	public List <HasPreviousCall> getHasPreviousCalls() {
		return mHasPreviousCalls;
	}
	public void setReturnForHasPrevious(boolean retval) {
		this.mReturnForHasPrevious = retval;
	}

	/*==========================================================================================
	 * CHAPTER InsertNewStory
	 * get all called methods and list of received parameters of each called Method
	 *==========================================================================================*/

	List <InsertNewStoryCall> mInsertNewStoryCalls = new ArrayList<InsertNewStoryCall>();
	private Story mReturnForInsertNewStory;
	private INewsException mInsertNewStoryException  = INewsException.NONE;

	/**
	 * The story argument is kept by reference in the call record and plays no part in choosing the
	 * returned story.
	 */
	public Story insertNewStory(Story storyAfter) throws SessionLostException {
		if(mInsertNewStoryException == INewsException.SESSIONLOST){
			throw new SessionLostException("");
		}

		mInsertNewStoryCalls.add(new InsertNewStoryCall(storyAfter));
		return mReturnForInsertNewStory;
	}

	public List <InsertNewStoryCall> getInsertNewStoryCalls() {
		return mInsertNewStoryCalls;
	}
	
	public void setReturnForInsertNewStory(Story retval) {
		this.mReturnForInsertNewStory = retval;
	}

	public void setInsertNewStoryException(INewsException ex){		
		mInsertNewStoryException = ex;
	}

	public class InsertNewStoryCall {
		private Story mStoryAfter;
		public InsertNewStoryCall(Story story){
			mStoryAfter = story;
		}
		public Story getStoryAfter(){
			return mStoryAfter;
		}
	}

	/*==========================================================================================
	 * CHAPTER IsLocked
	 * get all called methods and list of received parameters of each called Method
	 *==========================================================================================*/

	List <IsLockedCall> mIsLockedCalls = new ArrayList<IsLockedCall>();
	private boolean mReturnForIsLocked;
	
	/**
	 * No exception switch; the preset value, false by default, is returned however many times this
	 * is called.
	 */
	public boolean isLocked() {
		mIsLockedCalls.add(new IsLockedCall());
		return mReturnForIsLocked;
	}
	
	public List <IsLockedCall> getIsLockedCalls() {
		return mIsLockedCalls;
	}
	
	public void setReturnForIsLocked(boolean retval) {
		this.mReturnForIsLocked = retval;
	}	

	public void removeQueueChangeListener(QueueChangeListener listener) throws SessionLostException {
		throw new NotImplementedException(); 
	}
	
	public QueueSearchResult searchForStories(Story startFromStory,
																String criterion) throws SessionLostException,
									                                		 UnknownEntityException,
									                                		 InvalidSearchCriterionException,
									                                		 NSMLParsingException {
		throw new NotImplementedException();
	}

	/**
	 * Declared last but used by isLocked above; it carries no data, only the fact that a call
	 * happened.
	 */
	public class IsLockedCall {
		// no parameters
	}

}
