package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.workgroup.common.ui.datamodel.CollapsibleTableModelDecorator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Groups sub-jobs based upon their associated batch names.  All entries with
 * the same batch are collapsed into a single row.  Jobs without a batch get
 * a group of their own.
 */
public class JobRowGrouper implements CollapsibleTableModelDecorator.RowGrouper
{

   /**
    * Returns an List with all of the groups of row indexes in the model.
    * Each row grouping is a RowGroupInfo, containing the
    * indexes of rows in the TableModel that have been grouped together for the
    * denoted column in the collapsed view.
    */
   public List getGroupedRowIndexes(TableModel model)
   {
      // The list keeps groups in the order each one first appears. The map is only used to find an
      // existing batch group.
      LinkedList grouping = new LinkedList();
      HashMap mapBatches = new HashMap();

      // Quickly loop through the entire model and find all of the jobs
      for (int i = 0, maxRow = model.getRowCount(); i < maxRow; i++)
      {
         // Column 0 of the model must hold the UIJobDisplayInfo.
         UIJobDisplayInfo job = (UIJobDisplayInfo) model.getValueAt(i, 0);
         String strBatch = job.getBatch();
         // An "unavailable" batch is matched ignoring case and treated like a missing batch, so
         // such jobs are never merged together.
         if( strBatch == null || strBatch.length() == 0 || strBatch.compareToIgnoreCase("unavailable") == 0 )
         {
            // No usable batch, so the job gets a group of its own.
            CollapsibleTableModelDecorator.RowGroupInfo info = new CollapsibleTableModelDecorator.RowGroupInfo(job.getJobID());
            info.addRowIndex(i);
            grouping.add(info);
         }
         else
         {
            // Try to find the batch in the map. If not found, create a new 
            // RowGroupInfo object, and add that to the map.
            CollapsibleTableModelDecorator.RowGroupInfo info = (CollapsibleTableModelDecorator.RowGroupInfo) mapBatches.get(strBatch);
            if (info == null)
            {
               // Group Name
               info = new CollapsibleTableModelDecorator.RowGroupInfo(strBatch);
               // Add this job to the group
               info.addRowIndex(i);

               // Record group in both the list, and the map
               mapBatches.put(strBatch, info);
               grouping.add(info);
            }
            else
               info.addRowIndex(i);
         }
      }

      return grouping;
   }

}
