package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps the storygroupid element of the head. Value access comes from ValueElement.
 */
public class StoryGroupID extends ValueElement {
	static final String STORYGROUPID_ELEMENT = "storygroupid";

	StoryGroupID(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return STORYGROUPID_ELEMENT;
	}
}
