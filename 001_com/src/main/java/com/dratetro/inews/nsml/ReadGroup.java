package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * @brief An NSML rgroup element.
 *
 * @see PermissionGroup
 */
public class ReadGroup
	extends PermissionGroup
{
	static final String RGROUP_ELEMENT = "rgroup";
	
	protected ReadGroup()
	{
	    super();
	}
	
	ReadGroup (Node aElement)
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
		return RGROUP_ELEMENT;
	}
}
