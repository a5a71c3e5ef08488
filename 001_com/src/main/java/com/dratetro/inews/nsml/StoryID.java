package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps the storyid element of the head: the story's id as the server gives it.
 */
public class StoryID extends ValueElement {
	static final String STORYID_ELEMENT = "storyid";

	StoryID(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return STORYID_ELEMENT;
	}
}
