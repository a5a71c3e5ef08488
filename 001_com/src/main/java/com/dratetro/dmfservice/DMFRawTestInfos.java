package com.dratetro.dmfservice;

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
 * Based on the concept of a manager, but nothing more than a glorified list.
 */
@XmlRootElement(name = "dmfRawTestInfoList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dmfRawTestInfoList")
@XStreamAlias("dmfRawTestInfoList")
public class DMFRawTestInfos {
    /**
     * Each entry is written as a repeated dmfRawTestInfo element directly under
     * dmfRawTestInfoList, with no wrapper element.
     */
    @XmlElement(name = "dmfRawTestInfo", required = true)
    @XStreamImplicit(itemFieldName = "dmfRawTestInfo")
    protected List<DMFRawTestInfo> infoList = new LinkedList<DMFRawTestInfo>();

    public DMFRawTestInfos() {
    }

    // Returns the list of raw test info objects
    public List<DMFRawTestInfo> getDMFRawTestInfos() {
        // Returns the live list, so changes made through it change this object.
        return infoList;
    }

    public void addDMFRawTestInfo(DMFRawTestInfo info)
    {
        infoList.add(info);
    }
    
    /**
     * @param list
     *            the list to set
     */
    public void setDMFRawTestInfos(List<DMFRawTestInfo> list){
    	// Keeps the given list itself. After a null is set, addDMFRawTestInfo throws
    	// NullPointerException.
    	this.infoList = list;
    }

}
