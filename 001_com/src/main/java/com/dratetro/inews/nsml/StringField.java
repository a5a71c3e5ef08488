/*
 * Wraps a string field element. Building one from a document node requires an ID attribute, while
 * the two-argument form sets the given ID on the node. The value is the element's text. Each font
 * accessor hands this same node to FontManager, so the font attributes sit on the field's own
 * element.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a string field. Besides the Field attributes it carries the font attributes, managed
 * through FontManager on this element's own node.
 */
public class StringField extends Field implements Fontable {

	static final String STRING_ELEMENT = "string";

	StringField(Node node) {
		constructorBody(node);
		// A node without an ID is rejected here, after constructorBody has bound it.
		if (getID() == null) {
			throw new IllegalArgumentException("StringFields must have an ID attribute.");
		}
	}

	StringField(Node node, String aID) {
		constructorBody(node);
		setID(aID);
	}

	@Override
	public String getNodeName() {
		return STRING_ELEMENT;
	}

	/**
	 * Reads only a lone text child; anything else gives null.
	 */
	public String getValue() {
		String retval = null;
		if (mNode != null) {
			NodeList textChildren = mNode.getChildNodes();
			// Mixed or split content, such as text around a child element, counts as more than one
			// child and gives null.
			if (textChildren != null && textChildren.getLength() == 1) {
				Node textNode = textChildren.item(0);
				if (textNode.getNodeType() == Node.TEXT_NODE) {
					retval = textNode.getNodeValue();
				}
			}
		}
		return retval;
	}

	public void setValue(String aValue) {
		if (mNode != null) {
			// setTextContent replaces every child with one text node. A null or "" value leaves no
			// child, so getValue then returns null.
			mNode.setTextContent(aValue);
		}
	}

	public byte getFontFamily() {
		return FontManager.getFontFamily(this.mNode);
	}

	public String getFontName() {
		return FontManager.getFontName(this.mNode);
	}

	public byte getFontPitch() {
		return FontManager.getFontPitch(this.mNode);
	}

	public void removeFontFamily() {
		FontManager.removeFontFamily(this.mNode);
	}

	public void removeFontName() {
		FontManager.removeFontName(this.mNode);
	}

	public void removeFontPitch() {
		FontManager.removeFontPitch(this.mNode);
	}

	public void setFontFamily(byte aFamily) {
		FontManager.setFontFamily(this.mNode, aFamily);
	}

	public void setFontName(String aName) {
		FontManager.setFontName(this.mNode, aName);
	}

	public void setFontPitch(byte aPitch) {
		FontManager.setFontPitch(this.mNode, aPitch);
	}
}
