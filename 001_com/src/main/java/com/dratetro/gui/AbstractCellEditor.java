package com.dratetro.gui;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

/**
 * Base of the table cell editors: keeps the editor listeners and tells them when editing stops or
 * is cancelled. The editor component itself holds the value, so getCellEditorValue returns null.
 */
public class AbstractCellEditor implements CellEditor {

	protected EventListenerList listenerList = new EventListenerList();

	public Object getCellEditorValue() {
		return null;
	}

	public boolean isCellEditable(EventObject e) {
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}

	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}

	protected void fireEditingStopped() {
		ChangeEvent event = new ChangeEvent(this);
		for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
			l.editingStopped(event);
		}
	}

	protected void fireEditingCanceled() {
		ChangeEvent event = new ChangeEvent(this);
		for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
			l.editingCanceled(event);
		}
	}
}
