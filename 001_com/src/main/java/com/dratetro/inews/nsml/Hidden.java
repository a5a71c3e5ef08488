/*
 * Wraps an NSML hidden element as a value element bound to a given DOM node.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class Hidden extends ValueElement {

	static final String HIDDEN_ELEMENT = "hidden";

	Hidden(Node aNode) {
		constructorBody(aNode);
	}

	public String getNodeName() {
		return HIDDEN_ELEMENT;
	}
}
