/*
 * Carries an integer error code and a message as a profileError element with code and message
 * child elements, mapped the same way by JAXB and XStream. A new instance holds code 0 and "no
 * error".
 */
package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "profileError")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "profileError")
@XStreamAlias("profileError")
public class ProfileError
{

    /**
     * Defaults to 0, which goes with the "no error" message; no code values are defined here.
     */
    @XmlElement(name = "code")
    @XStreamAlias("code")
    private int code = 0;

    /**
     * @return the errCode
     */
    public int getCode()
    {
        return code;
    }

    /**
     * @param code
     *            the errCode to set
     */
    public void setCode(int code)
    {
        this.code = code;
    }

    /**
     * The default text pairs with code 0, so a no-argument instance reads as a success result.
     */
    @XmlElement(name = "message")
    @XStreamAlias("message")
    private String message = "no error";

    /**
     * @return the errMessage
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @param message
     *            the errMessage to set
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    public ProfileError()
    {
        super();
    }

    /**
     * Sets both fields together, so the code and message come from the same caller.
     */
    public ProfileError(int errCode, String message)
    {
        super();
        this.code = errCode;
        this.message = message;
    }
}
