/*
 * Wraps an NSML label element as a value element bound to a given DOM node.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class Label extends ValueElement {

	static final String LABEL_ELEMENT = "label";

	protected Label(){}
	
	Label(Node aNode) {
		constructorBody(aNode);
	}

	public String getNodeName() {
		return LABEL_ELEMENT;
	}
}
