/*
 * Builds XML strings that describe media metadata files, mostly from MetaDataExtractor output,
 * with a few calls passed straight to native methods. getNetLcoators and getResolutionList
 * assemble XML directly from the extractor. decomposeSequence clones the listed mobs into an
 * output folder, renames each clone to .aaf and describes every span through makeMobInfo, which
 * relies on getTrackInfo, getVCIDInfo and makeTrackString. decomposeSequenceEx and checkService
 * hand their arguments to native code. Each construction creates a NativeDllLoader, so the native
 * libraries are loaded before any native method can run.
 */
package com.dratetro.dmfengine.natives;

import com.dratetro.dmfengine.appdata.Span;
import com.dratetro.dmfengine.util.XMLHelper;
import com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import net.nxn.platform.PlatformManager;

public class VideoAnalyzer implements IVideoAnalyzer {

	/**
	 * Creating this instance initialises NativeDllLoader, which runs its static block that loads
	 * the native libraries the native methods below need. Only the first construction in a class
	 * loader triggers that loading.
	 */
	private NativeDllLoader dllLoader_DO_NOT_DELETE_ME = new NativeDllLoader();
	protected static final Logger s_Logger = Logger.getLogger(VideoAnalyzer.class.getPackage().getName());
	
	private native String NativeGetNetLocators(String pathToMetadataFile);
	private native String NativeGetGlobalResolutions();
	private native String NativeDecomposeSequence(String pathToMetadataFile, String[] mobIDs, String[] offsets, String[] durations, String outputFolder);
	private native int NativeCheckService(String name, int reStartIfNot);
	
	
	/**
	 * Returns a new, independent instance on every call; instances share no state.
	 */
	public static IVideoAnalyzer getInstance(){
		return new VideoAnalyzer();
	}
	
