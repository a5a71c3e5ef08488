package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * This class represents the underline text formatting element. The text that 
 * is formatted is the text that is contained by the element.
 *
 */
public class UnderlineText
	extends AbstractTextContainer
	implements TextContent
{
	/**
	 * This tag name must match the "u" that TextFormatter.appendUnderline writes.
	 */
	static final String UNDERLINE_ELEMENT = "u";
	
	/**
	 * This wraps an existing node, and instances are only made inside this package.
	 */
	UnderlineText (Node aElement)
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
		return UNDERLINE_ELEMENT;
	}
}
