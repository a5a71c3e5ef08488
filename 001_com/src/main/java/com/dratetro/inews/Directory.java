/*
 * Describes a named node in a session's directory tree that can be reloaded, reports its child
 * count and index state, and exposes permissions.
 */
package com.dratetro.inews;

public interface Directory extends Permissionable {
	public static final String ROOT_DIRECTORY_NAME = "";

	public String getName() ;

	public String getFullName() ;

	public void reload() throws SessionLostException, UnknownEntityException, 
	PrivacyLockException, UnauthorizedException;

	public boolean isIndexed();

	public int getNumberOfChildren();

	public Session getSession();
}
