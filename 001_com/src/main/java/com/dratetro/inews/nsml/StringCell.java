package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps a stringcell element. getCellType maps it to STRING.
 */
public class StringCell extends Cell {

	static final String STRINGCELL_ELEMENT = "stringcell";

	protected StringCell() {
		// Do nothing.  Subclasses will call the constructorBody themselves
		// when appropriate.  This goes for both public and package private
		// subclasses.
	}
	
	StringCell(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return STRINGCELL_ELEMENT;
	}

}
