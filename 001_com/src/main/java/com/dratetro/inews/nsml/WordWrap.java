package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * This class represents the word wrap formatting element. The text
 * that is formatted is the text that is contained (and ends) by the element.
 *
 */
public class WordWrap
	extends AbstractNSMLElement
	implements TextContent
{
	/**
	 * TextFormatter.appendWordWrap appends the element using this constant, so both stay in step.
	 */
	static final String WORDWRAP_ELEMENT = "wp";
	
	WordWrap (Node aElement)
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
		return WORDWRAP_ELEMENT;
	}
}
