/*
 * Serves one profile, addressed by the UUID in the last URL segment, through XML GET, PUT and
 * DELETE handlers. Each step starts a Stopwatch and prints its elapsed time to the console when
 * the application property consoleperformance is "true". All requests go through the application's
 * profile manager: GET looks the profile up and marshals it with JAXB, PUT parses the body with
 * JAXB through a SAX parser, trying each encoding from DMFServiceApplication.getEncodings() in
 * turn, and DELETE removes the profile. Failures become a ProfileError body built by
 * createErrorResponse, which also sets the response status.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IProfileManager;
import com.dratetro.dmfengine.appdata.profile.ProfileError;
import com.dratetro.dmfengine.appdata.profile.ProfileInfo;
import com.dratetro.dmfengine.util.Stopwatch;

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
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamConverter;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;
import org.xml.sax.InputSource;

public class ProfileResource extends ServerResource{
    /**
     * GET entry point; it always passes APPLICATION_XML, so createResponse takes its JAXB branch.
     * Its printed time covers the whole call, including the separate time that getRepresentation
     * prints.
     */
    @Get("xml")
    public Representation representXML() throws ResourceException {
        Representation 	result = null;
        
        Stopwatch timer = new Stopwatch();
        timer.start();
        
        result = getRepresentation(MediaType.APPLICATION_XML);
        
        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource@Get took " + timer.getElapsedTime() + " milliseconds");
        }
        
        return result;
    }

    protected Representation getRepresentation(MediaType mediaType)
    {
        Representation	response = null;
        
        Stopwatch timer = new Stopwatch();
        timer.start();

        try {
            // A last segment that is not a UUID makes UUID.fromString throw
            // IllegalArgumentException, which the catch below turns into a 500 rather than a 404;
            // a URL ending in "abc", for example, answers 500.
            String profileID = this.getReference().getLastSegment();
            Logger.getLogger(ProfileResource.class.getName()).log(Level.FINE, "GET:{0} {1}", new Object[]{mediaType.getName(), getReference()});
            ProfileInfo profile = findProfile(UUID.fromString(profileID));
            response = createResponse( mediaType, profile, profileID );
        }
        catch (Throwable t) {
            // Any Throwable, including one from the manager, ends in a 500 whose text is the
            // exception's localized message, or the status description when that message is null.
            Logger.getLogger(ProfileResource.class.getName()).log(Level.SEVERE, "Caught Exception: {0}", t.getMessage());
            response = createErrorResponse(mediaType, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
        }
        
        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource.getRepresentation took " + timer.getElapsedTime() + " milliseconds");
        }

        return response;
    }
    
    /**
     * PUT entry point; the body arrives as an XstreamRepresentation, but putProfile reads its raw
     * bytes and parses them with JAXB, not XStream.
     */
    @Put("xml")
    public Representation putXML(XstreamRepresentation representation) throws ResourceException {
        Representation		result = null;

        Stopwatch timer = new Stopwatch();
        timer.start();
        
        result = putProfile( MediaType.APPLICATION_XML, representation);

        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource@Put took " + timer.getElapsedTime() + " milliseconds");
        }

        return result;
    }
    
    @Delete("xml")
    public Representation deleteXML() throws ResourceException {
        Representation		result = null;

        Stopwatch timer = new Stopwatch();
        timer.start();
        
        result = deleteProfile(MediaType.APPLICATION_XML);

        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource@Delete took " + timer.getElapsedTime() + " milliseconds");
        }

        return result;
    }
    
    /**
     * The id is read outside the try, but its UUID parsing happens inside, so a malformed id
     * answers 500. A false result from the manager answers 404 with an error body, and any other
     * exception answers 500.
     */
    protected Representation deleteProfile(MediaType mediaType) throws ResourceException {
        Representation p_Response = null;
        String profileID = this.getReference().getLastSegment();

        Stopwatch timer = new Stopwatch();
        timer.start();

        Logger.getLogger(ProfileResource.class.getName()).log(Level.FINE, "DELETE:{0} {1}", new Object[]{mediaType.getName(), getReference()});
        try {
            boolean removed = removeProfile(UUID.fromString(profileID));
            if (!removed) {
                //Setup to return an error response to the client indicating profile was not found.
                p_Response = createErrorResponse(mediaType, Status.CLIENT_ERROR_NOT_FOUND, "Profile: \"" + profileID + "\" not found.");
            } else {
                // On success there is no entity, so the explicit 204 No Content status is all the
                // client receives.
                p_Response = null;
                setStatus(Status.SUCCESS_NO_CONTENT);
            }
        } catch (Throwable t) {
            p_Response = createErrorResponse(mediaType, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
        }
        
        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource.deleteProfile took " + timer.getElapsedTime() + " milliseconds");
        }

        return p_Response;
    }

    /**
     * Fetches the profile manager from the application on each call; the timer stops before
     * manager.updateProfile runs, so the printed time covers only that lookup. putProfile maps a
     * false result to 409 Conflict.
     */
    protected boolean updateProfile(ProfileInfo profile) {

        Stopwatch timer = new Stopwatch();
        timer.start();

        DMFServiceApplication	app = (DMFServiceApplication)this.getApplication();
        IProfileManager	manager = app.getProfileManager();

        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource.updateProfile took " + timer.getElapsedTime() + " milliseconds");
        }

        return manager.updateProfile(profile);
    }
    
    /**
     * createResponse treats a null result from manager.getProfile as not found and answers 404.
     */
    protected ProfileInfo findProfile(UUID profileID)
    {
        Stopwatch timer = new Stopwatch();
        timer.start();

    	DMFServiceApplication	app = (DMFServiceApplication)this.getApplication();
        IProfileManager	manager = app.getProfileManager();

        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource.findProfile took " + timer.getElapsedTime() + " milliseconds");
        }

        return manager.getProfile(profileID);
    }

    /**
     * A false result from manager.removeProfile is what deleteProfile reports as 404.
     */
    protected boolean removeProfile(UUID profileID) {

        Stopwatch timer = new Stopwatch();
        timer.start();

        DMFServiceApplication	app = (DMFServiceApplication)this.getApplication();
        IProfileManager	manager = app.getProfileManager();

        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource.removeProfile took " + timer.getElapsedTime() + " milliseconds");
        }

        return manager.removeProfile(profileID);
    }

    /**
     * Chooses the body case by case: a null profile gives 404, a mediaType that is the
     * APPLICATION_JSON constant (compared by reference) uses XStream, and anything else is XML.
     * Marshalling the XML waits until the returned representation's write is called, so the time
     * printed below does not include it.
     */
    protected Representation createResponse(final MediaType mediaType, final ProfileInfo profile, String profileID) throws JAXBException
    {
        Stopwatch timer = new Stopwatch();
        timer.start();

        Representation response = null;
        if( profile == null )
        {
            response = createErrorResponse(mediaType, Status.CLIENT_ERROR_NOT_FOUND, "Profile: \"" + profileID + "\" not found.");
        }
        else if( mediaType == MediaType.APPLICATION_JSON){
            response = new XstreamRepresentation(mediaType, profile);
        }
        else { //Try XML - Most Generic Representation.
            response = new OutputRepresentation(MediaType.APPLICATION_XML) {
                @Override
                public void write(OutputStream os) throws IOException {
                    // Each encoding in turn marshals into a fresh in-memory buffer, and only a
                    // complete document is copied to the client stream, so a failed attempt writes
                    // nothing partial. The first success clears errMessage and ends the loop. If
                    // every encoding fails, only the last error is logged and the body is empty;
                    // an unknown encoding name throws an IOException from OutputStreamWriter,
                    // which this catch does not handle.
                    String errMessage = "";

                    for (String encoding : DMFServiceApplication.getEncodings()) {
                        try {
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            Writer out = new OutputStreamWriter(buffer, encoding);
                            JAXBContext jaxbContext = JAXBContext.newInstance(ProfileInfo.class);
                            Marshaller marshaller = jaxbContext.createMarshaller();
                            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                            marshaller.marshal(profile, out);
                            out.flush();
                            buffer.writeTo(os);
                            errMessage = "";
                            break;
                        } catch (JAXBException ex) {
                            errMessage = String.format("Error serializing profile: %s", ex.getLocalizedMessage());
                        }
                    }
                    if (!errMessage.isEmpty()) {
                        Logger.getLogger(ProfileResource.class.getName()).log(Level.SEVERE, errMessage);
                    }
                }
            };
        }        

        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource.createResponse took " + timer.getElapsedTime() + " milliseconds");
        }

        return response;
    }

    /**
     * Sets the status first, then joins the reason phrase, a colon and the message, using the
     * status description when message is null. For example, a 404 with the message Profile: "x"
     * not found. gives "Not Found: Profile: "x" not found." in a ProfileError with code 404,
     * serialised by XStream in the requested media type.
     */
    protected Representation createErrorResponse(final MediaType media, final Status status, final String message)
    {
        setStatus(status);

        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);

        ProfileError e = new ProfileError(status.getCode(), sb.toString());

        return new XstreamRepresentation(media, e);
    }
    
    /**
     * Parses the body, checks that its profileGUID matches the URL, then asks the manager to
     * update. A body that no encoding parses gives 500, a null GUID 404, a GUID that differs from
     * the URL 400, a false update 409 and success 204 with no body; the early returns skip the
     * timing print.
     */
    protected Representation putProfile( MediaType mediaType, final XstreamRepresentation representation) {
        Representation	response = null;

        Stopwatch timer = new Stopwatch();
        timer.start();

        try {
            // The value is not kept; the URL id is read again for the comparison further down.
            this.getReference().getLastSegment();
            
            XstreamConverter converter = new XstreamConverter();

            ProfileInfo profile = null;
            try {
                JAXBContext jaxbContext = JAXBContext.newInstance(ProfileInfo.class);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                
                // The body is read once and each encoding parses it from the start. Any
                // exception, not only a JAXB one, moves on to the next encoding.
                byte[] body = representation.getStream().readAllBytes();
                for (String encoding : DMFServiceApplication.getEncodings()) {
                    try {
                        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(body), encoding);
                        // Parse without resolving external entities or DTDs.
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        spf.setNamespaceAware(true);
                        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        SAXSource source = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(reader));
                        profile = (ProfileInfo) unmarshaller.unmarshal(source);
                        break;
                    } catch (Exception ex) {
                        // try the next encoding
                    }
                }
                // When no encoding parsed the body, this plain Exception passes the JAXBException
                // catch and reaches the outer Throwable catch; its message is null, so the 500
                // text falls back to the status description.
                if (profile == null) {
                    throw new Exception();
                }
            } catch (JAXBException ex) {
                // Only JAXB context or unmarshaller creation failures arrive here, because the
                // loop above already absorbs parse errors for each encoding.
                Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.SEVERE, "Error deserializing profile: {0}", ex.getLocalizedMessage());
                return createErrorResponse(MediaType.APPLICATION_XML, Status.SERVER_ERROR_INTERNAL, "Error deserializing profile: " + ex.getLocalizedMessage());
            }
            
            // The id comes from the body and must match the URL. A profile without a detail section
            // throws here and answers 500.
            UUID profileID = profile.getProfileDetail().getProfileGUID();

            // A null GUID is answered as 404, and the text shows the id as null.
            if( profileID == null)
            {
                Logger.getLogger(ProfileResource.class.getName()).log(Level.SEVERE, "Profile: \"{0}\" not found.", profileID);
                response = createErrorResponse( mediaType, Status.CLIENT_ERROR_NOT_FOUND, "Profile: \"" + profileID + "\" not found.");
                return response;
            }
            // A malformed URL segment makes UUID.fromString throw, and the outer catch answers
            // 500.
            if (!profileID.equals(UUID.fromString(this.getReference().getLastSegment())))
            {
                return createErrorResponse( mediaType, Status.CLIENT_ERROR_BAD_REQUEST, "Profile: URI-ID does not match contents profileGUID " + profileID);
            }
            Logger.getLogger(ProfileResource.class.getName()).log(Level.INFO, "PUT:{0} {1}, {2}, {3}", new Object[]{mediaType.getName(), profileID, profile.getProfileDetail().getProfileName(), profile.getProfileDetail().getProfileGUID()});

            boolean updated = updateProfile(profile);
            if( !updated )
            {
                response = createErrorResponse( mediaType, Status.CLIENT_ERROR_CONFLICT, "Profile: \"" + profileID + "\" not updated.");
            }
            else {
                response = null;
                setStatus(Status.SUCCESS_NO_CONTENT);
            }
        }
        catch (Throwable t) {
            Logger.getLogger(ProfileResource.class.getName()).log(Level.SEVERE, "EXCEPTION: ", t);
            response = createErrorResponse(mediaType, Status.SERVER_ERROR_INTERNAL, t.getLocalizedMessage());
        }

        timer.stop();
        if(((DMFServiceApplication)getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
        	System.out.println("ProfileResource.putProfile took " + timer.getElapsedTime() + " milliseconds");
        }

        return response;

    }
}
