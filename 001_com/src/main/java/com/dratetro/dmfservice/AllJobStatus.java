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
 * The AllJobStatus stores the jobStatusList of STPJobStatus to return from the GET AllJobStatusResource request.
 */
@XmlRootElement(name = "jobStatusList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobStatusList")
@XStreamAlias("jobStatusList")
public class AllJobStatus {

  /**
   * List of STPJobStatus entries. [Required]
   */
  @XmlElement(name = "jobStatus", required = true)
  @XStreamImplicit(itemFieldName = "jobStatus")
  protected List<STPJobStatus> jobStatusList = new LinkedList<>();

  /**
   * Constructors for serialization/deserialization
   */
  public AllJobStatus() { }

  /**
   * Constructor from a list of STPJobStatus.
   * @param lstAll List of STPJobStatus
   */
  public AllJobStatus(List<STPJobStatus> lstAll){
    // Clears rather than replaces the list, so the field initializer's list is reused; a null
    // lstAll throws NullPointerException from addAll.
    clearOrCreateList();
    jobStatusList.addAll(lstAll);
  }

    /**
   * Adds a list of STPJobStatus.
   * @param joblist List of STPJobStatus.
   */
  public void setSTPJobStatusList(List<STPJobStatus> joblist) {
    // Replaces all current entries; an empty joblist leaves an empty list, never a null one.
    clearOrCreateList();
    jobStatusList.addAll(joblist);
  }

  /**
   * Gets the list of STPJobStatus.
   * @return List of STPJobStatus.
   */
  public List<STPJobStatus> getSTPJobStatusList() {
    // Returns the live list, not a copy, so changes through it alter this object; a null field is
    // first replaced by an empty list.
    ensureListNotNull();
    return jobStatusList;
  }

  protected final void ensureListNotNull() {
    if(jobStatusList == null) {
      jobStatusList = new LinkedList<>();
    }
  }

  /**
   * Shared by the constructor and setter so replacing entries works even when the field is null.
   */
  protected final void clearOrCreateList()
  {
    ensureListNotNull();
    jobStatusList.clear();
  }
}
