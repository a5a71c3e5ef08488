/*
 * Checks BetterTable over a one-row DefaultTableModel: setting a column's preferred width,
 * reporting the selected cell after changeSelection, and rendering a cell whose value is a
 * JComboBox.
 */
package com.dratetro.gui;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The table over a DefaultTableModel: column widths, the selected cell and combo box cells. */
public class BetterTableTest {

	/**
	 * Builds a fresh one-row, two-column table for each test; the second cell's value is the
	 * JComboBox object itself, not a string, so a test can change that object and expect the
	 * renderer to show the change.
	 */
	private static BetterTable table() {
		Vector<Object> row = new Vector<Object>();
		row.add("clip1");
		row.add(new JComboBox<String>(new String[] { "Low", "High" }));
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		data.add(row);
		Vector<String> names = new Vector<String>();
		names.add("Name");
		names.add("Quality");
		return new BetterTable(new DefaultTableModel(data, names));
	}

	@Test
	public void columnWidthIsSetWithTheDefaultHeader() {
		BetterTable table = table();
		table.setColumnWidth(1, 120);
		assertEquals(120, table.getColumnModel().getColumn(1).getPreferredWidth());
	}

	@Test
	public void selectedCellGivesItsRowAndColumn() {
		BetterTable table = table();
		table.changeSelection(0, 1, false, false);
		assertEquals(0, table.getSelectedRow());
		assertEquals(1, table.getSelectedColumn());
	}

	@Test
	public void comboBoxCellShowsItsSelectedItem() {
		BetterTable table = table();
		JComboBox<?> cell = (JComboBox<?>) table.getValueAt(0, 1);
		cell.setSelectedItem("High");
		JComboBox<?> shown = (JComboBox<?>) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
		assertEquals("High", shown.getSelectedItem());
	}
}
