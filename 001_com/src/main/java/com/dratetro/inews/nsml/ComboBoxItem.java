/*
 * Declares reading, setting and removing a byte bg value on combo box items.
 */
package com.dratetro.inews.nsml;

public interface ComboBoxItem {
	static final String BG_ATTRIBUTE = "bg";

	
	public byte getBG();
	public void removeBG();
	public void setBG(byte bg);
}
