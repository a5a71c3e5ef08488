/*
 * Carries the answer to a volume-support query: a boolean result, an optional volume name and an
 * optional error text. It converts that state to and from XML text through JAXB. JAXBSerialize
 * marshals the instance into an indented document rooted at isVolumeSupportedResponse, and the
 * static JAXBDeserialize rebuilds an instance from such text through a StAX reader. Neither method
 * keeps state between calls: each creates its own JAXBContext, and each logs at SEVERE and returns
 * null when the library reports an error.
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

@XmlRootElement (name = "isVolumeSupportedResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isVolumeSupportedResponse")
public class IsVolumeSupportedResponse {
    
    // The result field is a primitive, so it is always written as true or false, and it stays
    // false when a parsed document omits it.
    @XmlElement (name = "result", required = true)
    private boolean result = false;
    
    @XmlElement (name = "volumeName", required = false)
    private String volumeName = "";
    
    // A null error produces no error element on output, since JAXB skips null fields that are not
    // nillable; reading that output back gives null again.
    @XmlElement (name = "error", required = false)
    private String error = null;

    public IsVolumeSupportedResponse() { }

    // Any argument left null is simply absent from the XML. For example, (true, null, null)
    // serializes to a document that holds only a result element.
    public IsVolumeSupportedResponse(boolean result, String volumeName, String error) {
        this.result = result;
        this.volumeName = volumeName;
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
            JAXBContext context = JAXBContext.newInstance(IsVolumeSupportedResponse.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            // toString is taken only after marshal returns, so a partly written document is never
            // returned; if marshal throws, xmlResult is still null.
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(IsVolumeSupportedResponse.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a IsVolumeSupportedResponse object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static IsVolumeSupportedResponse JAXBDeserialize(String xmlInput)
    {
        IsVolumeSupportedResponse resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(IsVolumeSupportedResponse.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            // Only a root element named isVolumeSupportedResponse is accepted by this single-class
            // context; any other root raises a JAXBException, which is caught below.
            resultObject = (IsVolumeSupportedResponse)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            Logger.getLogger(IsVolumeSupportedResponse.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }

    // JAXB does not use this accessor. Under field access it reads and writes the volumeName field
    // directly.
    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

}
