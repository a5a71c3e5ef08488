package com.dratetro.dms.admin_ui.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Basic adapter class between the Java ListModel interface and the model 
 * objects used to hold the UI data representation in the JobViewer.
 */
public class JobListModelAdapter implements ListModel, UIListDataListener
{

   /**
    * All of the listeners that are attached to the list.
    */
   private List<ListDataListener> listeners = new ArrayList<ListDataListener>();

   /**
    * Reference to the underlying list model.
    */
   private JobListDataModel model;

   /**
    * Constructor.
    */
   public JobListModelAdapter(JobListDataModel model)
   {
      this.model = model;
      this.model.addListDataListener(this);
   }

   //-----------------------------------------------------------------//
   //                        Interface methods                        //
   //-----------------------------------------------------------------//
   /* (non-Javadoc)
    * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
    */
   public void addListDataListener (ListDataListener listener)
   {
      listeners.add (listener);
   }

   /**
    * Returns the value at the specified index. This is the base object that is
    * used by the viewer to display the value.
    * @param index The row index.
    */
   public Object getElementAt (int index)
   {
      // The row index is used as the map key, so rows line up only when keys run from 0 to size -
      // 1, as the filtered model builds them.
      return model.getItem (index);
   }

   /**
    * Returns the number of entries in the model.
    */
   public int getSize()
   {
      return model.size();
   }

   /* (non-Javadoc)
    * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
    */
   public void removeListDataListener (ListDataListener listener)
   {
      listeners.remove (listener);
   }

   /**
    * Notifies this object that one or more elements have been added, deleted or
    * changed.
    * @param event Information about the data that has changed.
    */
   public void notify (UIListDataEvent event)
   {
      // Depending upon the type of update that has been performed, pass along
      // event information to the view.
      Object eventData = null;
      
      switch (event.getEventType())
      {
         case 1 : // Contents changed
            // The model's event types 1, 2 and 3 map to Swing's CONTENTS_CHANGED (0),
            // INTERVAL_ADDED (1) and INTERVAL_REMOVED (2). Any other type is dropped without
            // notice.
            eventData = new ListDataEvent (this, 0, event.getBeginIdx(), event.getEndIdx());
            // Notify all of the listeners in the view.
            for (ListDataListener listener : this.listeners)
               listener.contentsChanged ( (ListDataEvent) eventData);
            break;
         case 2 : // Interval added
            //Notify any listeners that the data has changed.
            eventData = new ListDataEvent (this, 1, event.getBeginIdx(), event.getEndIdx());
            // Notify all of the listeners in the view.
            for (ListDataListener listener : this.listeners)
               listener.intervalAdded ( (ListDataEvent) eventData);
            break;
         case 3 : // Interval removed
            //Notify any listeners that the data has changed.
            eventData = new ListDataEvent (this, 2, event.getBeginIdx() , event.getEndIdx());
            // Notify all of the listeners in the view.
            for (ListDataListener listener : this.listeners)
               listener.intervalRemoved ((ListDataEvent) eventData);
            break;
      }
   }
}
