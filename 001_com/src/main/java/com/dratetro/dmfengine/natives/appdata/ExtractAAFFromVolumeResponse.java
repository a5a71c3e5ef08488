/*
 * Holds a list of result strings and an optional error string and converts them to and from XML
 * with JAXB. JAXBSerialize writes the current list and error, and the static JAXBDeserialize
 * builds a new instance from text. Both log the exception message and return null on failure.
 */
package com.dratetro.dmfengine.natives.appdata;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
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
 * Field access binds the fields directly, so the list is read and filled by JAXB without going
 * through getResults or setResults.
 */
@XmlRootElement(name="extractAAFFromVolumeResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="extractAAFFromVolumeResponse")
public class ExtractAAFFromVolumeResponse
{
	
	/**
	 * Each entry is written as its own result element directly under the root, with no wrapper
	 * element. For example, ["a", "b"] becomes two result elements and reads back as a two-item
	 * list in the same order. An empty or null list writes no result elements.
	 */
	@XmlElement(name="result", required = false)
	protected List<String> results = new LinkedList<String>();

	/**
	 * Optional and null by default. A null error is left out of the XML.
	 */
	@XmlElement(name="error", required=false)
	private String error = null;
	
	public ExtractAAFFromVolumeResponse()
	{
	}

	/**
	 * The list is stored by reference, not copied, so later changes by the caller show up in what
	 * JAXBSerialize writes. A null list is accepted and getResults then returns null.
	 */
	public ExtractAAFFromVolumeResponse(List<String> results, String error)
	{
		this.results = results;
		this.error = error;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it alter this object.
	 */
	public List<String> getResults() {
		return results;
	}

	public void setResults(List<String> results) {
		this.results = results;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	   public String JAXBSerialize()  {
		      	String xmlResult = null;
		      	try {
		      		// Each call builds a new context and marshals this object as indented XML. A
		      		// JAXBException is logged at SEVERE and null is returned.
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromVolumeResponse.class );
		      		Marshaller m = context.createMarshaller();
		      		m.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
		      		StringWriter stringWriter = new StringWriter();
		      		m.marshal( this, stringWriter );
		      		xmlResult = stringWriter.toString();
		      	} catch (JAXBException ex) {
		      		Logger.getLogger( ExtractAAFFromVolumeResponse.class.getName() ).log( Level.SEVERE, "Exception serializing to XML via JAXB: {0}", ex.getMessage() );
		      		xmlResult = null;
		      	}
		      	return xmlResult;
		      }

		      public static ExtractAAFFromVolumeResponse JAXBDeserialize( String xmlInput ) 	{
		      	ExtractAAFFromVolumeResponse resultObject = null;
		      	try {
		      		// Only this class is registered, so input with another root element fails and
		      		// the method returns null.
		      		JAXBContext context = JAXBContext.newInstance( ExtractAAFFromVolumeResponse.class );
		      		Unmarshaller m = context.createUnmarshaller();
		      		// parse with DTDs and external entities disabled
		      		XMLInputFactory xif = XMLInputFactory.newFactory();
		      		xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
		      		xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
		      		// A null xmlInput throws NullPointerException here. That exception is not
		      		// caught and reaches the caller.
		      		XMLStreamReader xsr = xif.createXMLStreamReader( new StringReader(xmlInput) );
		      		resultObject = (ExtractAAFFromVolumeResponse) m.unmarshal( xsr );
		      	} catch (JAXBException | XMLStreamException ex) {
		      		Logger.getLogger( ExtractAAFFromVolumeResponse.class.getName() ).log( Level.SEVERE, "Exception deserializing xml: {0}", ex.getMessage() );
		      		resultObject = null;
		      	}
		      	return resultObject;
		      }

}
