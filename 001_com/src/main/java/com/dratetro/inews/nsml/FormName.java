package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * This class represents a Form Name. Form Names in iNews are assemblages of Font 
 * Names, Keywords, OnTape Hints, and OnTape Comments. Specifying one or more of these
 * characteristics for a story via a form name will result in the inclusion of the
 * corresponding form keywords and form hints in a story.
 * <p>
 * This class derives all pertinent functionality from the ValueElement class. 
 * 
 * @see ValueElement
 */
public class FormName extends ValueElement {
	static final String FORMNAME_ELEMENT = "formname";   // FormName element constant.
	
	/**
	 * Package-private. It wraps an existing formname node supplied by classes in this package.
	 */
	FormName(Node node) {
		constructorBody(node);
	}
	
	/**
	 * Element name this class stands for in the NSML tree.
	 */
	@Override
	public String getNodeName() {
		return FORMNAME_ELEMENT;
	}
}
