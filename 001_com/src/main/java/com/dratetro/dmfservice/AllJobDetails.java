package com.dratetro.dmfservice;

import com.dratetro.dmfengine.appdata.JobInfo;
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
 * The AllJobDetails stores the jobInfoList of JobInfo to return from the GET AllJobDetailsResource request.
 */
@XmlRootElement(name = "jobDetailsList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobDetailsList")
@XStreamAlias("jobDetailsList")
public class AllJobDetails {

  /**
   * List of JobInfo entries. [Required]
   */
  @XmlElement(name = "jobInfo", required = true)
  @XStreamImplicit(itemFieldName = "jobInfo")
  protected List<JobInfo> jobInfoList = new LinkedList<>();

  /**
   * Constructors for serialization/deserialization
   */
  public AllJobDetails() { }

  /**
   * Constructor from a list of JobInfo.
   * @param joblist List of JobInfo
   */
  public AllJobDetails(List<JobInfo> joblist) {
    // Clears rather than replaces the list, so the list created by the field initializer is
    // reused; a null joblist throws NullPointerException from addAll.
    clearOrCreateList();
    jobInfoList.addAll(joblist);
  }

  /**
   * Adds a list of JobInfo.
   * @param joblist List of JobInfo.
   */
  public void setJobInfoList(List<JobInfo> joblist) {
    // Replaces all current entries; an empty joblist leaves an empty list, never a null one.
    clearOrCreateList();
    jobInfoList.addAll(joblist);
  }
  /**
   * Gets the list of JobInfo.
   * @return List of JobInfo.
   */
  public List<JobInfo> getJobInfoList() {
    // Returns the live list, not a copy, so changes made through it alter this object; a null
    // field is first replaced by an empty list.
    ensureListNotNull();
    return jobInfoList;
  }

  protected final void ensureListNotNull() {
    if (jobInfoList == null) {
      jobInfoList = new LinkedList<>();
    }
  }

  /**
   * Shared by the constructor and setter so replacing entries works even when the field is null.
   */
  protected final void clearOrCreateList() {
    ensureListNotNull();
    jobInfoList.clear();
  }
}
