package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps a source element of the head. Value access comes from ValueElement.
 */
public class Source extends ValueElement {
	static final String SOURCE_ELEMENT = "source";

	Source(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return SOURCE_ELEMENT;
	}
}
