package com.dratetro.workgroup.common.ui.datamodel;

import javax.swing.table.TableModel;

/**
 * A table model whose rows stand for objects of a list, so a view row can be resolved to the
 * object it shows (used by renderers that colour a row by its object).
 */
public interface ListBackedTableModel extends TableModel {

    /**
     * @param row row index of this model (the view row of a sorter)
     * @return the list object shown in that row
     */
    Object getObjectAtRow(int row);
}
