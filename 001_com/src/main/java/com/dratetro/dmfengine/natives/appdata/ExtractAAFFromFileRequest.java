/*
 * Carries three strings as XML: a content-file path, an output folder and an options text. Callers
 * set the fields through the constructor or setters and call JAXBSerialize to get the XML, and the
 * receiver calls the static JAXBDeserialize to rebuild the object. Failures in either direction
 * are logged at SEVERE and signalled only by a null return.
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
 * Field access binds the private fields directly, so JAXB bypasses the getters and setters when
 * reading and writing.
 */
@XmlRootElement(name="extractAAFFromFileRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="extractAAFFromFileRequest")
public class ExtractAAFFromFileRequest
{
	@XmlElement(name="pathAMAContentFile", required = true)
	private String pathAMAContentFile = "";
	
	@XmlElement(name="outputFolder", required=true)
	private String outputFolder = "";
	
	/**
	 * xmlOptions is bound as plain text. Markup inside it is escaped when marshalling and restored
	 * when unmarshalling; for example, "<a/>" is written as &lt;a/&gt;.
	 */
	@XmlElement(name="xmlOptions", required=true)
	private String xmlOptions = "";
	
	public ExtractAAFFromFileRequest()
	{
	}

	/**
	 * Arguments are stored as given. A null for any of them makes that element be left out of the
	 * serialized XML, and after a round trip the field then holds its default "".
	 */
	public ExtractAAFFromFileRequest(String pathAMAContentFile,  String outputFolder, String xmlOptions)
	{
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
	    * Each call creates a fresh JAXB context and marshals this object as indented XML. On
	    * JAXBException the message is logged and null is returned.
	    */
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromFileRequest.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( ExtractAAFFromFileRequest.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static ExtractAAFFromFileRequest JAXBDeserialize( String xmlInput ) 	{
		      	ExtractAAFFromFileRequest resultObject = null;
		      	try {
		      		// Only this class is registered, so a document with a different root element
		      		// fails to unmarshal and the method returns null.
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromFileRequest.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// A null xmlInput throws NullPointerException here, outside the two caught
		      		// exception types, so it reaches the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (ExtractAAFFromFileRequest) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger( ExtractAAFFromFileRequest.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
