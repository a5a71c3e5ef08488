package com.dratetro.dmfengine.appdata.amamediafolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Status of a device volume, such as a device being attached or detached, or media being
 * inserted or removed.
 */
@XmlRootElement(name = "deviceStatus")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deviceStatus")
@XStreamAlias("deviceStatus")
public class DeviceStatus
{

    /**
     * Volume types and volume actions share the values 0 to 3 and -1. A bare int does not say
     * which kind it is, so pass each one to the matching parameter.
     */
    public static final int FIXED_VOLUME        = 0;
    public static final int REMOVABLE_VOLUME    = 1;
    public static final int REMOTE_VOLUME       = 2;
    public static final int CDROM_VOLUME        = 3;
    public static final int UNKNOWNVOLUMETYPE   = -1;

    public static final int DEVICE_ATTACH       = 0;
    public static final int DEVICE_DETACH       = 1;
    public static final int MEDIA_INSERT        = 2;
    public static final int MEDIA_REMOVE        = 3;
    public static final int UNKNOWNVOLUMEACTION = -1;

    /**
     * Class Constructor
     */
    public DeviceStatus()
    {
    }

    /**
     * Class Constructor
     * @param volumeName
     * @param volumeType Defined by enumeration: {@link #FIXED_VOLUME}, {@link #REMOVABLE_VOLUME}, {@link #REMOTE_VOLUME}, {@link #CDROM_VOLUME}, {@link #UNKNOWNVOLUMETYPE}
     * @param volumeAction Defined by enumeration: {@link #DEVICE_ATTACH}, {@link #DEVICE_DETACH}, {@link #MEDIA_INSERT}, {@link #MEDIA_REMOVE}, {@link #UNKNOWNVOLUMEACTION}
     */
    public DeviceStatus(String volumeName, int volumeType, int volumeAction)
    {
        // volumeType and volumeAction are stored unchecked. Values outside the constants are kept
        // and are reported only as the unknown name.
        this.volumeName = volumeName;
        this.volumeAction = volumeAction;
        this.volumeType = volumeType;
    }
    
    @XmlElement(name = "volumeName", required = true)
    @XStreamAlias("volumeName")
    private String volumeName = "";
    @XmlElement(name = "volumeAction", required = true)
    @XStreamAlias("volumeAction")
    private int volumeAction = UNKNOWNVOLUMEACTION;
    @XmlElement(name = "volumeType", required = true)
    @XStreamAlias("volumeType")
    private int volumeType = UNKNOWNVOLUMETYPE;

    /**
     * Accessor method for volumeAction
     */
    public int getVolumeAction() {
        return volumeAction;
    }

    /**
     * Accessor method for pretty printing volumeAction Name
     */
    public String getVolumeActionName() {
        // Any value without a constant, including -1, falls to the default branch.
        switch (volumeAction) {
            case DeviceStatus.DEVICE_ATTACH:
                return "DEVICE_ATTACH";

            case DeviceStatus.DEVICE_DETACH:
                return "DEVICE_DETACH";

            case DeviceStatus.MEDIA_INSERT:
                return "MEDIA_INSERT";

            case DeviceStatus.MEDIA_REMOVE:
                return "MEDIA_REMOVE";

            default:
                return "UNKNOWNVOLUMEACTION";
        }
    }

    /**
     * Accessor method for volumeType
     */
    public int getVolumeType() {
        return volumeType;
    }

    /**
     * Accessor method for pretty printing volumetype Name
     */
    public String getVolumeTypeName() {
        // Any value without a constant, including -1, falls to the default branch.
        switch (volumeType) {
            case DeviceStatus.FIXED_VOLUME:
                return "FIXED_VOLUME";

            case DeviceStatus.REMOVABLE_VOLUME:
                return "REMOVABLE_VOLUME";

            case DeviceStatus.REMOTE_VOLUME:
                return "REMOTE_VOLUME";

            case DeviceStatus.CDROM_VOLUME:
                return "CDROM_VOLUME";
            default:
                return "UNKNOWNVOLUMETYPE";
        }
    }

    /**
     * Accessor method for the volumeName
     */
    public String getVolumeName() {
        return volumeName;
    }

    /**
     * Method to serialize this object to XML.
     * @return xmlResult - A string containing the XML representation of the DeviceStatus object. If this fails, then null is returned.
     */
    public String JAXBSerialize()
    {
        String xmlResult = null;

        try
        {
            // A new JAXBContext is built on every call. Nothing is cached between calls.
            JAXBContext context = JAXBContext.newInstance(DeviceStatus.class);

            Marshaller m = context.createMarshaller();
            // The output is indented and split into lines, so it is not byte-identical to a
            // compact form.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            StringWriter stringWriter = new StringWriter();
            // On a JAXBException the error is logged and null is returned, so callers must check
            // for null.
            m.marshal(this, stringWriter);
            xmlResult = stringWriter.toString();
        }
        catch(JAXBException ex)
        {
            Logger.getLogger(DeviceStatus.class.getName()).log(Level.SEVERE,
                    "Exception serializing to XML via JAXB: {0}",
                    ex.getMessage());
            xmlResult = null;
        }
        return xmlResult;
    }

    /**
     * Static method to deserialize a DeviceStatus object from an XML representation passed as an input parameter
     * @param xmlInput - A string containing the XML representation to be deserialized
     * @return resultObject - A DeviceStatus object containing the values from the XML representation passed in. If deserialization fails, then it will return null.
     */
    public static DeviceStatus JAXBDeserialize(String xmlInput)
    {
        DeviceStatus resultObject = null;

        try
        {
            JAXBContext context = JAXBContext.newInstance(DeviceStatus.class);
            Unmarshaller m = context.createUnmarshaller();

            // Read the input without DTDs or external entities
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

            // A null xmlInput is not caught here, because StringReader throws NullPointerException
            // for null.
            resultObject = (DeviceStatus)m.unmarshal(inputFactory.createXMLStreamReader(new StringReader(xmlInput)));
        }
        catch(JAXBException | XMLStreamException ex)
        {
            Logger.getLogger(DeviceStatus.class.getName()).log(Level.SEVERE,
                    "Exception deserializing xml: {0}",
                    ex.getMessage());
            // A parse or binding failure is logged at SEVERE and reported only as a null result.
            resultObject = null;
        }

        return resultObject;
    }
}
