package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * An entry child of a combo box container. The bg methods delegate to ComboBoxItemManager, so a
 * null node makes them throw IllegalArgumentException.
 */
public class Entry extends ValueElement implements ComboBoxItem {	
	static final String ENTRY_ELEMENT = "entry";
	
	protected Entry() {
		// Do nothing.  Subclasses will call the constructorBody themselves
		// when appropriate.  This goes for both public and package private
		// subclasses.
	}
	
	Entry(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return ENTRY_ELEMENT;
	}
	

	public byte getBG() {
		return ComboBoxItemManager.getBG(mNode);
	}
	
	public void removeBG() {
		ComboBoxItemManager.removeBG(mNode);
	}
	
	public void setBG(byte abg) {
		ComboBoxItemManager.setBG(mNode, abg);
	}
}
