/*
 * Table cell renderer for transaction types that holds an empty HashMap and returns null for every
 * cell, whatever the value, selection, focus, row or column.
 */
package com.dratetro.workgroup.tm.ui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TransactionTypeCellRenderer
    implements TableCellRenderer {

    private Map mIconMap = new HashMap();

    public Component getTableCellRendererComponent(JTable jTable,
                                                   Object obj, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        return null;
    }

}
