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
 * Result of preparing a clip to be Consolidated with this engine.
 */
@XmlRootElement (name = "prepConsolidateResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "prepConsolidateResponse")
public class PrepConsolidateResponse {

    // Both fields start as null. Despite "required", a null field is simply omitted when
    // serialized, and an absent element reads back as null. So a parsed response can still hold a
    // null result or error.
    @XmlElement (name = "result", required = true)
    private String result = null;
    @XmlElement (name = "error", required = true)
    private String error = null;
    
    // JAXB instantiates through this constructor, so fields missing from the XML keep their null
    // initial values.
    public PrepConsolidateResponse() {
    }

    // Either argument may be null. That element is then omitted from the serialized XML.
    public PrepConsolidateResponse(String result, String error) {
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
            JAXBContext context = JAXBContext.newInstance(PrepConsolidateResponse.class);
            Marshaller m = context.createMarshaller();
            // The output is pretty-printed with line breaks and indentation.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(PrepConsolidateResponse.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            // Null is the only failure signal. The logged entry carries the message without the
            // stack trace.
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a PrepConsolidateResponse object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static PrepConsolidateResponse JAXBDeserialize(String xmlInput)
    {
        PrepConsolidateResponse resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(PrepConsolidateResponse.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // xmlInput must not be null, because StringReader throws NullPointerException, which
            // is not caught.
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            // Any root element other than prepConsolidateResponse fails here, and null is
            // returned.
            resultObject = (PrepConsolidateResponse)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            Logger.getLogger(PrepConsolidateResponse.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }
    
}
