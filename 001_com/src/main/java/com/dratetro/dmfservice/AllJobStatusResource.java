package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.JobStatus;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

/**
 * Maps the allJobStatus URI to the AllJobStatus resource.
 * Currently only the GET method is implemented.
 */
public class AllJobStatusResource extends ServerResource {

    /**
     * Constructor
     */
    public AllJobStatusResource() {
        // Runs on every resource instance; with the level at INFO, the FINER GET log below is
        // dropped.
        Logger.getLogger(AllJobStatusResource.class.getName()).setLevel(Level.INFO);
    }
  
    /**
     * Handles GET requests for the "xml" extension.
     * The use of the @Get annotation is what does this association.
     */
    @Get("xml")
    public Representation representXML() {
        // The license check comes before any status lookup; an unauthorized request gets 401 with
        // a ClientError body.
        if (!((DMFServiceApplication)getApplication()).isAuthorized()) {
            return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED, "Valid Avid license is not available.");
        }
        return getRepresentation(MediaType.APPLICATION_XML);
    }

    /**
     * Used in common middleware for GET requests.
     * @param mt media type of the request
     * @return all job status
     */
    protected Representation getRepresentation (final org.restlet.data.MediaType mt) {
        Logger.getLogger(AllJobStatusResource.class.getName()).log(Level.FINER, "GET:{0} {1}", new Object[] { mt.getName(), getReference() });

        // Decide whether to filter on deleted jobs
        Form queryParams = this.getReference().getQueryAsForm();
        String filter = queryParams.getFirstValue("filter");
        boolean filterDeleted = false;
        // Only the exact lowercase "true" enables filtering; any other value, or none, returns
        // deleted jobs too.
        if ((filter != null) && (filter.equals("true"))) {
            filterDeleted = true;
        }
        // Unlike the detail listing, the list is built now, while handling the request, and
        // serialized with XStream in the requested media type.
        return new XstreamRepresentation<>(mt, getList(filterDeleted));
    }
      
    /**
     * Gets the list of STPJobStatus
     * @return a list of STPJobStatus
     */
    protected AllJobStatus getList(boolean filterDeleted) {
        DMFServiceApplication app = (DMFServiceApplication)getApplication();
        IJobManager job_manager = app.getJobManager();
        // The array order from the repository is kept in the returned list.
        JobStatus[] jobstatuslist = job_manager.getStatusRepository().GetAll();
        
        List<STPJobStatus> newlist = new LinkedList<>();
        
        // process JobStatus
        for (int i = 0; i < jobstatuslist.length; i++) {
            // Don't include deleted items if we're filtering them
            boolean isFilter = jobstatuslist[i].isFilter();
            // With filtering off, statuses marked by isFilter() are returned along with the rest.
            if ((filterDeleted == true) && (isFilter ==true)) {
                continue;
            }
            // Each engine JobStatus is converted so only the STPJobStatus form is exposed.
            newlist.add(JobStatusConverter.getSTPJobStatus(jobstatuslist[i]));
        }
        // return with translated list of STPJobStatus
        return new AllJobStatus(newlist);
    }
    
    /**
     * Our standard method to create an error response.
     * @param mt media type to use
     * @param s Status to include in response.
     * @param message error message
     * @return Representation an XML representation of ClientError
     */
    protected Representation createErrorResponse(final MediaType mt, final Status s, String message)
    {
        setStatus(s);
        StringBuilder sb = new StringBuilder(s.getReasonPhrase() + ": ");
        // Note: if msg is non-null then it is a more detailed message.
        sb.append((message == null) ? s.getDescription() : message);

        // Create the error that will be serialized.
        ClientError e = new ClientError(s.getCode(), sb.toString());
        Logger.getLogger(JobURIsResource.class.getName()).log(Level.INFO, "ERROR: \n{0}\n{1}\n", new Object[] {s, sb});

        // Create the response that will carry the error.
        return new XstreamRepresentation<>(e);
    }
}
