/*
 * Accepts a device status document by POST, registers it with the application's watch manager and
 * returns it re-serialized. postXML checks authorization, reads the request body as text and times
 * the call to postStatus. postStatus deserializes the body with JAXB, registers the status, then
 * serializes it again for the reply. Every failure goes through createErrorResponse, which sets
 * the HTTP status and returns an XStream-serialized DeviceStatusError. Timings are printed to the
 * console only when the application property "consoleperformance" equals "true".
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.appdata.amamediafolder.DeviceStatus;
import com.dratetro.dmfengine.appdata.amamediafolder.DeviceStatusError;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfengine.util.Stopwatch;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

public class AllAMADeviceStatusResource extends ServerResource {
    
    @Inject private IResourceManager rm = null;
    /**
     * Handle POST request with a Device Status in the entity body
     *
     * @return A string representation of the device status xml
     * @throws ResourceException
     */
    @Post("xml")
    public Representation postXML(XstreamRepresentation representation) throws ResourceException {
        // The license check runs before the body is read, so an unauthorized request gets a 401
        // and this method never reads its entity.
        if (!((DMFServiceApplication) this.getApplication()).isAuthorized()) {
            return createErrorResponse(MediaType.APPLICATION_XML,
                    Status.CLIENT_ERROR_UNAUTHORIZED,
                    "Valid Avid license is not available.");
        }
        Representation result = null;
        String xmlInput = "";
        // A read failure ends the request here with a 500, instead of passing the empty default
        // string on to postStatus.
        try {
            xmlInput = representation.getText();            
        } catch (IOException ex) {
            Logger.getLogger(AllAMADeviceStatusResource.class.getName()).log(Level.SEVERE,
                    "Cannot get DeviceStatus URL: {0}", ex.getMessage());
            return createErrorResponse(MediaType.APPLICATION_XML,
                    Status.SERVER_ERROR_INTERNAL,
                    "Cannot read device status request: " + ex.getMessage());
        }
        // The timer covers only postStatus, not the body read above it.
        Stopwatch timer = new Stopwatch();
        timer.start();
        result = postStatus(MediaType.APPLICATION_XML, xmlInput);
        timer.stop();
        if (((DMFServiceApplication) this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
            System.out.println("AllAMADeviceStatusResource@Post took " + timer.getElapsedTime() + " milliseconds");
        }
        return result;
    }     

    /**
     * Posts the amamediadevicestatus
     *
     * @param mediaType The requested media type.
     * @param xmlInput  string containing the xml for the status
     *
     * @return The resulting representation.
     */
    protected Representation postStatus(MediaType mediaType, String xmlInput) {
        Representation response = null;      
        DeviceStatus status = null;
        final Stopwatch timer = new Stopwatch();
        timer.start();
        Logger.getLogger(AllAMADeviceStatusResource.class.getName())
                .log(Level.INFO, "POST:{0} {1}",
                        new Object[]{mediaType.getName(), xmlInput});
        try {
           status = DeviceStatus.JAXBDeserialize(xmlInput);            
           // A null result from deserialization is answered with a 500. Exceptions thrown while
           // parsing are not handled here; they reach the Throwable catch below.
           if (null == status){
               Logger.getLogger(AllAMADeviceStatusResource.class.getName())
                    .log(Level.SEVERE, "Error deserializing device status");
                response = createErrorResponse(MediaType.APPLICATION_XML,
                        Status.SERVER_ERROR_INTERNAL,
                        "Error deserializing device status");
                return response;   
           }
           ((DMFServiceApplication)this.getApplication()).getWatchManager().registerDeviceStatus(status);
           String serializedStatus = status.JAXBSerialize();
           // The reply echoes the status as JAXB writes it back out, not the raw input, so the
           // client sees the form the service actually parsed. A null or empty serialization
           // counts as a failure.
           if (null == serializedStatus || serializedStatus.isEmpty()){
                Logger.getLogger(AllAMADeviceStatusResource.class.getName())
                            .log(Level.SEVERE, "Error serializing profile");
                        response = createErrorResponse(MediaType.APPLICATION_XML,
                                Status.SERVER_ERROR_INTERNAL,
                                "Error serializing profile");
                        return response;                  
           }
           // setStatus is not called on this path, so the response keeps the status Restlet
           // assigns by default for a successful request.
           response = new StringRepresentation(serializedStatus);
        }catch (Throwable t) {
            t.printStackTrace();
            Logger.getLogger(AllProfileURIsResource.class.getName())
                    .log(Level.SEVERE, "POST to " + getReference() + " FAILED: "
                            + t.getMessage(), t);
            response = createErrorResponse(mediaType,
                    Status.SERVER_ERROR_INTERNAL,
                    t.getLocalizedMessage());
        }
        timer.stop();
        if (((DMFServiceApplication) this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
            System.out.println("AllAMADeviceStatusResource.postStatus took " +
                    timer.getElapsedTime() + " milliseconds");
        }
        return response;
    }   
    
    /**
     * Sets the response status and generates a xml representation of the error.
     *
     * @param mediaType The requested media type (not used).
     * @param status The error status.
     * @param message The error message (optional).
     * @return The generated representation.
     */
    protected Representation createErrorResponse(MediaType mediaType,
            Status status, String message) {
        // The status is set before the body is built so that the error code reaches the client.
        // The text is "reason phrase: message". For example, status 401 with the license message
        // gives "Unauthorized: Valid Avid license is not available.". A null message falls back to
        // the status description.
        setStatus(status);
        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);
        DeviceStatusError e = new DeviceStatusError(status.getCode(),
                                                    sb.toString());
        Logger.getLogger(AllAMADeviceStatusResource.class.getName()).log(Level.INFO,
            "ERROR: \n{0}\n{1}\n", new Object[]{status,sb});
        // The mediaType argument is not passed to the representation, so every error body is built
        // the same way whatever type the caller asked for.
        return new XstreamRepresentation(e);
    }    
}
