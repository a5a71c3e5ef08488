/*
 * Wraps a combobox cell element and adds a locked flag and three kinds of children. Entries are
 * managed by EntryManager on this element's node, while group and list children are created, found
 * and cleared by element name. The label lives in a child element named label, read and written
 * through Label, not in the cell's own text as in Cell.
 */
package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComboBoxCell extends Cell implements ComboBoxEntryContainer {
	static final String COMBOBOXCELL_ELEMENT = "comboboxcell";
	static final String LOCKED_ATTRIBUTE = "locked";

	protected ComboBoxCell() {
		// Do nothing.  Subclasses will call the constructorBody themselves
		// when appropriate.  This goes for both public and package private
		// subclasses.
	}
	
	ComboBoxCell(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return COMBOBOXCELL_ELEMENT;
	}
	
    /**
     * Entry handling is passed to EntryManager with this cell's node, which is how the
     * ComboBoxEntryContainer methods are fulfilled.
     */
    public Entry appendEntry() {
    	return EntryManager.appendEntry(mNode);
    }
    
    public Iterator<Entry> getEntryIterator() {
    	return EntryManager.getEntryIterator(mNode);
    }
    
    public void removeEntry(Entry entry) {
    	EntryManager.removeEntry(mNode, entry);
    }
    
    public void clearEntries() {
    	EntryManager.clearEntries(mNode);
    }

    
	/**
	 * Same lookup as the Cell flags: false when the node or the locked attribute is missing.
	 */
	public boolean getLocked() {
		boolean retval = false;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(LOCKED_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = parseBoolean(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	    
    public void setLocked(boolean aLocked) {
    	setAttributeValue(LOCKED_ATTRIBUTE, Boolean.toString(aLocked));
    }
    
    public void removeLocked() {
		removeAttribute(LOCKED_ATTRIBUTE);
	}
    
    
    public GroupComboBoxItem appendGroup(String aGroupID) {
    	return new GroupComboBoxItem(appendNewElement("group"), aGroupID);
    }
    
    /**
     * Builds a fresh wrapper for each direct child named group on every call and iterates a
     * private list, so removing through the iterator leaves the DOM unchanged. Unlike the getters,
     * it does not check mNode for null.
     */
    public Iterator<GroupComboBoxItem> getGroupIterator() {
    	Iterator<GroupComboBoxItem> retval = null;
    	List<GroupComboBoxItem> groupList = new ArrayList<GroupComboBoxItem>();
    	NodeList children = mNode.getChildNodes();
    	
    	for(int i = 0; i < children.getLength(); i++) {
    		if("group".equals(children.item(i).getNodeName())) {
    			groupList.add(new GroupComboBoxItem(children.item(i)));
    		}
    	}
    	
    	retval = groupList.iterator();
    	
    	return retval;
    }
    
    public void removeGroup(GroupComboBoxItem aGroup) {
    	removeChildElement(aGroup);
    }
    
    public void clearGroups() {
    	clearAllChildElementsByName("group");
    }
    
    
    public ListComboBoxItem appendList(String aID) {
    	return new ListComboBoxItem(appendNewElement("list"), aID);
    }
    
    /**
     * Same scan as getGroupIterator, but for direct children named list.
     */
    public Iterator<ListComboBoxItem> getListIterator() {
    	Iterator<ListComboBoxItem> retval = null;
    	List<ListComboBoxItem> listList = new ArrayList<ListComboBoxItem>();
    	NodeList children = mNode.getChildNodes();
    	
    	for(int i = 0; i < children.getLength(); i++) {
    		if("list".equals(children.item(i).getNodeName())) {
    			listList.add(new ListComboBoxItem(children.item(i)));
    		}
    	}
    	
    	retval = listList.iterator();
    	
    	return retval;
    }
    
    public void removeList(ListComboBoxItem aList) {
    	removeChildElement(aList);
    }
    
    public void clearLists() {
    	clearAllChildElementsByName("list");
    }
    
    
    /**
     * Overrides Cell.getLabel; the starting "" is always replaced by the value that Label reports
     * for the label child element.
     */
    public String getLabel() {
    	String retval = "";
    	Label label = null;
    	Node labelNode = getOrAppendFirstChildNodeByName("label");
    	
    	label = new Label(labelNode);
    	retval = label.getValue();
    	
    	return retval;
    }
    
    public void setLabel(String aLabel) {
    	Label label = new Label(getOrAppendFirstChildNodeByName("label"));
    	label.setValue(aLabel);
    }
}
