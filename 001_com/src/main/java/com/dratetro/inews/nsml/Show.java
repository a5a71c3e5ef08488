package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps the show element of a link: the text shown for the link.
 */
public class Show extends ValueElement {
	static final String SHOW_ELEMENT = "show";

	Show(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return SHOW_ELEMENT;
	}
}
