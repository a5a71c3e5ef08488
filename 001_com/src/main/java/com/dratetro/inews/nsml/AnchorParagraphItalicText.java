/*
 * Wraps an i element inside an anchor paragraph, so it can hold further formatted runs.
 */
package com.dratetro.inews.nsml;

public class AnchorParagraphItalicText extends AnchorParagraphTextFormatter {
	final static String ITALIC_ELEMENT = "i";
	AnchorParagraphItalicText(org.w3c.dom.Node aNode) {
		constructorBody(aNode);
	}

	public String getNodeName() {
		return ITALIC_ELEMENT;
	}

}
