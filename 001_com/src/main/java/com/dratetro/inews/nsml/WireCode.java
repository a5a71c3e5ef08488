package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * @brief NSML element with an body that is a value, in this case the wire code
 * @see ValueElement
 */
public class WireCode
	extends ValueElement
{
	/**
	 * This is the tag name that getNodeName reports for wire code elements.
	 */
	static final String WCODE_ELEMENT = "wcode";
	
	WireCode (Node aElement)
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
		return WCODE_ELEMENT;
	}
}
