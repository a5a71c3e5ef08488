package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * In the <code>JobTableModelAdapter</code>, certain columns of the JobTreeViewer
 * should display a derived value based on the actual job list values contained
 * in the column.  Thus formatting for the Time and Status are provided by this
 * implementation.
 */
public class DerivedJobCalculator implements CollapsibleTableModelDecorator.DerivedValueCalculator
{
   /**
    * One formatter serves every call on this calculator. SimpleDateFormat is not thread-safe, so
    * calls should stay on one thread. Unlike JobTableModelAdapter, this pattern has no time zone
    * suffix.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

   

   /**
    * Implements the deriveValue() method in the DerivedValueCalculator interface.
    * 
    * @param model The Java table model adapter for the jobs.
    * @param rowIndexesInGroup List of row indexes in the model that have been 
    * grouped together.
    * @param rowIndex Index of the row.
    * @param colIndex  Column number of the column for which a value is derived,
    * based on one or more of the values in the group.
    * @return The derived object.
    */
   public Object calculateDerivedValue(TableModel model, List rowIndexesInGroup,
      int rowIndex, int colIndex)
   {
      // Column 0 of the model must hold the UIJobDisplayInfo for each row. Most cases read element
      // 0 of the group, so the group must not be empty.
      Object objDerivedValue = null;
      switch (colIndex)
      {
      case 0 : // OBJREF
      case 2 : // Service
      case 5 : // User
         // Use the value of the first row in the group.
         objDerivedValue = model.getValueAt(((Integer)rowIndexesInGroup.get(0)).intValue(), colIndex);
         break;
      case 1 : // Status
         // Aggregate the status of all jobs in the row. Order of precedence is
         // Error, Processing, Paused, Pending, Cancelled and Completed
         boolean foundError = false;
         boolean foundProcessing = false;
         boolean foundPaused = false;
         boolean foundPending = false;
         boolean foundCompleted = false;
         boolean foundCancelled = false;
         UIJobDisplayInfo job = null;
         // A state outside the six known strings sets no flag. After the loop, job holds the last
         // row visited.
         for (Iterator i = rowIndexesInGroup.iterator(); i.hasNext();)
         {
            Integer index = (Integer)i.next();
            job = (UIJobDisplayInfo)model.getValueAt(index.intValue(), 0);
            if(job.getState().equals("Error"))
               foundError = true;
            else if(job.getState().equals("Processing"))
               foundProcessing = true;
            else if(job.getState().equals("Paused"))
               foundPaused = true;
            else if(job.getState().equals("Pending"))
               foundPending = true;
            else if(job.getState().equals("Completed"))
               foundCompleted = true;
            else if(job.getState().equals("Cancelled"))
               foundCancelled = true;
         }
         // The tests run in precedence order, so one job in Error marks the whole group as Error
         // even if every other job is Completed.
         if(foundError)
            objDerivedValue = "Error";
         else if(foundProcessing)
            objDerivedValue = "Processing";
         else if(foundPaused)
            objDerivedValue = "Paused";
         else if(foundPending)
            objDerivedValue = "Pending";
         else if(foundCancelled)
            objDerivedValue = "Cancelled";
         else if(foundCompleted)
            objDerivedValue = "Completed";
         else
            // Just return the last status we retrieved, otherwise the 
            // objDerivedValue will be null and the column will not be visible.
            objDerivedValue = job.getState();
         break;
      case 3 : //Job Name
      case 11: //Profile Name - Display the name of the profile associated with the job.
         // This stays an empty string only when the group has no rows. Both Job Name and Profile
         // Name columns show the profile name.
         objDerivedValue = "";
         Iterator iterator = rowIndexesInGroup.iterator();
         if (iterator.hasNext() == true)
         {
            // Use the profile name of the first row in the group
            UIJobDisplayInfo jobLastListed = (UIJobDisplayInfo)model.getValueAt(((Integer)iterator.next()).intValue(), 0);
            objDerivedValue = jobLastListed.getProfileName();
         }
         break;
      case 4 : //Job ID
         // Return the batch of the first row in the group.
         objDerivedValue = ((UIJobDisplayInfo)model.getValueAt(((Integer)rowIndexesInGroup.get(0)).intValue(), 0)).getBatch();
         break;
      case 6 : //Progress - Determine the overall progress of the jobs
         // Simply return the average of all percentages
         int nTotalPercent = 0;
         for (Iterator i = rowIndexesInGroup.iterator(); i.hasNext();)
         {
            Integer index = (Integer)i.next();
            Integer intPercentage = ((Integer)model.getValueAt(index.intValue(), colIndex));
            nTotalPercent += intPercentage.intValue();
         }
         // Integer division truncates the average. For example, 50, 75 and 100 give 225 / 3 = 75,
         // and 33 and 34 give 67 / 2 = 33. The group must be non-empty or this divides by zero.
         objDerivedValue = new Integer(nTotalPercent / rowIndexesInGroup.size());
         break;
      case 7 : //Priority - Determine priority of grouped jobs from highest
         // Search through to find the highest priority for the jobs in this group
         int nHighestPriority = 0;
         int nCurrentPriority = 0;
         for (Iterator i = rowIndexesInGroup.iterator(); i.hasNext();)
         {
            Integer index = (Integer)i.next();
            UIJobDisplayInfo jobinfo = (UIJobDisplayInfo)model.getValueAt(index.intValue(), 0);
            nCurrentPriority = jobinfo.getPriority();
            if( nHighestPriority < nCurrentPriority )
               nHighestPriority = nCurrentPriority;
         }
         objDerivedValue = new Integer(nHighestPriority);
         break;
      case 8 :
         // Submit Time - Find the earliest submit time
         Date theOldestStartTime = ((UIJobDisplayInfo) model.getValueAt(
             ((Integer) rowIndexesInGroup.get(0)).intValue(), 0))
             .getSubmitDate();

         // Start with element 1, since element 0 is oldest by default.
         for (int i = 1; i < rowIndexesInGroup.size(); i++)
         {
            // Rows without a submit date are skipped, so one valid date anywhere in the group is
            // enough to show a time.
            Date theCurrentStartTime = ((UIJobDisplayInfo) model.getValueAt(((Integer)rowIndexesInGroup.get(i)).intValue(), 0)).getSubmitDate();
            if (theCurrentStartTime == null)
               continue;        // Skip this, submit time is invalid

            // A null seed from row 0 is replaced by the first non-null date. There is nothing to
            // compare it with yet, hence the continue.
            if (theOldestStartTime == null)
            {
               theOldestStartTime = theCurrentStartTime;
               continue;
            }
            if (theOldestStartTime.compareTo(theCurrentStartTime) > 0)
               theOldestStartTime = theCurrentStartTime;
         }

         // "?" appears only when no row in the group has a submit date.
         objDerivedValue = theOldestStartTime != null
            ? dateFormat.format(theOldestStartTime)
            : "?";
         break;
      case 9 : //Start Time - Find the earliest start time
         // This block follows the submit-time logic, but it reads start dates. With no start date
         // in the group, it shows the localized "Not Started".
         Date theOldestSubTime = ((UIJobDisplayInfo) model.getValueAt(
             ((Integer) rowIndexesInGroup.get(0)).intValue(), 0))
             .getStartDate();

         // Start with element 1, since element 0 is oldest by default.
         for (int i = 1; i < rowIndexesInGroup.size(); i++)
         {
            Date theCurrentSubTime = ((UIJobDisplayInfo) model.getValueAt(((Integer)rowIndexesInGroup.get(i)).intValue(), 0)).getStartDate();
            if (theCurrentSubTime == null)
               continue;        // NOTE: Skip this, start time is invalid

            if (theOldestSubTime == null)
            {
               theOldestSubTime = theCurrentSubTime;
               continue;
            }
            if (theOldestSubTime.compareTo(theCurrentSubTime) > 0)
               theOldestSubTime = theCurrentSubTime;
         }
         objDerivedValue = theOldestSubTime != null
            ? dateFormat.format(theOldestSubTime)
            : LocalizationHelper.getString("Not Started");
         break;
      // The latest end date wins. For example, ends at 10:00 and 11:00 give 11:00.
      case 10 : //End Time - Find the latest end time
         Date theOldestEndTime = ((UIJobDisplayInfo) model.getValueAt(
             ((Integer) rowIndexesInGroup.get(0)).intValue(), 0))
             .getEndDate();
         boolean unfinishedFound = theOldestEndTime == null;

         // Start with element 1, since element 0 is the initial value.
         for (int i = 1; i < rowIndexesInGroup.size(); i++)
         {
            Date theCurrentEndTime = ((UIJobDisplayInfo) model.getValueAt(((Integer)rowIndexesInGroup.get(i)).intValue(), 0)).getEndDate();
            // A missing end date on any row after the first marks the group as unfinished.
            if (theCurrentEndTime == null)
            {
         	unfinishedFound = true;
         	continue;
            }

            if (theOldestEndTime == null)
            {
               theOldestEndTime = theCurrentEndTime;
            }
            // A positive comparison would pick the earliest date, so this test uses < 0 to keep
            // the latest one.
            if (theOldestEndTime.compareTo(theCurrentEndTime) < 0)
               theOldestEndTime = theCurrentEndTime;
         }
         
         // "Not Finished" overrides a known end date once any row lacks one. "Not Started"
         // is shown only when no row has an end date at all.
         if (theOldestEndTime != null)
         {
            objDerivedValue = unfinishedFound ? LocalizationHelper.getString("Not Finished")
                  : dateFormat.format(theOldestEndTime);
         }
         else
         {
        	objDerivedValue = LocalizationHelper.getString("Not Started");
         }
         break;
      default :
         // Only columns 0 to 11 are handled, which matches JobTableModelAdapter.getColumnCount().
         throw new IndexOutOfBoundsException();
      }
      return objDerivedValue;
   }
}
