package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps a datecell element. getCellType maps it to DATE.
 */
public class DateCell extends Cell {

	static final String DATECELL_ELEMENT = "datecell";

	protected DateCell() {
		// Do nothing.  Subclasses will call the constructorBody themselves
		// when appropriate.  This goes for both public and package private
		// subclasses.
	}
	
	DateCell(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return DATECELL_ELEMENT;
	}

}
