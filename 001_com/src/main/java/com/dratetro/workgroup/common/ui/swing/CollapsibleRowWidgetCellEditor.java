/*
 * Each click on a widget cell reaches isCellEditable, which toggles the clicked group through the
 * shared decorator and always refuses the edit. Rendering and the editor component share one
 * label, which is reset and filled anew for each cell. The widget's look is read from the same
 * decorator, so it changes once the decorator reports a new expanded state.
 */
package com.dratetro.workgroup.common.ui.swing;

import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer and editor of the widget column (column 0) of a CollapsibleTableModelDecorator: draws
 * the expand/collapse widget of composite rows, and a click on it expands or collapses the group.
 * The click never starts an edit.
 */
public class CollapsibleRowWidgetCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

    private CollapsibleTableModelDecorator mModel;
    private JLabel mLabel = new JLabel();

    public CollapsibleRowWidgetCellEditor(CollapsibleTableModelDecorator model) {
        mModel = model;
        // Setting the label opaque makes its background visible, so the selection colour set per
        // cell is painted.
        mLabel.setHorizontalAlignment(SwingConstants.CENTER);
        mLabel.setOpaque(true);
    }

    /** Toggles the composite row clicked on; returns false, so no edit starts. */
    public boolean isCellEditable(EventObject e) {
        // Only mouse clicks on a table toggle anything; keyboard or programmatic edit requests are
        // refused without a toggle.
        if (e instanceof MouseEvent && ((MouseEvent) e).getSource() instanceof JTable) {
            MouseEvent me = (MouseEvent) e;
            // The table's row at the click point is passed to the decorator as it is.
            int row = ((JTable) me.getSource()).rowAtPoint(me.getPoint());
            // rowAtPoint gives -1 for a click below the last row, so that click is ignored.
            if (row >= 0 && mModel.isCompositeRow(row)) {
                mModel.toggleExpanded(row);
            }
        }
        // Since this is always false, the table never installs the editor for this column.
        return false;
    }

    public Object getCellEditorValue() {
        return null;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The one label serves every cell, so the previous cell's icon and text are cleared first;
        // rows that are not composite stay blank.
        mLabel.setIcon(null);
        mLabel.setText("");
        if (mModel.isCompositeRow(row)) {
            boolean expanded = mModel.isExpanded(row);
            // A look and feel may define no tree icons; then "+" or "-" is shown instead.
            Icon icon = UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            if (icon != null) {
                mLabel.setIcon(icon);
            } else {
                mLabel.setText(expanded ? "-" : "+");
            }
        }
        mLabel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return mLabel;
    }
}
