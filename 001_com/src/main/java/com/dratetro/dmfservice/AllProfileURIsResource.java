/*
 * Serves the profile collection over Restlet: GET returns every profile's URI, or every full
 * profile when the query has level=detail, and POST reads a profile request, registers its profile
 * with the application's profile manager and answers 201 Created with the new profile's URI. Both
 * handlers first check the application's authorization and otherwise return an error body from
 * createErrorResponse. XML bodies go through JAXB, trying each name from
 * DMFServiceApplication.getEncodings() in order until one succeeds. Each step is timed with a
 * Stopwatch, and the time is printed to the console only when the "consoleperformance" property is
 * "true".
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IProfileManager;
import com.dratetro.dmfengine.ProfileManagerImpl;
import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.appdata.profile.ProfileError;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.appdata.profile.ProfileInfos;
import com.dratetro.dmfengine.appdata.profile.ProfileRequest;
import com.dratetro.dmfengine.appdata.profile.ProfileURI;
import com.dratetro.dmfengine.appdata.profile.ProfileURIs;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.Stopwatch;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamConverter;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Collection resource for profiles; each single profile is addressed by appending its UUID to this
 * resource's reference.
 */
public class AllProfileURIsResource extends ServerResource
{
	/**
	 * Injected resource manager, used only to look up the localized maintenance-mode message.
	 */
	@Inject
	private IResourceManager rm = null;

	/**
	 * Public no-argument constructor so the framework can create the resource by reflection.
	 */
	public AllProfileURIsResource() {
	}

