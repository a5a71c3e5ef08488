/*
 * Formats each java.util.logging record as a bracketed date-time stamp, the level name, " - " and
 * the raw message, then the printed stack trace when the record carries a Throwable, and ends with
 * a line separator.
 */
package com.dratetro.workgroup.common.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SingleLineDateStampedFormatter extends Formatter
{
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all calls, hence the lock
	 * in format.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");

	@Override
	public String format(LogRecord record)
	{
		// The stamp is the time of formatting, not the record's own timestamp.
		Date now = new Date();
		StringWriter sw = new StringWriter();
		PrintWriter bw = new PrintWriter(sw);

		synchronized (dateFormat)
		{
			bw.write(dateFormat.format(now));
		}
		bw.write(" ");

		bw.write(record.getLevel().toString());
		bw.write(" - ");

		bw.write(record.getMessage());

		Throwable thrown = record.getThrown();

		if (thrown != null)
		{
			bw.write(" ");
			thrown.printStackTrace(bw);
		}

		bw.println();

		return sw.toString();
	}
}
