/*
 * Carries an error code and message that JAXB and XStream both write as an "error" element with
 * "code" and "message" children; a fresh instance reads as code 0 and "no error".
 */
package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "error")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "error")
@XStreamAlias("error")
public class ClientError
{
    /**
     * With field access, JAXB maps these annotated fields directly, bypassing the getters and
     * setters.
     */
    @XmlElement(name = "code")
    @XStreamAlias("code")
    private int code = 0;

    public int getCode()
    {
    	return code;
    }

    public void setCode(int code)
    {
    	this.code = code;
    }

    @XmlElement(name = "message")
    @XStreamAlias("message")
    private String message = "no error";

    public String getMessage()
    {
    	return message;
    }

    public void setMessage(String message)
    {
    	this.message = message;
    }

    /**
     * JAXB needs this no-argument constructor to unmarshal.
     */
    public ClientError()
    {
    }
    
    public ClientError(int code, String message)
    {
    	this.code = code;
    	this.message = message;
    }
}
