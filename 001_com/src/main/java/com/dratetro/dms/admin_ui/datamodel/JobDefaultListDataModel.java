package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.dms.admin_ui.ui.JobUpdater;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This will be the model-type objects for the JobList and ProfileList viewers.
 */
public class JobDefaultListDataModel implements JobListDataModel
{

   /**
    * List of all of the listeners that want to be notified when data has
    * changed.
    */
   private List<UIListDataListener> listeners = new ArrayList<UIListDataListener>();
   /**
    * Keys are assigned in arrival order. Because the TreeMap iterates in ascending key order, new
    * jobs appear last.
    */
   private TreeMap<Integer, UIJobDisplayInfo> jobMap = new TreeMap<Integer, UIJobDisplayInfo>();
   
   
   /**
    * Orders jobs newest submit date first. Both jobs must have a non-null submit date.
    */
   private class SubmitDateDescComparator implements Comparator
   {

      public SubmitDateDescComparator()
      {
      }

      /**
       * Compares two job objects by submit date, in descending order.
       */
      public int compare(Object objDisplayInfo1, Object objDisplayInfo2)
      {
         UIJobDisplayInfo job1 = (UIJobDisplayInfo) objDisplayInfo1;
         UIJobDisplayInfo job2 = (UIJobDisplayInfo) objDisplayInfo2;
         // Send them in the wrong order, so it is descending order
         return (job2.getSubmitDate().compareTo(job1.getSubmitDate()));
      }

   }

   /**
    * Default as the name implies. if it gets more complex go dedicated sorters.
    */
   @SuppressWarnings("unchecked")
   private SubmitDateDescComparator submitDateComparator = new SubmitDateDescComparator();
   
   /**
    * Constructor.
    * @param map The job map to use.
    */
   public JobDefaultListDataModel(TreeMap<Integer, UIJobDisplayInfo> map)
   {
      // No listener can be registered yet, so the notification sent here reaches nobody.
      mergeJobList (map);
   }

   /**
    * Replaces the current map with the given one and notifies the listeners.
    * @param map The new job map.
    */
   public synchronized void mergeJobList (TreeMap<Integer, UIJobDisplayInfo> map)
   {
      // The caller's map is stored as is, so later changes the caller makes to it show up here.
      jobMap  = map; 
      //Notify any listeners that the data has changed.
      UIListDataEvent event = new UIListDataEvent (1, 0, this.size() - 1);
      for (UIListDataListener listener : this.listeners)
         listener.notify (event);
   }
   

   /**
    * Merges the queued job updates into the overall map that is
    * stored to represent the jobs.
    * @param awaysReferencedLocalVector Vector queue of changed jobs.
    * @param showAll Whether information of other users' jobs may be shown.
    * @param username Name of the currently logged in user.
    */
   public synchronized void mergeJobDisplayInfo (Vector<JobUpdater> awaysReferencedLocalVector, boolean showAll, String username)
   {  
      // This drains the caller's vector, which is always empty on return. Updates are applied in
      // queue order, so a later update for the same job wins.
      while(awaysReferencedLocalVector.size() > 0) //Process all the vector members.
      {
         JobUpdater jobupdater = awaysReferencedLocalVector.firstElement(); //Peel off vector in FIFO basis.
         awaysReferencedLocalVector.removeElementAt(0);
         UIJobDisplayInfo jobinfo = jobupdater.getInfo();
      
         boolean remove = jobupdater.getDelete();  //if delete, remove from map, else, update

         //Job information of other users is hidden if not allowed and replaced with unavailable.
         if (!showAll && !username.equalsIgnoreCase(jobinfo.getUser()))
         {
            jobinfo.setUser(LocalizationHelper.getString("Unavailable"));
            jobinfo.setJobName(LocalizationHelper.getString("Unavailable"));
         }
         // getKey scans the whole map, so each queued update costs time proportional to the number
         // of jobs.
         int jobkey = getKey(jobinfo); //get map key for this job.
         if (jobkey > -1) //Map has a key for this job.
         {
            if (remove) //Remove it if requested
            {
               // Keys are not renumbered after a removal, so gaps can remain between keys.
               jobMap.remove(jobkey);
            }
            else //Update info in map.
            {
               jobMap.put (jobkey, jobinfo);
            }
         }
         else //New Map entry.
         {
            int key = 0;  
            if(jobMap.size() > 0)//If greater than 0, get next free key.
            {
                   // One past the highest key never collides with an existing entry. For example,
                   // keys 0, 1 and 4 give a new key of 5.
                   key = jobMap.lastKey().intValue()+1;
            }//Else, this is first entry in list.
            jobMap.put (key, jobinfo);
         }
      }//endwhile
    
      // All listeners get a single full-range change event after the whole queue is merged.
      mergeJobList (jobMap);
   }

   

   /**
    * Adds the specified listener to list of those to be notified when data in 
    * the list are added, removed, or modified.
    */
   public void addListDataListener (UIListDataListener listener)
   {
      listeners.add (listener);
   }

   /**
    * Removes the specified listener from the list of those that will be notified
    * when the list changes.
    */
   public void removeListDataListener (UIListDataListener listener)
   {
      listeners.remove (listener);
   }
   
   public UIJobDisplayInfo getItem (int key)
   {
      UIJobDisplayInfo displayInfo = jobMap.get (key);
      return displayInfo;
   }
   public Set getEntrySet ()
   {
      return jobMap.entrySet();
   }
   public TreeMap<Integer, UIJobDisplayInfo> getMap()
   {
      return jobMap;
   }
   /**
    * Finds a job by job ID and returns -1 if it is absent.
    */
   public int getKey (UIJobDisplayInfo job)
   {
      int key = -1;
      for (Map.Entry jobEntry : jobMap.entrySet())
      {
         int entryKey = ((Integer)jobEntry.getKey()).intValue();
         if (getItem(entryKey).getJobID().compareTo(job.getJobID()) == 0)
            return entryKey; //Found it if equal
      }
      return key; //not found, return -1
   }

   public int size()
   {
      return jobMap.size();
   }
   
   public TreeMap getList()
   {
      return jobMap;
   }
}
