package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Basic adapter class between the Java TableModel interface and the model 
 * objects used to hold the UI data representation in the JTreeTable.
 */
public class JobTableModelAdapter implements TableModel, UIListDataListener
{

   /**
    * All of the listeners that are attached to the the JTable.
    */
   private List<TableModelListener> listeners = new ArrayList<TableModelListener>();

   /**
    * Reference to the underlying list model.
    */
   private JobListDataModel model;

   /**
    * Date and time format for all displayed job strings.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss z");

   /**
    * Constructor.
    */
   public JobTableModelAdapter(JobListDataModel model)
   {
      this.model = model;
      this.model.addListDataListener(this);
   }

   //-----------------------------------------------------------------//
   //                        Interface methods                        //
   //-----------------------------------------------------------------//
   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
    */
   public void addTableModelListener(TableModelListener listener)
   {
      listeners.add(listener);
   }

   /**
    * Returns the most specific superclass for the cells in the specified 
    * column. This information is needed in the Java TableModel interface for
    * a table model to notify the view how to handle the values in a column,
    * for example handling the Time.
    * @param colNum Index of the column.
    */
   public Class getColumnClass(int colNum)
   {
      // Time columns are declared as String because they are formatted here. The yyyy/MM/dd
      // pattern makes string order match date order for times in the same zone.
      Class colClass = Object.class;
      switch (colNum)
      {
         case 0 : // OBJREF
            colClass = UIJobDisplayInfo.class;
            break;
         case 1 : // Status
         case 2 : // Name of the service on which the job is running
         case 3 : // Job Name
            colClass = String.class;
            break;
         case 4 : // Job ID
         case 5 : // User
         case 11: // Profile Name for the job.
         case 8 : // Time values
         case 9 : // Time values
         case 10: // Time values
            colClass = String.class;
            break;
         case 6 : // Percent Complete
            colClass = Integer.class;
            break;
         case 7 : // Priority
            colClass = Integer.class;
            break;
         default :
            throw new IndexOutOfBoundsException();
      }
      return colClass;
   }

   /**
    * Returns the number of columns.
    */
   public int getColumnCount ()
   {
      // This count must match the cases 0 to 11 in getColumnClass, getColumnName and getValueAt,
      // and the cases in DerivedJobCalculator.
      return 12;
   }

   /**
    * Returns the name of the columns, numbered by the specified index.
    * @param col Index of the column.
    */
   public String getColumnName (int col)
   {
      String colName;
      switch (col)
      {
         case 0 : // OBJREF
            // Column 0 holds the job object itself. JobRowGrouper and DerivedJobCalculator read
            // jobs from this column.
            colName = "OBJREF";
            break;
         case 1 : // Status
            colName = LocalizationHelper.getString("Status");
            break;
         case 2 : // Name of the service on which the job is running
            colName = LocalizationHelper.getString("Service");
            break;
         case 3 : // Job Name
            colName = LocalizationHelper.getString("Job Name");
            break;
         case 4 : // Job ID
            colName = LocalizationHelper.getString("Job ID");
            break;
         case 5 : // User
            colName = LocalizationHelper.getString("User");
            break;
         case 6 : // Percent Complete
            colName = LocalizationHelper.getString("Progress");
            break;
         case 7 : // Priority
            colName = LocalizationHelper.getString("Priority");
            break;
         case 8 : // Time values
            colName = LocalizationHelper.getString("Submit Time");
            break;
         case 9 : // Time values
            colName = LocalizationHelper.getString("Start Time");
            break;
         case 10 : // Time values
            colName = LocalizationHelper.getString("End Time");
            break;
         case 11 : // Profile Name for the job.
            colName = LocalizationHelper.getString("Profile Name");
            break;
         default :
            throw new IndexOutOfBoundsException();
      }
      return colName;
   }

   /**
    * Returns the number of rows in the table model.
    */
   public int getRowCount()
   {
      return model.size();
   }

   /**
    * Returns the value for the cell in the table.
    * @param rowIndex Index of the row of the data model.
    * @param colIndex Index of the column of the data model.
    */
   public Object getValueAt(int rowIndex, int colIndex)
   {
      // The row index is looked up as a map key. A row with no job at that key throws a
      // NullPointerException in any column except 0.
      UIJobDisplayInfo job = model.getItem(rowIndex);
      Object value = null;
      // "?" is shown when a job has no submit date. DerivedJobCalculator uses the same marker for
      // groups.
      String strDate = "?";
      switch (colIndex)
      {
         case 0 : // OBJREF
            value = job;
            break;
         case 1 : // Status
            value = job.getState();
            break;
         case 2 : // Name of the service on which the job is running
            value = job.getService();
            break;
         case 3 : // Job Name
            value = job.getJobName();
            break;
         case 4 : // Job ID
            value = job.getJobID();
            break;
         case 5 : // User
            value = job.getUser();
            break;
         case 6 : // Percent Complete
            value = new Integer(job.getPercentComplete());
            break;
         case 7 : // Priority
            value = new Integer(job.getPriority());
            break;

         // Single rows are formatted with a time zone suffix, but grouped rows from
         // DerivedJobCalculator are formatted without one.
         case 8 : // Time values
            Date dateValue = job.getSubmitDate();
            if (dateValue != null)
               strDate = dateFormat.format (dateValue);
            value = strDate;
            break;
         case 9 : // Time values
            dateValue = job.getStartDate();
            if (dateValue != null)
               strDate = dateFormat.format (dateValue);
            else            
               strDate = LocalizationHelper.getString("Not Started");
            value = strDate;
            break;
         case 10 : // Time values
            // The start date is checked first, so a job with no start date shows "Not Started"
            // even if it has an end date.
            if (job.getStartDate() == null)
            {
               strDate = LocalizationHelper.getString("Not Started");
            }
            else
            {
               dateValue = job.getEndDate();
               if (dateValue != null)
                  strDate = dateFormat.format (dateValue);
               else            
                  strDate = LocalizationHelper.getString("Not Finished");
            }
            value = strDate;
            break;
         case 11 : // Profile string for the job.
            value = job.getProfileName();
            break;
         default :
            throw new IndexOutOfBoundsException();
      }
      return value;
   }

   /**
    * Returns false, since no cell of the table is editable.
    * @param row The row index.
    * @param column The column index.
    */
   public boolean isCellEditable (int row, int column)
   {
      return false;
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
    */

   public void removeTableModelListener(TableModelListener listener)
   {
      listeners.remove(listener);
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
    */
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
   // Cells are not editable, so there is nothing to store.
   }

   /**
    * Notifies this object that one or more elements have been added, deleted or
    * changed.
    * @param event Information about the data that has changed.
    */
   public void notify (UIListDataEvent event)
   {
      // Depending upon the type of update that has been performed, pass along
      // event information to the tableview.
      TableModelEvent tableEvent = null;
      
      switch (event.getEventType())
      {
         case 1 : // Contents changed
            // A bare TableModelEvent tells the table that every row may have changed, including
            // the row count.
            tableEvent = new TableModelEvent(this);
            break;
         case 2 : // Interval added
            // Insert and delete events carry the model's begin and end indexes as the affected row
            // range.
            tableEvent = new TableModelEvent(this, event.getBeginIdx(), event.getEndIdx(), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT);
            break;
         case 3 : // Interval removed
            tableEvent = new TableModelEvent(this, event.getBeginIdx() , event.getEndIdx(), TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE);
            break;
      }
      // Notify all of the listeners in the tableView.
      for (TableModelListener listener : this.listeners)
         listener.tableChanged (tableEvent);
   }
}
