/*
 * Holds two text values, an input volume string and an options string, and converts them to and
 * from XML text through JAXB. A caller either builds an instance and calls JAXBSerialize to get an
 * indented document rooted at isVolumeSupportedRequest, or passes such a document to the static
 * JAXBDeserialize to get a filled instance back. Both directions create their own JAXBContext on
 * every call and share no state beyond the instance fields. Library errors are logged at SEVERE
 * and turned into a null return rather than thrown.
 */
package com.dratetro.dmfengine.natives.appdata;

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
import javax.xml.stream.XMLStreamReader;

/**
 * Asks whether a given volume is supported by this engine.
 */
@XmlRootElement (name = "isVolumeSupportedRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isVolumeSupportedRequest")
public class IsVolumeSupportedRequest {

    // With field access, JAXB reads and writes these private fields directly, so the setters below
    // are bypassed in both directions. The required flag only marks the element in a generated
    // schema. No schema is set on the unmarshaller, so a document that omits the element keeps the
    // empty-string initializer.
    @XmlElement (name = "amaInputVolume", required = true)
    private String amaInputVolume = "";
    @XmlElement (name = "xmlOptions", required = true)
    private String xmlOptions = "";
    
    // JAXB creates the object through this no-argument constructor before it fills the fields, so
    // JAXBDeserialize depends on it.
    public IsVolumeSupportedRequest() {
    }

    // Arguments are stored as given. A null here makes JAXBSerialize leave that element out,
    // because JAXB writes no element for a null field that is not nillable.
    public IsVolumeSupportedRequest(String amaInputVolume, String xmlOptions) {
        this.amaInputVolume = amaInputVolume;
        this.xmlOptions = xmlOptions;
    }

    public String getAmaInputVolume() {
        return amaInputVolume;
    }

    public void setAmaInputVolume(String amaInputVolume) {
        this.amaInputVolume = amaInputVolume;
    }

    public String getXmlOptions() {
        return xmlOptions;
    }

    public void setXmlOptions(String xmlOptions) {
        this.xmlOptions = xmlOptions;
    }

    
    /**
     * Serializes the type to an XML String (JAXB version).
     * 
     * @return The XML in a String, or null on failure.
     */
    public String JAXBSerialize()
    {
        String xmlResult = null;
        try {
            JAXBContext context = JAXBContext.newInstance(IsVolumeSupportedRequest.class);
            Marshaller m = context.createMarshaller();
            // Formatted output adds line breaks and indentation. For example, new
            // IsVolumeSupportedRequest("v", "o") comes out as several lines, with amaInputVolume
            // and xmlOptions as indented child elements.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(IsVolumeSupportedRequest.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a IsVolumeSupportedRequest object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static IsVolumeSupportedRequest JAXBDeserialize(String xmlInput)
    {
        IsVolumeSupportedRequest resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(IsVolumeSupportedRequest.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            // The context knows only this class, so a document with any other root element fails
            // here with a JAXBException and ends in the catch below.
            resultObject = (IsVolumeSupportedRequest)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            // Only JAXB and StAX exceptions become a null result; any other runtime exception
            // propagates to the caller.
            Logger.getLogger(IsVolumeSupportedRequest.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }
    
}
