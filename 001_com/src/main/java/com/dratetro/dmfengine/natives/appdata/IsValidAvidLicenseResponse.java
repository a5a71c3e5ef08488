/*
 * Carries a boolean result and an optional error string to and from XML text through JAXB. The
 * instance method JAXBSerialize writes the current values, and the static JAXBDeserialize parses
 * text into a new object. Either direction logs the exception message and returns null on failure.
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
 * Field access makes JAXB read and write the private fields directly, not through the accessors.
 */
@XmlRootElement(name="isValidAvidLicenseResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="isValidAvidLicenseResponse")
public class IsValidAvidLicenseResponse
{
	/**
	 * Always written, as true or false, because it is primitive. If the element is missing from
	 * parsed input the field stays false, so absence and false look the same to a caller.
	 */
	@XmlElement(name="result", required = true)
	private boolean result = false;
	
	/**
	 * Null unless set. A null error is left out of the marshalled XML.
	 */
	@XmlElement(name="error", required=false)
	private String error = null;
	
	public IsValidAvidLicenseResponse()
	{
	}

	public IsValidAvidLicenseResponse(boolean result, String error)
	{
		this.result = result;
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
	    * Builds a fresh JAXB context each call and writes indented XML. A JAXBException is logged
	    * at SEVERE with its message and null is returned.
	    */
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		JAXBContext context = JAXBContext.newInstance( IsValidAvidLicenseResponse.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( IsValidAvidLicenseResponse.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static IsValidAvidLicenseResponse JAXBDeserialize( String xmlInput ) 	{
		      	IsValidAvidLicenseResponse resultObject = null;
		      	try {
		      		// Only this class is known to the context, so input with a different root
		      		// element fails and the method returns null.
		      		JAXBContext context = JAXBContext.newInstance( IsValidAvidLicenseResponse.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// Only JAXBException and XMLStreamException are caught. A null xmlInput throws
		      		// NullPointerException to the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (IsValidAvidLicenseResponse) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger( IsValidAvidLicenseResponse.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