	/**
	 * Builds the GET XML answer; the timer stops before Restlet calls write, so it measures only
	 * data gathering, not marshalling.
	 */
	@Get("xml")
	@SuppressWarnings("unused")
	public Representation representXML()
	{
		// Authorization is checked before any lookup, so an unauthorized caller gets a 401 error
		// body and no profile data.
		if (!((DMFServiceApplication)getApplication()).isAuthorized())
		{
			return createErrorResponse(MediaType.APPLICATION_XML, 
										Status.CLIENT_ERROR_UNAUTHORIZED,
										"Valid Avid license is not available.");
		}

		Representation result = null;
		Stopwatch timer = new Stopwatch();
		timer.start();

		Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.FINER, "GET:{0} {1}", new Object[]{MediaType.APPLICATION_XML.getName(), getReference()});
		// The match is exact and case-sensitive: ?level=detail gives full profiles, while
		// ?level=Detail, any other value or no parameter gives the URI list.
		Form queryParams = getReference().getQueryAsForm();
		String level = queryParams.getFirstValue("level");
		if((level != null) && (level.equals("detail")))
		{
			// Profiles are loaded now, in the request, and the anonymous representation only
			// marshals this captured snapshot later.
			final ProfileInfos pis = getListDetail();
			result = new OutputRepresentation(MediaType.APPLICATION_XML)
					{
						@Override
						public void write(OutputStream os) throws IOException
						{
							String ErrMessage = "";
					        // Each attempt marshals into an in-memory buffer and copies it to the
					        // response only on success, so a failed encoding leaves nothing
					        // partial in the output; if every encoding fails, the error is only
					        // logged and the body stays empty.
					        for (String encoding : DMFServiceApplication.getEncodings())
					        {
					        	try {
					        		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					        		Writer out = new OutputStreamWriter(buffer, encoding);
					                JAXBContext jaxbContext = JAXBContext.newInstance(ProfileInfos.class);  
					                Marshaller marshaller = jaxbContext.createMarshaller();
					                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
					                marshaller.marshal(pis, out);
					                out.flush();
					                buffer.writeTo(os);
					                // Cleared so that an earlier failed attempt is not logged once
					                // a later encoding succeeds.
					                ErrMessage = "";
					                break;
					            } catch (JAXBException ex)
					            {
					                ErrMessage = String.format("Error serializing profile: %s", ex.getLocalizedMessage());
					            }
					        }
					        if (!ErrMessage.isEmpty())
					        {
					        	Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.SEVERE, ErrMessage);
					        }
						}
					};
		}
		else
		{
			// The plain list is serialized by XStream rather than JAXB, so it does not go through
			// the encoding loop.
			result = new XstreamRepresentation<ProfileURIs>(MediaType.APPLICATION_XML, getList());
		}
		timer.stop();
		// The property defaults to "false", so timings are printed only when it is set to exactly
		// "true".
		if (((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
			System.out.println("AllProfileURIsResource@Get took " + timer.getElapsedTime() + " milliseconds");
		return result;
	}
	
	/**
	 * POST entry point: applies the same authorization gate as GET, then hands the body to
	 * postprofile with the XML media type.
	 */
	@Post("xml")
	@SuppressWarnings("unused")
	public Representation postXML(XstreamRepresentation rep) throws ResourceException
	{
		if (!((DMFServiceApplication)getApplication()).isAuthorized())
		{
			return createErrorResponse(MediaType.APPLICATION_XML, 
										Status.CLIENT_ERROR_UNAUTHORIZED,
										"Valid Avid license is not available.");
		}

		Representation result = null;
		Stopwatch timer = new Stopwatch();
		timer.start();

		result = postprofile(MediaType.APPLICATION_XML, rep);
		timer.stop();
		if (((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
			System.out.println("AllProfileURIsResource@Post took " + timer.getElapsedTime() + " milliseconds");
		return result;
	}
	
	/**
	 * Parses the posted profile request, registers its profile, and returns a 201 answer whose
	 * body and Location header carry the new profile's URI; any throwable becomes a 500 error
	 * body.
	 */
	protected Representation postprofile(MediaType mediaType, final XstreamRepresentation rep)
	{
		rep.getMediaType();
		Representation response = null;
		ProfileInfo profile = null;
		Stopwatch timer = new Stopwatch();
		timer.start();
		
		Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.INFO, "POST:{0} {1}", new Object[]{mediaType.getName(), getReference()});
		try
		{
			DMFServiceApplication stpApp = (DMFServiceApplication)getApplication();
			ProcessMode mode = stpApp.getProcessMode();
			// Maintenance mode is matched case-insensitively and answers 503 without reading or
			// adding the profile.
			if (mode.getMode().equalsIgnoreCase("Maintenance"))
			{
				response = createErrorResponse(mediaType, Status.SERVER_ERROR_SERVICE_UNAVAILABLE, rm.getString("ERROR_IN_MAINTENANCE_MODE"));
			}
			else
			{
				// Every media type except JSON takes the JAXB path.
				if (mediaType != MediaType.APPLICATION_JSON)
				{
		        	String ErrMessage = "";
		        	// The body stream can be read only once, so it is read into bytes here and
		        	// each encoding attempt gets a fresh ByteArrayInputStream over the same bytes.
		        	byte[] bodyBytes = rep.getStream().readAllBytes();
			        for (String encoding : DMFServiceApplication.getEncodings())
			        {
			        	try {
					        JAXBContext jaxbContext = JAXBContext.newInstance(ProfileRequest.class);  
					        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
					        
					        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bodyBytes), encoding);
					        // Parse without DTDs or external entities
					        XMLInputFactory xif = XMLInputFactory.newFactory();
					        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
					        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
					        ProfileRequest v = (ProfileRequest) unmarshaller.unmarshal(xif.createXMLStreamReader(reader));
					        profile = v.getProfile();
					        // Versions at or below the begin version are raised to it; for
					        // example, if the begin version were 100, a profile declaring 0 or 100
					        // would end up with 100.
					        if (ProfileInfo.getBeginVersion() >= profile.getVersion())
					        	profile.setVersion(ProfileInfo.getBeginVersion());
					        // Versions above 300 only produce log warnings; the profile is still
					        // accepted and added.
					        if (300 < profile.getVersion())
					        {
					            Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.INFO, "Profile version={0}; DMF support={1}", 
					            		new Object[]{String.valueOf(profile.getVersion()), String.valueOf(300)});
					            Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.WARNING,
					            		"The profile has a format that is newer than this DMF Service intended to support. Please uninstall and reinstall the latest version of Avid Editor Transcode.");
					        }
					        // Each link of the chain is checked for null so that profiles without
					        // activities skip the check.
					        if ((null != profile.getProcessDefinition()) && 
					            	(null != profile.getProcessDefinition().getProfilePackage()) &&
					            	(null != profile.getProcessDefinition().getProfilePackage().getActivities()) &&
					            	(null != profile.getProcessDefinition().getProfilePackage().getActivities().getActivities()))
					        {
				            	for (Activity activity: profile.getProcessDefinition().getProfilePackage().getActivities().getActivities())
				            	{
				            		// An activity that asks for a transcode when consolidation
				            		// fails but carries no transcode options is logged as SEVERE,
				            		// yet the profile is still added.
				            		if (	(null != activity.getOutputDetail()) && 
							                (null != activity.getOutputDetail().getOutputConsolidateVideoProfile()) &&
							                (activity.getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails()) &&
							                (null == activity.getOutputDetail().getOutputConsolidateVideoProfile().getTranscodeOptions()) )
							        {
							            Logger.getLogger(ProfileManagerImpl.class.getName()).log(Level.SEVERE, "Missing Transcode parameters in PerformTranscodeIfConsolidateFails option of profile: {0}", new Object[]{profile.getProfileDetail().getProfileName()});
							        }
				            	}
					        }
			                // Reached only after a successful parse, so the loop stops at the
			                // first encoding that works.
			                ErrMessage = "";
			                break;
			            } catch (JAXBException | XMLStreamException ex)
			            {
			                ErrMessage = String.format("Error deserializing profile: %s", ex.getLocalizedMessage());
			            }
			        }
			        // Left non-empty only when every encoding failed; the early return sends a 500
			        // and skips the timing output at the end of the method.
			        if (!ErrMessage.isEmpty())
			        {
			        	Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.SEVERE, ErrMessage);
			            return createErrorResponse(MediaType.APPLICATION_XML, Status.SERVER_ERROR_INTERNAL, ErrMessage);
			        }
				}
				else
				{
					// JSON bodies are read by the XStream converter in a single pass, without the
					// encoding retries.
					XstreamConverter converter = new XstreamConverter();
					ProfileRequest prof_req = converter.toObject(rep, ProfileRequest.class, this);
					profile = prof_req.getProfile();
				}
				
				// Add the new profile.
				addprofile(profile);
						
				// The URI comes from the GUID stored in the profile's own detail record.
				final ProfileURI profileURI = new ProfileURI(getURIForprofile(profile.getProfileDetail().getProfileGUID()));
				if (mediaType == MediaType.APPLICATION_JSON)
				{
					response = new XstreamRepresentation<ProfileURI>(mediaType, profileURI);
				}
				else
				{
					// The XML body is marshalled lazily with the same buffered per-encoding retry
					// as the GET detail answer.
					response = new OutputRepresentation(MediaType.APPLICATION_XML)
							{
								@Override
								public void write(OutputStream os) throws IOException
								{
									String ErrMessage = "";
							        for (String encoding : DMFServiceApplication.getEncodings())
							        {
							        	try {
							        		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							        		Writer out = new OutputStreamWriter(buffer, encoding);
							                JAXBContext jaxbContext = JAXBContext.newInstance(ProfileURI.class);  
							                Marshaller marshaller = jaxbContext.createMarshaller();
							                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
							                marshaller.marshal(profileURI, out);
							                out.flush();
							                buffer.writeTo(os);
							                ErrMessage = "";
							                break;
							            } catch (JAXBException ex)
							            {
							                ErrMessage = String.format("Error serializing profile: %s", ex.getLocalizedMessage());
							            }
							        }
							        if (!ErrMessage.isEmpty())
							        {
							        	Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.SEVERE, ErrMessage);
							        }
								}
					};
				}
				// Location and 201 are set only after the profile was added, so a failed add never
				// reports Created.
				this.setLocationRef(profileURI.getValue());
				this.setStatus(Status.SUCCESS_CREATED);
			}
		}
		catch(Throwable t)
		{
			// The catch takes any Throwable, including errors from addprofile and null parts of
			// the request, and turns it into a 500 error body.
			t.printStackTrace();
			Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.SEVERE, "POST to " + getReference() + " FAILED: " + t.getMessage(), t);
			response = createErrorResponse(mediaType, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
		}
		timer.stop();
		if (((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
			System.out.println("AllProfileURIsResource.postprofile took " + timer.getElapsedTime() + " milliseconds");
		return response;
	}
	
	/** 
	 * Adds the profile to the application's profile manager.
	 */
	protected void addprofile(ProfileInfo profile) throws Exception 
	{
		// Exceptions from the profile manager are not caught here; they reach the Throwable
		// handler in postprofile.
		Stopwatch timer = new Stopwatch();
		timer.start();
		final DMFServiceApplication app = (DMFServiceApplication) getApplication();
		IProfileManager profile_manager = app.getProfileManager();	
		
	    profile_manager.addProfile(profile);
		
		timer.stop();
		if (((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
			System.out.println("AllProfileURIsResource.addprofile took " + timer.getElapsedTime() + " milliseconds");
	}
	
	/**
	 * Builds one URI per profile ID, in the iteration order of the set returned by the profile
	 * manager.
	 */
	protected ProfileURIs getList()
	{
		Stopwatch timer = new Stopwatch();
		timer.start();
		final DMFServiceApplication app =  (DMFServiceApplication) getApplication();
		IProfileManager profile_manager = app.getProfileManager();	

		Set<UUID> profileIDs = profile_manager.getProfileIDs();
		
		ProfileURIs result = new ProfileURIs();
		
		for (UUID id : profileIDs)
		{
			result.addProfileURI(getURIForprofile(id));
		}
		timer.stop();
		if (((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
			System.out.println("AllProfileURIsResource.getList took " + timer.getElapsedTime() + " milliseconds");
		return result;
	}
	
	/**
	 * Fetches the complete profile object for every ID, so the work grows with both the count and
	 * the size of the profiles.
	 */
	protected ProfileInfos getListDetail()
	{
		Stopwatch timer = new Stopwatch();
		timer.start();
		final DMFServiceApplication app =  (DMFServiceApplication) getApplication();
		IProfileManager profile_manager = app.getProfileManager();	

		Set<UUID> folderIDs = profile_manager.getProfileIDs();
		
		ProfileInfos result = new ProfileInfos();
		
		for (UUID id : folderIDs)
		{
			result.addProfile(profile_manager.getProfile(id));
		}
		timer.stop();
		if (((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
			System.out.println("AllProfileURIsResource.getListDetail took " + timer.getElapsedTime() + " milliseconds");
		return result;
	}

	/**
	 * toString(false, false) drops the query and fragment, so a request reference ending in
	 * ?level=detail yields the bare reference followed by "/" and the UUID.
	 */
	protected String getURIForprofile(UUID id)
	{
		return getReference().toString(false, false) + "/" + id;
	}
	
	/**
	 * Sets the response status and wraps the code and message in a ProfileError serialized by
	 * XStream.
	 */
	protected Representation createErrorResponse(MediaType mediaType, Status status, String msg)
	{
		this.setStatus(status);
		// The text is the reason phrase, then ": ", then the message or, when the message is null,
		// the status description; for example, a 401 with a message gives "Unauthorized: "
		// followed by that message.
		StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
		sb.append(msg == null ? status.getDescription() : msg);
		ProfileError e = new ProfileError(status.getCode(), sb.toString());
		
	    Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.INFO, "ERROR: \n{0}\n{1}\n", new Object[]{status, sb});

		return new XstreamRepresentation<ProfileError> (e);
	}
}
