/*
 * Holds a result string and an error string and converts them to and from XML text through JAXB.
 * The instance method JAXBSerialize produces the text, and the static JAXBDeserialize parses it
 * into a new object. Either direction logs the exception message and returns null on failure
 * rather than throwing.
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
 * Field access makes JAXB work on the private fields directly, not through the accessors.
 */
@XmlRootElement(name="extractAAFFromFileResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="extractAAFFromFileResponse")
public class ExtractAAFFromFileResponse
{
	/**
	 * Null by default. A null value is omitted from the XML because the element is not nillable,
	 * and the required flag is not enforced, so a missing element reads back as null.
	 */
	@XmlElement(name="result", required = true)
	private String result = null;

	/**
	 * May be set together with result or on its own. Nothing here checks that only one of the two
	 * is filled.
	 */
	@XmlElement(name="error", required=true)
	private String error = null;
	
	public ExtractAAFFromFileResponse()
	{
	}

	public ExtractAAFFromFileResponse(String result, String error)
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
	    * Creates a new context on each call and writes indented XML. A JAXBException is logged at
	    * SEVERE with its message only, and null is returned.
	    */
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromFileResponse.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( ExtractAAFFromFileResponse.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static ExtractAAFFromFileResponse JAXBDeserialize( String xmlInput ) 	{
		      	ExtractAAFFromFileResponse resultObject = null;
		      	try {
		      		// The context holds only this class, so input with another root element fails
		      		// to unmarshal and the method returns null.
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromFileResponse.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// Only JAXBException and XMLStreamException are caught. A null xmlInput makes
		      		// the StringReader throw NullPointerException to the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (ExtractAAFFromFileResponse) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger( ExtractAAFFromFileResponse.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
