/*
 * Wraps an NSML list combo box item, which needs an id: one constructor rejects nodes lacking one,
 * the other sets it.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class ListComboBoxItem extends IdentifiableComboBoxItem {
	
	static final String LIST_ELEMENT = "list";

	ListComboBoxItem(Node aNode) {
		constructorBody(aNode);
		
		// Only a missing id attribute is rejected; an empty id value passes, since getID then
		// returns an empty string.
		if(getID() == null) throw new IllegalArgumentException("Cannot create a ListComboBoxItem if it does not include an ID.");
	}

	ListComboBoxItem(Node aNode, String aID) {
		if(aID == null || aID.equals("")) throw new IllegalArgumentException("Cannot pass null or empty ID into GroupComboBoxItem constructor.");
		constructorBody(aNode);
		
		setID(aID);
	}
	
	public String getNodeName() {
		return LIST_ELEMENT;
	}
	
}
