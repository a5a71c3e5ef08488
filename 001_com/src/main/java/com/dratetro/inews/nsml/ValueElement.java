package com.dratetro.inews.nsml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @brief Base class for NSML elements whose body is that value of the element.
 * @details Some NSML elements only have a value, examples include category, 
 *         user data, etc. These are represented by this class which has a 
 *         value getter and setter.
 *
 */
abstract public class ValueElement
	extends AbstractNSMLElement 
{
	/**
	 * Gets the value of the ValueElement
	 * @return the value of the ValueElement
	 */
	public String getValue()
	{
		String retval = null;
		if (mNode != null)
		{
			final NodeList textChildren = mNode.getChildNodes();
			if (textChildren != null)
			{
				// Only a single text child counts as a value. No children, several children or one
				// non-text child all give null, as does a null node.
				if (textChildren.getLength() == 1)
				{
					final Node textNode = textChildren.item (0);
					if (textNode.getNodeType() == Node.TEXT_NODE)
					{
						retval = textNode.getNodeValue();
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * Sets the value of the ValueElement
	 * @param aValue the value
	 */
	public void setValue (final String aValue)
	{
		if (mNode != null)
		{
			// This replaces every existing child, so getValue then sees at most one text child.
			mNode.setTextContent (aValue);
		}
	}
}
