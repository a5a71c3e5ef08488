package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NodeList;

/**
 * This class is designed to manage a list of zero or more Attachments.
 */
public abstract class AttachmentContainer extends AbstractNSMLElement {

	/**
	 * Adds a new Attachment element at the end of the list of all contained
	 * Attachments.
	 * 
	 * @param aID
	 *            - { String } the ID internal to this story that corresponds to
	 *            the ID in the attached system
	 * @return newly created Attachment object
	 */
	public Attachment appendAttachment(String aID){
		// The new element goes after every existing child, whether or not it is an attachment.
		return new Attachment(
			appendNewElement(Attachment.ATTACHMENT_ELEMENT), aID);
	}

	/**
	 * Provides an iterator over the list of Attachment elements attached to this
	 * object.
	 * 
	 * @return iterator over the Attachments List; empty if there are no
	 *         Attachments attached
	 */
	public Iterator<Attachment> getAttachmentsIterator(){
		// Builds a snapshot of direct "attachment" children in document order. A single such child
		// without an id makes the whole call throw IllegalArgumentException.
		Iterator<Attachment> retval = null;
		List<Attachment> attsList = new ArrayList<Attachment>();

		NodeList attNodes = mNode.getChildNodes();
		for(int i = 0; i < attNodes.getLength(); i++){
			if(attNodes.item(i).getNodeName().equals(
				Attachment.ATTACHMENT_ELEMENT)){
				attsList.add(new Attachment(attNodes.item(i)));
			}
		}
		retval = attsList.iterator();

		return retval;
	}

	/**
	 * Removes the specified Attachment, if it is currently attached to this
	 * story component
	 * 
	 * @param aAttachment
	 *            - { Attachment } the Attachment to be removed
	 */
	public void removeAttachment(Attachment aAttachment){
		removeChildElement(aAttachment);
	}

	/**
	 * Removes all of the Attachments associated with this story component. After
	 * invoking this method, getAttachmentsIterator returns an empty iterator on
	 * this object.
	 */
	public void clearAttachments(){
		// Children with other names are left in place.
		clearAllChildElementsByName(Attachment.ATTACHMENT_ELEMENT);
	}
}
