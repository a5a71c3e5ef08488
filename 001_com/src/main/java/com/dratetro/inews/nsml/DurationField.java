package com.dratetro.inews.nsml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DurationField extends Field {
	static final String DURATION_ELEMENT = "duration";
	
	/**
	 * Wrapping an existing node requires an ID attribute. The two-argument constructor sets one
	 * instead.
	 */
	DurationField(Node node) {
		constructorBody(node);
		
		if(getID() == null) {
			throw new IllegalArgumentException("DurationFields must have ID attributes.");
		}
	}
	
	DurationField(Node node, String aID) {
		constructorBody(node);
		
		setID(aID);
	}

	@Override
	public String getNodeName() {
		return DURATION_ELEMENT;
	}
	

	/**
	 * Get the long value represented by this Duration Field. 
	 * @return The duration parsed from the field's text.
	 */
	public long getValue() {
		String retval = null;
		
		if(mNode != null) {
			NodeList textChildren = mNode.getChildNodes();
			
			if(textChildren != null && textChildren.getLength() == 1) {
				Node textNode = textChildren.item(0);
				
				if(textNode.getNodeType() == Node.TEXT_NODE) {
					retval = textNode.getNodeValue();
				}
			}
		}
		
		// The text must be a single text node holding a decimal long. Empty, mixed or non-numeric
		// content throws NumberFormatException.
		return Long.parseLong(retval);
	}
	
	/**
	 * Set the duration represented by this Duration Field.
	 * @param aValue The long duration to be represented by this Duration Field.
	 */
	public void setValue(long aValue) {
		if(mNode != null) {
			// Written as a decimal string, the form getValue parses back.
			mNode.setTextContent(Long.toString(aValue));
		}
	}
}
