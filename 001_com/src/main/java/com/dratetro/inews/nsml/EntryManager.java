package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the business logic for managing Entry objects within their containing
 * CompoundField's subordinate Node. EntryManager provides methods for creating, deleting, and
 * iterating Entries. Its main purpose at this time is to provide this 
 * functionality to both CompoundField and the NSML object.
 *
 */
class EntryManager {
	
	/**
	 * Static helper holder; the private constructor means it is never instantiated.
	 */
	private EntryManager() { }
	
	/**
	 * This method appends an Entry to the CompoundField's existing child Entries.
	 * 
	 * @param aContainerNode The CompoundField in which to append an Entry.
	 * @return entry The new Entry.
	 */
	public static Entry appendEntry(Node aContainerNode) {
		if(aContainerNode == null) {
			throw new IllegalArgumentException("Cannot pass null container node into appendEntry.");
		}
		Entry retval = null;
		Node entryNode = aContainerNode.getOwnerDocument().createElement("entry");
		// The new entry always goes after every existing child, so it comes last in
		// getEntryIterator's order.
		aContainerNode.appendChild(entryNode);
		retval = new Entry(entryNode);
		return retval;
	}
	
	/**
	 * This method removes a particular Entry from the compound field.
	 * 
	 * @param aContainerNode The CompoundField from which the Entry will be removed.
	 * @param aEntry The Entry to remove.
	 */
	public static void removeEntry(Node aContainerNode, Entry aEntry) {
		if(aContainerNode == null) {
			throw new IllegalArgumentException("Cannot pass null container node into removeEntry.");
		}
		try {
			if(aEntry != null) {
				// Remove the Node from the subordinate element.
				aContainerNode.removeChild(aEntry.getNode());
			}
		// Catch a NOT_FOUND_ERR
		} catch(DOMException ex) {
			if(ex.code != DOMException.NOT_FOUND_ERR) {
				throw ex;
			}
		}
	}
	
	/**
	 * Returns an iterator for this compound fields' entries.
	 * 
	 * @param aContainerNode The CompoundField from which to retrieve the Entries.
	 * @return An iterator for this CompoundField's Entries.
	 */
	public static Iterator<Entry> getEntryIterator(Node aContainerNode) {
		if(aContainerNode == null) {
			throw new IllegalArgumentException("Cannot pass null container node into getEntryIterator.");
		}
		List<Entry> entryList = new ArrayList<Entry>();
		for(int i = 0; i < aContainerNode.getChildNodes().getLength(); i++) {
			Node childNode = aContainerNode.getChildNodes().item(i);
			if("entry".equals(childNode.getNodeName())) {
				entryList.add(new Entry(childNode));
			}
		}
		return entryList.iterator();
	}
	
	/**
	 * Clears this compound field's Entries.
	 * 
	 * @param aContainerNode The CompoundField from which to remove the Entries.
	 */
	public static void clearEntries(Node aContainerNode) {
		// Null value check.
		if(aContainerNode == null) {
			throw new IllegalArgumentException("Cannot pass null container node into clearEntries.");
		}
		
		// Get the CompFields child nodes.
		NodeList childNodes = aContainerNode.getChildNodes();
		
		// Check each node for it's name and remove entries only.
		for(int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			// Only elements named "entry" are removed. Text nodes and other children stay.
			if("entry".equals(childNode.getNodeName())) {
				aContainerNode.removeChild(childNode);
				// The NodeList is live, so the next node has shifted into this index.
				i--;
			}
		}
	}
}
