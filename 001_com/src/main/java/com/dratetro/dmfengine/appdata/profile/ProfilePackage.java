package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The "package" element of a profile's process definition: it holds the list of activities
 * (copy, transcode, consolidate) the workflow runs for the profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "package")
@XStreamAlias("package")
public class ProfilePackage
{
    @XmlElement(name = "activities")
    @XStreamAlias("activities")
    private Activities activities = null;

    public ProfilePackage()
    {
    }

    public Activities getActivities()
    {
        return activities;
    }

    public void setActivities(Activities activities)
    {
        this.activities = activities;
    }
}
