/*
 * Wraps an NSML i element as a text container that also counts as text content.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class ItalicText extends AbstractTextContainer implements TextContent {
	
	static final String ITALIC_ELEMENT = "i";

	ItalicText(Node aNode) {
		constructorBody(aNode);
	}
	
	public String getNodeName() {
		return ITALIC_ELEMENT;
	}
}
