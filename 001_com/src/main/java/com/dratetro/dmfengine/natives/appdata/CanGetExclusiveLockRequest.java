/*
 * Carries a single path string as XML text. A caller fills it through the constructor or setter
 * and turns it into a string with JAXBSerialize, and the other side rebuilds an instance from that
 * string with the static JAXBDeserialize. Each conversion builds its own JAXB context, and each
 * reports failure by logging the exception message and returning null instead of throwing.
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
 * With field access JAXB reads and writes the private field directly, so getPath and setPath take
 * no part in the XML.
 */
@XmlRootElement(name="canGetExclusiveLockRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="canGetExclusiveLockRequest")
public class CanGetExclusiveLockRequest
{
	@XmlElement(name="path", required = true)
	private String path = "";
	
	public CanGetExclusiveLockRequest()
	{
	}

	public CanGetExclusiveLockRequest(String path)
	{
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	   /**
	    * JAXB_FORMATTED_OUTPUT makes the output indented. On JAXBException only the message is
	    * logged at SEVERE and null is returned, so callers must check the result before using it.
	    */
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		JAXBContext context = JAXBContext.newInstance( CanGetExclusiveLockRequest.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( CanGetExclusiveLockRequest.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static CanGetExclusiveLockRequest JAXBDeserialize( String xmlInput ) 	{
		      	CanGetExclusiveLockRequest resultObject = null;
		      	try {
		      		// Only this class is registered, so input whose root element is not
		      		// canGetExclusiveLockRequest fails to unmarshal and the method returns null.
		      		JAXBContext context = JAXBContext.newInstance( CanGetExclusiveLockRequest.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// Only JAXBException and XMLStreamException are caught. A null xmlInput makes
		      		// the StringReader throw NullPointerException, which reaches the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (CanGetExclusiveLockRequest) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger( CanGetExclusiveLockRequest.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
