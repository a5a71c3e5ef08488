/*
 * Restlet resource that answers GET with the application's current properties as XML. It reads
 * them from the DMFServiceApplication, copies them into a ConfigList and serialises that with
 * XStream.
 */
package com.dratetro.dmfservice.config;

import com.dratetro.dmfservice.ClientError;
import com.dratetro.dmfservice.DMFServiceApplication;
import com.dratetro.dmfservice.IServiceProperties;
import com.google.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class ConfigListResource extends ServerResource
{
	@Inject private IServiceProperties prop = null;
	
	@Get("xml")
	public Representation representXML()
	{
		Logger.getLogger(ConfigListResource.class.getName()).log(Level.INFO, "GET:{0} {1}", new Object[] { MediaType.APPLICATION_XML.getName(), getReference()});
        return new XstreamRepresentation<ConfigList>(MediaType.APPLICATION_XML, getConfigList());
	}

	protected ConfigList getConfigList()
	{
		DMFServiceApplication app = (DMFServiceApplication)getApplication();
		IServiceProperties sp = app.getAppProperties();
		return new ConfigList(sp);
	}

	/**
	 * Sets the response status and returns a ClientError whose text is the reason phrase, a colon
	 * and the message, or the status description when message is null. The detail is logged at
	 * FINE. Unlike representXML, no media type is passed to the representation.
	 */
	protected Representation createErrorResponse(MediaType mediaType, final Status status, final String message)
	{
		setStatus(status);
		final StringBuilder sb = new StringBuilder( status.getReasonPhrase() + ": " );
		sb.append( message==null ? status.getDescription() : message );
		final ClientError e = new ClientError(status.getCode(), sb.toString());
		Logger.getLogger(ConfigListResource.class.getName()).log(Level.FINE, "ERROR: \n{0}\n{1}\n", new Object[] {status,  sb });
		return new XstreamRepresentation<ClientError>(e);
	}	
}
