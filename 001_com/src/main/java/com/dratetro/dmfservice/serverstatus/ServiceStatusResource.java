/*
 * Answers an HTTP GET with an XML status snapshot. It reads the active and completed job counts
 * from the application's job manager, the last host the host-checking service failed to reach,
 * whether the Deliver service is running, and the global system error. These values go into a new
 * ServiceStatus, which is serialized with XStream. Any Throwable raised while collecting them
 * becomes a 500 response whose body is a ClientError.
 */
package com.dratetro.dmfservice.serverstatus;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IJobManagerStatus;
import com.dratetro.dmfengine.services.HostCheckingService;
import com.dratetro.dmfengine.services.mediaservice.MediaServiceFactory;
import com.dratetro.dmfengine.util.GlobalServiceStatus;
import com.dratetro.dmfengine.util.IServiceStatus;
import com.dratetro.dmfservice.ClientError;
import com.dratetro.dmfservice.DMFServiceApplication;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.jaxb.JaxbRepresentation;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

public class ServiceStatusResource extends ServerResource {
    /**
     * Restlet routes GET requests that accept XML to this method, and it always answers with
     * APPLICATION_XML.
     */
    @Get("xml")
    public Representation representXML() throws ResourceException {
        return getRepresentation(MediaType.APPLICATION_XML);
    }

    protected Representation getRepresentation(MediaType mediaType) {
        Representation response = null;
        try {
            ServiceStatus serviceStatus = new ServiceStatus();
            DMFServiceApplication app = (DMFServiceApplication) getApplication();
            IJobManager jobMgr = app.getJobManager();
            // This assumes the job manager also implements IJobManagerStatus. If it does not, the
            // ClassCastException is caught below and becomes a 500 response.
            IJobManagerStatus jobManagerStatus = (IJobManagerStatus)jobMgr;
            serviceStatus.setActiveJobs(jobManagerStatus.getNumberOfActiveJobs());
            serviceStatus.setCompletedJobs(jobManagerStatus.getNumberOfCompletedJobs());
            String failedtoConnectedHost = HostCheckingService.PingHost.getLastFailedToConnectHost();
            serviceStatus.setFailedToConnectHost(failedtoConnectedHost);
            IServiceStatus.Status deliverInProgress = GlobalServiceStatus.getInstance().getServiceUpdate(MediaServiceFactory.ServiceID.Deliver.toString());
            // Only SERVICE_RUNNING counts as an upload in progress. A missing entry (null) and
            // every other status report false.
            if (deliverInProgress != null && deliverInProgress == IServiceStatus.Status.SERVICE_RUNNING)
                serviceStatus.setUploadInProgress(true);
            else serviceStatus.setUploadInProgress(false);
            serviceStatus.setError(GlobalServiceStatus.getInstance().getSystemError());
            response = createResponse(mediaType, serviceStatus);
        } catch (Throwable t) {
            Logger.getLogger(ServiceStatusResource.class.getName()).log(Level.SEVERE, "Caught Exception: {0}", t.getMessage());
            response = createErrorResponse(mediaType, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
        }
        return response;
    }

    protected Representation createResponse(MediaType mediaType, ServiceStatus serviceStatus) {
        Representation response = null;
        // getRepresentation always passes a newly built object, so it never takes this 404 branch.
        if (serviceStatus == null) {
            response = createErrorResponse(mediaType, Status.CLIENT_ERROR_NOT_FOUND, " ServiceStatus not found.");
        } else {
            response = new XstreamRepresentation(mediaType, serviceStatus);
        }
        return response;
    }

    /**
     * Builds the same body as the overload below but serializes it through JAXB. For example, a
     * 500 status with a null message gives "Internal Server Error: " followed by the status
     * description.
     */
    protected Representation createErrorResponse(Status status, String message) {
        // Setting the response status here keeps the HTTP code consistent with the code stored in
        // the ClientError body.
        setStatus(status);
        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);
        ClientError e = new ClientError(status.getCode(), sb.toString());
        return new JaxbRepresentation(e);
    }

    /**
     * This XStream-based overload is the one this class uses, so error bodies come in the
     * requested media type.
     */
    protected Representation createErrorResponse(MediaType media, Status status, String message) {
        setStatus(status);
        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);
        ClientError e = new ClientError(status.getCode(), sb.toString());
        return new XstreamRepresentation(media, e);
    }
}
