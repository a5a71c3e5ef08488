/*
 * Wraps an "aeset-atts" element, so the inherited container methods append, list and remove its
 * attachment children.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class AnchoredElementSetAttachments extends AttachmentContainer {
	
	static final String AESETATTACHMENT_ELEMENT = "aeset-atts";
	
	AnchoredElementSetAttachments(Node aNode){
		constructorBody(aNode);
	}

	@Override
	public String getNodeName() {
		return AESETATTACHMENT_ELEMENT;
	}
}
