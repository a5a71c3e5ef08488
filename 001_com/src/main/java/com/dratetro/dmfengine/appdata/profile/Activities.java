package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class is used to handle de/serialization of a list of Activities 
 *
 */

@XmlRootElement(name="activities")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="activities")
@XStreamAlias("activities")
public class Activities {

    /**
     * JAXB needs a no-argument constructor; the list starts empty, not null.
     */
    public Activities() {
        
    }
    
// -- Activities (a list of individual " Activity ")  ---
    
    /**
     *  List of "Activity" object
     */
     @XmlElement(name="activity", required=true)
     @XStreamImplicit(itemFieldName="activity")
    protected List<Activity> activityList = new LinkedList<>();
    
    /**
     * Get/Set/Add/Delete works on List of Activity
     */
    
    public List<Activity> getActivities() {
        // Returns the live list, so changes made through it alter this object.
        return this.activityList;
    }
    
    public void setActivities(List<Activity> activities) {
        // Stores the list by reference. After setActivities(null), addActivity and
        // deleteActivities throw NullPointerException.
        this.activityList = activities;
    }
    
    public void addActivity(Activity activity) {
        this.activityList.add(activity);
    }
    
    public void deleteActivities() {
        // Empties the list in place, which any caller holding the getActivities result also sees.
        this.activityList.clear();
    }
    
}
