package com.dratetro.workgroup.tm.datamodel;

import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.tm.TransactionStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * The <i>TransactionTableModelAdapter</i> class adapts a <i>TransactionListDataModel</i> object instance   
 * to a <i>TableModel</i> object instance.  This allows list data models to be used in Swing components.
 * <p>
 * The adapter class is also responsible for translating transaction list data events to 
 * table model events.  This allows the <i>TransactionTableModelAdapter</i> class to be used on
 * Swing components.
 * 
 */
public class TransactionTableModelAdapter implements TableModel, TransactionListDataListener {

	private List mTableModelListeners = new ArrayList();

	private TransactionListDataModel mModel;
	
	private SimpleDateFormat mDateFormatter = new SimpleDateFormat("hh:mm aa");
	
	/**
	 * Constructs a adapter object based on the specified transaction list data model.
	 * @param model the model to adapt to a table model.
	 */
	public TransactionTableModelAdapter(TransactionListDataModel model) {
		mModel = model;
		
		mModel.addTransactionListDataListener(this);
	}
	
	/**
	 * A plain TableModelEvent(this) tells the table that any row's data, and the row count, may
	 * have changed.
	 */
	public void notify(TransactionListDataEvent e) {
		TableModelEvent tme = null;
		switch (e.getEventType()) {
			case TransactionListDataEvent.TRANSACTIONS_CHANGED:
				tme = new TableModelEvent(this);
				break;
			case TransactionListDataEvent.TRANSACTIONS_ADDED:
				// Begin and end are inclusive row indexes, and ALL_COLUMNS is used because a new
				// row fills every column.
				tme = new TableModelEvent(this, e.getBeginIdx(), e.getEndIdx(), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
				break;
			case TransactionListDataEvent.TRANSACTIONS_REMOVED:
				// The rows named here are the ones the model has already removed, given by their
				// indexes from before the removal.
				tme = new TableModelEvent(this, e.getBeginIdx(), e.getEndIdx(), TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
				break;
			default:
		}
		Iterator i = mTableModelListeners.iterator();
		while (i.hasNext()) {
			((TableModelListener) i.next()).tableChanged(tme);
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void addTableModelListener(TableModelListener l) {
		mTableModelListeners.add(l);		
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex) {
		// The column order here, in getColumnName and in getValueAt must stay in step. Column 0
		// holds the TransactionStatus itself, and TransactionRowGrouper reads it.
		switch (columnIndex) {
			case 0: //objref
				return TransactionStatus.class;
			case 1: //id
				return Integer.class;
			case 2: //name
				return String.class;
			case 3: //status
				return String.class;
			case 4: //type
				return String.class;
			case 5: //source
				return String.class;
			case 6: //destination
				return String.class;
			case 7: //percentage
				return Integer.class;
			case 8: //user
				return String.class;
			case 9: //starttime
				return Date.class;
			case 10: //endtime
				return Date.class;
			case 11: //tapeid
				return String.class;
			case 12: //transfer manager
				return String.class;
			case 13: //transferrate
				return Float.class;
			case 14: //workspace
				return String.class;
			case 15: //priority
				return String.class;
			case 16: //error
				return String.class;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// This must equal the number of cases in the three switches, because any other column
		// index throws IndexOutOfBoundsException.
		return 17;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case 0:
				// This column is not localized, since it carries the object reference rather than
				// display text.
				return "OBJREF";
			case 1:
				return LocalizationHelper.getString("ID");
			case 2:
				return LocalizationHelper.getString("Name");
			case 3:
				return LocalizationHelper.getString("Status");
			case 4:
				return LocalizationHelper.getString("Type");
			case 5:
				return LocalizationHelper.getString("Source");
			case 6:
				return LocalizationHelper.getString("Destination");
			case 7:
				return LocalizationHelper.getString("% complete");
			case 8:
				return LocalizationHelper.getString("User");
			case 9:
				return LocalizationHelper.getString("Start time");
			case 10:
				return LocalizationHelper.getString("Finish time");
			case 11:
				return LocalizationHelper.getString("Tape ID");
			case 12:
				return LocalizationHelper.getString("Transfer Manager");
			case 13:
				return LocalizationHelper.getString("Transfer Rate");
			case 14:
				return LocalizationHelper.getString("Workspace");
			case 15:
				return LocalizationHelper.getString("Priority");
			case 16:
				return LocalizationHelper.getString("Error");
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return mModel.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Each call reads the row from the model, and nothing is cached.
		TransactionStatus t = mModel.getTransaction(rowIndex);
		switch (columnIndex) {
			case 0: //object reference
				return t;
			case 1:
				return new Integer(t.getTransactionID());
			case 2:
				return t.getMediaName();
			case 3:
				// State and type are shown as their toString text, which matches the String class
				// reported for columns 3 and 4.
				return t.getState().toString();
			case 4:
				return t.getTransactionType().toString();
			case 5:
				return t.getSource();
			case 6:
				return t.getDestination();
			case 7:
				return new Integer(t.getPercentComplete());
			case 8:
				return t.getUsername();
			case 9:
				// Times are in seconds and are converted to milliseconds for Date, for example 90
				// s becomes 90,000 ms. The long factor 1000l makes the multiplication long, so an
				// int value above about 2,147,483 seconds does not overflow.
				return new Date(t.getStartTime() * 1000l);
			case 10:
				return new Date(t.getFinishTime() * 1000l);
			case 11:
				return t.getTapeID();
			case 12:
				return t.getTmAddress().toString();
			case 13:
				// The value is boxed as Float to match the column class reported for column 13.
				return new Float(t.getTransferRate());
			case 14:
				return t.getWorkspace();
			case 15:
				return t.getTransactionPriority();
			case 16:
				return t.getErrorString();
			default:
			throw new IndexOutOfBoundsException();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The table is read-only, so JTable never starts an edit that would call setValueAt.
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void removeTableModelListener(TableModelListener l) {
		mTableModelListeners.remove(l);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

}
