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
 * Result of preparing a clip to be Transcoded with this engine.
 */
@XmlRootElement (name = "prepTranscodeResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "prepTranscodeResponse")
public class PrepTranscodeResponse {

    // Both fields default to null. Although marked required, null values are dropped from the
    // output and absent elements read back as null, so either may be null after parsing.
    @XmlElement (name = "result", required = true)
    private String result = null;
    @XmlElement (name = "error", required = true)
    private String error = null;
    
    // JAXB builds objects through this constructor, so omitted elements keep the null defaults.
    public PrepTranscodeResponse() {
    }

    // Null is accepted for either argument. That element is then missing from the serialized XML.
    public PrepTranscodeResponse(String result, String error) {
        this.result = result;
        this.error = error;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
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
            JAXBContext context = JAXBContext.newInstance(PrepTranscodeResponse.class);
            Marshaller m = context.createMarshaller();
            // The XML is written with line breaks and indentation.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(PrepTranscodeResponse.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            // The caller sees failure only as null. The log has the message without a stack trace.
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a PrepTranscodeResponse object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static PrepTranscodeResponse JAXBDeserialize(String xmlInput)
    {
        PrepTranscodeResponse resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(PrepTranscodeResponse.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            // These must be set before the reader is created below, since the reader takes the
            // factory settings at creation.
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // xmlInput must be non-null. Otherwise StringReader throws NullPointerException, which
            // is not caught.
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            // A root element other than prepTranscodeResponse fails here, and null is returned.
            resultObject = (PrepTranscodeResponse)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            Logger.getLogger(PrepTranscodeResponse.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }
    
}
