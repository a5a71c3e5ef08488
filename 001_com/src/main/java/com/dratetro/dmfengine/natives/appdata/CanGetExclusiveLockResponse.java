/*
 * Holds a result string and an error string and converts them to and from XML text with JAXB.
 * JAXBSerialize writes the current field values, and the static JAXBDeserialize builds a new
 * instance from text. Both log the exception message and return null on failure, so a null return
 * is the only error signal a caller gets.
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
 * Field access binds the two private fields directly, so the getters and setters are not used for
 * the XML.
 */
@XmlRootElement(name="canGetExclusiveLockResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="canGetExclusiveLockResponse")
public class CanGetExclusiveLockResponse
{
	/**
	 * The element is not nillable, so a null value is simply left out of the marshalled XML. The
	 * required flag is not checked when marshalling or unmarshalling, so a missing element leaves
	 * null here.
	 */
	@XmlElement(name="result", required = true)
	private String result = null;

	/**
	 * Both fields may be null, or both set, at the same time. Nothing in this class ties a
	 * non-null error to a null result.
	 */
	@XmlElement(name="error", required=true)
	private String error = null;
	
	public CanGetExclusiveLockResponse()
	{
	}

	public CanGetExclusiveLockResponse(String result, String error)
	{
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
	    * Builds a new context on each call and writes indented XML to a string. On JAXBException
	    * the message is logged at SEVERE and null is returned.
	    */
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		JAXBContext context = JAXBContext.newInstance( CanGetExclusiveLockResponse.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( CanGetExclusiveLockResponse.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static CanGetExclusiveLockResponse JAXBDeserialize( String xmlInput ) 	{
		      	CanGetExclusiveLockResponse resultObject = null;
		      	try {
		      		// The context knows only this class, so a document with any other root element
		      		// fails to unmarshal and yields null.
		      		JAXBContext context = JAXBContext.newInstance(CanGetExclusiveLockResponse.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// A null xmlInput throws NullPointerException from the StringReader. That is
		      		// not among the caught types, so it passes to the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (CanGetExclusiveLockResponse) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger(CanGetExclusiveLockResponse.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
