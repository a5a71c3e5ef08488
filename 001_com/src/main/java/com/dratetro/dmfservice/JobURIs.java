package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Locale;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains two generated (HATEOS) URIs for a specific Job: One for the job status and one for getting the job configuration.
 * Relative to the DMF servers root listening URI.
 * 
 */
@XmlRootElement(name = "jobURIs")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobURIs")
@XStreamAlias("jobURIs")
public class JobURIs {
	@XmlElement(name = "jobDetailURI", required = true)
	@XStreamAlias("jobDetailURI")
	protected String jobDetailURI = "";

	@XmlElement(name = "jobStatusURI", required = true)
	@XStreamAlias("jobStatusURI")
	protected String jobStatusURI = "";

	/**
	 * Create a default instance. No location for status set, must be explicitly set before using. 
	 */
	public JobURIs() {

	}

	/**
	 * Create a new instance from the given base URI and job ID
	 */
	public JobURIs(String baseURI, UUID jobID) {
		jobDetailURI = baseURI + "/detail/" + jobID;
		jobStatusURI = baseURI + "/status/" + jobID;
	}

	/**
	 * Set the location for how to inquire for job details; including endpoint
	 * and all other job config details.
	 * 
	 * @param uri
	 *            Compatible with java.net.URI
	 */
	public void setJobDetailURI(String uri) {
		jobDetailURI = uri;
	}

	
	/**
	 * Get the location to query for job detail
	 * 
	 * @return URL where to query for job detail
	 */
	public String getJobDetailURI() {
		return jobDetailURI;
	}

	/**
	 * Set the location to query status of this instance
	 * 
	 * @param uri
	 *            Compatible with java.net.URI
	 */
	public void setJobStatusURI(String uri) {
		jobStatusURI = uri;
	}

	/**
	 * Get the location to query status for this Job.
	 * 
	 * @return URL of where to query status for this job
	 */
	public String getJobStatusURI() {
		return jobStatusURI;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean retval = false;

		if (obj == this) {
			retval = true;
		} else if (obj instanceof JobURIs) {
			JobURIs jURIs = (JobURIs) obj;
			retval = getJobDetailURI().equalsIgnoreCase(
					jURIs.getJobDetailURI())
					&& (getJobStatusURI() == null
							? jURIs.getJobStatusURI() == null
							: getJobStatusURI().equalsIgnoreCase(
									jURIs.getJobStatusURI()));
		}

		return retval;
	}

	/**
	 * Return a hash code for this instance.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 97 * hash
				+ (this.jobDetailURI != null ? this.jobDetailURI.toLowerCase(Locale.ROOT).hashCode()
						: 0);
		hash = 97 * hash
				+ (this.jobStatusURI != null ? this.jobStatusURI.toLowerCase(Locale.ROOT).hashCode()
						: 0);
		return hash;
	}

}
