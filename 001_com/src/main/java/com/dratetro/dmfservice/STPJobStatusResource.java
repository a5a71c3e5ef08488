/*
 * Exposes one job's status, addressed by the UUID in the last URL segment. GET looks the job up in
 * the job manager's status repository, converts it with JobStatusConverter and returns it through
 * XStream. PUT parses an STPJobStatus from the XML body, trying each encoding from
 * DMFServiceApplication.getEncodings() with a SAX parser that loads no external entities or DTDs.
 * It then reconciles the body's id with the URL and turns the requested state into a cancel, retry
 * or priority change on the job manager. Errors become a ClientError body and set the response
 * status.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.JobStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.jaxb.JaxbRepresentation;

import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;
import org.xml.sax.InputSource;

public class STPJobStatusResource extends ServerResource {
    @Get("xml")
    public Representation representXML() throws ResourceException {
        return getRepresentation(MediaType.APPLICATION_XML);
    }

    /**
     * A malformed id in the URL answers 500 through the catch, and a null converted status answers
     * 404 in createResponse.
     */
    protected Representation getRepresentation(MediaType mediaType) {
        Representation	response = null;
        try {
            String jobID = this.getReference().getLastSegment();
            STPJobStatus jobstatus = findJobStatus(UUID.fromString(jobID));
            response = createResponse(mediaType, jobstatus, jobID);
        }
        catch (Throwable t) {
            Logger.getLogger(STPJobStatusResource.class.getName()).log(Level.SEVERE, "Caught Exception: {0}", t.getMessage());
            response = createErrorResponse(mediaType, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
        }

        return response;
    }

    @Put("xml")
    public Representation putXML(XstreamRepresentation representation) throws ResourceException {
         return putStateChange(MediaType.APPLICATION_XML, representation);
    }

    /**
     * Exceptions that escape here, such as a malformed URL id, answer 500; failures inside
     * applyJobStateChange are caught there and answer 400 instead.
     */
    protected Representation putStateChange(MediaType mediaType, XstreamRepresentation representation) {
        Representation 	response = null;
        try {
            String jobID = this.getReference().getLastSegment();
            // unmarshalJobStatus returns null when no encoding parses the body, which answers
            // 400.
            STPJobStatus status = unmarshalJobStatus(representation);
            if (status == null) {
                return createErrorResponse(mediaType, Status.CLIENT_ERROR_BAD_REQUEST, "Cannot parse job status.");
            }
            // The URL id is used when the body has none. An id in the body that differs from the
            // URL is refused.
            if( status.getId() == null) {
            	status.setId(UUID.fromString(jobID));
            }
            else if (!status.getId().equals(UUID.fromString(jobID))) {
                return createErrorResponse(mediaType, Status.CLIENT_ERROR_BAD_REQUEST, "Job: URI-ID \"" + jobID + "\" does not match contents id " + status.getId());
            }
            Logger.getLogger(STPJobStatusResource.class.getName()).log(Level.INFO, "PUT:{0} {1}, {2}", new Object[]{mediaType.getName(), jobID, status.getState()});

            response = applyJobStateChange(mediaType, status);
        }
        catch (Throwable t) {
            Logger.getLogger(STPJobStatusResource.class.getName()).log(Level.SEVERE, "EXCEPTION: ", t);
            response = createErrorResponse(mediaType, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
        }
        return response;
    }

    /**
     * Maps the requested state to a single manager call: "CANCELLED" in any case cancels,
     * "SUBMITTED" in any case retries, and an empty state with a priority above 0 changes the
     * priority. Any other combination calls nothing and answers 400; state "" with priority 0, for
     * example, gives "Cannot change Job: ... state to: ".
     */
    protected Representation applyJobStateChange(MediaType mediaType, STPJobStatus status) {
        Representation	reply = null;
        DMFServiceApplication	app = (DMFServiceApplication)this.getApplication();
        IJobManager	manager = app.getJobManager();

        boolean succeeded = false;
        try {
            if( status.getState().equalsIgnoreCase("CANCELLED") ) {
            	succeeded = manager.cancelJob(status.getId());
            }
            else if( status.getState().equalsIgnoreCase("SUBMITTED")) {
                succeeded = manager.retryJob(status.getId());
            }
            else if( status.getState().equals("") && (status.getPriority() > 0)) {
                succeeded = manager.changeJobPriority(status.getId(), status.getPriority());
            }
            Logger.getLogger(STPJobStatusResource.class.getName()).log(Level.INFO, "PUT: {0} {1}, status= {2} priority= {3}", new Object[]{mediaType.getName(), status.getId(), status.getState(), status.getPriority()});
            if(!succeeded) {
                reply = createErrorResponse(mediaType, Status.CLIENT_ERROR_BAD_REQUEST, "Cannot change Job: \"" + status.getId() + "\" state to: " + status.getState());
            }
        }
        catch (Throwable t) {
            // Manager exceptions, or a null state that makes the comparison throw, answer 400
            // rather than 500; succeeded is still false, so no 202 is set.
            Logger.getLogger(STPJobStatusResource.class.getName()).log(Level.SEVERE, "Caught Exception: {0}", t.getMessage());
            reply = createErrorResponse(mediaType, Status.CLIENT_ERROR_BAD_REQUEST, t.getLocalizedMessage());
        }

        //On any kind of success return - 202 - Accepted.
        if( succeeded ) {
        	setStatus(Status.SUCCESS_ACCEPTED);
        }
        // reply stays null when the change succeeded, so the 202 carries no body.
        return reply;
    }

    /**
     * Returns null when no encoding parses the body, or when creating the JAXB context or reading
     * the stream fails; only those outer failures are logged. The loop stops at the first encoding
     * that yields an object.
     */
    protected STPJobStatus unmarshalJobStatus(Representation representation ) {
        STPJobStatus status = null;
        try {
            JAXBContext context = JAXBContext.newInstance(STPJobStatus.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();

            // Read the body once so that each encoding parses the same bytes.
            byte[] body = representation.getStream().readAllBytes();
            
            for (String encoding : DMFServiceApplication.getEncodings()) {
                try {
                    // Parse without resolving external entities or DTDs.
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    spf.setNamespaceAware(true);
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    SAXSource source = new SAXSource(spf.newSAXParser().getXMLReader(),
                            new InputSource(new InputStreamReader(new ByteArrayInputStream(body), encoding)));
                    status = (STPJobStatus) unmarshaller.unmarshal(source);
                    break;
                } catch (Exception ex) {
                    // try the next encoding
                }
            }
        }
        catch (Throwable t) {
            Logger.getLogger(STPJobStatusResource.class.getName()).log(Level.SEVERE, "Caught Exception: {0}", t.getMessage());
        }

        return status;
    }

    /**
     * createResponse answers 404 when the converted status is null.
     */
    protected STPJobStatus findJobStatus(UUID jobID)
    {
        DMFServiceApplication	app = (DMFServiceApplication)this.getApplication();
        IJobStatusRepository repository = app.getJobManager().getStatusRepository();
        JobStatus status = repository.GetByJobId(jobID);
        // Convert the JobStatus to external STPJobStatus
        return JobStatusConverter.getSTPJobStatus( status );
    }

    protected Representation createResponse(MediaType mediaType, STPJobStatus jobstatus, String jobID)
    {
        Representation 	response = null;
        if(jobstatus == null)
        {
            response = createErrorResponse(mediaType, Status.CLIENT_ERROR_NOT_FOUND, "Job: \"" + jobID + "\" not found.");
        }
        else
        {
            response = new XstreamRepresentation(mediaType, jobstatus);
        }
        return response;
    }

    /**
     * This overload wraps the ClientError in a JaxbRepresentation, while the media-type overload
     * below uses XStream in the given type. Both set the status first and fall back to the status
     * description for a null message; a 400 with "Cannot parse job status.", for example, gives
     * "Bad Request: Cannot parse job status."
     */
    protected Representation createErrorResponse(final Status status, final String message)
    {
        this.setStatus(status);

        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);

        ClientError e = new ClientError(status.getCode(), sb.toString());

        return new JaxbRepresentation(e);
    }

    protected Representation createErrorResponse(final MediaType media, final Status status, final String message)
    {
        this.setStatus(status);

        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);

        ClientError e = new ClientError(status.getCode(), sb.toString());

        return new XstreamRepresentation(media, e);
    }
}
