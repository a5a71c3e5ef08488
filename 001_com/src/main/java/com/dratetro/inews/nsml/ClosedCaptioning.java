/*
 * Wraps an existing cc DOM node as a text container that can appear as paragraph content.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class ClosedCaptioning extends AbstractTextContainer implements ParagraphContent {
	static final String CLOSEDCAPTIONING_ELEMENT = "cc";

	ClosedCaptioning(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return CLOSEDCAPTIONING_ELEMENT;
	}
}
