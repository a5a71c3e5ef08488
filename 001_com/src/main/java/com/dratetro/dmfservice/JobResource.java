package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.appdata.JobInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Result Resource for HTTP JobService.
 */
public class JobResource extends ServerResource {

	/**
	 * Returns a full representation for a given variant.
	 * 
	 * @return The XML representation of this resource.
	 */
	@Get("xml")
	public Representation representXML() throws ResourceException {
		return getRepresentation(MediaType.APPLICATION_XML);
	}

	protected Representation getRepresentation(MediaType mediaType) {
		Representation response = null;
		try {
			// very unlikely: if not looking for one Job, should not be here
			String jobID = getReference().getLastSegment();

			Logger.getLogger(JobResource.class.getName()).log(Level.FINER,
					"GET:{0} {1}", new Object[] { mediaType.getName(), getReference() });

			// find the job and create our response
			JobInfo job = findJob(UUID.fromString(jobID));
			response = createResponse(mediaType, job, jobID);

		} catch (Throwable t) {
			Logger.getLogger(JobResource.class.getName()).log(Level.SEVERE,
					"Caught Exception: {0}", t.getMessage());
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
		return deleteJob(MediaType.APPLICATION_XML);
	}

	protected Representation deleteJob(MediaType mediaType)
			throws ResourceException {
		Representation response = null;

		// very unlikely: if not looking for one Job, should not be here
		String jobID = getReference().getLastSegment();

		Logger.getLogger(JobResource.class.getName()).log(Level.FINE,
				"DELETE:{0} {1}", new Object[] { mediaType.getName(), getReference() });

		try {
			// now remove the job
			boolean removed = removeJob(UUID.fromString(jobID));

			if (!removed) {
				response = createErrorResponse(mediaType,
						Status.CLIENT_ERROR_NOT_FOUND, "Job: \"" + jobID
								+ "\" not found.");
			} else {
				response = null;
				setStatus(Status.SUCCESS_NO_CONTENT);
			}
		} catch (Throwable t) {
			response = createErrorResponse(mediaType,
					Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
		}

		return response;
	}
	
	protected JobInfo findJob(UUID jobID) {
		DMFServiceApplication app = (DMFServiceApplication) getApplication();
		IJobManager manager = app.getJobManager();
		return manager.getJob(jobID);
	}
	
	protected boolean removeJob(UUID jobID) {
		DMFServiceApplication app = (DMFServiceApplication) getApplication();
		IJobManager manager = app.getJobManager();
		return manager.removeJob(jobID, false);
	}
	
	protected Representation createResponse(MediaType mediaType, JobInfo job, String jobID) {
		Representation response = null;
		
		if (job == null) {
			response = createErrorResponse(mediaType,
					Status.CLIENT_ERROR_NOT_FOUND, "Job: \"" + jobID
							+ "\" not found.");
		} else {
			response = new OutputRepresentation(
					MediaType.APPLICATION_XML) {

				@Override
				public void write(OutputStream os) throws IOException {
					String ErrMessage = "";
				
					// use the default service encodings to write xml
					String[] encodings = DMFServiceApplication.getEncodings();
									
					for (String encoding : encodings) {
						try {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							Writer out = new OutputStreamWriter(buffer, encoding);
							JAXBContext jaxbContext = JAXBContext
									.newInstance(JobInfo.class);
							Marshaller marshaller = jaxbContext
									.createMarshaller();
							marshaller.setProperty("jaxb.formatted.output",
									Boolean.TRUE);
							marshaller.marshal(job, out);
							out.flush();
							buffer.writeTo(os);
							ErrMessage = "";
							break;
						} catch (JAXBException ex) {
							ErrMessage = String.format(
									"Error serializing jobs: %s",
									ex.getLocalizedMessage());
						}
					}

					if (!ErrMessage.isEmpty()) {
						Logger.getLogger(JobResource.class.getName()).log(
								Level.SEVERE, ErrMessage);
						throw new IOException(ErrMessage);
					}
				}
			};
		}
		return response;
	}
		
	protected Representation createErrorResponse(MediaType media,
			Status status, String message) {
		// set the failing status of the response
		setStatus(status);

		// use default message of description if none was given
		StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
		sb.append((message == null) ? status.getDescription() : message);

		// make an error response object to represent the error
		ClientError e = new ClientError(status.getCode(), sb.toString());
		// return a xstream representation
		return new XstreamRepresentation(media, e);
	}
}
