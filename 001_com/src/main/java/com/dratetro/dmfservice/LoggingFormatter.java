package com.dratetro.dmfservice;

import com.dratetro.dmfengine.IWatchManager;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Formatter of the service's log files: one line per record with time, level, logger and message,
 * followed by the stack trace of a thrown exception. Each record first gets its level revised
 * (DMFServiceApplication.ReviseLogLevel downgrades known native noise). A record that stays SEVERE
 * goes to the watch manager's severe messages (GET /errors and /activity), and a record whose level
 * is among DMFLoggedMessages.getLevelsToLog() is kept in the service's logged messages
 * (/dmfraw?loggedmessages=get).
 */
public class LoggingFormatter extends Formatter
{
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

	@Override
	public synchronized String format(LogRecord record)
	{
		String msg = formatMessage(record);
		if (msg == null)
		{
			msg = "";
		}
		Level level = DMFServiceApplication.ReviseLogLevel(record.getLevel(), msg);

		if (Level.SEVERE.equals(level))
		{
			IWatchManager watchManager = WorkflowUtils.getWatchManager();
			if (watchManager != null)
			{
				watchManager.addSevereLogMessage(msg);
			}
		}
		synchronized (DMFLoggedMessages.lock)
		{
			if (DMFLoggedMessages.getLevelsToLog().contains(level))
			{
				DMFServiceApplication.getDmfLoggedMessages().addDMFLoggedMessage(new DMFLoggedMessage(level, msg));
			}
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.print(dateFormat.format(new Date(record.getMillis())));
		pw.print(" ");
		pw.print(level.getName());
		pw.print(" [");
		pw.print(record.getLoggerName());
		pw.print("] ");
		pw.print(msg);
		Throwable thrown = record.getThrown();
		if (thrown != null)
		{
			pw.print(" ");
			thrown.printStackTrace(pw);
		}
		else
		{
			pw.println();
		}
		pw.flush();
		return sw.toString();
	}
}
