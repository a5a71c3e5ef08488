/*
 * Builds the HTML tables for the job status page: one row per job from a status repository, and a
 * key/value table for service properties. Each JobStatus is copied into the inner
 * JobStatusReportRow, whose declared fields are read by reflection. Headers and cell values
 * therefore both come from those fields, and headers are localised through the resource manager
 * when a text exists. Jobs are sorted with JobStatusComparator and emitted in reverse, and every
 * cell is HTML-escaped before it reaches the TableTag.
 */
package com.dratetro.dmfservice.html;

import com.dratetro.dmfengine.IJobStatusRepository;
import com.dratetro.dmfengine.JobStatus;
import com.dratetro.dmfengine.util.IResourceManager;
import com.dratetro.dmfservice.IServiceProperties;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generates an HTML table of all job status information.
 */
public class JobStatusHtmlWriter
{
    /**
     * Supplies column titles, priority labels and the not-applicable error text.
     */
    protected IResourceManager rm;

    /**
     * Each declared field becomes one table column, so adding or removing a field changes the
     * table's columns.
     */
    class JobStatusReportRow
    {
        protected int Id;
        protected String TapeId;
        protected String State;
        protected int PercentComplete;
        protected boolean Done;
        protected String Error;
        protected String Submitted;
        protected String Completed;
        protected String Age;
        protected String UUID;
        protected String Priority;

        /**
         * Blank instance used only to read the field names for the header row.
         */
        JobStatusReportRow()
        {
            Id = 0;
            TapeId = "";
            State = "";
            PercentComplete = 0;
            Done = false;
            Error = "";
            Submitted = "";
            Completed = "";
            Age = "";
            UUID = "";
            Priority = "";
        }

