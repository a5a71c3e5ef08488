/*
 * Holds a named group of properties as two parallel Vectors, one of keys and one of values,
 * matched by index.
 */
package com.dratetro.dms.admin_ui.ui;

import java.util.Vector;

public class PropertyGroup
{

    public PropertyGroup(String groupname, Vector keys, Vector values)
    {
        this.groupName = groupname;
        propertyNames = keys;
        properties = values;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public Vector getProperties()
    {
        return properties;
    }

    public Vector getPropertyNames()
    {
        return propertyNames;
    }

    public int getPropertyCount()
    {
        // A null values Vector counts as zero properties.
        if (properties == null)
            return 0;
        else
            return properties.size();
    }

    public void setGroupName(String groupname)
    {
        groupName = groupname;
    }

    /**
     * Replaces both Vectors only when either one is null or their sizes match, and returns true.
     * For example, 3 keys with 2 values returns false and keeps the old Vectors.
     */
    public boolean setValues(Vector keys, Vector values)
    {
        if ( (keys == null) || (values == null) || (keys.size() == values.size()))
        {
            propertyNames = keys;
            properties = values;
            return true;
        }

        return false;
    }

    private java.lang.String groupName;
    private java.util.Vector properties;
    private java.util.Vector propertyNames;
}
