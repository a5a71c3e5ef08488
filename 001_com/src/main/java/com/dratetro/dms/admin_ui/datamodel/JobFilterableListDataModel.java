package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The Monitor adds lots of different filtering methods for the jobs. These
 * filtering methods will manipulate and return a filtered list of jobs.
 */
public class JobFilterableListDataModel implements JobListDataModel, UIListDataListener
{
   /**
    * Flag should show only rows that have priorities equal to the numeric string.
    */
   public final static int PRIO_EQUAL = 0;
   /**
    * Flag should show only rows that have priorities greater than the numeric
    * string.
    */
   public final static int PRIO_GREATER = 1;
   /**
    * Flag should show only rows that have a priority less than the numeric string.
    */
   public final static int PRIO_LESS = 2;

   /**
    * List of all of the listeners that want to be notified when data has
    * changed.
    */
   private List<UIListDataListener> listeners = new ArrayList<UIListDataListener>();

   /**
    * Reference to the underlying source model that is being filtered.
    */
   private JobListDataModel sourceModel;

   // Following are the different flags for maintaining filtering information

   /**
    * Username to be used for filtering jobs.
    */
   private String usernameFilter = null;

   /**
    * Flag indicating the name of service being filtered.
    */
   private String serviceFilter = null;

   /**
    * State of jobs to be filtered from the job queue. Actual value is a string
    * using localizable state values, but generally includes values of:
    * Error, Cancelled, Processing, Completed, Paused, Pending.
    */
   private String statusFilter = null;

   /**
    * Priority value used for filtering, compared according to the priority
    * mode.
    */
   private String priorityValue = null;

   /**
    * Flag indicates mode of priority filter, should be a constant from this
    * class, such as PRIO_EQUAL, PRIO_GREATER or PRIO_LESS. Defaults to equal.
    */
   private int priorityMode = PRIO_EQUAL;

   /**
    * String indicating search for a specific string in any column of the table.
    */
   private String nameFilter = null;

   /**
    * Flag indicating whether the object is "enabled".
    */
   private boolean enabled = true;

   /**
    * The filtered map of values.
    */
   private TreeMap<Integer, UIJobDisplayInfo> filteredMap = new TreeMap<Integer, UIJobDisplayInfo>();
   
   /**
    * Constructor.
    */
   public JobFilterableListDataModel(JobListDataModel model)
   {
      // The filtered map is built at once. At this point no listener is registered, so the first
      // notification reaches nobody.
      sourceModel = model;
      sourceModel.addListDataListener(this);
      applyFilters();
      fireListDataChanged();
   }
      
   /**
    * Returns the job associated with the key in the filtered map.
    * @param key The key identifying this entry.
    * @return the Job.
    */
   public UIJobDisplayInfo getItem (int key)
   {
      // Keys here are positions 0 to size - 1 in the filtered map, not the source model's keys.
      UIJobDisplayInfo displayInfo = filteredMap.get (key);
      return displayInfo;
   }

   /**
    * Searches list and returns the Objects associated with the keys in the Map.
    * use this method with the getItem(int key) method.
    * @return the entry list.
    */
   public Set getEntrySet ()
   {
      return filteredMap.entrySet();
   }

   /**
    * Searches list and returns the key associated with the job that has the
    * same job ID.
    * @param job The job to look for.
    * @return the key with which the object is associated, -1 if absent.
    */
   public int getKey (UIJobDisplayInfo job)
   {
      for (Map.Entry jobEntry : filteredMap.entrySet())
      {
         int key = ( (Integer) jobEntry.getKey()).intValue();
         if (getItem(key).getJobID().compareTo(job.getJobID()) == 0)
            return key; //Found it if equal
      }
      return -1; //not found
   }

   /**
    * Returns the map of jobs in use by this viewer.
    * @return The filtered map.
    */
   public TreeMap getMap()
   {
      return filteredMap;
   }

   /**
    * Returns the number of entries in the table data model.
    */
   public int size()
   {
      return filteredMap.size();
   }

   /**
    * Notifies this object that one or more elements have been added, deleted or
    * changed.
    * @param event Information about the data that has changed.
    */
   public void notify (UIListDataEvent event)
   {
      // Every change in the source triggers a full refilter and a full-range change event.
      applyFilters();
      fireListDataChanged();
   }

   /* (non-Javadoc)
    * @see com.dratetro.dms.admin_ui.datamodel.JobListDataModel#addListDataListener(com.dratetro.dms.admin_ui.datamodel.UIListDataListener)
    */
   public void addListDataListener (UIListDataListener listener)
   {
      listeners.add (listener);
   }

   /* (non-Javadoc)
    * @see com.dratetro.dms.admin_ui.datamodel.JobListDataModel#removeListDataListener(com.dratetro.dms.admin_ui.datamodel.UIListDataListener)
    */
   public void removeListDataListener (UIListDataListener listener)
   {
      listeners.remove (listener);
   }

   /*---------------------------------------------***
    **  Various methods for filtering jobs on   **
    **  various user-desired conditions.         **
    *---------------------------------------------*/


