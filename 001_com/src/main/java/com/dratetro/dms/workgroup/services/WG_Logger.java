/*
 * Builds log lines in optional fixed-width columns (type, object, routine, message) and writes
 * them, stamped with the time, to a Swing text field and text area. Log assembles the line through
 * getTypeString and AddString2Msg, then Dump filters it by ANDing the message type with the user
 * level and writes to whichever GUI components are set. Until SetLogLevel sets a nonzero level,
 * Log does nothing. SetAutoFormat sets the column widths, and DescribeType relabels types in the
 * 24-entry outTypes table.
 */
package com.dratetro.dms.workgroup.services;

import java.io.PrintStream;
import java.util.Calendar;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class WG_Logger implements LoggerInterface {
	private static WG_Logger _Logger = null;
	
	/**
	 * Returns the shared instance from LoggerFactory, which is an AIF_Logger rather than a
	 * WG_Logger when the system property is set.
	 */
	public static LoggerInterface GetLogger() 
	{
		return LoggerFactory.GetLogger();
	}
	
	
	public WG_Logger( JTextField tf, JTextArea ta)
	{
		_DbgOutTF = tf;
		_DbgOutTA = ta;

		// User Logs
		outTypes[0]  = "Log       ";
		outTypes[1]  = "Warning   ";
		outTypes[2]  = "Debug     ";
		outTypes[3]  = "Error     ";
		for ( int i=4;i<16; i++)
			outTypes[i]  = "          ";
		// DMS Logs
		outTypes[16]  = "dmsLog    ";
		outTypes[17]  = "dmsWarn   ";
		outTypes[18]  = "Error     ";
		outTypes[19]  = "dmsDebug  ";
		outTypes[20]  = "dmsStore  ";
		for (int i=21; i<24; i++)
			outTypes[i]  = "        ";
		
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based and HOUR uses the 12-hour clock.
		_startTime = "" + now.get(Calendar.MONTH) +"-" + now.get(Calendar.DAY_OF_MONTH)
						+ "-" + now.get(Calendar.HOUR) + "-"
						+ now.get(Calendar.MINUTE);
		_startTime = _startTime.replace(':', '-');		
	}
	
	public void DescribeType(int type, String descrip)
	{
		if (descrip!=null)	// Test specifically for text input
		{
			// The shift drops the four user type bits, and the lowest remaining set bit picks the
			// slot: 0x10 gives test 1 and slot 4, while 0x010000 gives slot 16 and replaces
			// dmsLog.
			int test = type >> 4;		// test will help split off 0xFFF0

			for( int i=0; i<20; i++)
			{
				if ((test&0x01)!=0)
				{
					outTypes[i+4]  = descrip + "          ";
					outTypes[i+4] = outTypes[i+4].substring(0, 10);
					break;
				}
				test >>= 1;
			}
		}
	}
	
	public void SetMaxLogLines(int inTextArea, int inFile)
	{
		_maxTextLines = inTextArea;
		_maxFileLines = inFile;
	}
	
	public void LogMsg(String msg)
	{	
		// With Log_ALL the message passes whenever the user level is nonzero, and it skips column
		// formatting.
		Dump(msg,null,LoggerInterface.Log_ALL, Dump_User);
	}
	
	public void Log(String msg)
	{
		Log(msg, LoggerInterface.Log_ALL, " ", " ");
	}
	
	public void Log(String msg, int msgType)
	{
		Log(msg, msgType, " ", " ");
	}
	
	public void Log(String msg, int msgType, String obj)
	{
		Log(msg, msgType, obj, " ");
	}
	
	public void Log(String msg, int msgType, String obj, String routine)
	{	
		if (_LogLevel_User!=0 || _LogLevel_File!=0)	// nothing happens if not logging
		{
			String out;
			String nxtLine=null;
			
			// The label comes from the lowest set bit: Type_Error 0x08 gives Error, and Log_ALL
			// gives Log.
			out = getTypeString(msgType);
			
			// Each piece starts at the running sum of the earlier widths, so with the defaults obj
			// goes at column 10, routine at 25 and msg at 40.
			out = AddString2Msg( out, obj,		_msgTypeField );
			out = AddString2Msg( out, routine, 	_msgTypeField + _objectField );
			out = AddString2Msg( out, msg ,	_msgTypeField + _objectField + _routineField );
			
			if (_autoFormat && out.length()>0 && _msgField>0)
			{
				out += pad;
				out = out.substring(0, _msgTypeField + _objectField + _routineField + _msgField);
				// The wrap point is found by walking back from _msgField to a space or punctuation
				// mark. If none turns up before index 0, the whole msg is repeated, indented 17
				// spaces and cut to the first line's length.
				if (_nextLine && _msgField<msg.length())
				{
					int i=_msgField;;
					char c = msg.charAt(i);
					for(i=_msgField; i>0; i--)
					{
						c = msg.charAt(i);
						if (c==' '||c=='.'||c==':'||c==';'||c==',') 
							break;
					}
					nxtLine = pad.substring(0,17) + msg.substring(i);
					if (nxtLine.length()>out.length())
						nxtLine = nxtLine.substring(0,out.length());
				}
			}
						
			Dump( out, nxtLine, msgType, Dump_Both);
		}
	}

	
	public void LogException(Throwable e)
	{
		e.printStackTrace(_file != null ? _file : System.out);	// prints to file OR console
	}
	
	public void SetAutoFormat(boolean autoFormatOn)
	{
		_autoFormat = autoFormatOn;
	}
	
	public void SetAutoFormat(boolean on, int objLen, int routineLen, int typeLen, int msgLen, boolean nextLine)
	{
		_autoFormat = on;
		_nextLine = nextLine;
		// Widths are capped at one below pad's length, because pad supplies the spaces that fill
		// each column.
		int max = pad.length()-1;
		
		if (on && objLen>0)
		{
			if (objLen > max)
				objLen = max;	//hard  limit here
			_objectField = objLen;
		}
		else 
			_objectField = 0;	// Full length needed
		
		if (on && routineLen>0)
		{
			if (routineLen > max)
				routineLen = max;	//hard  limit here
			_routineField = routineLen;
		}
		else 
			_routineField = 0;	// Full length needed
		
		if (on && typeLen>0)
		{
			if (typeLen > max)
				typeLen = max;	//hard  limit here
			_msgTypeField = typeLen;
		}
		if (_msgTypeField < 10)	// if Type column requested is small, describe it that way
			_msgTypeField = 10;
		
		// Unlike the object and routine widths, the type and message widths keep their old values
		// when none is given or formatting is off.
		if (on && msgLen>0)
		{
			if (msgLen > max)
				msgLen = max;	//hard  limit here
			_msgField = msgLen;
		}
	}
	
	public void SetFileLogging(String fileName)
	{
	}
	
	
	
	
	
	public int getUserLogLevel()
	{
		return _LogLevel_User;
	}
	
	public int getFileLogLevel()
	{
		return _LogLevel_File;
	}
	
	public void SetLogLevel(int userLevel)
	{
		SetLogLevel(userLevel, 0);
	}
	/**
	 * Only raises levels: a lower or zero value is ignored, so logging cannot be turned down once
	 * it is enabled.
	 */
	public void SetLogLevel(int userLevel, int fileLevel)
	{
		if (userLevel>_LogLevel_User )
			_LogLevel_User = userLevel;
		if (fileLevel>_LogLevel_File )
			_LogLevel_File = fileLevel;
	}
	
	public void SetTextArea( JTextArea ta )
	{
		_DbgOutTA = ta;
	}
	
	public void SetTextField( JTextField tf )
	{
		_DbgOutTF = tf;
	}
	
	
	
	protected String MakeDateString()
	{
		Calendar rightNow = Calendar.getInstance();
		String date="@";
		int val = rightNow.get(Calendar.HOUR_OF_DAY);
		if (val<10)
			date += "0"+val;
		else
			date += val;
		
		val = rightNow.get(Calendar.MINUTE);
		if (val<10)
			date += ":0"+val;
		else
			date += ":"+val;
		
		val = rightNow.get(Calendar.SECOND);
		if (val<10)
			date += ":0"+val;
		else
			date += ":"+val;
		
		return date;
	}
	protected String  AddString2Msg(String msg, String add, int sizeBeforeAdd)
	{
		// With formatting on, a nonempty msg is padded or cut to exactly sizeBeforeAdd so that add
		// starts in its column. With it off, the pieces are simply joined.
		if ( _autoFormat && msg.length()>0 )
		{
			msg += pad;
			msg = msg.substring(0, sizeBeforeAdd);
		}
		
		return msg + add;
	}
	

	private static int Dump_File = 0x01;
	private static int Dump_User = 0x02;
	private static int Dump_Both = 0x03;

	protected void Dump( String msg, String nxtLine, int lvl, int dest )
	{
		if (msg==null)
			return;

		if (_needHeader)
		{
			// Cleared before the call, because LogMsg re-enters Dump and the header would
			// otherwise recurse.
			_needHeader = false;
			LogMsg("Logging Started " + Calendar.getInstance().getTime().toString() + "  " + this);
		}

		
		_machineTime = MakeDateString();
		
		String out=_machineTime + " " + msg;
		
		// Dump to User outputs
		if ((dest&Dump_User)!=0 && (lvl&_LogLevel_User)!=0)
		{
			if (_DbgOutTF!=null)
				_DbgOutTF.setText(out);
			if (_DbgOutTA!=null)
			{
				_TextLinesCount++;
				// Past the limit, the area is replaced by this line and the count resets to 0.
				// With a limit of 3, the fourth line clears the area, and up to four lines then
				// build before the next clear. Continuation lines are not counted.
				if (_maxTextLines>0 && _TextLinesCount>_maxTextLines)
				{
					_DbgOutTA.setText( out + "\n" );
					_TextLinesCount = 0;
				}
				else
					_DbgOutTA.append( out + "\n" );
				if (nxtLine!=null)
					_DbgOutTA.append( nxtLine + "\n" );
			}
		}
	}
	
	
	
	// description of the lowest set type bit
	private String getTypeString(int type) {
		int test = type;
		// Type 0, or any type with no bit among bits 0 to 23, gets a blank label.
		for( int i=0; i<24; i++)
		{
			if ((test&0x01)!=0)
				return outTypes[i];
			test >>= 1;
		}
		return "          ";
	}
	
	//	VARIABLES * VARIABLES * VARIABLES * VARIABLES * VARIABLES * VARIABLES * VARIABLES * VARIABLES * 

	// * * Log Vars * *
	protected int		_LogLevel_File	= 0;
	protected int		_LogLevel_User	= 0;
	protected int		_maxTextLines = -1;
	protected int		_maxFileLines = -1;
	protected int		_TextLinesCount = 0;
	protected int		_FileLinesCount = 0;
	protected String	_fileName	= null;

	
	protected PrintStream _file		= null;
	
	protected boolean	_autoFormat	= false;	// these will hold/keep pieces in sized fields
	protected boolean	_nextLine	= false;
	protected String	_machineTime	= "";
	protected String	_postMsg		= "";
	protected String	_postMsgNumber	= "";
	protected String	_postMsgType	= "";
	protected String	_postObject		= "";
	protected String	_postRoutine	= "";
	protected String	_object		= "";
	protected String	_routine		= "";
	protected int		_objectField	= 15;
	protected int		_routineField	= 15;
	protected int		_msgTypeField	= 10;
	protected int		_msgField		= 35;

	
	protected static String _startTime	= "";		//logging time start

	protected static final String pad= "                                                                                                                         ";
	
	// * * GUI Vars * *
	protected JTextField _DbgOutTF = null;
	protected JTextArea	_DbgOutTA = null;

	private boolean _needHeader = true;
	
	// User Defined types of output
	private String [] outTypes = new String[24];

}
