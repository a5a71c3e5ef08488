package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * The FontManager class supplies the functionality required to manage a Fontable NSML element's
 * font attributes.
 * <p>
 * FontManager supplies the following functionality:
 * <pre>
 * 	- Font Name Management.
 *  - Font Family Management.
 *  - Font Pitch Management.
 * </pre>
 */
class FontManager {
	public static final String FONTNAME_ATTRIBUTE = "font"; // Font name attribute constant.
	public static final String FONTFAMILY_ATTRIBUTE = "family"; // Font family attribute constant.
	public static final String FONTPITCH_ATTRIBUTE = "pitch"; // Font pitch attribute constant.
	/**
	 * Inclusive bounds: family 0..5 and pitch 0..2.
	 */
	public static final byte MIN_FAMILY = 0; // Minimum Font Family.
	public static final byte MAX_FAMILY = 5; // Maximum Font Family.
	public static final byte MIN_PITCH = 0;  // Minimum Font Pitch.
	public static final byte MAX_PITCH = 2;  // Maximum Font Pitch.

	private FontManager() { }
	
	/**
	 * Get the Font Name for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 * @return String The current Font Name.
	 */ 
	public static String getFontName(Node aNode) {
		String retval = null;
		if(aNode != null) {
			Node attributeNode = aNode.getAttributes().getNamedItem(FONTNAME_ATTRIBUTE);
			if(attributeNode != null) {
				retval = attributeNode.getNodeValue();
			}
		}
		return retval; 
	}

	
	/**
	 * Set the Font Name for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 * @param aName The new Font Name.
	 */ 
	public static void setFontName(Node aNode, String aName) {
		setAttributeValue(aNode, FONTNAME_ATTRIBUTE, aName);
	}
	
	/**
	 * Remove the Font Name attribute for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 */ 
	public static void removeFontName(Node aNode) {
		if(aNode != null) {
			// Remove the attribute.
			if(aNode.getAttributes().getNamedItem(FONTNAME_ATTRIBUTE) != null) {
				aNode.getAttributes().removeNamedItem(FONTNAME_ATTRIBUTE);
			}
		}
	}
	
	/**
	 * Get the Font Family for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 * @return byte The current Font Family.
	 */ 
	public static byte getFontFamily(Node aNode) {
		byte retval = 0;
		if(aNode != null) {
			// Get the attribute.
			Node attributeNode = aNode.getAttributes().getNamedItem(FONTFAMILY_ATTRIBUTE);
			
			// Return the parsed argument.
			if(attributeNode != null) {
				// Non-numeric text or a value outside the byte range throws NumberFormatException.
				retval = Byte.parseByte(attributeNode.getNodeValue());
			}
		}
		return retval; 
	}

	/**
	 * Set the Font Family for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 * @param aFamily The new Font Family.
	 */ 
	public static void setFontFamily(Node aNode, byte aFamily) {
		// The range is enforced here, so a direct caller cannot store an out-of-range family.
		if(aFamily <  MIN_FAMILY || aFamily > MAX_FAMILY) {
			throw new IllegalArgumentException("FontFamily must be between " + MIN_FAMILY + " and " + MAX_FAMILY);
		}
		setAttributeValue(aNode, FONTFAMILY_ATTRIBUTE, Byte.toString(aFamily));
	}
	
	/**
	 * Remove the Font Family attribute for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 */ 
	public static void removeFontFamily(Node aNode) {
		if(aNode != null) {
			// Remove the attribute.
			if(aNode.getAttributes().getNamedItem(FONTFAMILY_ATTRIBUTE) != null) {
				aNode.getAttributes().removeNamedItem(FONTFAMILY_ATTRIBUTE);
			}
		}
	}
	
	/**
	 * Get the Font Pitch for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 * @return byte The current Font Pitch.
	 */ 
	public static byte getFontPitch(Node aNode) {
		byte retval = 0;
		if(aNode != null) {
			// Get the attribute.
			Node attributeNode = aNode.getAttributes().getNamedItem(FONTPITCH_ATTRIBUTE);
			
			// Return the parsed argument.
			if(attributeNode != null) {
				retval = Byte.parseByte(attributeNode.getNodeValue());
			}
		}
		return retval; 
	}

	/**
	 * Set the Font Pitch for a Fontable element.
	 * 
	 * @param aNode The Node for the Fontable element.
	 * @param aPitch The new Font Pitch.
	 */ 
	public static void setFontPitch(Node aNode, byte aPitch) {
		if(aPitch <  MIN_PITCH || aPitch > MAX_PITCH) {
			throw new IllegalArgumentException("FontPitch must be between " + MIN_PITCH + " and " + MAX_PITCH);
		}
		setAttributeValue(aNode, FONTPITCH_ATTRIBUTE, Byte.toString(aPitch));
	}
	
	/**
	 * Remove the Font Pitch attribute for a Fontable element.
	 * 
	 * @param aNode The field's subordinate element.
	 */ 
	public static void removeFontPitch(Node aNode) {
		if(aNode != null) {
			// Remove the attribute.
			if(aNode.getAttributes().getNamedItem(FONTPITCH_ATTRIBUTE) != null) {
				aNode.getAttributes().removeNamedItem(FONTPITCH_ATTRIBUTE);
			}
		}
	}
	
	
	/**
	 * A null name or value always throws, even when the node is null. A null node is otherwise a
	 * silent no-op. An existing attribute is updated in place; otherwise it is created.
	 */
	private static void setAttributeValue(Node aNode, String aAttributeName, String aAttributeValue) {
		if(aAttributeName == null || aAttributeValue == null) {
			throw new IllegalArgumentException("Cannot pass a null params into setAttributeValue.");
		}
		if(aNode != null) {
			Node attributeNode = aNode.getAttributes().getNamedItem(aAttributeName);
			if(attributeNode != null) {
				// Set the attribute.
				attributeNode.setNodeValue(aAttributeValue);
			} else {
				// Create and add the attribute.
				attributeNode = aNode.getOwnerDocument().createAttribute(aAttributeName);
				attributeNode.setNodeValue(aAttributeValue);
				aNode.getAttributes().setNamedItem(attributeNode);
			}
		}
	}
}
