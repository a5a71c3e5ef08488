/*
 * Exposes a user list model as a read-only Swing table of five string columns: admin flag shown as
 * a localized yes or no, user name, real name, email and phone. It listens to the list model and
 * turns list events into a TableModelEvent passed to every registered table listener, so the table
 * learns when the list changes. Rows are read straight from the list model on each call.
 */
package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class UserTableModelAdapter implements TableModel, UIListDataListener {
	private List<TableModelListener> listeners = new ArrayList<TableModelListener>();
	private UserListDataModel model = null;
	
	public UserTableModelAdapter(UserListDataModel model){
		this.model = model;
		this.model.addListDataListener(this);
	}
	/**
	 * Type 1 becomes a whole-table change, while types 2 and 3 become row insert and delete events
	 * over the event's begin to end range.
	 */
	public void notify(UIListDataEvent event) {
		TableModelEvent tme = null;
		switch(event.getEventType()){
		case 1:
			tme = new TableModelEvent(this);
			break;
		case 2:
			tme = new TableModelEvent(
					this, 
					event.getBeginIdx(), 
					event.getEndIdx(), 
					TableModelEvent.ALL_COLUMNS, 
					TableModelEvent.INSERT
						);
			break;
		case 3:
			tme = new TableModelEvent(
					this, 
					event.getBeginIdx(), 
					event.getEndIdx(), 
					TableModelEvent.ALL_COLUMNS, 
					TableModelEvent.DELETE
						);
			break;
		}
		Iterator<TableModelListener> i = listeners.iterator();
		while(i.hasNext()){
			TableModelListener l = i.next();
			l.tableChanged(tme);
		}
	}
	@SuppressWarnings("unchecked")
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}
	/**
	 * Every valid column reports String; indexes outside 0 to 4 throw, the same rule as the name
	 * and value methods.
	 */
	public Class getColumnClass(int columnIndex) {
		Class rc = null;
		switch(columnIndex){
		case 0:
			rc = String.class;
			break;
		case 1:
			rc = String.class;
			break;
		case 2:
			rc = String.class;
			break;
		case 3:
			rc = String.class;
			break;
		case 4:
			rc = String.class;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		return rc;
	}
	public int getColumnCount() {
		return 5;
	}
	/**
	 * Header texts are looked up through LocalizationHelper by their English key.
	 */
	public String getColumnName(int col) {
		String rc = null;
		switch(col){
		case 0:
			rc = LocalizationHelper.getString("Admin");
			break;
		case 1:
			rc = LocalizationHelper.getString("Username"); 
			break;
		case 2:
			rc = LocalizationHelper.getString("Real Name");
			break;
		case 3:
			rc = LocalizationHelper.getString("eMail");
			break;
		case 4:
			rc = LocalizationHelper.getString("Phone");
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		return rc;
	}
	public int getRowCount() {
		return model.size();
	}
	/**
	 * The row index goes straight to the list model, so rows follow its order, filtered or not,
	 * with no sorting here.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		UserInfo user = model.getItem(rowIndex);
		Object rc = null;
		switch(columnIndex){
		case 0:
			rc = (user.isAdmin()? LocalizationHelper.getString("Yes"):LocalizationHelper.getString("No"));
			break;
		case 1:
			rc = user.getUserName();
			break;
		case 2:
			rc = user.getRealName();
			break;
		case 3:
			rc = user.getEMailAddress();
			break;
		case 4:
			rc = user.getPhone();
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
		return rc;
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	@SuppressWarnings("unchecked")
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}
}
