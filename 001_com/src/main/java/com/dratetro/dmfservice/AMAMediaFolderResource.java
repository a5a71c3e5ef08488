package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IAMAMediaFolderManager;
import com.dratetro.dmfengine.appdata.OutputAMAFile;
import com.dratetro.dmfengine.appdata.OutputAMAFiles;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolderError;
import com.dratetro.dmfengine.appdata.amamediafolder.OutputReadyResponse;
import com.dratetro.dmfengine.util.Stopwatch;

import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamConverter;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

public class AMAMediaFolderResource extends ServerResource {
    private static final Random rn = new Random();
    /**
     * Handle GET request.
     *
     * @return An xml representation of the AMA media folder
     * @throws ResourceException
     */
    @Get("xml")
    public Representation representXML() throws ResourceException {
        if (!((DMFServiceApplication)this.getApplication()).isAuthorized())
        {
            return createErrorResponse(MediaType.APPLICATION_XML,
                            Status.CLIENT_ERROR_UNAUTHORIZED,
                            "Valid Avid license is not available.");         
        }
        Representation result=null;
        Stopwatch timer = new Stopwatch();
        timer.start();        

        result= getRepresentation(MediaType.APPLICATION_XML);

        timer.stop();
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource@Get took " + timer.getElapsedTime() + " milliseconds");
        return result;
    }
    /**
     * Gets the Representation based on the found AMA media folder and requested
     * ContentType. If ID is not found or any other error occurs, will send
     * back an error response instead.
     *
     * @param mediaType The requested media type.
     * @return The resulting representation.
     */
    protected Representation getRepresentation(MediaType mediaType) {
        Representation response;
        try {
            if (!((DMFServiceApplication)this.getApplication()).isAuthorized())
            {
                response = createErrorResponse(mediaType,
                        Status.CLIENT_ERROR_UNAUTHORIZED,
                        "Valid Avid license is not available.");         
                return response;
            }
            Stopwatch timer = new Stopwatch();
            timer.start();              
            String amaMediaFolderID;
            amaMediaFolderID = getReference().getLastSegment();
            
            Logger.getLogger(AMAMediaFolderResource.class.getName())
                    .log(Level.FINER, "GET:{0} {1}",
                            new Object[]{mediaType.getName(), getReference()});            
            AMAMediaFolder amaMediaFolder = findAMAMediaFolder(
                    UUID.fromString(amaMediaFolderID));
            Form queryParams = getReference().getQueryAsForm();
            String level = queryParams.getFirstValue("level");
            if (level != null && level.equals("outputready"))
            {
                if (amaMediaFolder == null)
                    return createErrorResponse(mediaType, Status.CLIENT_ERROR_NOT_FOUND,
                            "AMAMediaFolder: \"" + amaMediaFolderID + "\" not found.");
                OutputAMAFiles files = amaMediaFolder.getOutputAMAFiles(true);
                boolean isOutputReady=false;
                if (files != null)
                synchronized(files.getLock())
                {
                    isOutputReady = files
                            .getOutputAMAFiles().size()>0;
                    if (isOutputReady){
                        for (OutputAMAFile oneFile : files.getOutputAMAFiles())
                            Logger.getLogger(AMAMediaFolderResource.class.getName())
                                .log(Level.FINE,
                                    "returning output ready for dmf id:{0}, {1}",
                                    new Object[]{amaMediaFolder.getId().toString(),
                                        oneFile.getFileName()});
                    }
                }
                response = new XstreamRepresentation(mediaType, 
                                       new OutputReadyResponse(getURINoQuery(),
                                              isOutputReady));
                
            }
            else
                response = createResponse(mediaType, amaMediaFolder, amaMediaFolderID);          
            timer.stop();
            if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
                System.out.println("AMAMediaFolderResource.getRepresentation took " + timer.getElapsedTime() + " milliseconds");            
        } catch (Throwable t) {
            Logger.getLogger(AMAMediaFolderResource.class.getName())
                    .log(Level.SEVERE, "Caught Exception: {0}", t.getMessage());
            response = createErrorResponse(mediaType,
                    Status.SERVER_ERROR_INTERNAL,
                    t.getLocalizedMessage());
        }        
        return response;
    } 
    /**
     * Returns the AMA Media Folder URI from the URI in the original GET request.
     * This is called if ?level=outputready query was used. We have to strip off
     * the query and return the other parts
     * @return           the AMA media folder URI without the query
     */
    protected String getURINoQuery() {
        String uriFromReference = getReference().toString();
        // if there was a query involved, it is cut off the folder URI

        if (uriFromReference.contains("?"))
            uriFromReference = uriFromReference.substring(0,
                    uriFromReference.indexOf("?"));
        return uriFromReference;
    }    
    /**
     * Handles a PUT request, sent in XML.
     *
     * @param representation AMA media folder xml
     * @returns an http response, ok,error, etc.
     */
    @Put("xml")
    public Representation putXML(XstreamRepresentation representation)
            throws ResourceException {
        if (!((DMFServiceApplication)this.getApplication()).isAuthorized())
        {
            return createErrorResponse(MediaType.APPLICATION_XML,
                            Status.CLIENT_ERROR_UNAUTHORIZED,
                            "Valid Avid license is not available.");
        }
        Representation result=null;
        Stopwatch timer = new Stopwatch();
        timer.start();        
        result= putAMAMediaFolder(MediaType.APPLICATION_XML, representation);
        timer.stop();
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource@Put took " + timer.getElapsedTime() + " milliseconds");
        return result;
    }
    /**
     * Handles a PUT request, sent in JSON.
     *
     * @param representation AMA media folder representation
     * @returns an http response, ok,error, etc.
     */
    @Put("json")
    public Representation putJSON(XstreamRepresentation representation)
            throws ResourceException {
        if (!((DMFServiceApplication)this.getApplication()).isAuthorized())
        {
            return createErrorResponse(MediaType.APPLICATION_JSON,
                            Status.CLIENT_ERROR_UNAUTHORIZED,
                            "Valid Avid license is not available.");
        }
        
        return putAMAMediaFolder(MediaType.APPLICATION_JSON, representation);
    }
    /**
     * Performs a DELETE on the found AMA media folder.
     *
     * @return null on success, otherwise an xml error representation
     * @throws ResourceException
     */
    @Delete("xml")
    public Representation deleteXML() throws ResourceException {
        
        if (!((DMFServiceApplication)this.getApplication()).isAuthorized())
        {
            return createErrorResponse(MediaType.APPLICATION_XML,
                            Status.CLIENT_ERROR_UNAUTHORIZED,
                            "Valid Avid license is not available.");
        }
        Representation result=null;
        Stopwatch timer = new Stopwatch();
        timer.start();        
        result = deleteAMAMediaFolder(MediaType.APPLICATION_XML);
        timer.stop();
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource@Delete took " + timer.getElapsedTime() + " milliseconds");
        return result;        
    }
    /**
     * Deletes the AMA media folder named by the request URI.
     *
     * @param mediaType The requested media type.
     */
    protected Representation deleteAMAMediaFolder(MediaType mediaType)
            throws ResourceException {
        Stopwatch timer = new Stopwatch();
        timer.start();                
        Representation response = null;
        String amaMediaFolderID;

        amaMediaFolderID = getReference().getLastSegment();
        Logger.getLogger(AMAMediaFolderResource.class.getName())
                .log(Level.FINE, "DELETE:{0} {1}",
                new Object[]{mediaType.getName(), getReference()});        

        try {
            boolean removed = removeAMAMediaFolder(UUID.fromString(
                    amaMediaFolderID));
            if (!removed) {
                response = createErrorResponse(mediaType,
                        Status.CLIENT_ERROR_NOT_FOUND,
                        "AMAMediaFolder: \"" + amaMediaFolderID + "\" not found.");
            } else {
                response = null;
                setStatus(Status.SUCCESS_NO_CONTENT);    
            }
        } catch (Throwable t) {
            response = createErrorResponse(mediaType,
                    Status.SERVER_ERROR_INTERNAL,
                    t.getLocalizedMessage());
        }     
        timer.stop();
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource.deleteAMAMediaFolder took " + timer.getElapsedTime() + " milliseconds");                
        return response;        
    }    

