/*
 * Pairs an integer error code with a message for JAXB and XStream output under the
 * activityStatusError element. A new instance reads as code 0 with the message "no error" until it
 * is set.
 */
package com.dratetro.dmfengine.appdata;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "activityStatusError")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activityStatusError")
@XStreamAlias("activityStatusError")
public class ActivityStatusError {
    // the error code
    @XmlElement(name = "code")
    @XStreamAlias("code")
    private int code = 0;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    // the message describing the error
    @XmlElement(name = "message")
    @XStreamAlias("message")
    private String message = "no error";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ActivityStatusError() {
    }

    /**
     * Overwrites both defaults as given; code is not range-checked and message may be null.
     */
    public ActivityStatusError(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
