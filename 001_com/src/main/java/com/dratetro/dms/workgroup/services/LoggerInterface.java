/*
 * Defines the logging contract used by AIF_Logger and WG_Logger, plus bit-mask constants for
 * message types and levels. WG_Logger tests a type against a level with a bitwise AND, so a level
 * enables every type whose bits it shares.
 */
package com.dratetro.dms.workgroup.services;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public interface LoggerInterface {
	public static int Log_NONE    = 0x00;
	/**
	 * Bits 0 to 3, covering the four user types below.
	 */
	public static int Log_Normal	= 0x0F;

	//	user defined levels 
	public static int Type_Log		= 0x01;
	public static int Type_Warning	= 0x02;
	public static int Type_Debug	= 0x03;
	public static int Type_Error	= 0x08;

	/**
	 * Bits 4 to 15, the range WG_Logger.DescribeType lets callers give their own labels.
	 */
	public static int User_DefinedLogs = 0x0FFF0;
	
	//	reserved levels TO BE USED ONLY IN DMS ASSETS!!!!!!!
	public static int DMS_ReservedLogs = 0x0FF0000;
	/**
	 * DMS types take bits 16 to 20, inside the reserved mask 0xFF0000.
	 */
	public static int DMS_Type_Log		= 0x010000;
	public static int DMS_Type_Warning	= 0x020000;
	public static int DMS_Type_Error	= 0x040000;
	public static int DMS_Type_Debug	= 0x080000;
	public static int DMS_Type_Store	= 0x100000;
	public static int Log_ALL			= 0xFFFFFF;


	void LogMsg(String msg);
	void Log(String msg);
	void Log(String msg, int msgType);						
	void Log(String msg, int msgType, String obj);				
	void Log(String msg, int msgType, String obj, String routine);	// Log with User defined strings
	void LogException(Throwable e);

	void DescribeType(int type, String descrip);
	void SetAutoFormat(boolean on, int objLen, int routineLen, int typeLen, int msgLen, boolean nextLine);
	void SetAutoFormat(boolean on);
	void SetFileLogging(String fileName);
	int getUserLogLevel();
	int getFileLogLevel();
	void SetLogLevel(int userLevel);
	void SetLogLevel(int userLevel, int fileLevel);
	void SetTextArea( JTextArea ta );
	void SetTextField( JTextField tf );
	void SetMaxLogLines(int inTextArea, int inFile);
}
