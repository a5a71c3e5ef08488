/*
 * Reads and writes the wrapped text node's value directly, so setText changes the document it
 * belongs to at once.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps a DOM text node inside a text container.
 */
public class PlainText extends AbstractNSMLElement implements TextContent {

	/**
	 * The name the DOM gives every text node.
	 */
	static final String TEXT_NODE_NAME = "#text";

	PlainText(Node textNode) {
		constructorBody(textNode);
	}

	@Override
	public String getNodeName() {
		return TEXT_NODE_NAME;
	}

	public String getText() {
		return mNode.getNodeValue();
	}

	public void setText(String aText) {
		mNode.setNodeValue(aText);
	}
}
