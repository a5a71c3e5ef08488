package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The all AllJobURIs stores the jobURIList of JobURIs to return from the GET AllJobURIsResource request.
 */
@XmlRootElement(name = "jobURIsList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobURIsList")
@XStreamAlias("jobURIsList")
public class AllJobURIs {

  /**
   * Reference to the job detail resource
   */
  @XmlElement(name = "allJobDetailsURI", required = true)
  @XStreamAlias("allJobDetailsURI")
  protected String allJobDetailsURI;

  /**
   * Reference to the job status resource
   */
  @XmlElement(name = "allJobStatusURI", required = true)
  @XStreamAlias("allJobStatusURI")
  protected String allJobStatusURI;

  /**
   * List of JobURIs entries. [Required]
   */
  @XmlElement(name = "jobURIs", required = true)
  @XStreamImplicit(itemFieldName = "jobURIs")
  protected List<JobURIs> jobURIList = new LinkedList<>();

  /**
   * Constructors for serialization/deserialization
   */
  public AllJobURIs() { }

  /**
   * Constructor from a base URI and a set of job IDs.
   * @param baseURI base URI for this resource
   * @param jobs set of job IDs
   */
  public AllJobURIs(String baseURI, Set<UUID> jobs) {
    // Add resources for both detail and status
    allJobDetailsURI = baseURI + "/detail";
    // With base "/jobs" the two URIs are "/jobs/detail" and "/jobs/status".
    allJobStatusURI = baseURI + "/status";

    // The set of jobs are added to the table
    for (UUID jobID : jobs) {
        // One JobURIs entry per ID, in the set's iteration order; an empty set gives an empty
        // list, and a null set throws NullPointerException.
        jobURIList.add(new JobURIs(baseURI, jobID));
    }
  }

  /**
   * Gets the URI to the set of job details.
   */
  public String getAllJobDetailsURI() {
    return allJobDetailsURI;
  }

  /**
   * The value is stored as given, with no check for null or format.
   */
  public void setAllJobDetailsURI(String uri) {
    allJobDetailsURI = uri;
  }

  /**
   * Gets the URI to the set of job status.
   */
  public String getAllJobStatusURI() {
    return allJobStatusURI;
  }

  public void setAllJobStatusURI(String uri) {
    allJobStatusURI = uri;
  }

  /** 
   * Adds a list of job URI's.
   * @param joblist List of JobURIs.
   */
  public void setJobURIList(List<JobURIs> joblist) {
    // Replaces all current entries; an empty joblist leaves an empty list, never a null one.
    clearOrCreateList();
    jobURIList.addAll(joblist);
  }

    /**
   * Gets the list of job URIs.
   * @return List of JobURIs.
   */
  public List<JobURIs> getJobURIList() {
    // Returns the live list, not a copy; a null field is first replaced by an empty list.
    ensureListNotNull();
    return jobURIList;
  }

  protected final void ensureListNotNull() {
    if(jobURIList == null) {
      jobURIList = new LinkedList<>();
    }
  }

  /**
   * Shared by the setter so replacing entries works even when the field is null.
   */
  protected final void clearOrCreateList()
  {
    ensureListNotNull();
    jobURIList.clear();
  }
}
