package com.dratetro.dmfengine;

import com.dratetro.dmfengine.appdata.JobInfo;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.dratetro.dmfengine package. An ObjectFactory allows
 * you to programatically construct new instances of the Java representation for
 * XML content. The Java representation of XML content can consist of schema
 * derived interfaces and classes representing the binding of schema type
 * definitions, element declarations and model groups.  Factory methods for
 * each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.dratetro.dmfengine
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create a new JobInfo object. This will create a default {@link JobInfo}
     * value.
     *
     * @return a new JobInfo object
     */
    public JobInfo createJobInfo() {
        // Used by JAXB to create JobInfo instances while unmarshalling.
        return new JobInfo();
    }

    /**
     * Create a JAX-B element wrapping an instance of the
     * com.dratetro.dmfengine.appdata.JobInfo class
     *
     * @param value an instance of class com.dratetro.dmfengine.appdata.JobInfo
     * @return a new JAX-B element
     */
    @XmlElementDecl(namespace = "", name = "JobInfo")
    public JAXBElement<JobInfo> createJobInfo(JobInfo value) {
        // The null scope makes this a global element, with no namespace.
        return new JAXBElement<JobInfo>(_JobInfo_QNAME, JobInfo.class, null, value);
    }

    /**
     * The element name for the wrapper is this QName, in the empty namespace.
     */
    private final static QName _JobInfo_QNAME = new QName("", "JobInfo");
}
