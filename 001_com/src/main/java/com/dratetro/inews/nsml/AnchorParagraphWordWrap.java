/*
 * Wraps a wp element inside an anchor paragraph, adding nothing beyond name validation.
 */
package com.dratetro.inews.nsml;

public class AnchorParagraphWordWrap extends AbstractNSMLElement {
	static final String WORDWRAP_ELEMENT = "wp";
	
	AnchorParagraphWordWrap(org.w3c.dom.Node node) {
		constructorBody(node);
	}

	public String getNodeName() {
		return WORDWRAP_ELEMENT;
	}
}
