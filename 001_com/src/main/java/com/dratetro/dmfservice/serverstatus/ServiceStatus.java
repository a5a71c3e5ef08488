/*
 * Holds one snapshot of service status that ServiceStatusResource fills through setters and
 * serializes to XML. JAXB reads the fields directly and XStream uses the same element names, so
 * both produce the same tags. Fields start at zero, empty string and false, so a value that is
 * never set still serializes with that default.
 */
package com.dratetro.dmfservice.serverstatus;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The JAXB and XStream annotations must use matching names. Otherwise the two serializers would
 * emit different element names for the same object.
 */
@XmlRootElement(name = "ServiceStatus")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceStatus")
@XStreamAlias("ServiceStatus")
public class ServiceStatus {
    @XmlElement(name = "completedJobs", required = false)
    @XStreamAlias("completedJobs")
    protected int completedJobs = 0;

    @XmlElement(name = "activeJobs", required = false)
    @XStreamAlias("activeJobs")
    protected int activeJobs = 0;

    public void setActiveJobs(int activeJobs) {
        this.activeJobs = activeJobs;
    }

    public void setCompletedJobs(int completedJobs) {
        this.completedJobs = completedJobs;
    }

    @XmlElement(name = "failedToConnectHostname", required = false)
    @XStreamAlias("failedToConnectHostname")
    protected String failedToConnectHostname = "";

    /**
     * The setter name differs from the field name, but the field's annotations still emit the
     * element as failedToConnectHostname.
     */
    public void setFailedToConnectHost(String failedToConnectHostname) {
        this.failedToConnectHostname = failedToConnectHostname;
    }

    @XmlElement(name = "error", required = false)
    @XStreamAlias("error")
    protected String error = "";

    @XmlElement(name = "uploadInProgress", required = false)
    @XStreamAlias("uploadInProgress")
    protected boolean uploadInProgress = false;

    /**
     * @param uploadInProgress the uploadInProgress to set
     */
    public void setUploadInProgress(boolean uploadInProgress) {
        this.uploadInProgress = uploadInProgress;
    }

    /**
     * @return the uploadInProgress
     */
    public boolean isUploadInProgress() {
        return uploadInProgress;
    }

    /**
     * @return the error
     */
    public String getError() {
        return error;
    }

    /**
     * @param error the error to set
     */
    public void setError(String error) {
        // Passing null replaces the empty-string default. XStream then leaves the error element
        // out instead of writing an empty one.
        this.error = error;
    }
}
