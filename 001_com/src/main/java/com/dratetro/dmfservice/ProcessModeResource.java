package com.dratetro.dmfservice;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import org.restlet.ext.xstream.XstreamConverter;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Resource for the service process mode; supports GET (xml) and
 * PUT (xml) commands. The latter is for setting the mode from Maintenance to Normal (or vice versa).
 *
 */
public class ProcessModeResource extends ServerResource {


    /**
     * Returns a XML representation of this resource.
     */
    @Get("xml")
    public Representation representXML() {
        Logger.getLogger(ProcessModeResource.class.getName()).log(Level.INFO, 
                "GET:{0} {1}", new Object[]{MediaType.APPLICATION_XML.getName(), getReference(),});
        // No permission check on this XML call
        return getProcessingMode(MediaType.APPLICATION_XML);
    }


    /**
     * Returns the current process mode in the given media type, or null on failure.
     */
    public Representation getProcessingMode(MediaType mediaType) {
        Representation response = null;
        try {
            DMFServiceApplication app = (DMFServiceApplication) getApplication();
            ProcessMode currentProcessMode = app.getProcessMode();
            response = new XstreamRepresentation(mediaType, currentProcessMode);

        } catch (Throwable t) {
        }
        return response;
    }

 
    /**
     * Accessed with PUT as XML.
     */
    @Put("xml")
    public Representation putXML(XstreamRepresentation representation) throws ResourceException {
        return putModeChange(MediaType.APPLICATION_XML, representation);
    }

    protected Representation putModeChange(MediaType mediaType, 
                XstreamRepresentation representation) {
        Representation response = null;
         
        try {
            XStream xstream = new XStream(new DomDriver());
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypes(new Class[] { ProcessMode.class, String.class });
            xstream.processAnnotations(ProcessMode.class);
            ProcessMode newMode = (ProcessMode) xstream.fromXML(representation.getStream());
            if (newMode == null) {
                return createErrorResponse(mediaType, Status.CLIENT_ERROR_BAD_REQUEST, null);
            }
            
            DMFServiceApplication app = (DMFServiceApplication) getApplication();
            ProcessMode currentProcessMode = app.getProcessMode();
            if (!currentProcessMode.equals(newMode)) {
                app.setProcessMode(newMode);
            }
            Logger.getLogger(ProcessModeResource.class.getName()).log(Level.INFO, 
                    "PUT:{0} {1}", new Object[]{mediaType.getName(), newMode.getMode()});

            response = new XstreamRepresentation(mediaType, newMode);
        } catch (Throwable t) {
            Logger.getLogger(ProcessModeResource.class.getName()).log(Level.SEVERE, 
                "EXCEPTION: ", t);
            response = createErrorResponse(mediaType, 
                    Status.SERVER_ERROR_INTERNAL,
                    t.getLocalizedMessage());
        }

        return response;
    }

    protected Representation createErrorResponse(MediaType mediaType, Status status, String message) {
        // set the failing status of the response
        setStatus(status);

        // use default message of description if none was given
        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append((message == null) ? status.getDescription() : message);

        // make an error response object to represent the error
        ClientError e = new ClientError(status.getCode(), sb.toString());
        Logger.getLogger(ProcessModeResource.class.getName()).log(
                Level.FINE, "ERROR: \n{0}\n{1}\n", 
                new Object[]{status, sb});
        // return a xstream representation
        return new XstreamRepresentation(e);
    }
}
