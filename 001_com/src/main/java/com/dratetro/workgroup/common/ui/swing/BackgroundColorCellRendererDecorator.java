package com.dratetro.workgroup.common.ui.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Wraps a cell renderer and paints the background of unselected cells in the colour a
 * ColorSpecifier chooses for the cell (for example by the state shown in the row).
 */
public class BackgroundColorCellRendererDecorator implements TableCellRenderer {

    /**
     * Chooses the background colour of a cell.
     */
    public interface ColorSpecifier {
        /**
         * @param row the table row
         * @param col the table column
         */
        Color getColorForCell(int row, int col);
    }

    private TableCellRenderer mRenderer;
    private ColorSpecifier mColorSpecifier;

    public BackgroundColorCellRendererDecorator(TableCellRenderer renderer, ColorSpecifier colorSpecifier) {
        mRenderer = renderer;
        mColorSpecifier = colorSpecifier;
    }

    /**
     * Wraps the renderer of every column of the table (the column's own renderer, else the
     * table's default renderer for the column's class).
     */
    public static void adaptToTable(JTable table, ColorSpecifier colorSpecifier) {
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            TableCellRenderer renderer = column.getCellRenderer();
            if (renderer == null) {
                renderer = table.getDefaultRenderer(table.getModel().getColumnClass(column.getModelIndex()));
            }
            column.setCellRenderer(new BackgroundColorCellRendererDecorator(renderer, colorSpecifier));
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component c = mRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            c.setBackground(mColorSpecifier.getColorForCell(row, column));
        }
        return c;
    }
}
