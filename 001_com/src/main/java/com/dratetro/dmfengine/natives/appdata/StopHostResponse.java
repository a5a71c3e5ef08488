/*
 * Carries the outcome of a host stop, a success flag and an optional error message, and turns it
 * into XML text and back using JAXB. JAXBSerialize marshals the instance as an indented
 * stopHostResponse document. The static JAXBDeserialize reads such a document through a StAX
 * reader whose factory has DTD and external entity support turned off. No state is kept between
 * calls, since each method creates its own JAXBContext. Failures reported by the library are
 * logged at SEVERE and mapped to a null return.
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
 * Result of stopping the host.
 */
@XmlRootElement (name = "stopHostResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stopHostResponse")
public class StopHostResponse {
    
    // Under field access JAXB writes this flag directly. The setter is not called during
    // unmarshalling, so logic added to setResult would not run for parsed documents.
    @XmlElement (name = "result", required = true)
    private boolean result = false;
    @XmlElement (name = "error", required = false)
    private String error = null;

    // JAXB creates instances through this no-argument constructor during JAXBDeserialize, so it
    // has to stay.
    public StopHostResponse() {
    }

    public StopHostResponse(boolean result, String error) {
        this.result = result;
        this.error = error;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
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
            JAXBContext context = JAXBContext.newInstance(StopHostResponse.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            // Each call marshals the current field values, so a change made through a setter after
            // one serialization shows up in the next.
            m.marshal(this, stringWriter);
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(StopHostResponse.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a StopHostResponse object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static StopHostResponse JAXBDeserialize(String xmlInput)
    {
        StopHostResponse resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(StopHostResponse.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            // Only a stopHostResponse root is accepted; a startHostResponse document, for example,
            // raises a JAXBException here and ends up as null.
            resultObject = (StopHostResponse)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            // Only JAXB and StAX exceptions reach this handler, and only their message is logged;
            // other runtime exceptions propagate to the caller.
            Logger.getLogger(StopHostResponse.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }
}
