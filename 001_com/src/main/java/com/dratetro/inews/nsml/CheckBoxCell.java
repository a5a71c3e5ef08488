package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps a checkboxcell element and adds nothing to the attributes of Cell.
 */
public class CheckBoxCell extends Cell {

	static final String CHECKBOXCELL_ELEMENT = "checkboxcell";

	protected CheckBoxCell() {
		// Do nothing.  Subclasses will call the constructorBody themselves
		// when appropriate.  This goes for both public and package private
		// subclasses.
	}
	
	CheckBoxCell(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return CHECKBOXCELL_ELEMENT;
	}
}
