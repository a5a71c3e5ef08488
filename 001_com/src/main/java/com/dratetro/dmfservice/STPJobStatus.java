/*
 * Carries one job's status between the service and its clients as a JAXB and XStream bean. The
 * annotation names are the wire names, so renaming a field alone leaves the XML unchanged. Only
 * id, state and priority have getters; the other fields are written through setters and read only
 * by the XML binding.
 */
package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The status of one job as clients see it: built from the engine's JobStatus by JobStatusConverter,
 * and read back from a PUT body to cancel, retry or reprioritize the job. Times are milliseconds
 * since the epoch, or an empty string when not set.
 */
@XmlRootElement(name = "jobStatus")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jobStatus")
@XStreamAlias("jobStatus")
public class STPJobStatus {

	/**
	 * Null until setId; JAXB leaves a null element out of the XML.
	 */
	@XmlElement(name = "id")
	@XStreamAlias("id")
	protected UUID id = null;

	/**
	 * The string defaults are empty rather than null, so these elements are written even when the
	 * engine set nothing.
	 */
	@XmlElement(name = "groupId")
	@XStreamAlias("groupId")
	protected String groupId = "";

	@XmlElement(name = "state")
	@XStreamAlias("state")
	protected String state = "";

	/**
	 * Left at 0 unless the converter sets it; nothing here checks the 0 to 100 range.
	 */
	@XmlElement(name = "percentComplete")
	@XStreamAlias("percentComplete")
	protected int percentComplete = 0;

	@XmlElement(name = "complete")
	@XStreamAlias("complete")
	protected boolean complete = false;

	@XmlElement(name = "error")
	@XStreamAlias("error")
	protected String error = "";

	/**
	 * A PUT body's priority is read back through getPriority; no range is checked here.
	 */
	@XmlElement(name = "priority")
	@XStreamAlias("priority")
	protected int priority = 0;

	@XmlElement(name = "startTime")
	@XStreamAlias("startTime")
	protected String startTime = "";

	@XmlElement(name = "endTime")
	@XStreamAlias("endTime")
	protected String endTime = "";

	public STPJobStatus() {
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
