/*
 * Wraps a tab element inside an anchor paragraph, adding nothing beyond name validation.
 */
package com.dratetro.inews.nsml;

public class AnchorParagraphTab extends AbstractNSMLElement {
	static final String TAB_ELEMENT = "tab";
	
	AnchorParagraphTab(org.w3c.dom.Node node) {
		constructorBody(node);
	}

	public String getNodeName() {
		return TAB_ELEMENT;
	}
}
