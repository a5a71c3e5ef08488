/*
 * Wraps a b element inside an anchor paragraph, inheriting the append and iteration helpers.
 */
package com.dratetro.inews.nsml;

public class AnchorParagraphBoldText extends AnchorParagraphTextFormatter {
	static final String BOLD_ELEMENT = "b";
	
	AnchorParagraphBoldText(org.w3c.dom.Node aNode) {
		constructorBody(aNode);
	}

	public String getNodeName() {
		return BOLD_ELEMENT;
	}

}
