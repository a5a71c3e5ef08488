package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.appdata.JobInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.OutputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

/**
 * Maps the allJobDetails URI to the AllJobDetails resource.
 * Currently only the GET method is implemented.
 */
public class AllJobDetailsResource extends ServerResource {

    /**
     * Constructor
     */
    public AllJobDetailsResource() {
        // Runs on every resource instance; with the level at INFO, the FINER GET log in
        // getRepresentation is dropped.
        Logger.getLogger(AllJobDetailsResource.class.getName()).setLevel(Level.INFO);
    }

    /**
     * Handles GET requests for the "xml" extension.
     * The use of the @Get annotation is what does this association.
     */
    @Get("xml")
    public Representation representXML() {
        // The license check comes before any job lookup; an unauthorized request gets 401 with a
        // ClientError body and no job data.
        if (!((DMFServiceApplication)getApplication()).isAuthorized()) {
            return createErrorResponse(MediaType.APPLICATION_XML, Status.CLIENT_ERROR_UNAUTHORIZED, "Valid Avid license is not available.");
        }
        return getRepresentation(MediaType.APPLICATION_XML);
    }

    /**
     * Used in common middleware for GET requests.
     * @param mt media type of the request
     * @return all job details
     */
    protected Representation getRepresentation (final org.restlet.data.MediaType mt) {
        Logger.getLogger(AllJobDetailsResource.class.getName()).log(Level.FINER, "GET:{0} {1}", new Object[] { mt.getName(), getReference() });

        // Default = all jobs added to processing queue; get whatever is filtered from URI
        Form queryParams = this.getReference().getQueryAsForm();
        // Any kind other than exactly "manual" or "automated", including a missing one, falls back
        // to "all", so an unknown kind never empties the list.
        String kindFilter = "all";
        String kindParam = queryParams.getFirstValue("kind");
        if ((kindParam != null) && (kindParam.equals("manual") || kindParam.equals("automated"))) {
            kindFilter = kindParam;
        }

        boolean deleteFilter = false;
        String filterParam = queryParams.getFirstValue("filter");
        // Only the exact lowercase "true" enables the deleted-job filter; "TRUE" or "1" leave it
        // off.
        if ((filterParam != null) && (filterParam.equals("true"))) {
            deleteFilter = true;
        }
        // The anonymous writer below can only capture effectively final locals, so the parsed
        // filters are copied here.
        final String kindFilterFinal = kindFilter;
        final boolean deleteFilterFinal = deleteFilter;

        // The job list is built inside write(), so it reflects the jobs when the body is streamed,
        // not when the query was parsed.
        return new OutputRepresentation(MediaType.APPLICATION_XML) {
            @Override
            public void write(OutputStream os) throws IOException {
                String ErrMessage = "";
                final String[] encodings = DMFServiceApplication.getEncodings();
                // Tries each configured encoding in order and stops at the first that marshals
                // without a JAXBException; ErrMessage keeps only the last failure.
                for (String encoding : encodings) {
                    try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        Writer out = new OutputStreamWriter(buffer, encoding);
                        JAXBContext jaxbContext = JAXBContext.newInstance(AllJobDetails.class);
                        Marshaller marshaller = jaxbContext.createMarshaller();
                        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                        marshaller.marshal(getList(kindFilterFinal, deleteFilterFinal), out);
                        out.flush();
                        buffer.writeTo(os);
                        ErrMessage = "";
                        break;
                    } catch (JAXBException ex) {
                        Logger.getLogger(AllProfileURIsResource.class.getName()).log(Level.SEVERE,
                                "Error serializing detail jobs: {0}",
                                ex.getLocalizedMessage());
                        ErrMessage = String.format("Error serializing detail jobs: %s",
                                ex.getLocalizedMessage());
                    }
                }
                // When every encoding fails, the failure is only logged; no error status or
                // ClientError body is produced here.
                if (!ErrMessage.isEmpty()) {
                    Logger.getLogger(AllJobDetailsResource.class.getName()).log(Level.SEVERE, ErrMessage);
                }
            }
        };
    }

    /**
     * Gets the list of JobInfo
     * @return List of JobInfo
     */
    protected AllJobDetails getList(final String kindFilter, boolean deleteFilter){
        // Get list of all JobInfo
        DMFServiceApplication app = (DMFServiceApplication)getApplication();
        IJobManager job_manager = app.getJobManager();
        // Copies the manager's collection so that removals by the filters below do not alter it.
        List<JobInfo> jobInfos = new LinkedList<>(job_manager.getJobInfos());

        // Filter by kind of job - unless given kind is "all", which will return default
        if (!kindFilter.equals("all")) {
            Iterator<JobInfo> iter = jobInfos.iterator();
            while (iter.hasNext()) {
                JobInfo jobInfo = iter.next();
                // Exact, case-sensitive match against the requested kind.
                if (!jobInfo.getKind().equals(kindFilter)) {
                    iter.remove();
                }
            }
        }

        // Filter out deleted jobs
        if (deleteFilter) {
            job_manager = app.getJobManager();
            IJobStatusRepository repository = job_manager.getStatusRepository();

            Iterator<JobInfo> iter = jobInfos.iterator();
            while (iter.hasNext()) {
                JobInfo jobInfo = iter.next();
                // Jobs whose status reports isFilter() are the ones treated as deleted and
                // dropped.
                JobStatus jobStatus = repository.GetByJobId(jobInfo.getId());
                if (jobStatus.isFilter()) {
                    iter.remove();
                }
            }
        }
        // If every job was filtered out, the result is an empty jobDetailsList element.
        return new AllJobDetails(jobInfos);
    }

    /**
     * Our standard method to create an error response.
     * @param mt media type to use
     * @param s Status to include in response.
     * @param message error message
     * @return Representation an XML representation of ClientError
     */
    protected Representation createErrorResponse(final MediaType mt, final Status s, String message)
    {
        setStatus(s);
        // Message form is "<status name>: <detail>", e.g. the 401 from representXML carries the
        // status name, a colon and the license text.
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
