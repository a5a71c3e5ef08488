package com.dratetro.workgroup.common.ui.swing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Table helpers.
 */
public class TableUtils {

    private TableUtils() {
    }

    /**
     * Writes the rows of a model to a file as text: one line per row, the cells separated by
     * tabs, and a first line with the column names. Only the columns whose names are in the set
     * are written, in the model's column order; an empty cell is written as nothing.
     */
    public static void exportTableModelTabDelimited(TableModel model, Set<String> visibleColumnNames, File file)
            throws IOException {
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        try {
            StringBuffer line = new StringBuffer();
            for (int r = -1; r < model.getRowCount(); r++) {
                line.setLength(0);
                boolean first = true;
                for (int c = 0; c < model.getColumnCount(); c++) {
                    if (visibleColumnNames.contains(model.getColumnName(c))) {
                        if (!first) {
                            line.append('\t');
                        }
                        first = false;
                        // row -1 is the line of column names
                        Object value = r < 0 ? model.getColumnName(c) : model.getValueAt(r, c);
                        line.append(value == null ? "" : value.toString());
                    }
                }
                out.write(line.toString());
                out.newLine();
            }
        } finally {
            out.close();
        }
    }
}
