/*
 * Holds the three inputs for a transcode preparation step: a content file path, an output folder
 * and an options string. It moves them across a text boundary as XML. JAXBSerialize marshals the
 * current field values into an indented prepTranscodeRequest document, and the static
 * JAXBDeserialize parses such a document into a new instance. The two methods share nothing except
 * the field mapping declared by the annotations. Each builds its own JAXBContext per call and
 * turns JAXB or StAX errors into a logged SEVERE message and a null return.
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
 * Prepares a clip to be Transcoded with this engine.
 */
@XmlRootElement (name = "prepTranscodeRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "prepTranscodeRequest")
public class PrepTranscodeRequest {

    // The name attributes set the wire element names. Changing one changes both what is written
    // and what is read back, so documents written with the old name would no longer fill that
    // field.
    @XmlElement (name = "pathAMAContentFile", required = true)
    private String pathAMAContentFile = "";
    @XmlElement (name = "outputFolder", required = true)
    private String outputFolder = "";
    @XmlElement (name = "xmlOptions", required = true)
    private String xmlOptions = "";
    
    // JAXB needs this no-argument constructor to create the object before it assigns fields during
    // JAXBDeserialize.
    public PrepTranscodeRequest() {
    }

    // Stored as given. A null argument leaves that element out of the serialized XML, and parsing
    // that XML later gives the empty-string initializer instead.
    public PrepTranscodeRequest(String pathAMAContentFile, String outputFolder, String xmlOptions) {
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
            JAXBContext context = JAXBContext.newInstance(PrepTranscodeRequest.class);
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            
            StringWriter stringWriter = new StringWriter();
            m.marshal(this, stringWriter);
            // The full document is built in the StringWriter's memory and returned as one string,
            // and only when marshal finishes without an exception.
            xmlResult = stringWriter.toString();
            
        } catch (JAXBException ex) {
            Logger.getLogger(PrepTranscodeRequest.class.getName()).log(Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage());
            xmlResult = null;
        } 
        return xmlResult;
    }
    
    /**
     * Deserializes the XML passed in to a PrepTranscodeRequest object (JAXB version).
     * 
     * @param xmlInput The XML to deserialize
     * @return The deserialized object, or null if the XML could not be read.
     */
    public static PrepTranscodeRequest JAXBDeserialize(String xmlInput)
    {
        PrepTranscodeRequest resultObject = null;
        
        try {
            JAXBContext context = JAXBContext.newInstance(PrepTranscodeRequest.class);
            Unmarshaller m = context.createUnmarshaller();
            // DTDs and external entities are disabled to prevent XXE
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            // These settings must be applied before createXMLStreamReader, because the reader is
            // created with the factory properties in force at that moment.
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlInput));
            // The single-class context accepts only a prepTranscodeRequest root. A document rooted
            // at, for example, prepConsolidateRequest fails here and ends in the catch below with
            // null.
            resultObject = (PrepTranscodeRequest)m.unmarshal(xmlReader);
        }
        catch (JAXBException | XMLStreamException ex) {
            // Only JAXBException and XMLStreamException are turned into a null result. Other
            // runtime exceptions leave the method unhandled.
            Logger.getLogger(PrepTranscodeRequest.class.getName()).log(Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage());
            resultObject = null;
        }    
        
        return resultObject;
    }
    
}
