package com.dratetro.inews.mock;

import com.dratetro.inews.Directory;
import com.dratetro.inews.Permissionable;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.Session;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;

import java.util.ArrayList;
import java.util.List;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * The class DirectoryMock is able to mock a Directory without using Mockito.
 * It records the calls made to it and returns preset values.
 */
public class DirectoryMock implements Directory {

	/**
	 * Each getter records an empty call object and then returns its preset value, so a test counts
	 * calls by the size of the matching list. Values never set come back as null, false or 0.
	 */
	public Session getSession() {
		mGetSessionCalls.add(new GetSessionCall());
		return mReturnForGetSession;
	}
	public boolean isIndexed() {
		mIsIndexedCalls.add(new IsIndexedCall());
		return mReturnForIsIndexed;
	}
	public String getFullName() {
		mGetFullNameCalls.add(new GetFullNameCall());
		return mReturnForGetFullName;
	}
	public String getName() {
		mGetNameCalls.add(new GetNameCall());
		return mReturnForGetName;
	}
	/**
	 * The configured exception is thrown before the call is recorded, so a reload that fails never
	 * appears in getReloadCalls(). Only SESSIONLOST, UNKNOWNENTITY, UNAUTHORIZED and PRIVACYLOCK
	 * throw. Any other value, NONE included, lets the call succeed and be recorded.
	 */
	public void reload() throws SessionLostException, UnknownEntityException,
	                            PrivacyLockException, UnauthorizedException {
		if(mReloadException == INewsException.SESSIONLOST){
			throw new SessionLostException("");
		} else if(mReloadException == INewsException.UNKNOWNENTITY){
			// The entity type is always DIRECTORY, even when a subclass such as QueueMock is the
			// one being reloaded.
			throw new UnknownEntityException("", UnknownEntityException.EntityType.DIRECTORY);
		} else if(mReloadException == INewsException.UNAUTHORIZED){
			throw new UnauthorizedException("");
		} else if(mReloadException == INewsException.PRIVACYLOCK){
			throw new PrivacyLockException("");
		}
		
		mReloadCalls.add(new ReloadCall());
	}

	public int getNumberOfChildren() {
		mGetNumberOfChildrenCalls.add(new GetNumberOfChildrenCall());
		return mReturnForGetNumberOfChildren;
	}

	/*==================================================================================================
	 * CHAPTER GetSession
	 * get all called methods and list of received parameters of each called Method
	 *==================================================================================================*/

	List <GetSessionCall> mGetSessionCalls = new ArrayList<GetSessionCall>();
	private Session mReturnForGetSession;

	/**
	 * Carries no data; only the number of instances in the list matters.
	 */
	public class GetSessionCall {
	}

	/**
	 * Returns the live list, not a copy. It grows with every call and is never reset, so a test
	 * that reuses one mock also sees calls from earlier steps.
	 */
	public List <GetSessionCall> getGetSessionCalls() {
		return mGetSessionCalls;
	}
	public void setReturnForGetSession(Session retval) {
		this.mReturnForGetSession = retval;
	}

	/*==================================================================================================
	 * CHAPTER IsIndexed
	 * get all called methods and list of received parameters of each called Method
	 *==================================================================================================*/

	List <IsIndexedCall> mIsIndexedCalls = new ArrayList<IsIndexedCall>();
	private boolean mReturnForIsIndexed;

	public class IsIndexedCall {
	}

	public List <IsIndexedCall> getIsIndexedCalls() {
		return mIsIndexedCalls;
	}
	public void setReturnForIsIndexed(boolean retval) {
		this.mReturnForIsIndexed = retval;
	}

	/*==================================================================================================
	 * CHAPTER GetFullName
	 * get all called methods and list of received parameters of each called Method
	 *==================================================================================================*/
	
	List <GetFullNameCall> mGetFullNameCalls = new ArrayList<GetFullNameCall>();
	private String mReturnForGetFullName;
	public class GetFullNameCall {
	}
	public List <GetFullNameCall> getGetFullNameCalls() {
		return mGetFullNameCalls;
	}
	public void setReturnForGetFullName(String retval) {
		this.mReturnForGetFullName = retval;
	}

	/*==================================================================================================
	 * CHAPTER GetName
	 * get all called methods and list of received parameters of each called Method
	 *==================================================================================================*/
	
	List <GetNameCall> mGetNameCalls = new ArrayList<GetNameCall>();
	private String mReturnForGetName;
	public class GetNameCall {
	}
	public List <GetNameCall> getGetNameCalls() {
		return mGetNameCalls;
	}
	public void setReturnForGetName(String retval) {
		this.mReturnForGetName = retval;
	}

	/*==================================================================================================
	 * CHAPTER GetNumberOfChildren
	 * get all called methods and list of received parameters of each called Method
	 *==================================================================================================*/
	
	List <GetNumberOfChildrenCall> mGetNumberOfChildrenCalls = new ArrayList<GetNumberOfChildrenCall>();
	private int mReturnForGetNumberOfChildren;
	public class GetNumberOfChildrenCall {
	}
	public List <GetNumberOfChildrenCall> getGetNumberOfChildrenCalls() {
		return mGetNumberOfChildrenCalls;
	}
	
	public void setReturnForGetNumberOfChildren(int retval) {
		this.mReturnForGetNumberOfChildren = retval;
	}

	/*==================================================================================================
	 * CHAPTER Reload
	 * get all called methods and list of received parameters of each called Method
	 *==================================================================================================*/

	private INewsException mReloadException = INewsException.NONE;

	/**
	 * The setting persists: every later reload() throws the same exception until NONE is set
	 * again.
	 */
	public void setReloadException(INewsException ex) {
		mReloadException = ex;		
	}

	/**
	 * Only successful reloads are added here.
	 */
	List <ReloadCall> mReloadCalls = new ArrayList<ReloadCall>();
	public List <ReloadCall> getReloadCalls() {
		return mReloadCalls;
	}
	public class ReloadCall {
	}

	@Override
	public List<Permissionable.AccessPermissions> getAccessPermissions() {
		throw new NotImplementedException();
	}

}
