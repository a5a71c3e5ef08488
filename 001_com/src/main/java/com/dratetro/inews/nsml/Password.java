package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps the password element of the head. Value access comes from ValueElement.
 */
public class Password extends ValueElement {
	static final String PASSWORD_ELEMENT = "password";

	Password(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return PASSWORD_ELEMENT;
	}
}