	/**
	 * "&" is replaced first so that the entities added by the later replacements are not escaped a
	 * second time: "a<b&c" becomes "a&lt;b&amp;c". Apostrophes are left as they are.
	 */
	private static String escapeXml(String s) {
		if(s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	@Override
	public int checkService(String name, int reStartIfNot){
		// On any other platform the native call is skipped and 0 is returned.
		if(PlatformManager.isWindows())
			return NativeCheckService(name, reStartIfNot);
		else
			return 0;//services are only controlled on windows
	}

	@Override
	public String decomposeSequenceEx(String pathToMetadataFile,
			List<Span> spanList, String outputFolder) throws Exception {
		// Three parallel arrays in list order: index i holds the clip ID, start and duration of
		// the i-th span. Spans (A,"0","10") and (B,"10","5") give {A,B}, {"0","10"} and
		// {"10","5"}. An empty list gives empty arrays.
		String[] mobIDs = new String[spanList.size()];
		String[] offsets = new String[spanList.size()];
		String[] durations = new String[spanList.size()];
		
		int i = 0;
		for(Span span : spanList){
			mobIDs[i] = span.getClipID();
			offsets[i] = span.getStart();
			durations[i] = span.getDuration();
			i++;
		}
		
		return NativeDecomposeSequence(pathToMetadataFile, mobIDs, offsets, durations, outputFolder);
	}

	@Override
	public String getResolutionList() {
		StringBuilder result = new StringBuilder();
		result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Resolutions>");
		
		List<MetaDataExtractor.GHResolution> ghRes = com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor.getResolutions();
		for(MetaDataExtractor.GHResolution gHResolution : ghRes) {
			result.append("<RES VCID=\"" + gHResolution.getVCID() + "\">"
					+ gHResolution.getName() + "</RES>");
		}
		result.append("</Resolutions>");
		
		return result.toString();
	}

	@Override
	public String getNetLcoators(String pathToMetadataFile) throws Exception {
		StringBuilder result = new StringBuilder();
		boolean isWindows = PlatformManager.isWindows();

        s_Logger.info("getNetLcoators isWindows=" + isWindows);

		MetaDataExtractor me = new MetaDataExtractor();
		String xmlString = me.getXML(pathToMetadataFile, "");
		
		// The result has the shape <mob><aaf id="...">metadata path</aaf><mxf id="...">file
		// path</mxf>...</mob>. The aaf element is left out when there is no primary_mob element,
		// and no mxf elements are produced when there is no locators element.
		result.append("<mob>");
		XMLHelper root = XMLHelper.getDocumentRoot(new StringReader(xmlString));
		
		//get the primary mob id
		XMLHelper primaryMob = root.getElementByTagName("primary_mob");
		if(primaryMob != null){
			String masterMobID = primaryMob.getAttribute("id");
			result.append("<aaf id=\"" + masterMobID +"\">" + escapeXml(pathToMetadataFile) + "</aaf>");
		}

		//get locators
		XMLHelper locators = root.getElementByTagName("locators");
		if(locators != null){
			XMLHelper[] locr = locators.getChildrenByTagName("locr");
			for(XMLHelper item : locr){
				String fileMobID = item.getAttribute("id");
                String filePath = item.getContent();

                // Off Windows, a locator path that does not exist is cut back to its first "/"
                // found from index 2. For example, "//server/share/clip.mxf" becomes
                // "/share/clip.mxf". A path with no such slash, or one that exists, is kept
                // unchanged.
                if(!isWindows) {
                    s_Logger.info("getNetLcoators filePath=" + filePath);

                    File f = new File(filePath);
                    if(!f.exists()) {
                        int idx = filePath.indexOf("/", 2);
                        if(idx > 0) {
                            filePath = filePath.substring(idx);
                        }
                        s_Logger.info("getNetLcoators filtered filePath=" + filePath);
                    }
                }

                result.append("<mxf id=\"" + fileMobID +"\">" + escapeXml(filePath) + "</mxf>");				
			}			
		}		
		
		result.append("</mob>");

		return result.toString();
	}

	@Override
	public String decomposeSequence(String pathToMetadataFile,
			List<Span> spanList, String outputFolder) throws Exception {
		// Fails fast with IllegalArgumentException before any cloning or XML work takes place.
		File f= new File(pathToMetadataFile);
		if(!f.exists()){
			throw new IllegalArgumentException("input file not found : " + pathToMetadataFile);
		}
		
		StringBuilder result = new StringBuilder();
		
		
		MetaDataExtractor me = new MetaDataExtractor();
		// Cloning runs only for a non-empty outputFolder. The loop below expects one file per clip
		// ID in that folder, named by the bare ID.
		if(outputFolder != null && outputFolder.length() > 0){
			String[] mobIDs = new String[spanList.size()];
			
			int i = 0;
			for(Span span : spanList){
				mobIDs[i++] = span.getClipID();
			}
			
			me.cloneMobs(pathToMetadataFile, mobIDs, outputFolder);
		}
		
		result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><mobs>");
		for(Span span : spanList){
			File sourceFile = new File(outputFolder + File.separator + span.getClipID());
			File toFile = new File(outputFolder + File.separator + span.getClipID() + ".aaf");
			// A clip listed in more than one span was already renamed for its first span.
			if(sourceFile.exists() || !toFile.exists()){
				if(toFile.exists() && !toFile.delete()){
					throw new IOException("could not replace " + toFile.getAbsolutePath());
				}
				if(!sourceFile.renameTo(toFile)){
					throw new IOException("could not rename " + sourceFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
				}
			}

			// Each span's XML is read from the renamed .aaf file. makeMobInfo returns an empty
			// string when the span's clip ID is not that file's primary mob, so such a span adds
			// nothing to the result.
			String xmlString = me.getXML(toFile.getAbsolutePath(), "");		
			result.append(makeMobInfo(xmlString, span, toFile.getAbsolutePath()));
		}
		
		result.append("</mobs>");
		
	
		System.out.println(result.toString());

		return result.toString();
	}
	
	/**
	 * Expects XML that contains a primary_mob element. The clip ID is matched against its id
	 * attribute without regard to case.
	 */
	public String makeMobInfo(String xmlString, Span span, String aafFilePath) throws Exception {
		System.out.println(xmlString);
		XMLHelper root = XMLHelper.getDocumentRoot(new StringReader(xmlString));
		
		//get the primary mob id
		XMLHelper primaryMob = root.getElementByTagName("primary_mob");
		
		StringBuilder result = new StringBuilder();
		
		if(span.getClipID().equalsIgnoreCase(primaryMob.getAttribute("id"))){
			//get attributes
			XMLHelper attrsNodes = primaryMob.getElementByTagName("attributes");
			HashMap<String, String> attrCollection = new HashMap<String, String>();
			// These keys act as defaults and as the only attributes getTrackInfo will take: the
			// three source and track values start empty, and the bit depth starts at "24". Each
			// default is replaced only when an attr element with that exact name is present.
			attrCollection.put("_QM_SOURCE_MOBID", "");
			attrCollection.put("_QM_OFFSET_TO_SOURCE", "");
			attrCollection.put("_QM_TRACK_INFO", "");
			attrCollection.put("AudioBitDepth", "24");
			getTrackInfo(attrsNodes, attrCollection);
			String sourceID = attrCollection.get("_QM_SOURCE_MOBID");
			String sourceoffset = attrCollection.get("_QM_OFFSET_TO_SOURCE");
			String audiobitrate = attrCollection.get("AudioBitDepth");
			
			//get VCID
			String vcid = getVCIDInfo(primaryMob.getElementByTagName("locators"));
			
			// For span (A,"0","10") this produces <mob id="A" offset="0" duration="10" name="..."
			// aafpath="..." sourceID="..." sourceoffset="..." vcid="..." audiobitrate="24">
			// followed by a tracks element and </mob>. Only aafpath is escaped.
			result.append("<mob id=\"" + span.getClipID() + "\" offset=\"" + span.getStart() + "\" duration=\"" + span.getDuration() + "\""
					+ " name=\"" + primaryMob.getAttribute("name"));
			
			result.append("\" aafpath=\"" + escapeXml(aafFilePath) + "\" sourceID=\"" + sourceID + "\" sourceoffset=\"" + sourceoffset + "\"");
			result.append(" vcid=\"" + vcid + "\" audiobitrate=\"" + audiobitrate + "\">" + makeTrackString(attrCollection.get("_QM_TRACK_INFO")) + "</mob>");
		}
		
		return result.toString();
	}
	
	/**
	 * Only names that are already keys in the map are copied, so any other attr is ignored. When
	 * the same name appears more than once, the last occurrence wins.
	 */
	protected void getTrackInfo(XMLHelper attrs, HashMap<String, String> attrCollection) throws Exception {
		XMLHelper[] attrList = attrs.getChildrenByTagName("attr");
		for (XMLHelper xMLHelper : attrList) {
			String attrname = xMLHelper.getAttribute("name");
			
			if(attrCollection.containsKey(attrname))
				attrCollection.put(attrname, xMLHelper.getContent());
		}

		
		
	}

	/**
	 * Returns the resolutionUID of the first locr element whose mediatype starts with an uppercase
	 * "V". Returns "" when no such element exists.
	 */
	protected String getVCIDInfo(XMLHelper attrs) throws Exception{
		XMLHelper[] attrList = attrs.getChildrenByTagName("locr");
		for (XMLHelper xMLHelper : attrList) {
			String mediaType = xMLHelper.getAttribute("mediatype");
			if(mediaType.startsWith("V"))
				return xMLHelper.getAttribute("resolutionUID");
		}
		
		return "";
	}
	
	protected String makeTrackString(String trackTypeString)  throws Exception{
		StringBuilder result = new StringBuilder();
		
		// With the input "1,V,x,25" the output is <tracks><track tracknumber="1" datadef="V"
		// fps="25"></track></tracks>.
		result.append("<tracks>");
		
		//tracks are separated by ';', the fields of a track by ','
		String[] tracks = trackTypeString.isEmpty() ? new String[0] : trackTypeString.split(";");
		// Each track needs at least four fields, and field 2 is ignored: "1,V,x,25" gives
		// tracknumber 1, datadef V, fps 25. An empty string gives no tracks.
		for (String string : tracks) {
			String[] items = string.split(",");
			result.append("<track tracknumber=\"" + items[0] +"\" datadef=\"" + items[1] +"\" fps=\"" + items[3] + "\"></track>");
		}
		
		result.append("</tracks>");
		return result.toString();
		
		
	}
	
}
