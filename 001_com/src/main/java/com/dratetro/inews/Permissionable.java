package com.dratetro.inews;

import java.util.List;

/**
 * An interface class that exposes the ability to determine whether or not the current
 * session user has permission to perform the various operations defined in the 
 * AccessPermissions enum.
 */
public interface Permissionable {

	/**
	 * The actions a session user may be allowed to perform on an entity.
	 */
	public enum AccessPermissions {
		CREATE, EDIT, MOVE, BREAK, DELETE, FLOAT, ORDER
	};

	/**
	 * Returns a list of the possible actions that are available
	 * on this entity for the current session user. These actions can be asserted
	 * through {@link AccessPermissions}. By looking at this list, the API implementer can determine if 
	 * a certain function will be allowed to be performed.
	 */
	public abstract List<AccessPermissions> getAccessPermissions();

}
