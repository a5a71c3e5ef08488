/*
 * Adds row-to-user lookups to a sorting table by converting between sorted view rows and user list
 * indexes.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.ui.datamodel.ListBackedTableModel;
import com.dratetro.workgroup.common.ui.swing.TableSorter;

import javax.swing.table.TableModel;

public class UserTableSorter extends TableSorter implements
		ListBackedTableModel {
	private UserListDataModel dataModel;
	public UserTableSorter(TableModel model, UserListDataModel dataModel){
		super(model);
		this.dataModel = dataModel;
	}
	/**
	 * Assumes the wrapped table's rows line up one-to-one with dataModel's items, as when both
	 * show the same list.
	 */
	public Object getObjectAtRow(int row) {
		UserInfo user = dataModel.getItem(modelIndex(row));
		return user;
	}

	public int getRowForObject(Object o) {
		UserInfo user = (UserInfo)o;
		int idx = dataModel.getIndexOfItem(user.getUserName());
		if (idx != -1)
			return viewIndex(idx);
		return -1;
	}

}
