/*
 * Wraps an a element whose required idref attribute holds a byte. Wrapping an existing node checks
 * that idref, while the two-argument constructor writes it.
 */
package com.dratetro.inews.nsml;

public class Anchor extends AbstractNSMLElement implements TextContent {
	final static String ANCHOR_ELEMENT = "a";
	final static String ID_ATTRIBUTE = "idref";
	
	protected Anchor() {
	}
	
	public String getNodeName() {
		return ANCHOR_ELEMENT;
	}
	
	Anchor(org.w3c.dom.Node node) {
		constructorBody(node);
		// The -1 start makes a missing idref fail the check below. A non-numeric or out-of-range
		// value, such as 200, makes parseByte throw instead.
		byte id = -1;
		org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			org.w3c.dom.Node idNode = attrs.getNamedItem(ID_ATTRIBUTE);
			if (idNode != null) {
				id = Byte.parseByte(idNode.getNodeValue());
			}
		}
		if (id < 0) {
			throw new IllegalArgumentException("Anchor node must contain non-negative idref attribute");
		}
	}
	
	
	Anchor(org.w3c.dom.Node node, byte aID) {
		// The ID is checked before the node, so a negative ID is rejected without validating or
		// changing the node.
		if (aID < 0) {
			throw new IllegalArgumentException("Cannot pass negative ID into new Anchor.");
		}
		
		constructorBody(node);
		setIDRef(aID);
	}
	
	/**
	 * Returns the idref attribute.
	 * @return idref attribute
	 */
	public byte getIDRef() {
		// Returns 0 when the attribute is absent; a present value is parsed as a decimal byte.
		byte retval = 0;
		if (mNode != null) {
			org.w3c.dom.Node attributeNode = mNode.getAttributes().getNamedItem(ID_ATTRIBUTE);
			if (attributeNode != null) {
				retval = Byte.parseByte(attributeNode.getNodeValue());
			}
		}
		return retval;
	}
	
	
	/**
	 * Sets the idref attribute
	 * @param aID
	 */
	public void setIDRef(byte aID) {
		setAttributeValue(ID_ATTRIBUTE, Byte.toString(aID));
	}
}
