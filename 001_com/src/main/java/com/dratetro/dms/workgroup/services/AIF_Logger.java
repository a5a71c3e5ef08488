/*
 * Forwards LoggerInterface calls to one java.util.logging Logger named after this class. The
 * message type is ignored, so every Log and LogMsg call goes out at the single level held in
 * logLevel, and only exceptions use SEVERE. Formatting, file, level and GUI settings are accepted
 * but do nothing, and both level getters return 0.
 */
package com.dratetro.dms.workgroup.services;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AIF_Logger implements LoggerInterface {
	private Logger logger = Logger.getLogger( AIF_Logger.class.getName() );
	/**
	 * Fixed at INFO, since no method here changes it, so the handler configuration alone decides
	 * whether these messages appear.
	 */
	private Level logLevel = Level.INFO;
	private static AIF_Logger _Logger = null;
	
	@Override
	public void DescribeType(int type, String descrip) 
	{
	}

	@Override
	public void Log(String msg) 
	{
		logger.log(logLevel, msg);
	}

	@Override
	public void Log(String msg, int msgType) 
	{
		logger.log(logLevel, msg);
	}

	@Override
	public void Log(String msg, int msgType, String obj) 
	{
		// obj is passed as a message parameter, so it shows only where msg contains a {0}
		// placeholder.
		logger.log(logLevel, msg, obj);
	}

	@Override
	public void Log(String msg, int msgType, String obj, String routine) 
	{
		logger.logp(logLevel, obj, routine, msg);
	}

	@Override
	public void LogException(Throwable e) 
	{
		logger.log( Level.SEVERE, "Exception occurred: " + e, e);
	}

	@Override
	public void LogMsg(String msg) 
	{
		logger.log(logLevel, msg);
	}

	@Override
	public void SetAutoFormat(boolean on, int objLen, int routineLen,
			int typeLen, int msgLen, boolean nextLine) {
	}

	@Override
	public void SetAutoFormat(boolean on) 
	{
		// nothing to do
	}

	@Override
	public void SetFileLogging(String fileName) 
	{
		// nothing to do
	}

	@Override
	public int getUserLogLevel() 
	{
		return 0;
	}

	@Override
	public int getFileLogLevel() 
	{
		return 0;
	}

	@Override
	public void SetLogLevel(int userLevel) 
	{
		// nothing to do
	}
	

	@Override
	public void SetLogLevel(int userLevel, int fileLevel) 
	{
		// nothing to do
	}
	

	@Override
	public void SetTextArea(JTextArea ta) 
	{
		// nothing to do
	}
	

	@Override
	public void SetTextField(JTextField tf) 
	{
		// nothing to do
	}

	@Override
	public void SetMaxLogLines(int inTextArea, int inFile)
	{
		// nothing to do
	}
}
