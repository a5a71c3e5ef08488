/*
 * Holds the status returned to a caller: a status string, plus optional error details and an
 * optional output-ready response. The same element names are mapped for both JAXB and XStream, so
 * either library can write or read it.
 */
package com.dratetro.dmfengine.appdata;

import com.dratetro.dmfengine.appdata.amamediafolder.DMFErrors;
import com.dratetro.dmfengine.appdata.amamediafolder.OutputReadyResponse;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Datatype describing the ActivityStatus as returned to the caller.
 */
@XmlRootElement(name = "activityStatus")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activityStatus")
@XStreamAlias("activityStatus")
public class ActivityStatus {
    /**
     * These four strings are the values meant for status, but neither the constructor nor the
     * setter checks that a given string is one of them.
     */
    public static final String STATUS_UNKNOWN = "StatusUnknown"; // the status is unknown
    public static final String STATUS_IDLE = "StatusIdle";
    public static final String STATUS_ACTIVE = "StatusActive";
    public static final String STATUS_ERROR = "StatusError"; // an error has occurred

    /**
     * Defaults to STATUS_UNKNOWN, so an instance built with the no-arg constructor still carries a
     * status.
     */
    @XmlElement(name = "status", required = true)
    @XStreamAlias("status")
    private String status = STATUS_UNKNOWN;

    /**
     * Null until set; a null field is left out of JAXB and XStream output, so the element appears
     * only when errors are present.
     */
    @XmlElement(name = "dmfErrors", required = false)
    @XStreamAlias("dmfErrors")
    private DMFErrors dmfErrors = null;

    @XmlElement(name = "outputReadyResponse", required = false)
    @XStreamAlias("outputReadyResponse")
    private OutputReadyResponse outputReadyResponse = null;

    /**
     * JAXB needs a no-argument constructor to create the object when reading.
     */
    public ActivityStatus() {
    }

    /**
     * Stores all three arguments as given, so a null status replaces the STATUS_UNKNOWN default
     * with null.
     */
    public ActivityStatus(String status, DMFErrors dmfErrors, OutputReadyResponse outputReadyResponse) {
        this.status = status;
        this.dmfErrors = dmfErrors;
        this.outputReadyResponse = outputReadyResponse;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the dmfErrors
     */
    public DMFErrors getDmfErrors() {
        return dmfErrors;
    }

    /**
     * @param dmfErrors the dmfErrors to set
     */
    public void setDmfErrors(DMFErrors dmfErrors) {
        this.dmfErrors = dmfErrors;
    }

    /**
     * @return the outputReadyResponse
     */
    public OutputReadyResponse getOutputReadyResponse() {
        return outputReadyResponse;
    }

    /**
     * @param outputReadyResponse the outputReadyResponse to set
     */
    public void setOutputReadyResponse(OutputReadyResponse outputReadyResponse) {
        this.outputReadyResponse = outputReadyResponse;
    }

}
