/*
 * Restlet that answers every request with a complete HTML status page built by string
 * concatenation. The page holds a head with title and inline CSS, the job and property tables from
 * JobStatusHtmlWriter, and job counts from IJobManagerStatus. It also shows JVM and
 * working-directory details, and a footer with the service version and the current time. The
 * repository, manager status and version come from the constructor or the chaining setters before
 * handling. The resource manager rm is injected and supplies the writer and all labels.
 */
package com.dratetro.dmfservice.html;

import com.dratetro.dmfengine.IJobManagerStatus;
import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfservice.DMFServiceApplication;
import com.dratetro.dmfservice.ProcessMode;
import com.google.inject.Inject;

import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;

public class JobStatusPage extends Restlet
{
    protected IJobStatusRepository jobStatusRepository = null;
    protected IJobManagerStatus    jobManagerStatus = null;
    protected String               version;
    /**
     * Set by Guice injection, not by any constructor; handle and every label helper read it.
     */
    @Inject    IResourceManager    rm;

    JobStatusPage() {}

        JobStatusPage(IJobStatusRepository jobStatusRepository, IJobManagerStatus jobManagerStatus, String serviceVersion)
        {
                this.jobStatusRepository = jobStatusRepository;
                this.jobManagerStatus = jobManagerStatus;
                this.version = serviceVersion;
        }

        /**
         * Each setter returns this so calls can be chained, for example
         * page.setRepository(r).setVersion(v).
         */
        public JobStatusPage setRepository(IJobStatusRepository jobStatusRepository)
        {
                this.jobStatusRepository = jobStatusRepository;
                return this;
        }

        public JobStatusPage setJobManagerStatus(IJobManagerStatus jobManagerStatus)
        {
                this.jobManagerStatus = jobManagerStatus;
                return this;
        }

        public JobStatusPage setVersion(String version)
        {
                this.version = version;
                return this;
        }

	@Override
	public void handle(Request request, Response response)
	{
		super.handle(request, response);
		
		JobStatusHtmlWriter writer = new JobStatusHtmlWriter(rm);

		
		String htmlText = "<html xmlns=\"http://www.w3.org/1999/xhtml\" >";
		
		// head
		htmlText += headText();
	
		// body start
		htmlText += "<body>";
		// The footer is added inside the container div, after the body div. With the CSS below,
		// the container's min-height and relative position place the absolutely positioned footer
		// at the page bottom. The body's bottom padding keeps content from running under the
		// footer.
		htmlText += "<div id=\"container\">";
		htmlText += "<div id=\"body\">";

		// Sections appear in this order: job table, job counts, service properties, then system
		// information.
		htmlText += "<br>" + writer.write(jobStatusRepository) + "<br>";
		htmlText += jobStats() + "<br>";
		DMFServiceApplication stpApp = (DMFServiceApplication)this.getApplication();
                htmlText += "<br>" + writer.write(stpApp.getAppProperties()) + "<br>";
                htmlText += "<br><br>" + getSysInfo() + "<br>";
		htmlText +="</div>";
		htmlText += footerText();
		htmlText +="</div>";

		// body end
		htmlText += "</body>";
		htmlText += "</html>";

        response.setEntity(htmlText, MediaType.TEXT_HTML);
	}

        /**
         * Lists the working directory, then every Java system property with its name padded to 40
         * characters, then total and maximum JVM memory in bytes. Each entry starts with a line
         * break tag, and lines also end with the platform line separator.
         */
        private String getSysInfo()
	{
		StringBuffer sb = new StringBuffer();
		String crlf = System.getProperty("line.separator");
                String empty = "<br>" + "    ";
		sb.append(crlf).append(crlf);
                sb.append("<br>______ Working Directory ______________________<br>");
		sb.append(crlf).append(crlf);

		String directory = System.getProperty("user.dir");
		String wd = String.format("%-40s", "working directory");
		sb.append(empty).append(wd).append(": ").append(directory); sb.append(crlf);

		sb.append("<br>______ Java System Properties _________________<br>");
		sb.append(crlf); sb.append(crlf);
		Properties props = System.getProperties();
		Set<Object> propSet = props.keySet();
		for(Object o: propSet)
		{
			String name = String.format("%-40s", o.toString());
			sb.append(empty).append(name).append(": ").append(props.getProperty( (String)o)); sb.append(crlf);
		}

                Runtime runtime = Runtime.getRuntime();
                sb.append("VM memory:" + runtime.totalMemory() + " max memory:" + runtime.maxMemory());

		return sb.toString();
	}

