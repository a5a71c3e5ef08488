package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Provides a tag for managing right-to-left text ("rtl" elements).
 */
public class RightToLeftText extends AbstractTextContainer implements TextContent {
	
	static final String RTL_ELEMENT = "rtl";
	
	RightToLeftText(Node node){
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return RTL_ELEMENT;
	}
}
