/*
 * Wraps a DefaultTableModel in a JTable with row, width and cell-type helpers. Row helpers work on
 * the model or its live data vector, then call update, which fires a whole-table change so the
 * view redraws. Two selection listeners keep the lowest selected row and column in fields that
 * replace JTable's own getters. Column classes come from the first row's values, which is how
 * JComboBox and JProgressBar cells reach their renderers and how setCellEditorHandler's editor is
 * matched.
 */
package com.dratetro.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BetterTable extends JTable{
	/**
	 * Left unchanged when the selection becomes empty, so after a clear it still holds the last
	 * selected index.
	 */
	private int selectedRow=-1;
	private int selectedColumn=-1;
	/**
	 * Returns the smallest selected index recorded by the listeners, or -1 before any selection.
	 */
	public int getSelectedRow(){return selectedRow;}
	public int getSelectedColumn(){return selectedColumn;}
	DefaultTableCellRenderer renderer=null;
	DefaultTableModel model=null;
	private int [] editableColumns=null;

 	private Vector getColumnNameVector(String [] columnNames){
		Vector v=new Vector();
		for(int i=0;i<columnNames.length;i++){
			v.addElement(columnNames[i]);
		}
		return v;
	}

	public int getRowCount(){
		// model is still null while JTable's own constructor runs, because the field is assigned
		// only after super(model) returns; calls made then get -1.
		int result=-1;
		if(model!=null){
			result = model.getRowCount();
		}
		return result;
	}
	
	public void removeAllElements(){
		// Clears the model's own data vector directly; update then tells the view the data
		// changed.
		Vector data=model.getDataVector();
		data.removeAllElements();
		update();
		
	}
	
	
	public void setDataVector(Vector vData,Vector vColumnNames){
		model.setDataVector(vData,vColumnNames);
	}
	
	public Vector<Vector> getDataVector(){
		return model.getDataVector();
	}
	
	public void removeRow(int row){
		model.removeRow(row);
	}
	
	public void updateRow(Vector vRow,int index){
		try{
		Vector<Vector> vData=getDataVector();
		// An index outside the data vector throws inside setElementAt, which is caught, so nothing
		// changes and no refresh fires.
		vData.setElementAt(vRow,index);
		update();
		}catch(Exception e){}
	}

	public Vector getRow(int index){
		Vector vRow=null;
		try{
		Vector vData=getDataVector();
		// The returned vector is the live row held by the model, and a bad index gives null.
		vRow=(Vector)vData.elementAt(index);
		}catch(Exception e){}
		return vRow;
	}


	public void removeRows(int[] rows){
		//sort them
		for(int i=0;i<rows.length;i++){
			for(int j=i;j<rows.length;j++){
				if(rows[i]<rows[j]){
					int swap=rows[i];
					rows[i]=rows[j];
					rows[j]=swap;
				}
			}
		}
		//delete them
		for(int i=0;i<rows.length;i++){
			removeRow(rows[i]);
		}	
		update();	

	}

	public void update(){
		model.fireTableDataChanged();
	}

	public void addRow(Vector row){
		model.addRow(row);	
		update();
	}

	public void setColumnWidth(int col,int width){
		TableColumn column = getColumnModel().getColumn(col);
		// a column without its own header renderer is drawn by the header's default one
		TableCellRenderer headerRenderer = column.getHeaderRenderer();
		if (headerRenderer == null)
			headerRenderer = getTableHeader().getDefaultRenderer();
		headerRenderer.getTableCellRendererComponent(
		null,column.getHeaderValue(),false, false,0, 0);
		column.setPreferredWidth(width);
	}

	public void setColumnWidthsPercent(int [] widths,int tableWidth){
		TableColumnModel tcm=getColumnModel();
		int numWidths=widths.length;
		int numColumns=tcm.getColumnCount();

		//allow entering more widths than columns
		if(numWidths>numColumns)
			numWidths=numColumns;

		for(int i=0;i<numWidths;i++){
			// Adding 50 before dividing rounds half up: tableWidth 640 with 25 and 33 gives
			// 16050/100 = 160 and 21170/100 = 211.
			int columnWidth=((tableWidth* widths[i]+50)/100);
			tcm.getColumn(i).setPreferredWidth(columnWidth);
		}
	}

	public void setColumnWidths(int [] widths){
		TableColumnModel tcm=getColumnModel();
		int numWidths=widths.length;
		int numColumns=tcm.getColumnCount();

		//allow entering more widths than columns
		if(numWidths>numColumns)
			numWidths=numColumns;

		for(int i=0;i<numWidths;i++){
			tcm.getColumn(i).setPreferredWidth(widths[i]);
		}
	}

	public DefaultTableCellRenderer getRenderer(){
		return renderer;
	}


	public BetterTable(DefaultTableModel model) {
		super(model);
		this.model=model;
	    //setup special renderers
		setDefaultRenderer(JComboBox.class, new cbRenderer());
		setDefaultRenderer(JProgressBar.class, new progressRenderer());
		//configure row and selection model
		setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setRowSelectionAllowed(true);
		//listen if row is selected
		ListSelectionModel rowSM = this.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
		        ListSelectionModel lsm =(ListSelectionModel)e.getSource();
		        if (!lsm.isSelectionEmpty()) {
		            selectedRow = lsm.getMinSelectionIndex();
		        }
	
		    }
		});
		// The column selection is kept the same way, in selectedColumn.
		getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
		        ListSelectionModel lsm =(ListSelectionModel)e.getSource();
		        if (!lsm.isSelectionEmpty()) {
		            selectedColumn = lsm.getMinSelectionIndex();
		        }
		    }
		});
	}

	private class cbRenderer extends JComboBox implements TableCellRenderer {
      public cbRenderer() { super();setOpaque(false); }

      /**
       * Any cell value other than a JComboBox throws ClassCastException here; this renderer is
       * picked only for columns whose class, from row 0, is JComboBox.
       */
      public Component getTableCellRendererComponent(JTable table, 
                         Object cb,boolean isSelected,boolean hasFocus, int row, int column) 
	  {
        // the cell's own items, so that its selected item can be shown
        setModel(((JComboBox)cb).getModel());
        setSelectedItem( ((JComboBox)cb).getSelectedItem() );
		repaint();
        return this;
      }
    }

    private class progressRenderer extends JProgressBar implements TableCellRenderer {
      public progressRenderer() { super(JProgressBar.HORIZONTAL,0,100); setOpaque(false); 
	                setStringPainted(true);}

      public Component getTableCellRendererComponent(JTable table, 
                         Object pb,boolean isSelected,boolean hasFocus, int row, int column) 
      { 
        // A value that is not a JProgressBar is ignored, so the bar keeps the value set for the
        // previously rendered cell.
        try{
            int value=((javax.swing.JProgressBar)pb).getValue();
            setValue(value);
		}catch(Exception e){}
        return this;
      }
    }

  public Class getColumnClass(int c)
    {
        // Needs at least one row and a non-null value in row 0 of column c, otherwise getValueAt
        // or getClass throws.
        return getValueAt(0, c).getClass();
    }


	public void setEditableColumns(int [] editableColumns){
		this.editableColumns=editableColumns;
	}

	public boolean isCellEditable(int row, int col)
    {
		// With no list set, no cell is editable.
		if(editableColumns!=null)
		for(int i=0;i<editableColumns.length;i++){
	        if (col == editableColumns[i]) { 
	            return true; 
	        }
		}
		return false;
    }


	public void setCellEditorHandler(Component handler){
		// The editor is keyed by the handler's runtime class, so it serves columns whose row-0
		// value is of that class or a subclass, and the same component is returned for every such
		// cell.
		setDefaultEditor(handler.getClass(), new CBTableCellEditor(handler));
	}


    private class CBTableCellEditor extends AbstractCellEditor implements javax.swing.table.TableCellEditor {
		Component handler=null;
		public CBTableCellEditor(Component handler){
			super();
			// Makes the table itself, not the editor, non-opaque.
			BetterTable.this.setOpaque(false);
			this.handler=handler;
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c){
			return handler;
		}
	}




}
