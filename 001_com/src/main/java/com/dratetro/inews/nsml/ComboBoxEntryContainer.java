/*
 * Declares appending, removing, iterating and clearing Entry children for elements that hold combo
 * box entries.
 */
package com.dratetro.inews.nsml;

import java.util.Iterator;

public interface ComboBoxEntryContainer {
	public Entry appendEntry();
	public void removeEntry(Entry entry);
	public Iterator<Entry> getEntryIterator();
	public void clearEntries();
}
