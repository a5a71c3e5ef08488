package com.dratetro.dms.admin_ui.datamodel;

import com.dratetro.dms.admin_ui.net.UIJobDisplayInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This class provides a ComboBox viewer with a model containing a list of all
 * of the individual values of a certain job property.  For example, it could
 * record all of the different values of the 'User' property and be notified when
 * a new user is added or removed.
 */
public class JobFilterComboBoxModel implements ComboBoxModel, UIListDataListener
{
   /**
    * Record of the JobListDataModel from which data about the jobs will be
    * obtained.
    */
   private JobListDataModel model;

   /**
    * List of all of the listeners that want to be notified when data has
    * changed.
    */
   private List<ListDataListener> listeners = new ArrayList<ListDataListener>();

   /**
    * List of all of the possible values for the property from the list of jobs.
    */
   private List<String> values = new ArrayList<String>();

   /**
    * Index of the selected value, or -1 for "All".
    */
   private int selectedIndex = -1;

   /**
    * Reference to the getter Method of a particular bean property.
    */
   private Method getter = null;

   /**
    * Constructor.
    * @param aModel The JobListDataModel containing the jobs in the system.
    * @param property String containing the name of property for which a list
    * of all possible valuee should be maintained.
    * @param autoUpdate Boolean flag indicating whether the combo-box should 
    * listen for and respond to updates from the data model.
    */
   @SuppressWarnings("unchecked")
   public JobFilterComboBoxModel (JobListDataModel aModel, String property, boolean autoUpdate)
   {
      model = aModel;
      if (autoUpdate == true)
         model.addListDataListener (this);

      // Get the getter() method for the bean: the word get followed by the
      // capitalized name of the property, with no arguments.
      try
      {
         // Builds the bean getter name, so "user" becomes "getUser". An empty property string
         // throws StringIndexOutOfBoundsException from substring.
         property = "get" + property.substring (0, 1).toUpperCase()
             + property.substring (1, property.length());
         getter = UIJobDisplayInfo.class.getMethod(property, (Class[])null);

         // Verify that the getter is public
         if (Modifier.isPublic(getter.getModifiers()) == false)
            throw new IllegalArgumentException(LocalizationHelper.formatMessage("{0} is not a public bean property of UIJobDisplayInfo", property));
      }
      catch (NoSuchMethodException ex)
      {
         throw new IllegalArgumentException(LocalizationHelper.formatMessage("{0} is not a bean property of UIJobDisplayInfo", property));
      }

      // Since the model is already in place, regenerate the list of values.
      refreshValues();
   }

   /**
    * Adds a listener to the model that's notified each time a change to the
    * data model occurs.
    */
   public void addListDataListener (ListDataListener listener)
   {
      listeners.add (listener);
   }

   /**
    * Returns the value at the specified index. The object returned can be of
    * any datatype, but in this particular implementation, the data model only
    * contains string values.
    */
   public Object getElementAt (int index)
   {
      Object Text;
      // Index 0 is the synthetic "All" entry, so combo index i maps to values index i - 1.
      if (index == 0)
         Text = LocalizationHelper.getString("All");
      else
         Text = values.get (index - 1);
      return Text;
   }

   /**
    * Returns the selected item
    */
   public Object getSelectedItem()
   {
      // selectedIndex indexes values directly, not the combo list, and -1 means "All".
      if (selectedIndex == -1)
         return LocalizationHelper.getString("All");
      return values.get (selectedIndex);
   }

   /**
    * Returns the length of the combo-box's list.
    * @return The number of items in the combo-box list.
    */
   public int getSize()
   {
      return values.size() + 1; // Add 1 for the "All" entry
   }

   /**
    * Removes a listener from the model.
    */
   public void removeListDataListener (ListDataListener listener)
   {
      listeners.remove (listener);
   }

   /**
    * Sets the selected item.
    */
   public void setSelectedItem (Object item)
   {
      // indexOf returns -1 for the "All" label or for any item not in values, and -1 selects
      // "All".
      selectedIndex = values.indexOf (item);

      // Notify all of the listeners that the selected item has changed.
      for (Iterator it = listeners.iterator(); it.hasNext();)
      {
         ListDataListener listener = (ListDataListener) it.next();
         listener.contentsChanged (new ListDataEvent (this,
             ListDataEvent.CONTENTS_CHANGED, -1, -1));
      }
   }

   /*-------------------------------------------**
    **  Various private and helper methods     **
    **-------------------------------------------*/

   /**
    * Private method to refresh the list of values in the combo-box. This method
    * obtains the list of all currently unique objects from the model, updates
    * the cache in this object, and notifies any listeners.
    */
   @SuppressWarnings("unchecked")
   private void refreshValues()
   {
      // Stored list of all unique strings in model
      List newValues = new ArrayList();

      // Iterate through the model to retrieve the list of strings, ensuring
      // that the list contains unique values. Use the reflection getter method
      // on the object to retreive the current value for a specified property
      // for the object.
      for (Iterator it = model.getEntrySet().iterator(); it.hasNext();)
      {
         // Entry keys come from the model and are passed back to getItem to fetch each job.
         int index = ((Integer) ((Map.Entry) it.next()).getKey()).intValue();
         Object obj = model.getItem(index);
         try
         {
            obj = getter.invoke (obj, (Object[])null);
         }
         catch (IllegalAccessException ex)
         {
            // A getter that cannot be invoked counts as a null value, and null values are left out
            // of the list.
            obj = null; // Doesn't matter, signature was checked at initialization
         }
         catch (InvocationTargetException ex)
         {
            obj = null;
         }

         // Insert null check, avoid insertion of property values that are "null"
         
         String str = null != obj ? obj.toString () : null;
         // Values are kept unique by their string form, with a linear search per job.
         if (str != null && !newValues.contains (str))
            newValues.add (str);
      }

      // If the set of values has changed, update the cache of the list, notify
      // any listeners, and possibly modify the state of the combo box.
      if ((values.containsAll (newValues) == false)
          || (values.size() != newValues.size()))
      {
         // Get the currently selected value, so it can be selected again
         // after the list is replaced.
         String property;

         // The selected string is remembered so the same value can be re-selected after the list
         // is replaced and sorted.
         if (selectedIndex != -1)
            property = values.get (selectedIndex);
         else
            property = "";

         // Update list and sort it
         values = newValues;
         // Sorting uses natural String order, which is case-sensitive, so uppercase values sort
         // before lowercase ones.
         Collections.sort (values);

         if (values.contains (property))
            selectedIndex = values.indexOf (property);
         else
            selectedIndex = -1;

         // Notify all of the listeners that the data in the model has changed.
         for (Iterator it = listeners.iterator(); it.hasNext();)
         {
            ListDataListener listener = (ListDataListener) it.next ();
            listener.contentsChanged (new ListDataEvent (this, ListDataEvent.CONTENTS_CHANGED,
                0, (values.size() + 1) ));
         }
      }
   }

   /**
    * Notifies this object that one or more elements have been added, deleted or
    * changed.
    * @param event Information about the data that has changed.
    */
   public void notify (UIListDataEvent event)
   {
      // Every model change triggers a rescan. Listeners hear about it only when the set of values
      // has changed.
      refreshValues();
   }
}
