package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJobManager;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Result Resource for HTTP JobService.
 * GET: Fetch the JobURIs for jobId
 * DELETE: Remove the job
 * PUT: Invalid operation
 */
public class JobURIsResource extends ServerResource {

	/**
	 * Returns a full representation for a given variant.
	 * 
	 * @return The XML representation of this resource.
	 */
	@Get("xml")
	public Representation representXML() throws ResourceException {
		if (! ((DMFServiceApplication) getApplication()).isAuthorized()) {
			return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED,		
					"Valid Avid license is not available.");
		}
		return getRepresentation(MediaType.APPLICATION_XML);
	}

	public Representation getRepresentation(MediaType mediaType)
			throws ResourceException {
		Representation response = null;

		JobURIs job = null;

		// very unlikely: if not looking for one Job, should not be here
		String jobID = getReference().getLastSegment();

		Logger.getLogger(JobURIsResource.class.getName()).log(
				Level.FINER,
				"GET:{0} {1}",
				new Object[] { mediaType.getName(), getReference() });

		try {
			// find the job and create our response
			job = findJob(UUID.fromString(jobID));
			response = createResponse(mediaType, job, jobID);
		} catch (Throwable t) {
			response = createErrorResponse(mediaType,
					Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
		}
		return response;

	}

	/**
	 * Deletes the job named by the last segment of the request URI.
	 * 
	 * @return An XML error representation, or null when the job was removed.
	 */
	@Delete("xml")
	public Representation deleteXML() throws ResourceException {
		if (! ((DMFServiceApplication) getApplication()).isAuthorized()) {
			return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED,
					"Valid Avid license is not available.");
		}
		return deleteJob(MediaType.APPLICATION_XML);
	}

	protected Representation deleteJob(MediaType mediaType)
			throws ResourceException {
		Representation response = null;

		// very unlikely: if not looking for one Job, should not be here
		String jobID = getReference().getLastSegment();

		Logger.getLogger(JobURIsResource.class.getName()).log(Level.FINE,
				"DELETE : {0} {1}", new Object[] { mediaType.getName(), getReference() });

		try {
			// now remove the job
			if ( jobID != null && (!removeJob(UUID.fromString(jobID)) ) ) {
				response = createErrorResponse(mediaType,
						Status.CLIENT_ERROR_NOT_FOUND, "Job: \"" + jobID
								+ "\" not found.");
				Logger.getLogger(JobURIsResource.class.getName()).log(Level.FINE,
						"DELETE : Job \"{0}\" not found.", new Object[] { jobID });
			} else {
				setStatus(Status.SUCCESS_NO_CONTENT);
			}
		} catch (Throwable t) {
			response = createErrorResponse(mediaType,
					Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
			Logger.getLogger(JobURIsResource.class.getName()).log(Level.FINE,
					"DELETE ERROR:" +  mediaType.getName() + " " + getReference(), t);
		}

		return response;
		
	}

	protected JobURIs findJob(UUID jobID) {
		JobURIs uris = null;
		DMFServiceApplication app = (DMFServiceApplication) getApplication();
		IJobManager manager = app.getJobManager();
		
		if (manager.getJob(jobID) != null) {
			uris = new JobURIs(getRootRef().toString() + "/jobs", jobID);
		}
		
		return uris;
	}

	protected boolean removeJob(UUID jobID) {
		DMFServiceApplication app = (DMFServiceApplication) getApplication();
		IJobManager manager = app.getJobManager();
		return manager.removeJob(jobID, false);
	}
	
	protected Representation createResponse(MediaType mediaType, JobURIs jobURIs, String jobid) {
		Representation response = null;
		
		if (jobURIs == null) {
			response = createErrorResponse(mediaType,
					Status.CLIENT_ERROR_NOT_FOUND, "Job: \"" + jobid
							+ "\" not found.");
		} else {
			response = new XstreamRepresentation(mediaType, jobURIs);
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

		Logger.getLogger(JobURIsResource.class.getName()).log(
				Level.FINE,
				"ERROR: \n{0}\n{1}\n",
				new Object[] { status, sb });

		// return a xstream representation
		return new XstreamRepresentation(e);
	}

}
