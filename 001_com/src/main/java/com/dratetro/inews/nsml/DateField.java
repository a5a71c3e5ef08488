package com.dratetro.inews.nsml;

import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DateField extends Field {
	static final String DATE_ELEMENT = "date";

	/**
	 * Wrapping an existing node requires an ID attribute. The two-argument constructor sets one
	 * instead.
	 */
	DateField(Node node) {
		constructorBody(node);
		
		if(getID() == null) {
			throw new IllegalArgumentException("DateFields must have an ID attribute.");
		}
	}
	
	DateField(Node node, String aID) {
		constructorBody(node);
		
		setID(aID);
	}

	@Override
	public String getNodeName() {
		return DATE_ELEMENT;
	}
	

	/**
	 * Get the Date value represented by this Date Field. 
	 * @return The Date parsed from the field's text as milliseconds since the epoch.
	 */
	public Date getValue() {
		String dateAsLongString = null;
		
		if(mNode != null) {
			NodeList textChildren = mNode.getChildNodes();
			
			if(textChildren != null && textChildren.getLength() == 1) {
				Node textNode = textChildren.item(0);
				
				if(textNode.getNodeType() == Node.TEXT_NODE) {
					dateAsLongString = textNode.getNodeValue();
				}
			}
		}
		
		// The text must be a single text node holding epoch milliseconds; for example, "1000" is
		// one second after the epoch. Otherwise the string stays null and Long.parseLong throws
		// NumberFormatException.
		return new Date(Long.parseLong(dateAsLongString));
	}
	
	/**
	 * Set the Date value represented by this Date Field.
	 * @param aValue The Date to be represented by this Date Field.
	 */
	public void setValue(Date aValue) {
		if(mNode != null) {
			// Stored as decimal milliseconds, the form getValue parses. A null aValue throws
			// NullPointerException.
			mNode.setTextContent(Long.toString(aValue.getTime()));
		}
	}
}
