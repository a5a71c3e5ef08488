package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps the meta element of the head, which carries story metadata as attributes.
 */
public class Meta extends AbstractNSMLElement {
	static final String META_ELEMENT = "meta";

	Meta(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return META_ELEMENT;
	}
}
