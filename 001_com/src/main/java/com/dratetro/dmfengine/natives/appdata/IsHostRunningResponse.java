/*
 * Carries a boolean result and an optional error string as XML. JAXBSerialize turns the current
 * values into indented text, and the static JAXBDeserialize builds a new instance from such text.
 * Both log the exception message at SEVERE and return null on failure instead of throwing.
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
 * Field access binds the private fields directly. JAXB does not call isResult or setResult.
 */
@XmlRootElement(name="isHostRunningResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="isHostRunningResponse")
public class IsHostRunningResponse
{
	/**
	 * A primitive boolean is always written, as true or false. When the element is absent from the
	 * input the field keeps its default false, so a missing result cannot be told apart from
	 * false.
	 */
	@XmlElement(name="result", required = true)
	private boolean result = false;
	
	/**
	 * Optional and null by default. A null error is omitted from the XML.
	 */
	@XmlElement(name="error", required=false)
	private String error = null;
	
	public IsHostRunningResponse()
	{
	}

	public IsHostRunningResponse(boolean result, String error)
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
	    * Creates a new context on every call. On JAXBException only the message is logged and null
	    * is returned, so callers must check for null.
	    */
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		JAXBContext context = JAXBContext.newInstance( IsHostRunningResponse.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( IsHostRunningResponse.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static IsHostRunningResponse JAXBDeserialize( String xmlInput ) 	{
		      	IsHostRunningResponse resultObject = null;
		      	try {
		      		// The context holds only this class, so a document with another root element
		      		// fails to unmarshal and yields null.
		      		JAXBContext context = JAXBContext.newInstance( IsHostRunningResponse.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// A null xmlInput throws NullPointerException from the StringReader, outside
		      		// the caught types, so it reaches the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (IsHostRunningResponse) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger( IsHostRunningResponse.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
