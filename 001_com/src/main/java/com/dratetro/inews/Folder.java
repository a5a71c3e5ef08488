/*
 * A directory that can hold other directories, handed out one at a time through an iterator.
 */
package com.dratetro.inews;

import java.util.Iterator;

public interface Folder extends Directory {
	
	public boolean isRootFolder();
	
	public Iterator<Directory> getChildren() throws SessionLostException, 
	UnknownEntityException, PrivacyLockException, UnauthorizedException;

}
