/*
 * Serves the job manager's activity status as XML through XStream, after the same authorization
 * check the other resources use. The clear query value is passed through to the job manager as a
 * boolean. Timing is printed only when the consoleperformance property is exactly "true".
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.appdata.ActivityStatus;
import com.dratetro.dmfengine.appdata.ActivityStatusError;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.Stopwatch;
import com.google.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class AllActivityResource extends ServerResource
{

	@Inject 
	private IResourceManager rm = null;
	/**
	 * Only the exact lowercase value "true" for clear passes true; "TRUE", "1" or a missing
	 * parameter all pass false. A 401 error body is returned before the query is read when the
	 * application is not authorized.
	 */
	@Get("xml")
	public Representation representXML()
	{
		if (!((DMFServiceApplication) getApplication()).isAuthorized()) {
			return createErrorResponse(MediaType.APPLICATION_XML,Status.CLIENT_ERROR_UNAUTHORIZED,"Valid Avid license is not available.");
		}
		Representation result = null;
		Stopwatch timer = new Stopwatch();
		timer.start();

		Logger.getLogger(AllActivityResource.class.getName()).log(Level.FINER, "GET:{0} {1}", new Object[]{MediaType.APPLICATION_XML.getName(), getReference()});
		Form queryParams = getReference().getQueryAsForm();
		String clear = queryParams.getFirstValue("clear");

		if (clear!=null && clear.equals("true")) {
			result = new XstreamRepresentation(MediaType.APPLICATION_XML,getActivityStatus(true));
		}
		else {
			result = new XstreamRepresentation(MediaType.APPLICATION_XML,getActivityStatus(false));
		}
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllActivityResource@Get took " + timer.getElapsedTime() + " milliseconds");
		}
		return result;
	}

	/**
	 * Delegates entirely to the application's job manager; its console timing line labels itself
	 * getList.
	 */
	protected ActivityStatus getActivityStatus(boolean clear){
		Stopwatch timer = new Stopwatch();
		timer.start();
		DMFServiceApplication app = (DMFServiceApplication ) getApplication();
		IJobManager job_manager = app.getJobManager();
		ActivityStatus result = job_manager.getActivityStatus(clear);
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllActivityResource.getList took " + timer.getElapsedTime() + " milliseconds");
		}
		return result;
	}

	/**
	 * Sets the status and returns an ActivityStatusError whose text is the reason phrase, a colon,
	 * then the message, or the status description when the message is null.
	 */
	protected Representation createErrorResponse(MediaType mediaType, Status status, String message) {
		setStatus(status);
		StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
		sb.append(message == null ? status.getDescription() : message);
		ActivityStatusError e = new ActivityStatusError(status.getCode(),sb.toString());
		Logger.getLogger(AllActivityResource.class.getName()).log(Level.INFO, "ERROR: \n{0}\n{1}\n", new Object[]{status, sb});
		return new XstreamRepresentation(e);
	}

}
