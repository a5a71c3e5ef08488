package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Provides a tag for managing bold text ("b" elements).
 */
public class BoldText extends AbstractTextContainer implements TextContent {
	
	static final String BOLD_ELEMENT = "b";
	
	/**
	 * There is no no-argument constructor here, so every BoldText wraps an existing node.
	 */
	BoldText(Node node){
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return BOLD_ELEMENT;
	}
	

}
