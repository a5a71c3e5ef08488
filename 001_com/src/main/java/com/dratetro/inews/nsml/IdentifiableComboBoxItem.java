package com.dratetro.inews.nsml;

import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * Base for combo box items that carry an id attribute. Background and entry operations all
 * delegate to managers that act on this item's node.
 */
public abstract class IdentifiableComboBoxItem extends AbstractNSMLElement implements ComboBoxEntryContainer, ComboBoxItem {
	
	static final String ID_ATTRIBUTE = "id";
	
	/**
	 * Returns the current BG (background color) setting for the current item.
	 * @see #removeBG()
	 * @see #setBG(byte)
	 * @return The background color for the item, expressed as a byte value.
	 */
	public byte getBG() {
		return ComboBoxItemManager.getBG(mNode);
	}

	/**
	 * Removes the BG (background color) specification from this item.
	 * @see #getBG()
	 * @see #setBG(byte)
	 */
	public void removeBG() {
		ComboBoxItemManager.removeBG(mNode);
	}

	/**
	 * Sets the BG (background color) specification for this item.
	 * @see #getBG()
	 * @see #removeBG()
	 * @param aBG The numeric representation of the background color to set.
	 */
	public void setBG(byte aBG) {
		ComboBoxItemManager.setBG(mNode, aBG);
	}

	/**
	 * <p>
	 * Appends a new {@link Entry Entry} element to the current item element.
	 * </p>
	 * @see #getEntryIterator()
	 * @see #removeEntry(Entry)
	 * @see #clearEntries()
	 * @return The new {@link Entry Entry} object just added to the current item node.
	 */
	public Entry appendEntry() {
		return EntryManager.appendEntry(mNode);
	}

	/**
	 * <p>
	 * Clears all existing {@link Entry Entry} items from the current item 
	 * node.
	 * </p>
	 * @see #getEntryIterator()
	 * @see #appendEntry()
	 * @see #removeEntry(Entry)
	 */
	public void clearEntries() {
		EntryManager.clearEntries(mNode);
	}

	/**
	 * <p>
	 * Returns an iterator for {@link Entry Entry} children contained in the current 
	 * item element.
	 * </p>
	 * @see #appendEntry()
	 * @see #removeEntry(Entry)
	 * @see #clearEntries()
	 * @return An Iterator containing all {@link Entry Entry} elements contained 
	 * in the current item element.
	 */
	public Iterator<Entry> getEntryIterator() {
		return EntryManager.getEntryIterator(mNode);
	}

	/**
	 * Removes the {@link Entry Entry} child element identified by the supplied 
	 * <code>anEntry</code> parameter from the current 
	 * item element.
	 * @see #appendEntry()
	 * @see #getEntryIterator()
	 * @see #clearEntries()
	 * @param anEntry The {@link Entry Entry} element to be removed from the 
	 * item element.
	 */
	public void removeEntry(Entry anEntry) {
		EntryManager.removeEntry(mNode, anEntry);
	}
	
	/**
	 * Returns the unique identifier of the current IdentifiableComboBoxItem element.
	 * @return The unique identifier, or <code>null</code> if no ID attribute is set.
	 */
	public String getID() {
		// Returns null both when no node is bound and when the id attribute is absent. An empty
		// attribute comes back as an empty string.
		String retval = null;
		if(mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(ID_ATTRIBUTE);
			if(attributeNode != null)
				retval = attributeNode.getNodeValue();
		}
		return retval;
	}

	/**
	 * Sets the ID attribute of the current IdentifiableComboBoxItem element to the supplied 
	 * <code>aID</code> parameter, overwriting any previous value with the same attribute name. 
	 * <p>
	 * {@link IdentifiableComboBoxItem ComboBoxItems} must have non-null 
	 * IDs, implying that removing an ID is not an option.
	 * </p>
	 * @param aID The new value of the ID attribute of the current 
	 * IdentifiableComboBoxItem element.  Passing in a null or empty value will leave the 
	 * previously set value unchanged and throw an IllegalArgumentException.
	 */
	public void setID(String aID) {
		// Null and empty values are rejected before anything is written, so the existing id stays
		// in place. No method removes the id.
		if(aID == null || aID.equals("")) throw new IllegalArgumentException("IdentifiableComboBoxItems may not have null or empty IDs.");
		
		setAttributeValue(ID_ATTRIBUTE, aID);
	}
}
