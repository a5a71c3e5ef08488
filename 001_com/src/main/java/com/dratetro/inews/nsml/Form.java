package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class acts as a container of Row element instances. This element's subordinate Node 
 * is the FORM_ELEMENT.
 * 
 * A Form element may contain any child Row instances, and by default none exist. This class
 * provides an iterator to access child Row elements after they have been added through the 
 * <code>StoryPart.getForm()</code> method. Any changes made to child Row elements
 * are reflected in the parent Form object's Node tree.
 * <p>
 * This class also provides logic to ensure that Row element instances are properly
 * created within the form element as well as clearing/removing the entire tree 
 * of child rows.
 * <hr color="#3366cc">
 * <h4>Methods Requiring Subordinates/Attributes</h4>
 * <table border = "0" width="100%">
 *	<tr>
 *		<td>getRowIterator()</td>
 *		<td width="20"/>
 *		<td>insertRowBefore(Row aRow)</td>
 *		<td width="20"/>
 *		<td>appendRow()</td>
 *		<td width="20"/>
 *		<td>clearRows()</td>
 *  </tr>
 * </table>
 *
 *
 */
public class Form extends AbstractNSMLElement {
	static final String FORM_ELEMENT = "form";  // Form element constant.

	/**
	 * No-argument constructor for subclasses; it leaves the node unset.
	 */
	protected Form() { }
	
	Form(Node node) {
		constructorBody(node);
	}
	
	@Override
	public String getNodeName() {
		return FORM_ELEMENT;
	}
	
	/**
	 * This method will append a new row to this Form element.
	 * 
	 * @return Row the newly appended row.
	 */
	public Row appendRow() {
		// Create and return the NSML element.
		return new Row(appendNewElement("row"));
	}
	
	/**
	 * Removes any child elements of Form.
	 */
	public void clearRows() {
		// This method is provided by the abstract class.
		clearAllChildElementsByName("row");
	}

	/**
	 * Returns an iterator of Row objects, representing each
	 * row currently in the Form element.
	 * 
	 * @return Iterator An Iterator of Row objects.
	 */
	public Iterator<Row> getRowIterator() {
		// The ArrayList to hold the row elements.
		Iterator<Row> retval = null;
		List<Row> rowList = new ArrayList<Row>();
		
		// If rows exist.
		NodeList rows = mNode.getChildNodes();
		for(int i = 0; i < rows.getLength(); i++) {
			// Add a newly created Row element based on the Node name.
			if(rows.item(i).getNodeName().equals("row")) {
				rowList.add(new Row(rows.item(i)));
			}
		}
		
		// Return the rows.
		retval = rowList.iterator();
		
		return retval;
	}
	
	/**
	 * This method will insert a new row before the reference row.
	 * 
	 * @param aRow - The reference row in the Form element tree.
	 * @return Row - The new Row.
	 * 
	 */
	public Row insertRowBefore(Row aRow) {
		// A null reference row is rejected before any element is created.
		if(aRow == null) {
			throw new IllegalArgumentException("Cannot pass null Row into insertBefore.");
		}
		Row retval = null;
		
		// Try the operation, but catch the NOT_FOUND_ERR.
		try {	
			// Create the element and insert before the reference Row.
			Element newRowElement = mNode.getOwnerDocument().createElement("row");
			mNode.insertBefore(newRowElement, aRow.getNode());
			// The Row is wrapped only after the insert succeeds, so a failed insert returns
			// nothing.
			retval = new Row(newRowElement);
		} catch(DOMException ex) {
			// If the new element could not be inserted, then the reference element did not belong.
			if(ex.code == DOMException.NOT_FOUND_ERR) {
				// A reference row that is not a child of this form becomes an
				// IllegalArgumentException. Other DOMExceptions are rethrown as they are.
				throw new IllegalArgumentException("Provided Row is not a member of this Form.");
			}
			
			// Else, throw the exception further.
			throw ex; 
		}
		
		return retval;
	}
	
	/**
	 * This method will remove the reference row from the Form element tree.
	 * 
	 * @param aRow - The reference row in the Form element tree.
	 */
	public void removeRow(Row aRow) {
		// Remove the Row.
		removeChildElement(aRow);
	}
}