   /**
    * Private method to apply the conditions that are currently active in the
    * filter matching the list of jobs.  All jobs that don't match the
    * active conditions are removed from the job map, which is used by all
    * of the listeners to the viewer.
    */
   private void applyFilters()
   {
      // Clear existing map
      filteredMap.clear();

      // Note that the source model must be iterated through in sequential order
      // and the integer key ID used for the map must be incremented for each
      // object.  This ensures the objects appear in the correct sequence.
      int key = 0;
      // Source keys are walked in ascending order and renumbered from 0. For example, source keys
      // 0, 2 and 5 with key 2 filtered out become 0 and 1.
      for (Map.Entry jobEntry : (Set<Map.Entry>) sourceModel.getEntrySet())
      {
         int nKey = ((Integer) jobEntry.getKey()).intValue();
         // The service, status and user filters compare strings ignoring case. A job whose field
         // is null fails any active filter on that field.
         UIJobDisplayInfo jobinfo = sourceModel.getItem (nKey);

         // First of all, perform the checks that require a string comparison
         if ((null != serviceFilter
             && (jobinfo.getService () == null || !jobinfo.getService().equalsIgnoreCase(serviceFilter)))
             || (null != statusFilter
             && (jobinfo.getState () == null || !jobinfo.getState().equalsIgnoreCase(statusFilter)))
             || (null != usernameFilter
             && (jobinfo.getUser () == null || !jobinfo.getUser().equalsIgnoreCase(usernameFilter))))
            continue; // These tests must have string values being compared
         
         if (null != priorityValue)
         {
            try
            {
               // decode also accepts hex and octal forms, so "0x10" is 16 and "010" is 8.
               Integer number = Integer.decode(priorityValue);
               // A mode other than the three constants matches no case, so every job passes the
               // priority filter.
               switch (priorityMode)
               {
                  case PRIO_EQUAL :
                     if (jobinfo.getPriority() != number.intValue())
                        continue;
                     break;
                  case PRIO_GREATER :
                     // The comparison is strict, so a job with priority 5 is hidden by the filter
                     // "greater than 5".
                     if (jobinfo.getPriority() <= number.intValue())
                        continue;
                     break;
                  case PRIO_LESS :
                     if (jobinfo.getPriority() >= number.intValue())
                        continue;
                     break;
               }
            }
            catch (NumberFormatException ex)
            {
               // A priority value that is empty or not a number hides every job.
               continue; // Skip job if the priority value is not a number
            }
         }

         // At this point, we know that the priority has been matched, so
         // go ahead and show the job. Add it to the list.
         filteredMap.put (key++, jobinfo);
      }
   }

   /**
    * Private method to update all of the listeners after the list has been
    * filtered with certain criteria.  This method should be called every
    * time the overall list of jobs is updated.
    */
   private void fireListDataChanged()
   {
      //Notify any listeners that the data has changed.
      UIListDataEvent event = new UIListDataEvent(1, 0, this.size() - 1);
      // This is the same full-range contents-changed event the default model sends, and an empty
      // map gives the range 0 to -1.
      for (UIListDataListener listener : this.listeners)
         listener.notify (event);
   }

   /**
    * Sets a flag indicating the service name to be used for filtering jobs.
    * @param service Name of service used for filtering jobs. That is,
    * any job with a different service will be removed from the return set.
    */
   public void setServiceFilter (String service)
   {
      serviceFilter = service;
      applyFilters();
      fireListDataChanged();
   }

   /**
    * Sets the priority filter to be applied to the map.
    * @param mode Int indicating whether we should display less, equal or greater
    * priority than the given value.
    * @param priority String indicating the priority value to be used as a filter.
    */
   public void setPriorityFilter(int mode, String priority)
   {
      // A null priority value turns the priority filter off, whatever the mode is.
      priorityMode = mode;
      priorityValue = priority;
      applyFilters();
      fireListDataChanged();
   }

   /**
    * Removes the filter for the service.
    */
   public void clearServiceFilter()
   {
      serviceFilter = null;
      applyFilters();
      fireListDataChanged();
   }

   /**
    * Sets a flag indicating the username to be used for filtering jobs.
    * @param username String containing name of user to be used for fitering jobs.
    * That is, any job with a different username will be removed from the return set.
    */
   public void setUsernameFilter (String username)
   {
      usernameFilter = username;
      applyFilters();
      fireListDataChanged();
   }

   /**
    * Removes the username filter from the data model, allowing all usernames to be
    * viewed again.
    */
   public void clearUsernameFilter()
   {
      usernameFilter = null;
      applyFilters();
      fireListDataChanged();
   }

   /**
    * Sets a flag indicating the jobs to be filtered by viewer based on the 
    * current status of the job in the queue.
    * @param status String indicating the status string to use for filtering the
    * jobs in the list.  Can be any of the following: "Error", "Cancelled",
    * "Processing", "Completed", "Paused", "Pending".  Note that these are the
    * generic string constants and not the localized versions of the string.
    */
   public void setStatusFilter (String status)
   {
      // The status is compared against getState() ignoring case. Each setter refilters and
      // notifies, so setting several filters costs one pass per setter.
      statusFilter = status;
      applyFilters();
      fireListDataChanged();
   }

   /**
    * Removes the status filter from the data model, allowing all jobs to be
    * viewed again, regardless of state.
    */
   public void clearStatusFilter (String status)
   {
      statusFilter = null;
      applyFilters();
      fireListDataChanged();
   }

   /**
    * Removes ALL filters applied to the job data model, allowing all jobs to be
    * viewed again.  This clears the username, status, service and priority
    * filters.
    */
   public void clearAllFilters()
   {
      nameFilter = null;
      serviceFilter = null;
      usernameFilter = null;
      statusFilter = null;
      // priorityMode keeps its last value here, and only setPriorityFilter changes it.
      priorityValue = null;
      applyFilters();
      fireListDataChanged();
   }
}
