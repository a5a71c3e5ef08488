/*
 * Wraps one "attachment" element whose ID lives in the node's id attribute, so every get or set of
 * the ID reads or writes the DOM directly.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class Attachment extends ValueElement {
	
	static final String ATTACHMENT_ELEMENT = "attachment";
	static final String ID_ATTRIBUTE = "id";
	
	Attachment(Node aNode, String aID){
		constructorBody(aNode);
		setID(aID);
	}

	/**
	 * Wrapping an existing node requires an id attribute; nodes without one are rejected.
	 */
	Attachment(Node aNode){
		constructorBody(aNode);
		if(getID() == null){
			throw new IllegalArgumentException(
				"Attachment node must contain id attribute");
		}
	}

	@Override
	public String getNodeName() {
		return ATTACHMENT_ELEMENT;
	}

	public String getID(){
		// Null when there is no node or no id attribute.
		String retval = null;
		if(mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(
				ID_ATTRIBUTE);
			if(attributeNode != null){
				retval = attributeNode.getNodeValue();
			}
		}
		return retval;
	}
	
	public void setID(String aID){
		setAttributeValue(ID_ATTRIBUTE, aID);
	}

}
