package com.dratetro.inews.nsml;

/**
 * @brief Base class of the head's permission group elements (rgroup, wgroup, egroup).
 * @details The element's text is the name of the group that holds the permission.
 */
public abstract class PermissionGroup
	extends ValueElement
{
	protected PermissionGroup()
	{
	    super();
	}
}
