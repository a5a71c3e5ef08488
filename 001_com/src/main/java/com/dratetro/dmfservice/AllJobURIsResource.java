package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IProfileManager;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.util.IResourceManager;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Maps the all-jobs URI to the AllJobURIs resource.
 * GET lists the jobs, POST adds a job.
 */
public class AllJobURIsResource extends ServerResource {

  /**
   * Set by Guice field injection; it supplies the localized text for the maintenance-mode error.
   */
  @Inject
  private IResourceManager rm = null;

  /**
   * Constructor
   */
  public AllJobURIsResource() {
  }

  /**
   * Handles GET requests for the "xml" extension.
   * The use of the @Get annotation is what does this association.
   */
  @Get("xml")
  public Representation representXML() {
            // The license check comes before any job lookup; an unauthorized request gets 401 with
            // a ClientError body.
            if (!((DMFServiceApplication)getApplication()).isAuthorized()) {
                return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED, "Valid Avid license is not available.");
            }         
            // Job IDs are read when the body is written, not when the GET is handled.
            return new OutputRepresentation(MediaType.APPLICATION_XML) {            
              @Override
              public void write(OutputStream os) throws IOException {
                  String ErrMessage = "";
                  final String[] encodings = DMFServiceApplication.getEncodings();
                  // Tries each configured encoding in order and stops at the first that marshals
                  // without a JAXBException; only the last failure is logged.
                  for (String encoding : encodings) {
                    try {
                      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                      Writer out = new OutputStreamWriter(buffer, encoding);
                      JAXBContext jaxbContext = JAXBContext.newInstance(AllJobURIs.class);
                      Marshaller marshaller = jaxbContext.createMarshaller();
                      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                      marshaller.marshal(getList(), out);
                      out.flush();
                      buffer.writeTo(os);
                      ErrMessage = "";
                      break;
                    } catch (JAXBException ex) {
                      ErrMessage = String.format("Error serializing jobs: %s",
                          ex.getLocalizedMessage());
                    }
                  }
                  if (!ErrMessage.isEmpty()) {
                    Logger.getLogger(AllJobURIsResource.class.getName())
                        .log(Level.SEVERE, ErrMessage);
                  }
              }};
  }
  
    /**
     * Handles a POST request.
     * The use of the @Post annotation is what does this association.
     */
    @Post("xml")
    public Representation postXML(XstreamRepresentation xml) throws ResourceException {
        if (!((DMFServiceApplication)getApplication()).isAuthorized()) {
            return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED, "Valid Avid license is not available.");
        }
        return postJob(MediaType.APPLICATION_XML, xml);
    }

  /**
   * Common middleware to process POST requests.
   */
  protected Representation postJob(final MediaType mt, XstreamRepresentation xml) {
    xml.getMediaType();
    Representation response = null;
    JobInfo job = null;
    Logger.getLogger(AllJobURIsResource.class.getName())
        .log(Level.INFO, "POST:{0} {1}", new Object[] {mt.getName(), getReference()});
    try {
      DMFServiceApplication stpApp = (DMFServiceApplication)getApplication();
      // The mode is checked before the body is read, so in maintenance mode the job is never
      // parsed or added.
      ProcessMode mode = stpApp.getProcessMode();
      // Allow HTTP POST unless in Maintenance mode
      if (mode.getMode().equalsIgnoreCase("Maintenance")) {
        // Case-insensitive match on the mode name; the client gets 503 with the localized message.
        response = createErrorResponse(mt, Status.SERVER_ERROR_SERVICE_UNAVAILABLE, rm.getString("ERROR_IN_MAINTENANCE_MODE"));
      } else {
          String ErrMessage = "";
          final String[] encodings = DMFServiceApplication.getEncodings();
          // The body is read once so that every encoding attempt parses the same bytes.
          final byte[] body = xml.getStream().readAllBytes();
          for (String encoding : encodings) {
            try {
              JAXBContext jaxbContext = JAXBContext.newInstance(JobInfo.class);
              Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
              InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(body), encoding);
              // Parse without DTDs or external entities
              XMLInputFactory xif = XMLInputFactory.newFactory();
              // Both properties must be set before createXMLStreamReader, because the reader is
              // configured from the factory when it is built.
              xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
              xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
              XMLStreamReader xsr = xif.createXMLStreamReader(reader);
              job = (JobInfo)unmarshaller.unmarshal(xsr);
              ErrMessage = "";
              break;
            } catch (JAXBException | XMLStreamException ex) {
              ErrMessage = String.format("Error deserializing job: %s", ex.getLocalizedMessage());
            }
          }
          // If no encoding could parse the body, the client gets 500 with the last parse error and
          // no job is added.
          if (!ErrMessage.isEmpty()) {
            Logger.getLogger(AllJobURIsResource.class.getName()).log(Level.SEVERE, ErrMessage);
            return createErrorResponse(MediaType.APPLICATION_XML,
                                       Status.SERVER_ERROR_INTERNAL,
                                       ErrMessage);
          }

        // Sanity checking and setting defaults...
        if (null == job.getId()) {
          // A client may omit the ID; a random UUID is assigned so the job can be stored and its
          // Location built.
          job.setId(UUID.randomUUID());
        }
        if (null == job.getKind() || job.getKind().length() == 0) {
          // A missing or empty kind becomes "manual", one of the two values the detail listing can
          // filter on.
          job.setKind("manual");
        }
        if (null == job.getPriority() || job.getPriority().length() == 0) {
          // Priority is held as a string; a missing or empty value becomes "50".
          job.setPriority("50");
        }
        // Always overwritten with the clip name, discarding any full-path value the client sent.
        job.setFullPathClipName(job.getClipName());

        // Add the job to the manager.
        addJob(job);

        // Create the success response, which echoes the added job.
        {
          // Copied into a final local so the anonymous writer can capture it; the echo includes
          // the defaults filled in above.
          final JobInfo jobToWrite = job;
          response = new OutputRepresentation(MediaType.APPLICATION_XML) {            
            @Override
            public void write(OutputStream os) throws IOException {
                String ErrMessage = "";
                final String[] encodings = DMFServiceApplication.getEncodings();
                for (String encoding : encodings) {
                  try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    Writer out = new OutputStreamWriter(buffer, encoding);
                    JAXBContext jaxbContext = JAXBContext.newInstance(JobInfo.class);
                    Marshaller marshaller = jaxbContext.createMarshaller();
                    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                    marshaller.marshal(jobToWrite, out);
                    out.flush();
                    buffer.writeTo(os);
                    ErrMessage = "";
                    break;
                  } catch (JAXBException ex) {
                    ErrMessage = String.format("Error serializing job: %s",
                        ex.getLocalizedMessage());
                  }
                }
                if (!ErrMessage.isEmpty()) {
                  Logger.getLogger(AllJobURIsResource.class.getName())
                      .log(Level.SEVERE, ErrMessage);
                }
            }};
        }

        // Location is the request URI plus "/" plus the ID, e.g. "/jobs" and an ID give
        // "/jobs/<id>"; 201 marks the job as created.
        setLocationRef(this.getURIForJob(job.getId()));
        setStatus(Status.SUCCESS_CREATED);
      }
    } catch (Throwable t) {
      // Any failure, including an unknown profile ID from addJob, ends as 500 carrying the
      // exception's localized message.
      Logger.getLogger(AllJobURIsResource.class.getName())
          .log(Level.SEVERE, "POST to " + getReference() + " FAILED: " + t.getMessage(), t);
      response = createErrorResponse(mt, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
    }
    return response;
  }

  /**
   * Adds a job given its details.
   * @param job JobInfo object containing the details of the job.
   */
  protected void addJob(JobInfo job) throws Exception {
    DMFServiceApplication app = (DMFServiceApplication)getApplication();
    IJobManager job_manager = app.getJobManager();
    // Look up profile
    IProfileManager profileManager = app.getProfileManager();
    // The profile ID must resolve; otherwise the job is rejected before it reaches the job
    // manager.
    ProfileInfo profile = profileManager.getProfile(job.getProfileID());
    if (null == profile) {
      throw new IllegalArgumentException("Invalid ProfileID: " + job.getProfileID());
    }
    // The resolved profile is attached before the job manager receives the job.
    job.setProfile(profile);

    job_manager.addJob(job);
  }
  

    /**
   * Gets the list of job URI's.
   * @return List of JobURIs.
   */
  protected AllJobURIs getList() {
    DMFServiceApplication app = (DMFServiceApplication)getApplication();
    IJobManager job_manager = app.getJobManager();
    // The request reference without its query string becomes the base for every job URI.
    return new AllJobURIs(getReference().toString(false, false), job_manager.getJobIDs());
  }
 

  /**
   * Builds a URI to an ID that was just POSTed.
   * @param i the ID of the job to build the URI for.
   */
  protected String getURIForJob(UUID i) {
    // For reference "/jobs" and a UUID, gives "/jobs/" followed by the UUID's 36-character text
    // form.
    return getReference().toString(false, false) + "/" + i;
  }

  /**
   * Our standard method to create an error response.
   * @param mt media type to use
   * @param s Status to include in response.
   * @param message error message
   * @return Representation an XML representation of ClientError
   */
  protected Representation createErrorResponse(final MediaType mt,
                                               final Status s,
                                               String message)
  {
    setStatus(s);
    // Message form is "<status name>: <detail>", where detail is the given message or, if null,
    // the status description.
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
