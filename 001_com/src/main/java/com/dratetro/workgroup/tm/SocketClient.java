package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.tm.datamodel.TMJobInfo;
import com.dratetro.workgroup.tm.net.ClientBackend;
import com.dratetro.workgroup.tm.net.MapBackedRequestResponse;
import com.dratetro.workgroup.tm.net.Request;
import com.dratetro.workgroup.tm.net.Response;
import com.dratetro.workgroup.tm.net.SocketClientBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocketClient implements TMClient {
	
	// exception class used internally to help with parsing
	private class ParseException extends Exception {
		public ParseException(String s) {
	        super(s);
        }
	}
	
    // realize it through socket
    private ClientBackend mClient = new SocketClientBackend();
	/**
	 * Static, so device types cached by one instance are seen by every SocketClient. Keys are host
	 * + device name, and values are "" or "(type)".
	 */
	private static Map mDeviceTypeMap = new HashMap();
    private Logger mLogger = null;
    public SocketClient() {
        mLogger = Logger.getLogger("com.dratetro.tm.CacheServer");
    }

	/**
	 * Retrieves a list of transactions (in the form of TransactionStatus objects) for this transfer manager
	 * 
	 * @param tm 	hostname and port of transfer manager
	 * @return  List of TransactionStatus objects if something to return, else an empty list.
	 * @throws IOException, ServerException
	 * @see ClientBackend
	 */

	public List getTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince,Date tmStartTime) throws IOException, Client.ServerException {
		// Lists transactions in two round trips. The first gets IDs and summary fields, and the
		// second gets per-transaction detail for those IDs.
		Request req = new MapBackedRequestResponse();
		Response resp;
		long stime_ms = 0;
		String stime_sec;
		
		req.setParameter("UserName", "administrator");
		
		if (modifiedSince != null) {
			req.setCommand("APIGETTRANSACTIONSBYTIME");
			// Sent in whole seconds, so sub-second precision is lost; 1500 ms becomes "1".
			req.setParameter("Since", Long.toString(modifiedSince.getTime() / 1000));
			mLogger.fine("[" + tm.mHost + "] GetTransactionsByTime since " + modifiedSince.toString());
		}
		else {
			req.setCommand("APIGETALLTRANSACTIONS");
			mLogger.fine("[" + tm.mHost + "] GetAllTransactions");
		}
		
		resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) {throw new Client.ServerException(resp);}
		
		// tmStartTime is an output parameter and must not be null. The server sends seconds, which
		// are turned into milliseconds. If the value is missing or not numeric, the start time is
		// set to 0 (the epoch).
		stime_sec = resp.getParameter("TMStartTime");
		try {
			stime_ms = Long.parseLong(stime_sec) * 1000;
		}
		catch (NumberFormatException nfe) {}
		tmStartTime.setTime(stime_ms);

		
		Map transactions = null;
		
		try {
			transactions = parseTransactions(tm, resp.getPayloadString());
		} 
		catch (com.dratetro.workgroup.tm.SocketClient.ParseException e) {
			throw new IOException("Could not parse initial transaction list: " + e.getMessage());
		} 

		if (transactions.size() <= 0) {
			return new ArrayList();
		}
		
		// Transaction IDs are joined with spaces in HashMap order, and the trailing space is cut
		// off. For IDs 3 and 7 this sends IDList "3 7" and Length "2". The cut is only reached
		// with at least one ID, because an empty map returns above.
		StringBuffer buf = new StringBuffer();
		Set idset = transactions.keySet();
		for (Iterator i = idset.iterator(); i.hasNext();) {
			Integer key = (Integer)i.next();
			buf.append(key.toString()).append(' ');
		}
		
		// The same request object is reused, so UserName must be set again after clearing.
		req.clearAllParameters();
		req.setCommand("APIGETMULTISTATUS");
		req.setParameter("UserName", "administrator");
		req.setParameter("IDList", buf.substring(0, buf.length() - 1));
		req.setParameter("Length", Integer.toString(idset.size()));
		
		resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) {throw new Client.ServerException(resp);}
		
		// The second response's start time overwrites the one from the first request.
		stime_sec = resp.getParameter("TMStartTime");
		stime_ms = 0;
		try {
			stime_ms = Long.parseLong(stime_sec) * 1000;
		}
		catch (NumberFormatException nfe) {}
		tmStartTime.setTime(stime_ms);

		Date resultDate = null;
		if (modifiedSince != null) {
			// A missing or non-numeric Time throws NumberFormatException. That happens outside the
			// try below, so it is not turned into an IOException.
			String newtime = resp.getParameter("Time");
			resultDate = new Date(Long.parseLong(newtime) * 1000);
		}
		if (resp.getStatus() != Response.STATUS_OK) 
			throw new Client.ServerException(resp);

		try {
			ArrayList retlist = fillTransactionList(resp.getPayloadString(), transactions, resultDate);
			// Built only when FINER is enabled. Statuses with null fields are also flagged on
			// standard output.
			if (mLogger.isLoggable(Level.FINER)) {
				String slist = "\n";
				// for Debug of TransactionStatus
				String tempList = "";
				for (int i = 0; i < retlist.size(); i++) {
					TransactionStatus ts = (TransactionStatus)retlist.get(i);
					if(ts!=null){
						if(null==ts.getState()||null==ts.getAttribute()||null==ts.getMediaName()||null==ts.getWorkspace()){
							tempList += ""+'\t'+"Variables are null";
						}
						slist += ""+'\t'+ts.getTransactionID() + ", " + ts.getPercentComplete()+ "%, " +
							ts.getState() + ", Xfer Rate: " + ts.getTransferRate() + 
							", Clip: "	+ ts.getMediaName() + '\n';
						
					}
					else{
						slist += ""+'\t'+"NULL TransactionStatus"+'\n';
					}
				}
				if(tempList.length()>0)
				System.out.println(tempList);
				mLogger.finer("[" + tm.mHost + "] Transactions: " + slist);
			}
			
			return retlist;
		}
		catch (com.dratetro.workgroup.tm.SocketClient.ParseException ex) {
			throw new IOException("Problem parsing server response: " + ex.getMessage());
		}
		catch(Exception exc){
			throw new IOException("Problem with transaction list: " + exc.getStackTrace());			
		}		
	}


	/**
	 * Retrieves a list of transactions (in the form of TransactionStatus objects) for this transfer manager
	 *
	 * @param tm 	hostname and port of transfer manager
	 * @return  List of TransactionStatus objects
	 * @throws IOException, ServerException
	 * @see ClientBackend
	 */
	public List getTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws IOException, Client.ServerException{
		return getTransactionStatusList(tm, modifiedSince, new Date(0));
	}

	/**
	 * Retrieves a list of transactions (in the form of TransactionStatus objects) for this transfer manager
	 *
	 * @param tm 	hostname and port of transfer manager
	 * @return  List of TransactionStatus objects
	 * @throws IOException, ServerException
	 * @see ClientBackend
	 */
	public List getTransactionStatusList(Client.TransferManagerAddress tm)throws IOException, Client.ServerException {
		return getTransactionStatusList(tm, null);
	}
	
	private static final String AMP_ESCAPED = "&amp;";
	private static final String LT_ESCAPED = "&lt;";
	private static final String GT_ESCAPED = "&gt;";
	
	/**
	 * Null passes through unchanged. &amp; is replaced first.
	 */
	private static String decodeValueString(String value) {
		String result = value;
		if (value != null) {
			result = result.replace(AMP_ESCAPED, "&");
			result = result.replace(LT_ESCAPED, "<");
			result = result.replace(GT_ESCAPED, ">");
		}
		return result;
	}
	
	  	private ArrayList fillTransactionList(String s, Map transactions, Date modifiedSince) throws com.dratetro.workgroup.tm.SocketClient.ParseException {
		ArrayList retList = new ArrayList();
		if(s.length() < 4){return retList;}
		
		// split the payload into one string per transaction, separated by "<<"
		ArrayList strList = new ArrayList();
		
		int len = s.length();
		// Parsing starts at index 2, past the leading "<<". Each "<<" ends a record, and the
		// character just before it is dropped with it. The last record runs to len - 1, so the
		// payload's final character is dropped too. Payloads under 4 characters return an empty
		// list before this point.
		int lastidx = 2;
		int i = 2;
		for (i = 2; i < len - 1; i++) 
		{
			if ((s.charAt(i) == '<') && (s.charAt(i + 1) == '<')) 
			{
				strList.add(s.substring(lastidx, i - 1));
				lastidx = i + 2;
			}
		}
		strList.add(s.substring(lastidx, i));
		
		for (Iterator striter = strList.iterator(); striter.hasNext();) 
		{
			String txString = (String) striter.next();
			HashMap attrMap = new HashMap();
			int txstrlen = txString.length();
			String attrkey = "";
			String attrvalue = "";
			lastidx = 0;
			// Each attribute is read as KEY<value> and cut at the first '<' and '>'. After a '>',
			// one extra character is skipped as a separator, so "TID<5> STATE<RUNNING>" gives
			// TID=5 and STATE=RUNNING. Values are decoded only after this split, so a literal '<'
			// or '>' in a value must arrive escaped. A repeated key keeps its last value.
			for (int j = 0; j < txstrlen; j++) 
			{
				if (txString.charAt(j) == '<')
				  {attrkey = txString.substring(lastidx, j);lastidx = j + 1;}
				else if (txString.charAt(j) == '>')
				  {attrvalue = decodeValueString(txString.substring(lastidx,j));
				   attrMap.put(attrkey, attrvalue);lastidx = j + 2;}
			}
			
			String value = (String) attrMap.get("TID"); 
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (TID): " + txString);}
			
			// Transactions must be added by an earlier call to parseTransactions() 
			TransactionStatus status = (TransactionStatus) transactions.get(new Integer(value));
			if (status == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction id " + value + " is missing from detail list");}

			value = (String) attrMap.get("STATE");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (STATE): " + txString);}
			if (value.equals("RUNNING")) {status.setState(TransactionStatus.STATE_RUNNING);}
			else if (value.equals("COMPLETED")) {status.setState(TransactionStatus.STATE_COMPLETED);}
			else if (value.equals("XFERERROR")) {status.setState(TransactionStatus.STATE_ERROR);}
			else if (value.equals("PAUSED")) {status.setState(TransactionStatus.STATE_PAUSED);}
			else if (value.equals("PENDING")) {status.setState(TransactionStatus.STATE_PENDING);}
			else if (value.equals("CANCELED")) {status.setState(TransactionStatus.STATE_CANCELED);}
			else {status.setState(TransactionStatus.STATE_UNKNOWN);}

			value = (String) attrMap.get("AMOUNTCOMPLETE");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (AMOUNTCOMPLETE): " + txString);}
			// A malformed number throws NumberFormatException instead of ParseException. The
			// caller's generic catch turns it into an IOException.
			status.setAmountComplete(Float.parseFloat(value));
			
			value = (String) attrMap.get("TOTALSIZE");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (TOTALSIZE): " + txString);}
			status.setTotalSize(Float.parseFloat(value));

			value = (String) attrMap.get("XFERRATE");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (XFERRATE): " + txString);}
			status.setTransferRate(Float.parseFloat(value));

			value = (String) attrMap.get("STARTTIME");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (STARTTIME): " + txString);}
			status.setStartTime(Long.parseLong(value));

			value = (String) attrMap.get("FINISHTIME");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (FINISHTIME): " + txString);}
			status.setFinishTime(Long.parseLong(value));			

			value = (String) attrMap.get("MEDIANAME");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (MEDIANAME): " + txString);}
			status.setMediaName(value);

			value = (String) attrMap.get("FILENAME");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (FILENAME): " + txString);}
			status.setFileName(value);

			value = (String) attrMap.get("TAPEID");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (TAPEID): " + txString);}
			status.setTapeID(value);

			value = (String) attrMap.get("ERRORCODE");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (ERRORCODE): " + txString);}
			status.setErrorCode(Integer.parseInt(value));

			value = (String) attrMap.get("ERRORSTRING");
			if (value == null) 
				{throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction missing required property (ERRORSTRING): " + txString);}
			status.setErrorString(value);
			// Only incremental queries stamp the statuses, with the server's Time value rather
			// than the requested one.
			if (modifiedSince != null) {
			  status.setTimestamp(modifiedSince);
			}
			
			retList.add(status);
		}
		return retList;
	}
	
	/**
	 * Parse a list of transactions from the transfer manager in TransactionStatus objects
	 * @param s Server response string
	 * @return A map of TransactionStatus objects.
	 */
	private Map parseTransactions(Client.TransferManagerAddress tm, String s) throws com.dratetro.workgroup.tm.SocketClient.ParseException {
		Map retmap = new HashMap();
		// Group 1 is the first seven whitespace-terminated tokens and group 3 is everything left
		// up to '>'. So the workspace, and only the workspace, may contain spaces. "<12 bob dst
		// src PLAYBACK NORMAL attr My Space>" gives ID 12 and workspace "My Space". '.' does not
		// match line breaks, so a record split across lines is not matched.
		Pattern p = Pattern.compile("<((.*?\\s){7})(.*?)>");
		Matcher m = p.matcher(s);
		while(m.find()){
			TransactionStatus status = new TransactionStatus();
			status.setTmAddress(tm);
			String txline = m.group(1);
			
			if (null == txline) { throw new com.dratetro.workgroup.tm.SocketClient.ParseException("Transaction is null"); }
			
			String[] items = txline.split("\\s");
			// Split drops the trailing empty string left by group 1's final whitespace. Two
			// whitespace characters in a row add an empty token, which makes the count wrong and
			// throws here.
			if( items.length != 7){
				throw new com.dratetro.workgroup.tm.SocketClient.ParseException(
						"Wrong number of attributes on transaction: " + txline);
			}
			
			// A non-numeric ID throws NumberFormatException, not ParseException. The caller's
			// catch does not convert it, so it escapes unchecked. A repeated ID replaces the
			// earlier entry.
			status.setTransactionID(Integer.parseInt(items[0]));
			status.setUsername(items[1]);
			status.setDestination(items[2]);
			status.setSource(items[3]);
			
			if (items[4].equals("PLAYBACK")) 
			{
				status.setTransactionType(TransactionStatus.TYPE_PLAYBACK);
				// The cache key is the host and device name joined with no separator. A failed
				// lookup caches "", so that device is never queried again for the life of the
				// class.
				String devicekey = tm.mHost + items[2];
				String destinationType = (String)mDeviceTypeMap.get(devicekey);
				if (destinationType == null) {
					destinationType = getDeviceType(tm, items[2]);
					mDeviceTypeMap.put(devicekey,destinationType);
				}
				if ((destinationType != null) && (destinationType.length() > 0)) {
					status.setDestination(items[2] + " " + destinationType);
				}
			}
			else if (items[4].equals("INGEST")) {
				status.setTransactionType(TransactionStatus.TYPE_INGEST);
				String devicekey = tm.mHost + items[3];
				String sourceType = (String)mDeviceTypeMap.get(devicekey);
				if (sourceType == null) {
					sourceType = getDeviceType(tm, items[3]);
					mDeviceTypeMap.put(devicekey,sourceType);
				}
				if ((sourceType != null) && (sourceType.length() > 0)) {
					status.setSource(items[3] + " " + sourceType);
				}
			}
			else if (items[4].equals("TO_WORKGROUP")) {
				status.setTransactionType(TransactionStatus.TYPE_TO_WORKGROUP);
			}
			else if (items[4].equals("FROM_WORKGROUP")) {
				status.setTransactionType(TransactionStatus.TYPE_FROM_WORKGROUP);
			}
			else if (items[4].equals("DET_PUSH")) {
				status.setTransactionType(TransactionStatus.TYPE_DET_PUSH);
			}
			else if (items[4].equals("DET_PULL")) {
				status.setTransactionType(TransactionStatus.TYPE_DET_PULL);
			}
			else if (items[4].equals("DET_REMOVE")) {
				status.setTransactionType(TransactionStatus.TYPE_DET_REMOVE);
			}
			else if (items[4].equals("DET_DET_ITERATE")) {
				status.setTransactionType(TransactionStatus.TYPE_DET_ITERATE);
			}
			else {
				status.setTransactionType(TransactionStatus.TYPE_UNKNOWN);
			}
			
			if (items[5].equals("NORMAL")) 
			{status.setTransactionPriority(TransactionStatus.PRIORITY_NORMAL);}
			else if (items[5].equals("PWT")) 
			{status.setTransactionPriority(TransactionStatus.PRIORITY_PWT);}
			else {status.setTransactionPriority(TransactionStatus.PRIORITY_UNASSIGNED);}
			status.setAttribute(items[6]);
			status.setWorkspace(m.group(3));
			retmap.put(new Integer(status.getTransactionID()), status);
		}
		return retmap;
	}

	
	/**
	 * Cancels the given transaction.
	 * @param tm
	 * @param username
	 * @param txid
	 * @throws IOException
	 * @throws ServerException
	 */
	public void cancelTransaction(Client.TransferManagerAddress tm, String username, int txid) throws IOException, Client.ServerException {
		txCommand("APICANCEL", tm, username, txid);
	}
	
	/**
	 * Retries a failed transaction.
	 * @param tm
	 * @param username
	 * @param txid
	 * @throws IOException
	 * @throws ServerException
	 */
	public void retryTransaction(Client.TransferManagerAddress tm, String username, int txid) throws IOException, Client.ServerException {
		txCommand("APIRETRY", tm, username, txid);
	}
	
	/**
	 * Pauses a transaction.
	 * @param tm
	 * @param username
	 * @param txid
	 * @throws IOException
	 * @throws ServerException
	 */
	public void pauseTransaction(Client.TransferManagerAddress tm, String username, int txid) throws IOException, Client.ServerException {
		txCommand("APIPAUSE", tm, username, txid);
	}
	
	/**
	 * Resumes a transaction.
	 * @param tm
	 * @param username
	 * @param txid
	 * @throws IOException
	 * @throws ServerException
	 */
	public void resumeTransaction(Client.TransferManagerAddress tm, String username, int txid) throws IOException, Client.ServerException {
		txCommand("APIRESUME", tm, username, txid);
	}
	
	/**
	 * Helper method for all the transaction commands (retry, cancel, pause, resume, etc)
	 * @param command
	 * @param tm
	 * @param username
	 * @param txid
	 * @throws IOException
	 * @throws ServerException
	 */
	private void txCommand(String command, Client.TransferManagerAddress tm, String username, int txid) throws IOException, Client.ServerException {
		Request req = new MapBackedRequestResponse();
		req.setCommand(command);
		req.setParameter("UserName", username);
		req.setParameter("Transaction-ID",Integer.toString(txid));
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);
	}
	
	/**
	 * Send a transaction to history
	 * @param tm
	 * @param transaction_id
	 * @throws IOException
	 * @throws ServerException
	 */
	public void sendTransactionToHistory(Client.TransferManagerAddress tm, String username, int transaction_id) throws IOException, Client.ServerException{
		String historyString = "[HISTORY]";
		
		// Get the current attribute value
		String currentAttribute = getAttributeValue(tm, username, transaction_id);
		
		// Add in the [history] string if not already there
		if (currentAttribute.indexOf(historyString) == -1) {
			currentAttribute = currentAttribute + historyString;
			setAttributeValue(tm, username, transaction_id, currentAttribute);
		}
	}
	
	/**
	 * Sets the attribute value for the transaction
	 * @param tm
	 * @param transaction_id
	 * @throws IOException
	 * @throws ServerException
	 */
	private void setAttributeValue(Client.TransferManagerAddress tm, String username, int transaction_id, String value) throws IOException, Client.ServerException{
		Request req = new MapBackedRequestResponse();
		req.setCommand("APIPROCESSATTRIBUTE");
		req.setParameter("Action", "Set");
		req.setParameter("Attr", value);		
		req.setParameter("UserName", username);
		req.setParameter("Transaction-ID",Integer.toString(transaction_id));
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);

	}
	
	/**
	 * Get the current attribute value for the transaction
	 * @param tm
	 * @param transaction_id
	 * @throws IOException
	 * @throws ServerException
	 */
	private String getAttributeValue(Client.TransferManagerAddress tm, String username, int transaction_id) throws IOException, Client.ServerException{
		Request req = new MapBackedRequestResponse();
		req.setCommand("APIPROCESSATTRIBUTE");
		req.setParameter("Action", "Get");
		req.setParameter("UserName", username);
		req.setParameter("Transaction-ID",Integer.toString(transaction_id));
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);
		return resp.getParameter("Attr");		
	}
	
	/**
	 * Gets the value of the given attribute name on the transfer manager
	 * @param tm
	 * @param attrName
	 * @return
	 * @throws IOException
	 * @throws ServerException
	 */
	public String getTMParm(Client.TransferManagerAddress tm, String attrName) throws IOException, Client.ServerException{
		Request req = new MapBackedRequestResponse();
		req.setCommand("APIGETTMPARM");
		req.setParameter("Source", tm.mHost);
		req.setParameter("TMParm-Name", attrName);
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);
		return resp.getParameter("TMParm-Value");	
	}

	/**
	 * Gets a list of persistent device names from the transfer manager
	 * @param tm
	 * @param type DeviceType of device
	 * @return List of devices
	 * @throws IOException
	 * @throws ServerException
	 */
	public List getDeviceList(Client.TransferManagerAddress tm, Client.DeviceType type) throws IOException, Client.ServerException{

		Request req = new MapBackedRequestResponse();
		req.setCommand("APIGETDEVICELIST");
		req.setParameter("Source", tm.mHost);
		req.setParameter("List-Type", type.toString());
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);
		
		String devicelist = resp.getParameter("Device-List");
		// Returns null rather than an empty list when no devices are reported. String.split drops
		// trailing empty names but keeps empty ones in the middle.
		if (devicelist == null || devicelist.equals("")) return null;
		
		String [] devices = devicelist.split(";");
		ArrayList ret = new ArrayList();
		for (int i = 0; i < devices.length; i++){
			ret.add(devices[i]);
		}
		return ret;
	}

	/**
	 * Sends a buffer to add to workspace in Workgroup. This convenience method deals
	 * with the basic required attributes. To specify more advanced attributes, use
	 * the sendToWorkgroup method that takes an attribute map.
	 *
	 * @param tm transfer manager
	 * @param username name of user sending command
	 * @param destination name of destination device
	 * @param workspace name of workspace in Workgroup.
	 * @param buffer payload
	 * @return transaction ID.
	 *
	 * @throws IOException
	 * @throws ServerException Thrown if something went wrong with the server side.
	 */
	public int sendToWorkgroup(Client.TransferManagerAddress tm, String username, String destination, String workspace, byte[] buffer) throws IOException, Client.ServerException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("UserName", username);
		parameters.put("Destination", destination);
		parameters.put("WorkSpace", workspace);
		return sendToWorkgroup(tm, parameters, buffer);
	}

	/**
	 * Sends a buffer to add to workspace in Workgroup. Every non-empty entry of the
	 * parameter map is sent as a request parameter.
	 *
	 * @param tm transfer manager
	 * @param parameters request parameters
	 * @param buffer payload
	 * @return transaction ID, or -1 if none was returned.
	 *
	 * @throws IOException
	 * @throws ServerException Thrown if something went wrong with the server side.
	 */
	public int sendToWorkgroup(Client.TransferManagerAddress tm, Map<String, String> parameters, byte[] buffer) throws IOException, Client.ServerException {

		Request req = new MapBackedRequestResponse();
		req.setCommand("APISENDTOWORKGROUP");

		// Null or empty values are skipped, so the convenience overloads simply omit blank
		// arguments.
		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			if (value == null || value.length() <= 0) {
				continue;
			}
			req.setParameter(key, value);
		}
		
		req.setPayload(buffer);

		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);

		// Stays -1 when the response has no TransactionID or it is not an integer.
		int TID = -1;
		try {
			TID = Integer.parseInt(resp.getParameter("TransactionID"));
		} catch (Exception e) {
			// Eat the exception
		}
		return TID;
	}

	/**
	 * Transfers a clip from ingest to a TM
	 *
	 * @param tm transfer manager
	 * @param username name of user sending command
	 * @param source Name of the source device on Ingest
	 * @param destination Name of the destination device on TM
	 * @param workspace name of workspace in WorkSpace.
	 * @param buffer payload
	 * @param project name of project.
	 * @return transactionID - used to query the status of the transaction
	 */
	public int getFromIngest(Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, String project,byte[] buffer) throws IOException,Client.ServerException {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("UserName", username);
		parameters.put("Source", source);
		parameters.put("Destination", destination);
		parameters.put("WorkSpace", workspace);
		parameters.put("Project", project);
		return getFromIngest(tm, parameters, buffer);
    }


	public int getFromIngest(Client.TransferManagerAddress tm, Map<String, String> parameters, byte[] buffer) throws IOException, Client.ServerException{

		Request req = new MapBackedRequestResponse();
		req.setCommand("APIGETFROMINGEST");
		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			if (value == null || value.length() <= 0) {
				continue;
			}
			// A "Command" entry replaces the command name instead of being sent as a parameter.
			if (key.equals("Command")) {
				req.setCommand(value);
				continue; // will not set this as a parameter
			}
			req.setParameter(key, value);
		}
		req.setPayload(buffer);

		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);

		int TID = -1;
		try {
			TID = Integer.parseInt(resp.getParameter("TransactionID"));
		} catch (Exception e) {
			// Eat the exception
		}
		return TID;
	}

	public Client.DeviceCapabilities getDeviceCapabilities(Client.TransferManagerAddress tm, String deviceName) throws IOException{
		Client.DeviceCapabilities dc = new Client.DeviceCapabilities();
		dc.setDeviceType(getDeviceCapabilitiesByParameter(tm, deviceName, "DeviceType"));
		return dc;
	}

	public Client.PlayBackDeviceCapabilities getPlayBackDeviceCapabilities(
			Client.TransferManagerAddress tm, String deviceName) throws IOException {
		Client.PlayBackDeviceCapabilities pbd = new Client.PlayBackDeviceCapabilities();
		String deviceXML = getDeviceCapabilitiesByParameter(tm,
				deviceName, "XMLParms");
		pbd.setDviceXML(deviceXML);
		return pbd;
	}

	/**
	 * Declares only IOException yet throws Client.ServerException. This compiles only if that
	 * exception is an IOException or unchecked.
	 */
	private String getDeviceCapabilitiesByParameter(Client.TransferManagerAddress tm, String deviceName,
			String parameterName) throws IOException {
		Request req = new MapBackedRequestResponse();
		req.setCommand("APICAPABILITIES");
		req.setParameter("Device-name", deviceName);
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);
		return resp.getParameter(parameterName);
	}

	/**
	 * Any failure is swallowed and yields "". Otherwise the result is "(type)", which callers
	 * append after the device name, as "dst (type)".
	 */
	private String getDeviceType(Client.TransferManagerAddress tm,String deviceName) {
		Client.DeviceCapabilities dc = null;
		try {
			dc = getDeviceCapabilities(tm,deviceName);
		} catch (Exception e) {}
		String returnString = "";
		if (dc != null) {
			String type = dc.getDeviceType();
			if ((type != null) && (type.length() > 0)) {
				returnString = "(" + type + ")";
			}
		}
		return returnString;
	}
	
	/**
	 * helper: convert a file to a byte array
	 */
	public static byte[] getBytesFromFile(File file) {
		// Returns null when the file is null or reading fails. The whole file is held in memory.
		byte[] ret = null;
		try {
			if (file == null) {
				System.out.println("helper:the file is null!");
				return null;
			}
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e) {
			System.out.println("helper:get bytes from file process error!");
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Sends a buffer to TM's playback watch folder.
	 * @param tm transfer manager
	 * @param username name of user sending command
	 * @param destination name of destination device
	 * @param OverWrite whether the clip may be overwritten
	 * @param Priority priority of the transfer
	 * @param buffer payload
	 * @return transaction ID.
	 * @throws IOException
	 * @throws ServerException Thrown if something went wrong with the server side.
	 */
	public int sendToPlayback(Client.TransferManagerAddress tm,String username,String destination,Boolean OverWrite,String Priority,byte[] buffer)
			throws IOException, Client.ServerException {
		Request req = new MapBackedRequestResponse();
		req.setCommand("APISENDTOPLAYBACK");
		
		req.setParameter("UserName", username);
		req.setParameter("Destination", destination);
		req.setParameter("Source", tm.mHost);
		// OverWrite is unboxed, so passing null throws NullPointerException.
		if(OverWrite)
			req.setParameter("OverWrite", "TRUE");
		else
			req.setParameter("OverWrite", "FALSE");
		req.setParameter("Priority", Priority);
		
		req.setPayload(buffer);
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		System.out.println("resp.getStatus() is "+resp.getStatus());
		if (resp.getStatus() != Response.STATUS_OK)
			throw new Client.ServerException(resp);
		int TID = -1;
		try {
			TID = Integer.parseInt(resp.getParameter("TransactionID"));
	    } catch (Exception e) {
			// Eat the exception
	    }
		return TID;
	}
	
	/**
	 * Gets the status of the given transaction
	 * @param tm
	 * @param transactionID
	 * @return "STATE" attribute
	 * @throws IOException
	 * @throws ServerException
	 */
	public String getTransactionStatus(Client.TransferManagerAddress tm, String transactionID) throws IOException, Client.ServerException {
		Request req = new MapBackedRequestResponse();
		req.setCommand("APIGETSTATUS");
		req.setParameter("Transaction-ID", transactionID);
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);
		// The state is read from the second '>'-separated item, so STATE must be the second
		// attribute. From "TID<5> STATE<RUNNING>" the item " STATE<RUNNING" yields "RUNNING".
		String[] items = resp.getPayloadString().split(">");
		if (items.length >= 2 && items[1].contains("STATE<")) {
			return items[1].substring(items[1].indexOf("<") + 1);
		}else {
			throw new IOException("Wrong number of attributes on transaction: " + resp.getPayloadString());
		}
	}

	/**
	 * Transfers a clip file from source device to destination device
	 *
	 * @param tm transfer manager
	 * @param username name of user sending command
	 * @param source the source path of the clip which will be transferred
	 * @param destination the path of destination device where the clip will be transferred to
	 * @param workspace name of workspace, optional
	 * @param buffer payload
	 * @return transaction ID, or -1 if none was returned
	 * @throws IOException 
	 */
	public int getFromIngestFile(Client.TransferManagerAddress tm, String username,
			String source, String destination, String workspace,
			byte[] buffer) throws IOException, Client.ServerException{
		
		Request req = new MapBackedRequestResponse();

		req.setCommand("APIGETFROMINGEST");
		req.setParameter("UserName", username);
		req.setParameter("Source", source);
		req.setParameter("Destination", destination);
		// WorkSpace is omitted entirely when null or empty.
		if (workspace!=null && !workspace.equals(""))
			req.setParameter("WorkSpace", workspace);
		req.setPayload(buffer);
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		
		System.out.println("resp.getStatus() is "+resp.getStatus());
		if (resp.getStatus() != Response.STATUS_OK)
			throw new Client.ServerException(resp);
		int TID = -1;
		try {
			TID = Integer.parseInt(resp.getParameter("TransactionID"));
	    } catch (Exception e) {
			// Eat the exception
	    }
		return TID;
	}
	
	// This method gets the tmJobInfo by the transaction ID
	/**
	 * @param tm
	 * @param transactionID
	 * @return tmJobInfo
	 * @throws IOException
	 * @throws ServerException
	 */
	public TMJobInfo getTMJobInfo(Client.TransferManagerAddress tm, String transactionID) throws IOException, Client.ServerException {
		Request req = new MapBackedRequestResponse();
		req.setCommand("APIGETSTATUS");
		req.setParameter("Transaction-ID", transactionID);
		Response resp = mClient.sendRequest(tm.mHost, tm.mPort, req);
		if (resp.getStatus() != Response.STATUS_OK) throw new Client.ServerException(resp);
		
		TMJobInfo tmJobInfo = createTMJobInfo(tm.mHost, transactionID, resp.getPayloadString());
		
		return tmJobInfo;
	}

	/**
	 * @param tmHost
	 * @param transactionID
	 * @param response_Payload
	 * @return tmJobInfo
	 */
	public TMJobInfo createTMJobInfo(String tmHost, String transactionID, String response_Payload) {
		TMJobInfo tmJobInfo = new TMJobInfo();
		
		tmJobInfo.parseData(response_Payload);
		tmJobInfo.setTmHost(tmHost);
		// A transactionID that is not an integer throws NumberFormatException after the payload
		// has already been parsed.
		tmJobInfo.setJobID(Integer.valueOf(transactionID));
		
		return tmJobInfo;
	}
}