    /**
     * Updates the AMAMediaFolder.
     *
     * @param amaMediaFolder The AMAMediaFolder.
     * @param reprocess      If the folder should be reprocessed, regardless of the state.
     * @return boolean.
     */
    protected boolean updateAMAMediaFolder(AMAMediaFolder amaMediaFolder, 
            boolean reprocess) {
          Stopwatch timer = new Stopwatch();
        timer.start();        
        DMFServiceApplication app
                = (DMFServiceApplication) getApplication();
        IAMAMediaFolderManager manager 
                = app.getAMAMediaFolderManager();
       
        timer.stop();    

        return manager.updateAMAMediaFolder(amaMediaFolder,reprocess);
    }  
    /**
     * Returns an AMA Media Folder from the manager.
     *
     * @param amaMediaFolderID ID of the AMAMediaFolder.
     * @return An AMAMediaFolder.
     */
    protected AMAMediaFolder findAMAMediaFolder(UUID amaMediaFolderID) {
          Stopwatch timer = new Stopwatch();
        timer.start();        
        DMFServiceApplication app
                = (DMFServiceApplication) getApplication();
        IAMAMediaFolderManager manager 
                = app.getAMAMediaFolderManager();
       
        timer.stop();    
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource.findAMAMediaFolder took " + timer.getElapsedTime() + " milliseconds");
        return manager.getAMAMediaFolder(amaMediaFolderID);
    }   
    
