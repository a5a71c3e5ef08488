/*
 * Static helpers that read, set and remove a byte bg attribute on a given DOM node; each one
 * throws IllegalArgumentException when the node is null.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

class ComboBoxItemManager {
	static final String BG_ATTRIBUTE = "bg";
	
	
	public static byte getBG(Node aContainer) {
		byte retval = 0;
		
		if(aContainer != null) {
			Node attributeNode = aContainer.getAttributes().getNamedItem(BG_ATTRIBUTE);
			
			if(attributeNode != null) {
				// A missing attribute gives 0; Byte.parseByte throws NumberFormatException for
				// text outside -128..127, such as "200".
				retval = Byte.parseByte(attributeNode.getNodeValue());
			}
		}
		else {
			throw new IllegalArgumentException("Cannot pass a null container node.");
		}
		
		return retval;
	}
	
	
	public static void removeBG(Node aContainer) {
		if(aContainer != null) {
			// Checked first because DOM removeNamedItem throws when the attribute is absent.
			if(aContainer.getAttributes().getNamedItem(BG_ATTRIBUTE) != null) {
				aContainer.getAttributes().removeNamedItem(BG_ATTRIBUTE);
			}
		}
		else {
			throw new IllegalArgumentException("Cannot pass a null container node.");
		}
	}
	
	
	public static void setBG(Node aContainer, byte aBG) {
		if(aContainer != null) {
			Node newBGNode = aContainer.getOwnerDocument().createAttribute(BG_ATTRIBUTE);
			
			newBGNode.setNodeValue(Byte.toString(aBG));
			
			aContainer.getAttributes().setNamedItem(newBGNode);
		}
		else {
			throw new IllegalArgumentException("Cannot pass a null container node.");
		}
	}
}
