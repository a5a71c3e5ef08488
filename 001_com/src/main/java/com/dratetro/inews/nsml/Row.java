package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class acts as a container of the Cell elements of one form row. This element's
 * subordinate Node is the ROW_ELEMENT.
 */
public class Row extends AbstractNSMLElement {
	static final String ROW_ELEMENT = "row";

	protected Row() { }

	Row(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return ROW_ELEMENT;
	}

	/**
	 * Appends a new cell of the given type to this row.
	 * @param aType the cell type to create
	 * @return the new cell
	 */
	public Cell appendCell(Cell.CellType aType) {
		if (aType == null) {
			throw new IllegalArgumentException("Cannot pass null CellType into appendCell.");
		}
		Element newCellElement = mNode.getOwnerDocument().createElement(getCellElementName(aType));
		mNode.appendChild(newCellElement);
		return newCell(newCellElement);
	}

	/**
	 * Inserts a new cell of the given type before the reference cell.
	 * @param aRefCell a cell of this row
	 * @param aType the cell type to create
	 * @return the new cell
	 */
	public Cell insertCellBefore(Cell aRefCell, Cell.CellType aType) {
		if (aRefCell == null || aType == null) {
			throw new IllegalArgumentException("Cannot pass null Cell or CellType in Row.insertCellBefore.");
		}
		try {
			Element newCellElement = mNode.getOwnerDocument().createElement(getCellElementName(aType));
			mNode.insertBefore(newCellElement, aRefCell.getNode());
			return newCell(newCellElement);
		} catch (DOMException ex) {
			if (ex.code == DOMException.NOT_FOUND_ERR) {
				throw new IllegalArgumentException("Provided Cell is not a member of this Row.");
			}
			throw ex;
		}
	}

	/**
	 * Returns the cells of this row in document order.
	 */
	public Iterator<Cell> getCellIterator() {
		List<Cell> cellList = new ArrayList<Cell>();
		NodeList cells = mNode.getChildNodes();
		for (int i = 0; i < cells.getLength(); i++) {
			Cell cell = newCell(cells.item(i));
			if (cell != null) {
				cellList.add(cell);
			}
		}
		return cellList.iterator();
	}

	public void removeCell(Cell aCell) {
		removeChildElement(aCell);
	}

	/**
	 * Removes every cell of this row.
	 */
	public void clearCells() {
		for (Cell.CellType type : Cell.CellType.values()) {
			clearAllChildElementsByName(getCellElementName(type));
		}
	}

	private static String getCellElementName(Cell.CellType aType) {
		switch (aType) {
			case STRING: return StringCell.STRINGCELL_ELEMENT;
			case COMBOBOX: return ComboBoxCell.COMBOBOXCELL_ELEMENT;
			case CHECKBOX: return CheckBoxCell.CHECKBOXCELL_ELEMENT;
			case DURATION: return DurationCell.DURATIONCELL_ELEMENT;
			default: return DateCell.DATECELL_ELEMENT;
		}
	}

	/**
	 * Wraps a cell node by its name; null for any other node.
	 */
	private static Cell newCell(Node aNode) {
		String name = aNode.getNodeName();
		Cell retval = null;
		if (StringCell.STRINGCELL_ELEMENT.equals(name)) retval = new StringCell(aNode);
		else if (ComboBoxCell.COMBOBOXCELL_ELEMENT.equals(name)) retval = new ComboBoxCell(aNode);
		else if (CheckBoxCell.CHECKBOXCELL_ELEMENT.equals(name)) retval = new CheckBoxCell(aNode);
		else if (DurationCell.DURATIONCELL_ELEMENT.equals(name)) retval = new DurationCell(aNode);
		else if (DateCell.DATECELL_ELEMENT.equals(name)) retval = new DateCell(aNode);
		return retval;
	}
}