        JobStatusReportRow(JobStatus jobStatus, IResourceManager rm)
    {
        Id = jobStatus.getJobSeqID();
        TapeId = jobStatus.getGroupId();
        State = jobStatus.getCurrentStateName();
        PercentComplete = jobStatus.getPercentComplete();
        Done = jobStatus.isCompleted();
        Error = jobStatus.getErrorMessage();

        // An empty error message is shown as the localised not-applicable text instead of a blank
        // cell.
        if (Error.isEmpty())
            Error = rm.getString("JOB_STATUS_NOT_APPLICABLE");

        UUID = jobStatus.getJobId().toString();
        // Values below 50 are labelled high priority and values of 50 or more normal; for example,
        // 10 is high and 50 is normal.
        Priority = jobStatus.getPriorityLevel() < 50 ? rm.getString("JOB_STATUS_HIGH_PRIORITY") : rm.getString("JOB_STATUS_NORMAL_PRIORITY");

        if (jobStatus.getStartTime() != null)
        {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            format.setTimeZone(TimeZone.getDefault());
            Submitted = format.format(jobStatus.getStartTime());
        }

        if (jobStatus.getEndTime() != null)
        {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
            format.setTimeZone(TimeZone.getDefault());
            Completed = format.format(jobStatus.getEndTime());
        }

        if (jobStatus.getStartTime() != null)
        {
            // Whole seconds since the start time, truncated; a job started 90,500 ms ago shows 90.
            // A job with no start time keeps Submitted and Age empty.
            long ageInSeconds = (new Date().getTime() - jobStatus.getStartTime().getTime()) / 1000;
            Age = Long.toString(ageInSeconds);
        }
    }
}

public JobStatusHtmlWriter(IResourceManager rm)
{
        this.rm = rm;
}

///////////////////////////////////////////////////////////////
public String write(IJobStatusRepository jobStatusRepository)
{
	TableTag table = new TableTag();
	table.attribute("border", "1");
	
	TableTag.RowTag header = table.addHeaderRow();
	List<String> fieldNames = fieldNames(new JobStatusReportRow());
	for(int i = 0; i < fieldNames.size(); ++i)
	{
		header.header(fieldNames.get(i));
	}
	
	JobStatus[] allStatus = jobStatusRepository.GetAll();
	// Sorts ascending by priority value, then by sequence id. Example: (priority 10, seq 3), (60,
	// 1) and (60, 2) sort in that order, and the reversed loop prints (60, 2), (60, 1), then (10,
	// 3).
	Arrays.sort(allStatus, new JobStatusComparator());

	for(int i = allStatus.length-1; i >= 0; --i) // orders jobs in a queue, most recent at top
	{
		TableTag.RowTag row = table.addBodyRow();
		String key = allStatus[i].getID().toString();
		
		List<String> values = fieldValues(new JobStatusReportRow(allStatus[i], rm));
		for(int j = 0; j < values.size(); ++j)
		{
			row.cell(escapeHtml(values.get(j)));
		}
	}

	return table.toString();
}

///////////////////////////////////////////////////////////////
public String write(IServiceProperties prop)
{
	TableTag table = new TableTag();
	table.attribute("border", "1");
	
	TableTag.RowTag header = table.addHeaderRow();
	header.header("Key");
	header.header("Value");
	
	Set<Object> ks = prop.getKeySet();
	for(Object object : ks)
	{
		// A key with no value gives null, which escapeHtml passes through, so its cell renders
		// empty.
		String value = prop.getProperty(object.toString(), null);
		TableTag.RowTag row = table.addBodyRow();
		row.cell(escapeHtml(object.toString()));
		row.cell(escapeHtml(value));
	}	

	return table.toString();
}

///////////////////////////////////////////////////////////////////
/**
 * Generates a list of the field names of all the fields within an object
 */
public List<String> fieldNames(Object object)
{
	List<String> names = new ArrayList<String>();
	
	Class c = object.getClass();
	Field[] fields = c.getDeclaredFields();
	for(int i = 0; i < fields.length; ++i)
	{
            String name = fields[i].getName();

            // Skips the inner class's implicit reference to the enclosing writer, whose name
            // begins with this$, so it does not become a column.
            if (name.startsWith("this$"))
                continue;

            names.add(fieldNameToColumnName(name));
	}
	
	return names;
}

///////////////////////////////////////////////////////////////////
/**
 * Generates a list of the values of all the fields within an object
 */
public List<String> fieldValues(Object object)
{
	List<String> values = new ArrayList<String>();
	
	Class c = object.getClass();
	Field[] fields = c.getDeclaredFields();
	// iterate through all the fields of the object
	for(int i = 0; i < fields.length; ++i)
	{
		// A null field is shown as the text null. If reading a field throws, the error is logged
		// and no value is added, leaving that row one cell short.
		String value = "null";
		try
		{
                        Field field = fields[i];
                        String name = field.getName();

                        if (name.startsWith("this$"))
                            continue;

			field.setAccessible(true);
			Object obj = field.get(object);
			if(obj != null)
			{
				value = obj.toString();
			}
			values.add(value);
		}
		catch (IllegalArgumentException ex)
		{
			Logger.getLogger(JobStatusHtmlWriter.class.getName()).log(Level.SEVERE, null, ex);
		}
		catch (IllegalAccessException ex)
		{
			Logger.getLogger(JobStatusHtmlWriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	return values;
}

/**
 * Replaces the five characters special in HTML with entities; for example, a<b&c becomes
 * a&lt;b&amp;c. Null returns null.
 */
private static String escapeHtml(String text)
{
	if (text == null)
		return null;

	StringBuilder sb = new StringBuilder(text.length());
	for (int i = 0; i < text.length(); ++i)
	{
		char c = text.charAt(i);
		switch (c)
		{
			case '<':  sb.append("&lt;");   break;
			case '>':  sb.append("&gt;");   break;
			case '&':  sb.append("&amp;");  break;
			case '"':  sb.append("&quot;"); break;
			case '\'': sb.append("&#39;");  break;
			default:   sb.append(c);
		}
	}
	return sb.toString();
}

/**
 * Looks up JOB_STATUS_ plus the upper-cased field name; for example, TapeId gives
 * JOB_STATUS_TAPEID. When the lookup returns the key itself, the field's own name is used instead.
 */
private String fieldNameToColumnName(String fieldName)
{
	String keyName = "JOB_STATUS_"+fieldName;
	keyName = keyName.toUpperCase();

	String value = fieldName; // default to actual field name if not defined in text strings.
	String rmValue = rm.getString(keyName);

	if (!rmValue.equals(keyName))
		value = rmValue;

	return value;
}

public class JobStatusComparator implements Comparator<JobStatus>
{
    /**
     * A negative result puts x first, so lower priority values sort ahead of higher ones.
     */
    public int compare(JobStatus x, JobStatus y)
    {
        // Order by:
        //  1/2 priority
        //  2/2 Job Sequence (if same priority)
        int result = x.getPriorityLevel() - y.getPriorityLevel();

        if (result == 0)
            return x.getJobSeqID() - y.getJobSeqID();
        else
            return result;
    }
}

} // end-JobStatusHtmlWriter
