/*
 * Queries track status for a clip's source through a SOAP web service and applies the answer to
 * the tracks of a Span. The private builders nest credentials, URIs and asset descriptions into
 * one GetAttributesInternal request inside a SOAP envelope. callWSAPI posts any request string to
 * a URL and returns the reply as text. packResult and packResult2 read the "status" attribute from
 * reply XML, parse it into semicolon-separated track entries, and set each QMTrackInfo's status;
 * packResult2 also adds ranges. All members are static and share no mutable state.
 */
package com.dratetro.dmfengine.services.wsapi;

import com.dratetro.dmfengine.appdata.QMTrackInfo;
import com.dratetro.dmfengine.appdata.Span;
import com.dratetro.dmfengine.util.XMLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class QueryClipStatus
{
	protected static final Logger s_Logger = Logger.getLogger(QueryClipStatus.class.getPackage().getName());
	
	/**
	 * Walks every Attributes element and each nested Attribute in document order, and returns the
	 * text of the first one named "status". With none, it returns the empty string, which callers
	 * then split.
	 */
	static private String getTrackResultString(String inputXML) throws Exception
	{
		// dig out the result 
		XMLHelper root = XMLHelper.getDocumentRoot(new StringReader(inputXML));
		XMLHelper[] ch = root.getElementsByTagName("Attributes");
		for(XMLHelper item : ch){
			XMLHelper[] attrs = item.getElementsByTagName("Attribute");
			for(XMLHelper attr : attrs){
				String name = attr.getAttribute("Name", "");
				if("status".equals(name)){
					return attr.getContent();
				}
			}
		}
		return "";
	}

	@Deprecated
	public static void packResult(Span span, String inputXML, String verifyFilePath)
	{
		try{

			// Only "true", ignoring case, turns the path check on; null or any other value leaves
			// it off.
			boolean checkFilePath = "true".equalsIgnoreCase(verifyFilePath) ? true : false;

			// An empty status string splits into one empty entry, not zero, so it passes the check
			// below and then matches nothing. The error is thrown only when the string holds
			// nothing but semicolons.
			String[] item = getTrackResultString(inputXML).split(";");
			
			if(item.length == 0){
				throw new IllegalArgumentException("WS API result error:" + inputXML);
			}
			
			HashMap<String, String> status = new HashMap<String, String>();
			for(String string : item)
			{
				String[] stringArray = string.split(",");
				// Entries with fewer than seven comma-separated fields are skipped. With the path
				// check on, a fifth field of "no" blanks the status; otherwise the seventh field
				// is used. For example, "1,V,a,b,no,c,X" gives key "1V" with status "" when
				// checking and "X" when not.
				if(stringArray.length >= 7)
				{
					String verifiedStatus = QMTrackInfo.Status.OFFLINE.toString();
					// discard when the file does not exist or the path does not match
					if(checkFilePath){
						verifiedStatus = "no".equalsIgnoreCase(stringArray[4]) ? "" : stringArray[6];
					}else{
						verifiedStatus = stringArray[6];
					}
					// The key joins the first two fields with no separator, to match physical
					// track number plus data definition below. A repeated key keeps the last
					// entry.
					status.put(stringArray[0] + stringArray[1], verifiedStatus);
				}
			}
			
			for(QMTrackInfo qMTrackInfo : span.getTrackInfoList())
			{
				String key = qMTrackInfo.getPhysicalTrackNumber() + qMTrackInfo.getDataDef();
				// A track without a matching entry gets null here, which is passed as is to
				// fromString.
				String statusString = status.get(key);
				qMTrackInfo.setStatus(QMTrackInfo.Status.fromString(statusString));
			}
			return;
		}catch(Exception e){
			throw new IllegalArgumentException(e);
		}

	}
	
	/**
	 * Per-key result for packResult2: the verified status and, only for partial tracks, the ranges
	 * parsed from the trailing fields.
	 */
	private static class RangeResultList
	{
		public String status;
		public List<QMTrackInfo.Range> rangleList = new ArrayList<QMTrackInfo.Range>();
	}

	public static void packResult2(Span span, String inputXML, String verifyFilePath)
	{
		try{

			boolean checkFilePath = "true".equalsIgnoreCase(verifyFilePath) ? true : false;

			String[] item = getTrackResultString(inputXML).split(";");
			
			if(item.length == 0){
				throw new IllegalArgumentException("WS API result error:" + inputXML);
			}

			HashMap<String, RangeResultList> status = new HashMap<String, RangeResultList>();
			for(String string : item)
			{
				String[] stringArray = string.split(",");
				if(stringArray.length >= 7)
				{
					String verifiedStatus = QMTrackInfo.Status.OFFLINE.toString();
					// discard when the file does not exist or the path does not match
					if(checkFilePath){
						verifiedStatus = "no".equalsIgnoreCase(stringArray[4]) ? "" : stringArray[6];
					}else{
						verifiedStatus = stringArray[6];
					}
					RangeResultList rresult = new RangeResultList();
					rresult.status = verifiedStatus;
					status.put(stringArray[0] + stringArray[1], rresult);
					
					// Fields after the seventh are read as pairs of longs only when the status
					// equals PARTIAL's string form, ignoring case. For example,
					// "2,A,a,b,yes,c,PARTIAL,0,100,200,50" yields ranges (0,100) and (200,50). An
					// odd count of extra fields, or a field that is not a number, throws, and the
					// catch wraps it.
					if(stringArray.length > 7 && QMTrackInfo.Status.PARTIAL.toString().equalsIgnoreCase(verifiedStatus)){
						for(int i = 7; i < stringArray.length; i+=2){
							QMTrackInfo.Range r = new QMTrackInfo.Range(Long.valueOf(stringArray[i]), Long.valueOf(stringArray[i+1]));
							rresult.rangleList.add(r);
						}
					}
				}
			}
			
			for(QMTrackInfo qMTrackInfo : span.getTrackInfoList())
			{
				String key = qMTrackInfo.getPhysicalTrackNumber() + qMTrackInfo.getDataDef();
				// Every track of the span needs a matching entry. A missing key leaves
				// rangeResultList null, the next line then throws, and the catch surfaces that as
				// IllegalArgumentException.
				RangeResultList rangeResultList = status.get(key);
				qMTrackInfo.setStatus(QMTrackInfo.Status.fromString(rangeResultList.status));
				qMTrackInfo.getRangeListInDestination().addAll(rangeResultList.rangleList);
			}
			return;
		}catch(Exception e){
			throw new IllegalArgumentException(e);
		}

	}

	public static String callWSAPI(String url, String soapXML) throws Exception
	{
		StringBuilder content = new StringBuilder();
		
		try 
		{
			// Opens the URL for user input
			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			// setDoOutput allows a request body to be written; for an HTTP URL this makes the
			// request a POST.
			uc.setDoOutput(true);
			
			String charset = "UTF-8"; // Or in Java 7 and later, use the constant: java.nio.charset.StandardCharsets.UTF_8.name()
			uc.setRequestProperty("Accept-Charset", charset);
			uc.setRequestProperty("Content-Type", "text/xml;charset=" + charset);
			uc.setRequestProperty("SOAPAction", "" + charset);
			OutputStream output = null;
			// The body is written and its stream closed before getInputStream, which completes the
			// request and gives access to the reply.
			try {
			     output = uc.getOutputStream();
			     output.write(soapXML.getBytes(charset));
			} finally {
			     if (output != null) {
			    	 try { output.close(); } catch (IOException logOrIgnore) {}
			     }
			}

			// Reads the response
			InputStream response = uc.getInputStream();
			BufferedReader in = null;
            try{
                in = new BufferedReader(new InputStreamReader(response, charset));
                String inputLine;
                // readLine strips line terminators, so each line is rejoined with '\n'. The result
                // therefore ends with a newline whenever the reply has any lines.
                while((inputLine = in.readLine()) != null)
                {
                    content.append(inputLine + '\n');
                }
            }finally{
                if(in != null){
                    in.close();
                }
            }
			
		} 
		catch (Exception e) 
		{
			// The stack trace is printed and the same exception is rethrown, so callers still see
			// its original type.
			e.printStackTrace();
			throw e;
		}

		return content.toString();
	}	

	/**
	 * Data used for querying the file status of files
	 */
	private static String makeGetAttrInternalXML(String host, String uname, String pwd, String assetDescritpions)
	{
		StringBuffer body = new StringBuffer();
		
		body.append("<soapenv:Header>");
		body.append(makeUserCredentials(uname, pwd));
		body.append("</soapenv:Header>");
		body.append("<soapenv:Body>");
		body.append(makeGetAttributesInternal("interplay://" + host, assetDescritpions));
		body.append("</soapenv:Body>");
		
		return makeEnvelope(body.toString());
	}
    
	/**
	 * Username and password are appended exactly as given, with no XML escaping.
	 */
	private static String makeUserCredentials(String username, String password)
	{
		StringBuffer query = new StringBuffer();
		query.append("<typ:UserCredentials>");
		query.append("<typ:Username>").append(username).append("</typ:Username>");
		query.append("<typ:Password>").append(password).append("</typ:Password>");
		query.append("<typ:Extension></typ:Extension>");
		query.append("</typ:UserCredentials>");

		return query.toString();
	}
       
	/**
	 * Declares the soapenv and typ prefixes that every fragment built by the other helpers uses,
	 * so those fragments become well-formed only once wrapped here.
	 */
	private static String makeEnvelope(String body)
	{
		StringBuffer query = new StringBuffer();
		query.append("<soapenv:Envelope ");
		query.append("xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
		query.append("xmlns:typ=\"http://dratetro.com/interplay/ws/assets/types\">");
		query.append(body).append("</soapenv:Envelope>");

		return query.toString();
	}
            
	/**
	 * The single uri is placed in InterplayURIs, ahead of the source URIs given in body.
	 */
	private static String makeGetAttributesInternal(String uri, String body)
	{
		StringBuffer query = new StringBuffer();
		query.append("<typ:GetAttributesInternal>").append(makeURIs(uri));
		query.append("<typ:InterplaySourceURIs>").append(body).append("</typ:InterplaySourceURIs>");
		query.append("<typ:Extension></typ:Extension>");
		query.append("</typ:GetAttributesInternal>");

		return query.toString();		
	}
                
	private static String makeURIs(String uris)
	{
		StringBuffer query = new StringBuffer();
		query.append("<typ:InterplayURIs>"+ "<typ:InterplayURI>").append(uris).append(
			"</typ:InterplayURI></typ:InterplayURIs>");
		return query.toString();		        	
	}

	/**
	 * Builds one AssetDescription: the source URI plus offset, length, fps, tracks and
	 * verifyfilepath as USER-group attributes, each value inserted as plain text.
	 */
	private static String makeAssetDescriptions(String sourceIDURI, String offset, String length, String fps, String tracks, String verifyfilepath)
	{
		StringBuffer query = new StringBuffer();
		query.append("<typ:AssetDescription>");
		query.append("<typ:InterplayURI>").append(sourceIDURI);
		query.append("</typ:InterplayURI>");
		query.append("<typ:Attributes>");
		query.append("<typ:Attribute Group=\"USER\" Name=\"offset\">").append(offset).append("</typ:Attribute>");
		query.append("<typ:Attribute Group=\"USER\" Name=\"length\">").append(length).append("</typ:Attribute>");
		query.append("<typ:Attribute Group=\"USER\" Name=\"fps\">").append(fps).append("</typ:Attribute>");
		query.append("<typ:Attribute Group=\"USER\" Name=\"tracks\">").append(tracks).append("</typ:Attribute>");
		query.append("<typ:Attribute Group=\"USER\" Name=\"verifyfilepath\">").append(verifyfilepath).append("</typ:Attribute>");
		query.append("</typ:Attributes>");
		query.append("<typ:Extension></typ:Extension>");
		query.append("</typ:AssetDescription>");

		return query.toString();					
	}
	
	private static String makeSourceURI(String host, String sourceID)
	{
		StringBuffer query = new StringBuffer();
		query.append("interplay://").append(host).append("?mobid=").append(sourceID);		
		return query.toString();			
	}

}
