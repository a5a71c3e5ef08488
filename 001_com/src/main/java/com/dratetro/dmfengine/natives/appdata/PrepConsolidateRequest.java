/*
 * Bundles a content file path, an output folder and an options string into one object that can
 * travel as XML text. A sender fills it through the three-argument constructor or the setters and
 * calls JAXBSerialize to get an indented prepConsolidateRequest document. A receiver passes that
 * text to the static JAXBDeserialize to get the fields back. Each conversion creates its own
 * JAXBContext and touches only the instance fields. Library errors are logged at SEVERE and
 * reported as a null return.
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
 * Prepares a clip to be Consolidated with this engine.
 */
@XmlRootElement (name = "prepConsolidateRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "prepConsolidateRequest")
public class PrepConsolidateRequest {

    // All three fields start as empty strings, so an object made with the no-argument constructor
    // still holds non-null values. The same is true of a document that omits any of these
    // elements. The required flag is not checked at read time, because no schema is set.
    @XmlElement (name = "pathAMAContentFile", required = true)
    private String pathAMAContentFile = "";
    @XmlElement (name = "outputFolder", required = true)
    private String outputFolder = "";
    @XmlElement (name = "xmlOptions", required = true)
    private String xmlOptions = "";
    
    public PrepConsolidateRequest() {
    }

    // Values are stored without checks. A null passed here makes JAXBSerialize leave that element
    // out, and deserializing that output then restores the empty-string default instead of null.
    public PrepConsolidateRequest(String pathAMAContentFile, String outputFolder, String xmlOptions) {
        this.pathAMAContentFile = pathAMAContentFile;
        this.outputFolder = outputFolder;
        this.xmlOptions = xmlOptions;
    }

    public String getPathAMAContentFile() {
        return pathAMAContentFile;
    }

    public void setPathAMAContentFile(String pathAMAContentFile) {
        this.pathAMAContentFile = pathAMAContentFile;
    }

    public String getOutputFolder() {
        return outputFolder;
    }

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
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
            JAXBContext context = JAXBContext.newInstance(PrepConsolidateRequest.class);
            Marshaller m = context.createMarshaller();
            // Indentation adds whitespace only between elements and does not change element text,
            // and the unmarshaller skips that whitespace when it reads the document back.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(PrepConsolidateRequest.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a PrepConsolidateRequest object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static PrepConsolidateRequest JAXBDeserialize(String xmlInput)
    {
        PrepConsolidateRequest resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(PrepConsolidateRequest.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // The StAX reader is built from the string using the restricted factory settings
            // above, and JAXB then unmarshals from that reader instead of from the raw string.
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            resultObject = (PrepConsolidateRequest)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            // Only the exception message is logged, through the {0} placeholder; the stack trace
            // is not recorded.
            Logger.getLogger(PrepConsolidateRequest.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }
    
}
