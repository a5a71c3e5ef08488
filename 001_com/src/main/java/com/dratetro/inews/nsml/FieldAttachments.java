package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * This class acts as the container for client-dependent attachments at
 * the field level.
 * 
 *
 */
public class FieldAttachments extends AttachmentContainer {
	static final String FIELDATTACHMENT_ELEMENT = "field-atts";  // Attachment Container constant.
	
	/**
	 * Package-private, so only classes in this package wrap an existing node.
	 */
	FieldAttachments(Node aNode) {
		constructorBody(aNode);
	}

	@Override
	public String getNodeName() {
		return FIELDATTACHMENT_ELEMENT;
	}
}
