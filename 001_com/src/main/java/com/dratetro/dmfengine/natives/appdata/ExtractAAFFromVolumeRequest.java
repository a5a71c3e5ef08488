/*
 * Carries a volume path, an output folder and an options text as XML. Callers fill the fields
 * through the constructor or setters and call JAXBSerialize, and the receiving side rebuilds the
 * object with the static JAXBDeserialize. Failures in either direction are logged and returned as
 * null.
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
 * Field access binds the private fields directly, so JAXB never calls the accessors.
 */
@XmlRootElement(name="extractAAFFromVolumeRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="extractAAFFromVolumeRequest")
public class ExtractAAFFromVolumeRequest
{
	@XmlElement(name="pathToAMAContentVolume", required = true)
	private String pathToAMAContentVolume = "";
	
	@XmlElement(name="outputFolder", required=true)
	private String outputFolder = "";
	
	/**
	 * Held as plain text like the paths. Any markup it contains is written escaped and read back
	 * as the same string; it is not parsed into nested elements here.
	 */
	@XmlElement(name="xmlOptions", required=true)
	private String xmlOptions = "";
	
	public ExtractAAFFromVolumeRequest()
	{
	}

	/**
	 * Values are stored as given. A null argument makes that element be omitted when serializing,
	 * and reading that XML back leaves the default "".
	 */
	public ExtractAAFFromVolumeRequest(String pathToAMAContentVolume, String outputFolder, String xmlOptions)
	{
		this.pathToAMAContentVolume = pathToAMAContentVolume;
		this.outputFolder = outputFolder;
		this.xmlOptions = xmlOptions;		
	}
	
	public String getPathToAMAContentVolume() {
		return pathToAMAContentVolume;
	}

		/**
		 * Sets all three fields at once, exactly as the three-argument constructor does. The
		 * volume path has no single-argument setter.
		 */
		public void setPathAMAContentVolume(String pathToAMAContentVolume,  String outputFolder, String xmlOptions) {
		this.pathToAMAContentVolume = pathToAMAContentVolume;
		this.outputFolder = outputFolder;
		this.xmlOptions = xmlOptions;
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
	    * Builds a new JAXB context on every call and writes indented XML. On JAXBException the
	    * message is logged at SEVERE and null is returned.
	    */
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromVolumeRequest.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( ExtractAAFFromVolumeRequest.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static ExtractAAFFromVolumeRequest JAXBDeserialize( String xmlInput ) 	{
		      	ExtractAAFFromVolumeRequest resultObject = null;
		      	try {
		      		// The context knows only this class, so a different root element makes
		      		// unmarshalling fail and the method return null.
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromVolumeRequest.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// A null xmlInput throws NullPointerException from the StringReader. It is not
		      		// caught here and reaches the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (ExtractAAFFromVolumeRequest) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger( ExtractAAFFromVolumeRequest.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
