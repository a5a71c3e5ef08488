/*
 * Serves the collection of media folders over HTTP. GET lists every folder known to the
 * application's media folder manager in one of three forms, chosen by the level query value: bare
 * URIs, full folder objects, or URIs paired with a readiness flag. POST unmarshals one folder from
 * the request body, registers it with that manager and answers 201 with the new folder's URI. Both
 * handlers check the application's authorization flag first and return a 401 error body before
 * doing any other work. XML output is produced by JAXB inside deferred OutputRepresentation
 * writers that try each configured encoding in turn.
 */
package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IAMAMediaFolderManager;
import com.dratetro.dmfengine.appdata.OutputAMAFiles;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolder;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolderError;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolderRequest;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolderURI;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolderURIs;
import com.dratetro.dmfengine.appdata.amamediafolder.AMAMediaFolders;
import com.dratetro.dmfengine.appdata.amamediafolder.OutputReadyFolder;
import com.dratetro.dmfengine.appdata.amamediafolder.OutputReadyResponse;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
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
import javax.xml.stream.XMLStreamReader;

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

public class AllAMAMediaFolderURIsResource extends ServerResource
{

	private static final Random rn = new Random();
	/**
	 * Injected by Guice; read only when a POST arrives in maintenance mode, to look up the
	 * localized error text.
	 */
	@Inject 
	private IResourceManager rm = null;
	/**
	 * Picks one of three writers from the level query parameter: "detail" gives full folder
	 * objects, "outputready" gives URI and readiness pairs, and any other value or none gives bare
	 * URIs. The matching list is built only when Restlet later calls write. The stopwatch here
	 * therefore measures only choosing the writer, not gathering or serializing the data.
	 */
	@Get("xml")
	public Representation representXML()
	{
		// Authorization is checked before the query is read, so an unlicensed request never
		// reaches the save step below.
		if (!((DMFServiceApplication) getApplication()).isAuthorized()) {
			return createErrorResponse(MediaType.APPLICATION_XML,Status.CLIENT_ERROR_UNAUTHORIZED,"Valid Avid license is not available.");
		}
		Representation result = null;
		Stopwatch timer = new Stopwatch();
		timer.start();
		Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.FINER, "GET:{0} {1}", new Object[]{MediaType.APPLICATION_XML.getName(), getReference()});
		Form queryParams = getReference().getQueryAsForm();
		String level = queryParams.getFirstValue("level");
		if (level != null && level.equals("detail")){
			result = new OutputRepresentation(MediaType.APPLICATION_XML){
				@Override
				public void write(OutputStream os) throws IOException {
					String errorMessage = "";
					// Each attempt marshals into a fresh in-memory buffer and copies it to the
					// client only on success. A JAXBException part way through therefore leaves
					// nothing half-written on the response stream, and the next encoding starts
					// clean. The break stops at the first encoding that works.
					for (String encoding : DMFServiceApplication.getEncodings()) {
						try {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							Writer out = new OutputStreamWriter(buffer, encoding);
							JAXBContext jaxbContext = JAXBContext.newInstance(AMAMediaFolders.class);
							Marshaller marshaller = jaxbContext.createMarshaller();
							marshaller.setProperty("jaxb.formatted.output",Boolean.TRUE);
							marshaller.marshal(getListDetail(), out);
							out.flush();
							buffer.writeTo(os);
							errorMessage = "";
							break;
						}
						catch (JAXBException ex) {
							errorMessage = String.format("Error serializing media folder: %s",ex.getLocalizedMessage());
						}
					}
					// Non-empty here only when every encoding failed; the error is only logged, so
					// the client receives an empty body.
					if (!errorMessage.isEmpty()) {
						Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.SEVERE,errorMessage);
					}
				}
			};
		}else if(level != null && level.equals("outputready")){
			// Same encoding retry as the detail writer, marshalling the OutputReadyResponse built
			// by getListOutputReady.
			result = new OutputRepresentation(MediaType.APPLICATION_XML){
				@Override
				public void write(OutputStream os) throws IOException {
					String errorMessage = "";
					for (String encoding : DMFServiceApplication.getEncodings()) {
						try {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							Writer out = new OutputStreamWriter(buffer, encoding);
							JAXBContext jaxbContext = JAXBContext.newInstance(OutputReadyResponse.class);
							Marshaller marshaller = jaxbContext.createMarshaller();
							marshaller.setProperty("jaxb.formatted.output",Boolean.TRUE);
							marshaller.marshal(getListOutputReady(), out);
							out.flush();
							buffer.writeTo(os);
							errorMessage = "";
							break;
						}
						catch (JAXBException ex) {
							errorMessage = String.format("Error serializing media folder: %s",ex.getLocalizedMessage());
						}
					}
					if (!errorMessage.isEmpty()) {
						Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.SEVERE,errorMessage);
					}
				}
			};
		}else{
			// Default branch: the same retry loop over the URI-only list from getList.
			result = new OutputRepresentation(MediaType.APPLICATION_XML){
				@Override
				public void write(OutputStream os) throws IOException {
					String errorMessage = "";
					for (String encoding : DMFServiceApplication.getEncodings()) {
						try {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							Writer out = new OutputStreamWriter(buffer, encoding);
							JAXBContext jaxbContext = JAXBContext.newInstance(AMAMediaFolderURIs.class);
							Marshaller marshaller = jaxbContext.createMarshaller();
							marshaller.setProperty("jaxb.formatted.output",Boolean.TRUE);
							marshaller.marshal(getList(), out);
							out.flush();
							buffer.writeTo(os);
							errorMessage = "";
							break;
						}
						catch (JAXBException ex) {
							errorMessage = String.format("Error serializing media folder: %s",ex.getLocalizedMessage());
						}
					}
					if (!errorMessage.isEmpty()) {
						Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.SEVERE,errorMessage);
					}
				}
			};

		}
		
		// Only the exact value "true" saves the watch manager's file store. The save runs
		// synchronously here, before Restlet writes the response body.
		String savestore = queryParams.getFirstValue("save");
		if ((savestore!=null) && (savestore.equals("true"))) {
			((DMFServiceApplication) getApplication()).getWatchManager().getDmfFileStore().save();
		}
		timer.stop();
		// Timing is printed only when the consoleperformance property is exactly "true"; a missing
		// property defaults to "false".
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllAMAMediaFolderURIsResource@Get took " + timer.getElapsedTime() + " milliseconds");
		}
		return result;
	}
	/**
	 * Delegates to postAmaMediaFolder with APPLICATION_XML, so the JAXB parsing branch there is
	 * the one taken from this entry point.
	 */
	@Post("xml")
	public Representation postXML(XstreamRepresentation representation) throws ResourceException {
		if (!((DMFServiceApplication) getApplication()).isAuthorized()) {
			return createErrorResponse(MediaType.APPLICATION_XML,Status.CLIENT_ERROR_UNAUTHORIZED,"Valid Avid license is not available.");
		}
		Representation result = null;
		Stopwatch timer = new Stopwatch();
		timer.start();
		result = postAmaMediaFolder(MediaType.APPLICATION_XML, representation);
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllAMAMediaFolderURIsResource@Post took " + timer.getElapsedTime() + " milliseconds");
		}
		return result;
	}
	/**
	 * Turns a request body into a folder, registers it and builds the 201 answer. In maintenance
	 * mode, compared ignoring case, it answers 503 without reading the body. Any Throwable raised
	 * along the way, including one from the manager, becomes a 500 whose text is the throwable's
	 * localized message.
	 */
	protected Representation postAmaMediaFolder(MediaType mediaType,XstreamRepresentation representation) {

		representation.getMediaType();
		Representation response = null;
		AMAMediaFolder amaMediaFolder = null;

		Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.INFO, "POST:{0} {1}", new Object[]{mediaType.getName(), getReference()});
		try {
			Stopwatch timer = new Stopwatch();
			timer.start();
			DMFServiceApplication stpApp = (DMFServiceApplication) getApplication();
			ProcessMode mode = stpApp.getProcessMode();
			if (mode.getMode().equalsIgnoreCase("Maintenance")) {
				response = createErrorResponse(mediaType,Status.SERVER_ERROR_SERVICE_UNAVAILABLE,rm.getString("ERROR_IN_MAINTENANCE_MODE"));
			}
			else {
				// MediaType values are compared by reference here, so only the APPLICATION_JSON
				// constant itself selects the XStream branch.
				if (mediaType != MediaType.APPLICATION_JSON) {
					String errorMessage = "";
					// The body stream can only be consumed once, so it is read fully into memory
					// and each encoding attempt re-reads the same bytes from the start.
					byte[] body = representation.getStream().readAllBytes();
					for (String encoding : DMFServiceApplication.getEncodings()) {
						try {
							JAXBContext jaxbContext = JAXBContext.newInstance(AMAMediaFolderRequest.class);
							Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
							InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(body), encoding);
							// Parse without DTDs or external entities
							XMLInputFactory inputFactory = XMLInputFactory.newInstance();
							inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
							inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
							XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(reader);
							AMAMediaFolderRequest request = (AMAMediaFolderRequest)unmarshaller.unmarshal(xmlReader);
							amaMediaFolder = request.getAMAMediaFolder();
							errorMessage = "";
							break;
						}
						catch (JAXBException | XMLStreamException ex) {
							errorMessage = String.format("Error deserializing AmaMediaFolder: %s",ex.getLocalizedMessage());
						}
					}
					// All encodings failed: the client gets a 400 carrying the message from the
					// last attempt only.
					if (!errorMessage.isEmpty()) {
						Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.SEVERE,errorMessage);
						return createErrorResponse(mediaType,Status.CLIENT_ERROR_BAD_REQUEST,errorMessage);
					}
				}
				else {
					XstreamConverter converter = new XstreamConverter();
					amaMediaFolder = converter.toObject(representation, AMAMediaFolderRequest.class, this).getAMAMediaFolder();
				}
				// The folder is registered before its URI is built. If the request held no folder,
				// the null reaches the Throwable handler at getId at the latest, and the client
				// sees a 500.
				addAMAMediaFolder(amaMediaFolder);
				// Declared final so the anonymous writer below can capture it.
				final AMAMediaFolderURI amaMediaFolderURI = new AMAMediaFolderURI(getURIForAmaMediaFolder(amaMediaFolder.getId()));
				if (mediaType == MediaType.APPLICATION_JSON) {
					response = new XstreamRepresentation(mediaType,amaMediaFolderURI);
				}
				else {
					Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.WARNING, "Creat response: ");
					
					response = new OutputRepresentation(MediaType.APPLICATION_XML){
						@Override
						public void write(OutputStream os) throws IOException {
							String errorMessage = "";
							for (String encoding : DMFServiceApplication.getEncodings()) {
								try {
									ByteArrayOutputStream buffer = new ByteArrayOutputStream();
									Writer out = new OutputStreamWriter(buffer, encoding);
									JAXBContext jaxbContext = JAXBContext.newInstance(AMAMediaFolderURI.class);
									Marshaller marshaller = jaxbContext.createMarshaller();
									marshaller.setProperty("jaxb.formatted.output",Boolean.TRUE);
									marshaller.marshal(amaMediaFolderURI, out);
									out.flush();
									buffer.writeTo(os);
									errorMessage = "";
									break;
								}
								catch (JAXBException ex) {
									errorMessage = String.format("Error serializing AmaMediaFolder: %s",ex.getLocalizedMessage());
								}
							}
							if (!errorMessage.isEmpty()) {
								Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.SEVERE,errorMessage);
							}
						}
					};
				}
				// The Location header and the 201 status are set on both success paths, whichever
				// body format was chosen.
				setLocationRef(amaMediaFolderURI.getValue());
				setStatus(Status.SUCCESS_CREATED);

				timer.stop();
				if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
					System.out.println("AllAMAMediaFolderURIsResource.postprofile took " + timer.getElapsedTime() + " milliseconds");
				}
			}
		}
		catch (Throwable t) {
			Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.SEVERE, "POST to " + getReference() + " FAILED: " + t.getMessage(), t);
			response = createErrorResponse(mediaType,Status.SERVER_ERROR_INTERNAL,t.getLocalizedMessage());
		}
		return response;
	}
	/**
	 * Hands the folder to the application's media folder manager; any exception from the manager
	 * propagates to the catch in postAmaMediaFolder.
	 */
	protected void addAMAMediaFolder(AMAMediaFolder profile) throws Exception {

		Stopwatch timer = new Stopwatch();
		timer.start();
		DMFServiceApplication app = (DMFServiceApplication ) getApplication();
		IAMAMediaFolderManager folder_manager = app.getAMAMediaFolderManager();
		folder_manager.addAMAMediaFolder(profile);
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllAMAMediaFolderURIsResource.addAMAMediaFolder took " + timer.getElapsedTime() + " milliseconds");
		}
	}
	/**
	 * Builds the bare URI list with one entry per ID from the manager, in the iteration order of
	 * the returned set.
	 */
	protected AMAMediaFolderURIs getList() {
		Stopwatch timer = new Stopwatch();
		timer.start();
		DMFServiceApplication app = (DMFServiceApplication ) getApplication();
		IAMAMediaFolderManager amaMediaFolder_manager = app.getAMAMediaFolderManager();
		Set<UUID> folderIDs = amaMediaFolder_manager.getAMAMediaFolderIDs();
		AMAMediaFolderURIs result = new AMAMediaFolderURIs();
		for (UUID id : folderIDs) {
			result.addAMAMediaFolderURI(getURIForAmaMediaFolder(id));
		}
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllAMAMediaFolderURIsResource.getList took " + timer.getElapsedTime() + " milliseconds");
		}
		return result;
	}
	/**
	 * Fetches each folder by ID from the manager, so the response carries full folder objects
	 * instead of links.
	 */
	protected AMAMediaFolders getListDetail(){

		Stopwatch timer = new Stopwatch();
		timer.start();
		DMFServiceApplication app = (DMFServiceApplication ) getApplication();
		IAMAMediaFolderManager amaMediaFolder_manager = app.getAMAMediaFolderManager();
		Set<UUID> folderIDs = amaMediaFolder_manager.getAMAMediaFolderIDs();
		AMAMediaFolders result = new AMAMediaFolders();
		for (UUID id : folderIDs) {
			result.addFolder(amaMediaFolder_manager.getAMAMediaFolder(id));
		}
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllAMAMediaFolderURIsResource.getListDetail took " + timer.getElapsedTime() + " milliseconds");
		}
		return result;
	}
	/**
	 * Builds a folder URI from the current request reference with any query string cut off. For a
	 * request to /folders?level=detail and ID abc, the result is /folders/abc. Because it uses the
	 * request reference, both POST answers and GET lists point below whatever collection path the
	 * client called.
	 */
	protected String getURIForAmaMediaFolder(UUID id) {
		Stopwatch timer = new Stopwatch();
		timer.start();
		String uriFromReference = getReference().toString();
		if (uriFromReference.contains("?")){
			uriFromReference = uriFromReference.substring(0, uriFromReference.indexOf("?"));
		}
		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllAMAMediaFolderURIsResource.getURIForAmaMediaFolder took " + timer.getElapsedTime() + " milliseconds");
		}
		return uriFromReference+"/"+id;
	}
	/**
	 * Sets the HTTP status and wraps the code and text in an AMAMediaFolderError. The text is the
	 * reason phrase, a colon, then the message, or the status's own description when the message
	 * is null; a 401 with message M yields "Unauthorized: M".
	 */
	protected Representation createErrorResponse(MediaType mediaType,Status status,String message) {
		setStatus(status);
		StringBuilder sb = new StringBuilder(status.getReasonPhrase() + ": ");
		sb.append(message == null ? status.getDescription() : message);
		AMAMediaFolderError e = new AMAMediaFolderError(status.getCode(),sb.toString());
		Logger.getLogger(AllAMAMediaFolderURIsResource.class.getName()).log(Level.INFO, "ERROR: \n{0}\n{1}\n", new Object[]{status, sb});
		return new XstreamRepresentation(e);
	}
	/**
	 * Pairs each folder URI with a readiness flag. A null from getOutputAMAFiles(false) counts as
	 * not ready. Otherwise the flag is true when the output file list has at least one entry, so 0
	 * files gives false and 3 gives true. The size is read while holding the object's lock, so it
	 * stays consistent with other code that synchronizes on the same lock.
	 */
	private OutputReadyResponse getListOutputReady(){
		Stopwatch timer = new Stopwatch();
		timer.start();
		List<OutputReadyFolder> readyList = new LinkedList<OutputReadyFolder>();
		DMFServiceApplication app = (DMFServiceApplication ) getApplication();
		IAMAMediaFolderManager amaMediaFolder_manager = app.getAMAMediaFolderManager();
		Set<UUID> folderIDs = amaMediaFolder_manager.getAMAMediaFolderIDs();
		for (UUID id : folderIDs) {
			boolean outputReady = false;
			AMAMediaFolder folder = amaMediaFolder_manager.getAMAMediaFolder(id);
			OutputAMAFiles outputFiles = folder.getOutputAMAFiles(false);
			if (null != outputFiles){
				synchronized(outputFiles.getLock()){
					if (outputFiles.getOutputAMAFiles().size() > 0) outputReady = true;
				}
			}
			readyList.add(new OutputReadyFolder(getURIForAmaMediaFolder(id),outputReady));
		}

		timer.stop();
		if (((DMFServiceApplication) getApplication()).getAppProperties().getProperty("consoleperformance", "false").equals("true")) {
			System.out.println("AllAMAMediaFolderURIsResource.getListOutputReady took " + timer.getElapsedTime() + " milliseconds");
		}
		return new OutputReadyResponse(readyList);
	}
}
