package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps a durationcell element. getCellType maps it to DURATION.
 */
public class DurationCell extends Cell {

	static final String DURATIONCELL_ELEMENT = "durationcell";

	protected DurationCell() {
		// Do nothing.  Subclasses will call the constructorBody themselves
		// when appropriate.  This goes for both public and package private
		// subclasses.
	}
	
	DurationCell(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return DURATIONCELL_ELEMENT;
	}

}
