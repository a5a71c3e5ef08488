/*
 * Wraps an existing DOM node as a ValueElement whose element name is dist.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class DistributionCode extends ValueElement {
	static final String DIST_ELEMENT = "dist";

	DistributionCode(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return DIST_ELEMENT;
	}
}
