package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides a container for anchored elements ("ae" child elements), each of
 * which is identified by a byte ID.
 */
public class AnchoredElementSet extends FontableElement {
	
	static final String AESET_ELEMENT = "aeset";
	
	protected AnchoredElementSet(){

	}

	AnchoredElementSet(Node node){
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return AESET_ELEMENT;
	}

	/**
	 * Allows for the appending of a new AnchoredElement to the end of the
	 * AnchoredElementSet. The AnchoredElement will be assigned the
	 * newly-provided ID.
	 * 
	 * @param aID
	 *            - a new ID for this AnchoredElement
	 */
	public AnchoredElement appendAnchoredElement(byte aID){
		int childCount = mNode.getChildNodes().getLength();
		try{
			return new AnchoredElement(appendNewElement("ae"),
					aID);
		}
		catch(RuntimeException ex){
			// Take back the child that was appended before the ID was rejected.
			if(mNode.getChildNodes().getLength() > childCount){
				mNode.removeChild(mNode.getLastChild());
			}
			throw ex;
		}
	}
	
	/**
	 * Allows for the insertion of a new AnchoredElement at the point
	 * immediately before the provided, existing AnchoredElement. The
	 * AnchoredElement will be assigned the newly-provided ID.
	 * 
	 * @param aRefAE
	 *            - an existing AnchoredElement to be used as the point of
	 *            insertion
	 * @param aID
	 *            - a new { byte } ID for this AnchoredElement
	 * @throws IllegalArgumentException
	 *             for the following conditions:
	 *             <UL>
	 *             <LI>the provided AnchoredElement aRefAE is null,
	 *             <LI>the provided AnchoredElement aRefAE is not a member of
	 *             this set
	 *             </UL>
	 */
	public AnchoredElement insertAnchoredElementBefore(AnchoredElement aRefAE, byte aID)
		throws IllegalArgumentException {
		// Null is rejected here because DOM insertBefore with a null reference node appends at the
		// end instead of failing.
		if(aRefAE == null){
			throw new IllegalArgumentException(
				"Cannot pass null AnchoredElement into insertAnchoredElementBefore.");
		}

		AnchoredElement retval = null;
		try{
			// The new element comes from this node's own document; DOM refuses to insert nodes
			// created by another document.
			Element newAEElement = mNode.getOwnerDocument().createElement(
				"ae");
			retval = new AnchoredElement(newAEElement, aID);
			mNode.insertBefore(newAEElement, aRefAE.getNode());
		}
		catch(DOMException ex){
			// NOT_FOUND_ERR means the reference node is not a direct child of this set; any other
			// DOM error is rethrown unchanged.
			if(ex.code == DOMException.NOT_FOUND_ERR){
				throw new IllegalArgumentException(
					"Provided Row is not a member of this Form.");
			}
			throw ex;
		}
		return retval;
	}

	/**
	 * Returns a snapshot of direct "ae" children in document order; later DOM changes do not
	 * affect it, and no children gives an empty iterator.
	 */
	public Iterator<AnchoredElement> getAnchoredElementIterator(){
		Iterator<AnchoredElement> retval = null;
		List<AnchoredElement> aeList = new ArrayList<AnchoredElement>();

		NodeList aeNodes = mNode.getChildNodes();
		for(int i = 0; i < aeNodes.getLength(); i++){
			if(aeNodes.item(i).getNodeName().equals("ae")){
				aeList.add(new AnchoredElement(aeNodes.item(i)));
			}
		}
		retval = aeList.iterator();

		return retval;
	}

	public void clearAnchoredElements(){
		clearAllChildElementsByName("ae");
	}

	public void removedAnchoredElement(AnchoredElement aAE){
		removeChildElement(aAE);
	}

	/**
	 * Linear scan in document order; with duplicate IDs the first match wins, and null is returned
	 * when no child has the ID.
	 */
	public AnchoredElement getAnchoredElementByID(byte aID){
		AnchoredElement retval = null;
		NodeList aeNodes = mNode.getChildNodes();
		for(int i = 0; i < aeNodes.getLength(); i++){
			if(aeNodes.item(i).getNodeName().equals("ae")){
				AnchoredElement tempAE = new AnchoredElement(aeNodes.item(i));
				if(aID == tempAE.getID()){
					retval = tempAE;
					break;
				}
			}
		}
		return retval;
	}

}
