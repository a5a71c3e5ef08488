/*
 * Represents the outcome of a host start as a success flag plus an optional error text, and
 * converts it to and from XML text with JAXB. A producer sets the values, usually through the
 * two-argument constructor, and calls JAXBSerialize for an indented startHostResponse document. A
 * consumer calls the static JAXBDeserialize on that text. Each call creates its own JAXBContext,
 * and JAXB or StAX failures are logged at SEVERE and turned into a null return instead of being
 * thrown.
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
 * Result of starting the host.
 */
@XmlRootElement (name = "startHostResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "startHostResponse")
public class StartHostResponse {

    // The primitive flag defaults to false, so a parsed document that lacks a result element reads
    // as a failure rather than as null.
    @XmlElement (name = "result", required = true)
    private boolean result = false;
    // The error field stays null unless it is set. A null error is left out of the marshalled XML,
    // so new StartHostResponse(true, null) produces a document containing only result.
    @XmlElement (name = "error", required = false)
    private String error = null;
    
    public StartHostResponse() {
    }

    public StartHostResponse(boolean result, String error) {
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
            JAXBContext context = JAXBContext.newInstance(StartHostResponse.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            // The string is read only after marshal returns, so a partial document is never handed
            // back; on error the method returns null instead.
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(StartHostResponse.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a StartHostResponse object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static StartHostResponse JAXBDeserialize(String xmlInput)
    {
        StartHostResponse resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(StartHostResponse.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            // A document with a different root, for example a stopHostResponse, is rejected by
            // this single-class context and ends in the catch with a null result.
            resultObject = (StartHostResponse)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            // Only the exception message reaches the log through the {0} placeholder; other
            // runtime exceptions are not caught and propagate.
            Logger.getLogger(StartHostResponse.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }
    
}
