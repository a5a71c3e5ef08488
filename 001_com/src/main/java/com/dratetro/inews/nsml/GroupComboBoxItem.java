package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * This class represents a Group Combo Box Item. Group Combo Box Items are pre-defined strings
 * that define the possible choices of a combo box. The ID is used to determine which
 * pre-defined choices exist. The ID Attribute is mandatory for this element.
 * <p>
 * This class derives all pertinent functionality from the IdentifiableComboBoxItem class. 
 *
 */
public class GroupComboBoxItem extends IdentifiableComboBoxItem {
	static final String GROUP_ELEMENT = "group";   // Group element   constant.

	/**
	 * Wraps an existing node. A node without an id attribute is rejected after wrapping.
	 */
	GroupComboBoxItem(Node node) {
		constructorBody(node);
		
		// Group items require that the ID attribute be included.
		if(getID() == null) {
			throw new IllegalArgumentException("Cannot create a GroupComboBoxItem if it does not include an ID.");
		}
	}
	
	GroupComboBoxItem(Node node, String aID) {
		// The ID is validated before constructorBody runs, so an empty or null ID fails first.
		if(aID == null || aID.equals("")) {
			throw new IllegalArgumentException("Cannot pass null or empty ID into GroupComboBoxItem constructor.");
		}
		
		constructorBody(node);
		// Every item built through this constructor carries the given non-empty ID.
		setID(aID);
	}
	
	@Override
	public String getNodeName() {
		return GROUP_ELEMENT;
	}
}
