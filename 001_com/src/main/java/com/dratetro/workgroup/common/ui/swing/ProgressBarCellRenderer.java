package com.dratetro.workgroup.common.ui.swing;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a percentage (a Number from 0 to 100) as a progress bar with its value as text. Cells
 * without a number show an empty bar.
 */
public class ProgressBarCellRenderer implements TableCellRenderer {

    private JProgressBar mProgressBar = new JProgressBar(0, 100);

    public ProgressBarCellRenderer() {
        mProgressBar.setStringPainted(true);
        mProgressBar.setBorderPainted(false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        int percent = value instanceof Number ? ((Number) value).intValue() : 0;
        mProgressBar.setValue(percent);
        mProgressBar.setString(value instanceof Number ? percent + "%" : "");
        mProgressBar.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return mProgressBar;
    }
}