	/**
	 * The title comes from the resource text JOB_STATUS_PAGE_TITLE, and the meta tag declares
	 * UTF-8.
	 */
	private String headText()
	{
		String text = "<head><title>" + rm.getString("JOB_STATUS_PAGE_TITLE") + "</title>";
                text += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>";
		text += css();
		text += "</head>";
		
		return text;
	}
	
	/**
	 * The footer is the resource message JOB_STATUS_FOOTER_CONTENT, given the version and then the
	 * current time. The time is formatted with a short date and medium time in the default time
	 * zone.
	 */
	private String footerText()
	{
		// get the current date and time, get it formatted
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		format.setTimeZone(TimeZone.getDefault());
		String timeNow = format.format(new Date());
		
		String str = rm.formatMessage("JOB_STATUS_FOOTER_CONTENT", new Object[] { version, timeNow });
		
		String text = "<div id=\"footer\"><center>"+ str +"</center>";
		text += "</div>";
		
		return text;
	}
	
	/**
	 * Builds a one-row table pairing the bold process-mode label with the mode's text.
	 */
	private String processingMode(ProcessMode processMode)
	{
		TableTag table = new TableTag();
		
		TableTag.RowTag row = table.addBodyRow();
		
		row.cell("<b>" + rm.getString("SERVICE_PROCESS_MODE_LABEL") + "</b>");
		row.cell(processMode.getMode().toString());

		return table.toString();
	}
		
	/**
	 * Builds four label/count rows; the pending row shows the number of submitted jobs.
	 */
	private String jobStats()
	{
		TableTag table = new TableTag();

		TableTag.RowTag row = table.addBodyRow();
	
		// Active jobs
		row.cell("<b>" + rm.getString("JOB_STATUS_ACTIVE_LABEL") + "</b>");
		row.cell(Integer.toString(jobManagerStatus.getNumberOfActiveJobs()));
		
		// Completed jobs
		row = table.addBodyRow();
		row.cell("<b>" + rm.getString("JOB_STATUS_COMPLETED_LABEL") + "</b>");
		row.cell(Integer.toString(jobManagerStatus.getNumberOfCompletedJobs()));
		
		// Pending jobs
		row = table.addBodyRow();
		row.cell("<b>" + rm.getString("JOB_STATUS_PENDING_LABEL") + "</b>");
		row.cell(Integer.toString(jobManagerStatus.getNumberOfSubmittedJobs()));

		// Queued jobs
		row = table.addBodyRow();
		row.cell("<b>" + rm.getString("JOB_STATUS_QUEUED_LABEL") + "</b>");
		row.cell(Integer.toString(jobManagerStatus.getNumberOfQueuedJobs()));
		
		return table.toString();
	}	
	
	/**
	 * Inline stylesheet for the layout; the 60px bottom padding on #body leaves room for the
	 * footer.
	 */
	private String css()
	{
		String text = "";
		
		text += "<style type=\"text/css\"> " +
				"html, body { " +
				"margin:0; padding:0; height:100%; " +
				"background-color:#f4f4f4; " +
                "font: normal 12px/1.5 Arial, sans-serif; " +
                "} " +
                "#container { "+
                "min-height:100%; " +
                "position:relative; " +
                "} " +
                "#header { "+
                "background:#f4f4f4; " +
                "padding:10px; " +
                "} " +
                "#body { " +
                "padding:10px; " +
                "padding-bottom:60px; /* Height of the footer */ " +
                "} " +
                "#footer { " +
                "position:absolute; " +
                "bottom:0; " +
                "width:100%; " +
                "height:2em; /* Height of the footer */ " +
                "background:#cccccc; " +
                "font-size:10px; " +
                "}" +
                "</style>";
		return text;
	}
}
