package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * This class represents the page-break element ("pb") of a paragraph. It has no content.
 */
public class PageBreak
	extends AbstractNSMLElement
	implements TextContent
{
	static final String PAGEBREAK_ELEMENT = "pb";
	
	PageBreak (Node aElement)
	{
	    super();
		constructorBody (aElement);
	}

	@Override
	public String getNodeName() 
	{
		return PAGEBREAK_ELEMENT;
	}
}
