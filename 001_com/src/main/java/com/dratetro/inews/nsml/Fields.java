package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class acts as a container for the subordinate fields of a StoryPart. This element's subordinate
 * Node is the FIELDS_ELEMENT.
 * 
 * A Fields element may contain any child fields, and by default none exist. This class provides
 * an iterator to access child fields after they have been added through the 
 * <code>StoryPart.getFields()</code> method. Any changes made to child fields are reflected
 * in the parent Fields object's Node tree.
 * <p>
 * This class also provides logic to ensure that new Field instances are properly created
 * within the fields element as well as clearing/removing the entire tree of child fields.
 * <hr color="#3366cc">
 * <h4>Methods Requiring Subordinates/Attributes</h4>
 * <table border = "0" width="100%">
 *	<tr>
 *		<td>getFieldIterator()</td>
 *		<td width="20"/>
 *		<td>insertFieldBefore(Field aRefField, FieldType aType, String aID)</td>
 *		<td width="20"/>
 *		<td>appendField(FieldType aType, String aID)</td>
 *		<td width="20"/>
 *		<td>clearFields()</td>
 *  </tr>
 * </table>
 *
 */
public class Fields extends AbstractNSMLElement {
	static final String FIELDS_ELEMENT = "fields";   // Fields element constant.

	/**
	 * No-argument constructor for subclasses; it leaves the node unset.
	 */
	protected Fields() { }
	
	Fields(Node node) {
		constructorBody(node);
	}
	
	@Override
	public String getNodeName() {
		return FIELDS_ELEMENT;
	}
	
	/**
	 * This method will append the appropriate field type and assign it an ID in the
	 * NSML. This method will append only string, boolean, date or duration fields and
	 * subsequently specify an ID.
	 * 
	 * @param aType FieldType the field type to create.
	 * @param aID String The ID assigned to the field.
	 * @return Field The newly created field of the correct type.
	 */
	public Field appendField(Field.FieldType aType, String aID) {
		Field retval = null;
		
		// Null values check
		if(aType == null || aID == null || aID.equals("")) {
			throw new IllegalArgumentException("Cannot pass null CellType into appendCell, or null or empty ID.");
		}
		
		// Create a new Element for the newly created field.
		Element newFieldElement = null;

		// Check on each FieldType and create the appropriate Field subclass.
		switch(aType) {
			// These element names must match the names getFieldIterator reads back, or appended
			// fields will not be returned by it.
			case STRING: {
				// Created through the owner document so the element can be appended to this node.
				newFieldElement = mNode.getOwnerDocument().createElement("string");
				retval = new StringField(newFieldElement, aID);
			} break;
			
			case DATE: {
				newFieldElement = mNode.getOwnerDocument().createElement("date");
				retval = new DateField(newFieldElement, aID);
			} break;
			
			case DURATION: {
				newFieldElement = mNode.getOwnerDocument().createElement("duration");
				retval = new DurationField(newFieldElement, aID);
			} break;
			
			case BOOLEAN: {
				newFieldElement = mNode.getOwnerDocument().createElement("boolean");
				retval = new BooleanField(newFieldElement, aID);
			} break;
			
			default: {}
		}
		
		// Append the new Field as a part of this element's subordinate Element.
		mNode.appendChild(newFieldElement);
		
		return retval;
	}
	
	/**
	 * Removes any child elements of Fields.
	 */
	public void clearFields() {
		// Get each field node and remove it from the Fields element.
		NodeList rows = mNode.getChildNodes();
		for(int i = 0; i < rows.getLength(); i++) {
			Node tempNode = rows.item(i);
			mNode.removeChild(tempNode);
			// The NodeList is live, so the next node has shifted into this index.
			i--;
		}
	}
	
	/**
	 * Returns an iterator of Field objects, representing each
	 * field currently in the Fields element.
	 * 
	 * @return Iterator An Iterator of Field objects.
	 */
	public Iterator<Field> getFieldIterator() {
		Iterator<Field> retval = new ArrayList<Field>().iterator();
		
		// Return a List iterator of the Field objects.
		List<Field> fieldList= new ArrayList<Field>();
		NodeList fields = mNode.getChildNodes();
		
		// Build a typed Field object for each field of this Fields element.
		for(int i = 0; i < fields.getLength(); i++) {
			Node tempFieldNode = fields.item(i);
			
			// Build the correct Field subclass, based an it's name.
			if("string".equals(tempFieldNode.getNodeName())) {
				fieldList.add(new StringField(tempFieldNode));
			} else if("boolean".equals(tempFieldNode.getNodeName())) {
				fieldList.add(new BooleanField(tempFieldNode));
			} else if("date".equals(tempFieldNode.getNodeName())) {
				fieldList.add(new DateField(tempFieldNode));
			} else if("duration".equals(tempFieldNode.getNodeName())) {
				fieldList.add(new DurationField(tempFieldNode)); 
			}
		}
		// Return the Field object list iterator.
		retval = fieldList.iterator();
		return retval;
	}
	
	/**
	 * This method will insert the appropriate field type and specify its ID in the
	 * NSML. This method will insert only string, boolean, date or duration fields and 
	 * subsequently specify the provided ID.
	 * 
	 * @param aRefField Field A field which is a member of this Fields element and serves as 
	 * 		the insertion point.
	 * @param aType FieldType The field type to insert.
	 * @param aID String The field's ID.
	 * 
	 * @return Field The newly created field of the correct type.
	 */
	public Field insertFieldBefore(Field aRefField, Field.FieldType aType, String aID) {
		Field retval = null;
		
		// Null check paramaters.
		if(aRefField == null || aType == null) {
			throw new IllegalArgumentException("Cannot pass null Cell or CellType in Row.insertCellBefore.");
		}
		
		// The element is only created inside the try. Nothing is added to the tree unless
		// insertBefore succeeds.
		try {
			Element newFieldElement = null;
			// Create the appropriate new field of the provided type and insert it before the reference field.
			switch(aType) {
				case STRING: {
					newFieldElement = mNode.getOwnerDocument().createElement("string");
					retval = new StringField(newFieldElement, aID);
				} break;
				
				case DATE: {
					newFieldElement = mNode.getOwnerDocument().createElement("date");
					retval = new DateField(newFieldElement, aID);
				} break;
				
				case DURATION: {
					newFieldElement = mNode.getOwnerDocument().createElement("duration");
					retval = new DurationField(newFieldElement, aID);
				} break;
				
				case BOOLEAN: {
					newFieldElement = mNode.getOwnerDocument().createElement("boolean");
					retval = new BooleanField(newFieldElement, aID);
				} break;
				
				default: {}
			}
			
			// A NOT_FOUND_ERR here means the reference Field doesn't belong to this element.
			if(newFieldElement != null) {
				mNode.insertBefore(newFieldElement, aRefField.getNode());
			}
		} catch(DOMException ex) {
			// A reference field that is not a child of this node is reported as
			// IllegalArgumentException; every other DOMException is rethrown unchanged.
			if(ex.code == DOMException.NOT_FOUND_ERR) {
				throw new IllegalArgumentException("Provided Field is not a member of this Fields.");
			}
			throw ex;
		}

		return retval;
	}
	
	/**
	 * This method will remove this Field element from the Fields subordinate element.
	 * 
	 * @param aField The Field instance to remove.
	 */
	public void removeField(Field aField) {
		removeChildElement(aField);
	}
}
