package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * This class represents the tab element ("tab") of a paragraph. It has no content.
 */
public class Tab
	extends AbstractNSMLElement
	implements TextContent
{
	static final String TAB_ELEMENT = "tab";
	
	Tab (Node aElement)
	{
	    super();
		constructorBody (aElement);
	}

	@Override
	public String getNodeName() 
	{
		return TAB_ELEMENT;
	}
}
