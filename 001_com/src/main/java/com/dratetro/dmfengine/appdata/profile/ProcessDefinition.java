package com.dratetro.dmfengine.appdata.profile;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <b>File:</b> ProcessDefinition.java <br>
 * This class encapsulates ProfilePackage to store the data into XML<br>
 * as ProfilePackage part from the whole Profile.<br>
 */
@XmlRootElement(name = "processDefinition")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processDefinition")
@XStreamAlias("processDefinition")
public class ProcessDefinition
{

    /**
     * There is only one "package" element
     */
    @XmlElement(name = "package", required = true)
    @XStreamAlias("package")
    private ProfilePackage profilePackage = null;

    /**
     * @return the profilePackage that is the data to store
     */
    public ProfilePackage getProfilePackage()
    {
        // Null until set. The class has only the implicit no-argument constructor, and the
        // required flag on the "package" element is not enforced here.
        return profilePackage;
    }

    /**
     * @param profilePackage
     *            the profilePackage to set
     */
    public void setProfilePackage(ProfilePackage profilePackage)
    {
        // Replaces the single package; null is accepted.
        this.profilePackage = profilePackage;
    }
}
