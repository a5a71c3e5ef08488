package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * @brief An NSML wgroup element.
 *
 * @see PermissionGroup
 */
public class WriteGroup
	extends PermissionGroup
{
	static final String WGROUP_ELEMENT = "wgroup";
	
	/**
	 * This constructor binds no node here, unlike the package-private one that wraps aElement.
	 */
	protected WriteGroup()
	{
	    super();
	}
	
	WriteGroup (Node aElement)
	{
	    super();
		constructorBody (aElement);
	}
	
	/* (non-Javadoc)
	 * @see com.dratetro.inews.nsml.AbstractNSMLElement#getNodeName()
	 */	
	@Override
	public String getNodeName() 
	{
		return WGROUP_ELEMENT;
	}
}