    /**
     * Removes the given AMA media folder through the manager.
     *
     * @param amaMediaFolderID The AMAMediaFolder ID.
     * @return If the AMAMediaFolder was removed.
     */
    protected boolean removeAMAMediaFolder(UUID amaMediaFolderID) {
        Stopwatch timer = new Stopwatch();
        timer.start();        
        DMFServiceApplication app
                = (DMFServiceApplication) getApplication(); 
        IAMAMediaFolderManager manager 
                = app.getAMAMediaFolderManager();
       
        timer.stop();    
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource.removeAMAMediaFolder took " + timer.getElapsedTime() + " milliseconds");
        return manager.removeAMAMediaFolder(amaMediaFolderID);        
    }
     
    /**
     * Tries to convert an AMA media folder to a Representation of the requested
     * media type. Returns an error if it is not found.
     *
     * @param mediaType The requested media type.
     * @param amaMediaFolder    The AMAMediaFolder resource.
     * @param amaMediaFolderID  The AMAMediaFolder Id.
     * @return The resulting representation.
     */
    protected Representation createResponse(MediaType mediaType, 
                                            AMAMediaFolder amaMediaFolder,
                                            String amaMediaFolderID) {
        Representation response = null;
        Stopwatch timer = new Stopwatch();
        timer.start();          
        if (amaMediaFolder == null) {
            response = createErrorResponse(mediaType,
                    Status.CLIENT_ERROR_NOT_FOUND,
                    "AMAMediaFolder: \"" + amaMediaFolderID + "\" not found.");
        } else {
            response = new XstreamRepresentation(mediaType, amaMediaFolder);
        }
        timer.stop();     
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource.createResponse took " + timer.getElapsedTime() + " milliseconds");        
        return response;
    }  
    /**
     * Tries to convert an AMA media folder to a Representation of the requested
     * media type. Returns an error if it is not found.
     *
     * @param mediaType The requested media type.
     * @param amaMediaFolder    The AMAMediaFolder resource.
     * @param amaMediaFolderID  The AMAMediaFolder Id.
     * @return The resulting representation.
     */
    protected Representation createOutputReadyResponse(MediaType mediaType, 
                                            AMAMediaFolder amaMediaFolder,
                                            String amaMediaFolderID) {
        Representation response = null;
        Stopwatch timer = new Stopwatch();
        timer.start();          
        if (amaMediaFolder == null) {
            response = createErrorResponse(mediaType,
                    Status.CLIENT_ERROR_NOT_FOUND,
                    "AMAMediaFolder: \"" + amaMediaFolderID + "\" not found.");
        } else {
            response = new XstreamRepresentation(mediaType, amaMediaFolder);
        }
        timer.stop();     
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource.createOutputReadyResponse took " +
                    timer.getElapsedTime() + " milliseconds");        
        return response;
    }    
    /**
     * Sets the response status and generates a xml representation of the error.
     *
     * @param media The media type the error is generated in.
     * @param status The error status.
     * @param message The error message (optional).
     * @return The generated representation.
     */
    protected Representation createErrorResponse(MediaType media,
            Status status, String message) {
        setStatus(status);
        StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
        sb.append(message == null ? status.getDescription() : message);
        AMAMediaFolderError e = new AMAMediaFolderError(status.getCode(), sb.toString());
        
        return new XstreamRepresentation(media, e);
    }
    /**
     * Tries to update a AMAMediaFolder resource. Returns an error if it fails.
     *
     * @param mediaType The requested media type.
     * @param representation The AMAMediaFolder resource.
     * @return The resulting representation.
     */
    protected Representation putAMAMediaFolder(MediaType mediaType,
            XstreamRepresentation representation) {
        Representation response;
        AMAMediaFolder folder;
        UUID folderID, URIfolderID;
        
        Stopwatch timer = new Stopwatch();
        timer.start();                 
        try {
            
            URIfolderID = UUID.fromString(getReference().getLastSegment());
            XstreamConverter converter = new XstreamConverter();
            folder = converter.toObject(representation, 
                    AMAMediaFolder.class, this);
            folderID=folder.getId();
            if (folderID != null && !URIfolderID.equals(folderID))
            {
                Logger.getLogger(AMAMediaFolderResource.class.getName())
                    .log(Level.SEVERE,
                    "AMAMediaFolder: URI-ID \"{0}\" does not match contents folderID {1}",
                    new Object[]{URIfolderID, folderID});
                return createErrorResponse(mediaType, Status.CLIENT_ERROR_BAD_REQUEST,
                        "AMAMediaFolder: URI-ID \"" + URIfolderID + "\" does not match contents folderID " + folderID);
            }
            if (folderID == null) {
                Logger.getLogger(AMAMediaFolderResource.class.getName())
                        .log(Level.SEVERE, "AMAMediaFolder: \"{0}\" not found.",
                        folderID);
                response = createErrorResponse(mediaType,
                        Status.CLIENT_ERROR_NOT_FOUND,
                        "AMAMediaFolder: \"" + folderID + "\" not found.");
                return response;
            }   
            /*
             * Carry over the state kept by the existing folder,
             * including its OutputAMAFiles, so none of it is lost.
             */
            AMAMediaFolder oldFolder = findAMAMediaFolder(folder.getId());
            if (oldFolder != null)
            {
                folder.setDelayProWhenEnabled(oldFolder.isDelayProWhenEnabled());
                folder.setVolumeName(oldFolder.getVolumeName());
                folder.setOutputAMAFiles(oldFolder.getOutputAMAFiles(false));
                folder.setIsVolume(oldFolder.isVolume());
            }

            Logger.getLogger(AMAMediaFolderResource.class.getName())
                    .log(Level.INFO, "PUT:{0} {1}, {2}, {3}",
                            new Object[]{mediaType.getName(), folderID, 
                                folder.getPath(), folder.getProfileID()});
            boolean reprocess=false;            
            Form queryParams = getReference().getQueryAsForm();
            /*
             * Clear the delay process flag; a reprocess request on a
             * disabled folder sets it again so the folder is processed
             * once it is enabled.
             */
             
            boolean oldDelayProcess = folder.isDelayProWhenEnabled();
            folder.setDelayProWhenEnabled(false);
            
            String level = queryParams.getFirstValue("reprocess");
            if (level != null && level.equals("true"))
            {
                // reprocessing was requested
                
                if(!folder.getEnabled())
                    folder.setDelayProWhenEnabled(true);
                else
                {
                    reprocess=true;
                    Logger.getLogger(AMAMediaFolderResource.class.getName()).log(
                            Level.INFO, "AMAMediaFolder: \"{0}\" force reprocessing",
                                    folderID);
                }
            }
            else if(folder.getEnabled() && oldDelayProcess){
                reprocess=true;
                Logger.getLogger(AMAMediaFolderResource.class.getName()).log(Level.INFO, "AMAMediaFolder: \"{0}\" try reprocessing",
                        folderID);
            
            }
            boolean updated = updateAMAMediaFolder(folder,reprocess);
            
            if (!updated) {
                response = createErrorResponse(mediaType,
                        Status.CLIENT_ERROR_CONFLICT, "AMAMediaFolder: \"" + folderID + "\" not updated.");
            } else {
                response = null;
                setStatus(Status.SUCCESS_NO_CONTENT);            
            }
        } catch (Throwable t) {
            Logger.getLogger(AMAMediaFolderResource.class.getName())
                    .log(Level.SEVERE, "EXCEPTION: ", t);
            
            response = createErrorResponse(mediaType,
                    Status.SERVER_ERROR_INTERNAL,
                    t.getLocalizedMessage());
        }      
        timer.stop();
        if (((DMFServiceApplication)this.getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true"))
            System.out.println("AMAMediaFolderResource.putAMAMediaFolder took " + timer.getElapsedTime() + " milliseconds");         
        return response;
    }    
    
}
