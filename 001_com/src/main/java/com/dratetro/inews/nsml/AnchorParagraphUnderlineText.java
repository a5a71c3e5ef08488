/*
 * Wraps a u element inside an anchor paragraph, inheriting the append and iteration helpers.
 */
package com.dratetro.inews.nsml;

public class AnchorParagraphUnderlineText extends AnchorParagraphTextFormatter {
	static final String UNDERLINE_ELEMENT = "u";
	AnchorParagraphUnderlineText(org.w3c.dom.Node aNode) {
		constructorBody(aNode);
	}

	public String getNodeName() {
		return UNDERLINE_ELEMENT;
	}

}
