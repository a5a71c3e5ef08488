/*
 * Wraps a "boolean" field element that keeps its value as the text of one text child and must
 * carry an ID.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BooleanField extends Field {
	
	static final String BOOLEAN_ELEMENT = "boolean";
	
	BooleanField(Node node){
		constructorBody(node);
		if(getID() == null){
			throw new IllegalArgumentException(
				"BooleanFields must have an ID attribute.");
		}
	}

	BooleanField(Node node, String aID){
		constructorBody(node);
		setID(aID);
	}

	@Override
	public String getNodeName() {
		return BOOLEAN_ELEMENT;
	}

	public boolean getValue(){
		// Text is read only when the sole child is a text node; otherwise it stays null and
		// parseBoolean yields false, as for any text other than "true" in any case.
		String retval = null;
		if(mNode != null){
			NodeList textChildren = mNode.getChildNodes();
			if(textChildren != null && textChildren.getLength() == 1){
				Node textNode = textChildren.item(0);
				if(textNode.getNodeType() == Node.TEXT_NODE){
					retval = textNode.getNodeValue();
				}
			}
		}
		return Boolean.parseBoolean(retval);
	}

	public void setValue(boolean aValue){
		if(mNode != null){
			// setTextContent replaces all children with one text node, which getValue then reads.
			mNode.setTextContent(Boolean.toString(aValue));
		}
	}

}
