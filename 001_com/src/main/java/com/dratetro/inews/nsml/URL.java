package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps the url element of a link: the link's address as text.
 */
public class URL extends ValueElement {
	static final String URL_ELEMENT = "url";

	URL(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return URL_ELEMENT;
	}
}
