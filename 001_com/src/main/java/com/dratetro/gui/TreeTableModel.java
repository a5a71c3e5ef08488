package com.dratetro.gui;

import javax.swing.tree.TreeModel;

/* This interface defines the minimum behavior for TreeTableModel.
*/
public interface TreeTableModel extends TreeModel {

	/* Returns the number of available columns. */
	public int getColumnCount();

	/* Returns the name for a particular column. */
	public String getColumnName(int column);

	/* Returns the type for a particular column. */	
	public Class getColumnClass(int column);

	/* Returns the value for a node in a particular column. */
	public Object getValueAt(Object node, int column);
	
	/* Returns whether a cell is editable. */
	public boolean isCellEditable(Object node, int column);

	/* Sets the value for a cell.  */
	public void setValueAt(Object aValue, Object node, int column);

}
