package com.dratetro.inews.nsml;

/**
 * Wraps an "ap" element. Every font getter, setter and remover works on this element's own
 * attributes through FontManager, so nothing is cached here.
 */
public class AnchorParagraph extends AnchorParagraphTextFormatter implements Fontable {
	final static String ANCHORPARAGRAPH_ELEMENT = "ap";

	
	AnchorParagraph(org.w3c.dom.Node aNode) {
		// Throws IllegalArgumentException unless the node is named "ap".
		constructorBody(aNode);
	}


	public String getNodeName() {
		return ANCHORPARAGRAPH_ELEMENT;
	}


	/**
	 * Returns the font family attribute
	 */
	public byte getFontFamily() {
		return com.dratetro.inews.nsml.FontManager.getFontFamily(this.mNode);
	}


	/**
	 * Returns the font name attribute
	 */
	public String getFontName() {
		return com.dratetro.inews.nsml.FontManager.getFontName(this.mNode);
	}


	/**
	 * Returns the font pitch attribute
	 */
	public byte getFontPitch() {
		return com.dratetro.inews.nsml.FontManager.getFontPitch(this.mNode);
	}


	/**
	 * Removes the font family attribute
	 */
	public void removeFontFamily() {
		com.dratetro.inews.nsml.FontManager.removeFontFamily(this.mNode);
	}


	/**
	 * Removes the font name attribute
	 */
	public void removeFontName() {
		com.dratetro.inews.nsml.FontManager.removeFontName(this.mNode);
	}


	/**
	 * Removes the font pitch attribute
	 */
	public void removeFontPitch() {
		com.dratetro.inews.nsml.FontManager.removeFontPitch(this.mNode);
	}


	/**
	 * Sets the font family attribute
	 * @param aFamily font family value
	 */
	public void setFontFamily(byte aFamily) {
		com.dratetro.inews.nsml.FontManager.setFontFamily(this.mNode, aFamily);
	}


	/**
	 * Sets the font name attribute
	 * @param aName font name
	 */
	public void setFontName(String aName) {
		com.dratetro.inews.nsml.FontManager.setFontName(this.mNode, aName);
	}


	/**
	 * Sets the font pitch attribute
	 * @param aPitch font pitch value
	 */
	public void setFontPitch(byte aPitch) {
		com.dratetro.inews.nsml.FontManager.setFontPitch(this.mNode, aPitch);
	}
}
