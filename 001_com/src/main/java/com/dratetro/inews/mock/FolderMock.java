package com.dratetro.inews.mock;

import com.dratetro.inews.Directory;
import com.dratetro.inews.Folder;
import com.dratetro.inews.PrivacyLockException;
import com.dratetro.inews.SessionLostException;
import com.dratetro.inews.UnauthorizedException;
import com.dratetro.inews.UnknownEntityException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class FolderMock is able to mock a Folder without using Mockito.
 * It records the calls made to it and returns preset values.
 */
public class FolderMock extends DirectoryMock implements Folder{
	
	/*==============================================================================================
	 * CHAPTER GetChildren Directories
	 * get all called methods and list of received parameters of each called Method
	 *==============================================================================================*/

	private List<GetChildrenCall> mGetChildrenCalls = new ArrayList<GetChildrenCall>();
	private List<Directory> mGetChildrenReturn = new ArrayList<Directory>();
	private INewsException mGetChildrenException = INewsException.NONE;
	
	/**
	 * Same rule as reload(): the exception is checked before the call is recorded, and only the
	 * four listed values throw. Every successful call returns a new iterator over the same
	 * children, in the order they were added.
	 */
	public Iterator<Directory> getChildren() throws SessionLostException,
																UnknownEntityException,
																PrivacyLockException,
																UnauthorizedException {
		if(mGetChildrenException == INewsException.SESSIONLOST){
			throw new SessionLostException("");
		} else if(mGetChildrenException == INewsException.UNKNOWNENTITY){
			throw new UnknownEntityException("", UnknownEntityException.EntityType.DIRECTORY);
		} else if(mGetChildrenException == INewsException.UNAUTHORIZED){
			throw new UnauthorizedException("");
		} else if(mGetChildrenException == INewsException.PRIVACYLOCK){
			throw new PrivacyLockException("");
		}
	
		mGetChildrenCalls.add(new GetChildrenCall());
		// The iterator reads the live list. Adding a child while a returned iterator is still in
		// use makes its next step throw ConcurrentModificationException.
		return mGetChildrenReturn.iterator();
	}

	public void setGetChildrenException (INewsException ex){		
		mGetChildrenException = ex;
	}

	/**
	 * Children only accumulate. Duplicates are kept and returned twice.
	 */
	public void addReturnGetChildrenValue(Directory child){		
		mGetChildrenReturn.add(child);
	}

	public List <GetChildrenCall> getGetChildrenCalls() {
		return mGetChildrenCalls;
	}

	public class GetChildrenCall {
		// currently, no parameters
	}


	/*==============================================================================================
	 * CHAPTER IsRootFolder
	 * get all called methods and list of received parameters of each called Method
	 *==============================================================================================*/

	List <IsRootFolderCall> mIsRootFolderCalls = new ArrayList<IsRootFolderCall>();
	private boolean mReturnForIsRootFolder;

	public boolean isRootFolder() {
		mIsRootFolderCalls.add(new IsRootFolderCall());
		return mReturnForIsRootFolder;
	}
	
	public List <IsRootFolderCall> getIsRootFolderCalls() {
		return mIsRootFolderCalls;
	}
	
	public void setReturnForIsRootFolder(boolean retval){
		mReturnForIsRootFolder = retval;
	}

	public class IsRootFolderCall {
		// currently, no parameters
	}

}
