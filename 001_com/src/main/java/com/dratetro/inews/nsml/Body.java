package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Body element holding "p" paragraphs and layout attributes stored as text.
 */
public class Body extends FontableElement {
	
	static final String BODY_ELEMENT = "body";
	static final String TABS_ATTRIBUTE = "tabs";
	static final String SCRIPT_ATTRIBUTE = "script";
	static final String WIDTH_ATTRIBUTE = "width";
	static final String PINDENT_ATTRIBUTE = "pindent";
	static final String RINDENT_ATTRIBUTE = "rindent";
	static final String FINDENT_ATTRIBUTE = "findent";
	
	protected Body(){

	}

	Body(Node node){
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return BODY_ELEMENT;
	}
	
	/**
	 * Tabs are kept as a raw string; null when absent.
	 */
	public String getTabs() {
		String retval = null;
		
		if (mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(TABS_ATTRIBUTE);
			if (attributeNode != null){
				retval = attributeNode.getNodeValue();
			}
		}
		
		return retval;
	}
	
	/**
	 * Numeric getters return 0 when the attribute is absent, so absence cannot be told from a
	 * stored 0. Non-numeric text, or text outside the short range such as "40000" (above 32767),
	 * throws NumberFormatException.
	 */
	public short getScript() {
		short retval = 0;
		
		if (mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(SCRIPT_ATTRIBUTE);
			if (attributeNode != null){
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public short getWidth() {
		short retval = 0;
		
		if (mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(WIDTH_ATTRIBUTE);
			if (attributeNode != null){
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public short getPIndent() {
		short retval = 0;
		
		if (mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(PINDENT_ATTRIBUTE);
			if (attributeNode != null){
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public short getRIndent() {
		short retval = 0;
		
		if (mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(RINDENT_ATTRIBUTE);
			if (attributeNode != null){
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public short getFIndent() {
		short retval = 0;
		
		if (mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(FINDENT_ATTRIBUTE);
			if (attributeNode != null){
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	
	public void setTabs(String aValue){
		setAttributeValue(TABS_ATTRIBUTE, aValue);
	}
	
	/**
	 * Setters store decimal text, for example -5 becomes "-5", which the getters parse back.
	 */
	public void setScript(short aValue){
		setAttributeValue(SCRIPT_ATTRIBUTE, Short.toString(aValue));
	}
	
	public void setWidth(short aValue){
		setAttributeValue(WIDTH_ATTRIBUTE, Short.toString(aValue));
	}

	public void setPIndent(short aValue){
		setAttributeValue(PINDENT_ATTRIBUTE, Short.toString(aValue));
	}
	
	public void setRIndent(short aValue){
		setAttributeValue(RINDENT_ATTRIBUTE, Short.toString(aValue));
	}
	
	public void setFIndent(short aValue){
		setAttributeValue(FINDENT_ATTRIBUTE, Short.toString(aValue));
	}
	
	
	/**
	 * After removal the matching getter returns null for tabs and 0 for the numeric attributes.
	 */
	public void removeTabs(){
		removeAttribute(TABS_ATTRIBUTE);
	}
	
	public void removeScript(){
		removeAttribute(SCRIPT_ATTRIBUTE);
	}
	
	public void removeWidth(){
		removeAttribute(WIDTH_ATTRIBUTE);
	}
	
	public void removePIndent(){
		removeAttribute(PINDENT_ATTRIBUTE);
	}
	
	public void removeRIndent(){
		removeAttribute(RINDENT_ATTRIBUTE);
	}
	
	public void removeFIndent(){
		removeAttribute(FINDENT_ATTRIBUTE);
	}
	
	
	/**
	 * Allows for the appending of a new Paragraph to the end of the Body object.
	 * 
	 * @return Paragraph - a newly-created Paragraph object
	 */
	public Paragraph appendParagraph(){
		// Appended after all existing children, including ones that are not paragraphs.
		return new Paragraph(appendNewElement("p"));
	}

	/**
	 * Allows for the insertion of a new Paragraph at the point immediately before
	 * the provided, existing Paragraph.
	 * 
	 * @param aRefPara
	 *            - an existing Paragraph to be used as the point of insertion
	 * @return the newly-created Paragraph
	 * @throws IllegalArgumentException
	 *             for the following conditions:
	 *             <UL>
	 *             <LI>the provided Paragraph aRefPara is null,
	 *             <LI>the provided Paragraph aRefPara is not a member of the Body
	 *             set
	 *             </UL>
	 */
	public Paragraph insertParagraphBefore(Paragraph aRefPara)
		throws IllegalArgumentException {
		// Null must be rejected here because DOM insertBefore with a null reference would append
		// the paragraph at the end.
		if(aRefPara == null){
			throw new IllegalArgumentException(
				"Cannot pass null Row into insertBefore.");
		}

		Paragraph retval = null;
		try{
			// Created through the body's own document, since DOM rejects nodes from another
			// document.
			Element newParaElement = mNode.getOwnerDocument().createElement(
				"p");
			mNode.insertBefore(newParaElement, aRefPara.getNode());
			retval = new Paragraph(newParaElement);
		}
		catch(DOMException ex){
			// NOT_FOUND_ERR means aRefPara is not a direct child of this body; other DOM errors
			// propagate unchanged.
			if(ex.code == DOMException.NOT_FOUND_ERR){
				throw new IllegalArgumentException(
					"Provided Row is not a member of this Form.");
			}
			throw ex;
		}
		return retval;
	}

	/**
	 * Returns the set of Paragraph elements associated with a Body. These
	 * elements are returned in the order in which they appear in NSML <br>
	 * <br>
	 * For example: <br>
	 * <br>
	 * <code>
	 * <P> Paragraph1</P><br>
	 * <P> Paragraph2</P><br>
	 * <P> Paragraph3</P><br>
	 * </code> <br>
	 * will be returned: <br>
	 * <UL>
	 * <LI>Paragraph1
	 * <LI>Paragraph2
	 * <LI>Paragraph3
	 * </UL>
	 * 
	 * @return an iterator over the list of Paragraphs that are members of this
	 * body.
	 */
	public Iterator<Paragraph> getParagraphIterator(){
		// Snapshot of direct "p" children only; nested paragraphs are not included, and an empty
		// body gives an empty iterator.
		Iterator<Paragraph> retval = null;
		List<Paragraph> paraList = new ArrayList<Paragraph>();

		NodeList paraNodes = mNode.getChildNodes();
		for(int i = 0; i < paraNodes.getLength(); i++){
			if(paraNodes.item(i).getNodeName().equals(
				"p")){
				paraList.add(new Paragraph(paraNodes.item(i)));
			}
		}
		retval = paraList.iterator();

		return retval;
	}

	/**
	 * Removes the specified Paragraph from the body.
	 * 
	 * @param aParagraph
	 *            - { Paragraph } the Paragraph to be removed.
	 */
	public void removeParagraph(Paragraph aParagraph){
		removeChildElement(aParagraph);
	}

	/**
	 * Removes all of the Paragraphs associated with this object. This method is
	 * a shortcut and prevents the caller from needing to walk the list of
	 * Paragraphs to remove each one.
	 */
	public void clearParagraphs(){
		// Children with names other than "p" are kept.
		clearAllChildElementsByName("p");
	}
	
}
