/*
 * Builds the parameter set for a mix-down job and reads its XML result list. valueOf copies the
 * first input AAF to a numbered sibling file, then fills a new instance with connection settings,
 * the copy as moniker, the output AAF path, fixed job flags, the activity's workspace volumes and
 * a color flag from the chosen transcode profile. TCKEY supplies the parameter names, and its
 * evaluate maps argument values for a few keys. isTrasportError checks a job message, and
 * toMixDownAAFResultList turns result XML into a list of AAF paths.
 */
package com.dratetro.dmfengine.services;

import com.dratetro.dmfengine.appdata.profile.Activity;
import com.dratetro.dmfengine.appdata.profile.OutputTranscodeVideoProfile;
import com.dratetro.dmfengine.services.mediaservice.DefaultServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.util.STPUtil;
import com.dratetro.dmfengine.workflow.NodeFlowParameters;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

public class MixDownServiceJobInfo extends DefaultServiceJobInfo { 

    protected static final Logger s_Logger = Logger.getLogger(MixDownServiceJobInfo.class
            .getPackage().getName());
    
    /**
     * Returned by TCKEY.evaluate for TARGETAUDIOTRACKMAPPING.
     */
    public static final String AUDIOMAP_DIRECT  = "a0=0;";
    public static final String AUDIOMAP_STEREO  = "s1=0;";
    public static final String AUDIOMAP_MONO    = "a1=0;";
    
    public static final String AUDIOQUALITY_MP2         = "MPEG1Layer2"; 
    public static final String AUDIOQUALITY_PCM         = "Uncompressed PCM"; 
    public static final String AUDIOQUALITY_PCM24       = "Uncompressed PCM 24 bit";
    
    /**
     * Each key's toString gives its parameter name, which valueOf passes to MSkey.toKey.
     */
    protected enum TCKEY {

        MODE("Mode"),
        WORKSPACE("Workspace"),
        WORKSPACEAUDIO("WorkspaceAudio"),
        TARGETPROJECTTYPE("TargetProjectType"),
        BAKEINSOURCE("BakeInSource"),
        NEWMASTER("NewMaster"),
        OUTPUTMONIKER("OutputMoniker"),
        SOURCEOFFSET("SourceOffset"),
        BGTRANSCODE("SetBGtranscdeoMode"),
        FORCERETRY("ForceRetry"),
        SEGMENTLIST("SegmentList"),
        PROJECTTYPE("ProjectType"),
        TARGETAUDIOTRACKMAPPING("TargetAudioTrackMapping"),
        TARGETAUDIOQUALITY("TargetAudioQuality"),
        BAKEINSOURCECOLOR("BakeInSourceColor");

        private String name;

        TCKEY(String key) {
            name = key;
        }

        /**
         * TARGETAUDIOQUALITY maps "16" (any case) to AUDIOQUALITY_PCM and null, empty or any other
         * value to AUDIOQUALITY_PCM24; TARGETAUDIOTRACKMAPPING ignores arg; MODE always yields
         * "CONSOLIDATE"; all other keys return arg unchanged, null included.
         */
        public String evaluate(String arg) throws IllegalArgumentException {
            final String rc;
            if (this == TARGETAUDIOTRACKMAPPING) {
                rc = AUDIOMAP_DIRECT;
            } else if (this == TARGETAUDIOQUALITY) {
                rc = (arg== null || arg.isEmpty()) ? AUDIOQUALITY_PCM24 : 
                        (arg.equalsIgnoreCase("16") ? AUDIOQUALITY_PCM : AUDIOQUALITY_PCM24);
            } else if (this == MODE) {
                rc = "CONSOLIDATE";
            } else {
                rc = arg;
            }

            return rc;
        }

        @Override
        public String toString() {
            return name;
        }
    };
    
    /**
     * Appended to copy names; it advances only after a successful copy, so a failed copy reuses
     * the same number next time.
     */
    static long nextIndex = 0;
    
    public static IMediaServiceJobInfo valueOf(UUID operationGroupID, NodeFlowParameters inputInfo, Activity activity) throws IllegalArgumentException {

        // Only the first AAF is used; an empty list throws IndexOutOfBoundsException.
        String originalInputFileName = inputInfo.getAmaAAFs().get(0);
        
        // Drops the last four characters and appends the suffix, e.g. "/x/seq.aaf" with nextIndex
        // 3 gives "/x/seq_copy3.aaf"; a name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String inputFileName = originalInputFileName.substring(0, originalInputFileName.length() -4) + "_copy" + nextIndex + ".aaf";
        // copy source file first and submit the copy
        
        try {
            STPUtil.copyFile(inputFileName,originalInputFileName);     
        } 
        
        catch (IOException ex) {            
            // A copy I/O failure aborts the build with the cause attached, and the counter is left
            // unchanged.
            throw new IllegalArgumentException("File copying failed", ex);
        }        
        
        nextIndex++;

        String outputFile = inputInfo.getAvidAAF(operationGroupID);  
       
        
        MixDownServiceJobInfo inner = new MixDownServiceJobInfo();  

        inner.setValueNotEmpty(MSHOSTNAME, "localhost");  
        inner.setValueNotEmpty(MSUSERNAME, "administrator");  
        inner.setValue(MSPASSWORD, "YOUR_PASSWORD");
        
        
        File inputFile = new File(inputFileName);
        
        // With the example above the job name is "DMF-seq_copy3.aaf".
        String jobName = "DMF-" + inputFile.getName();
        
        // The job points at the numbered copy, not at the original file.
        inner.setValueNotEmpty(MONIKER,                            inputFileName);  

        inner.setValueNotEmpty(JOB_DISPLAY_NAME,                   jobName);
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.BGTRANSCODE.toString()),     "true");
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.OUTPUTMONIKER.toString()),   outputFile);
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.SOURCEOFFSET.toString()),    "0");
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.TARGETPROJECTTYPE.toString()), "None");
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.NEWMASTER.toString()),       "true");
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.BAKEINSOURCE.toString()),    "false");
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.FORCERETRY.toString()),      "true");
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.WORKSPACE.toString()),       activity.getOutputDetail().getFilesystemVideoVolume());
        inner.setValueNotEmpty(MSkey.toKey(TCKEY.WORKSPACEAUDIO.toString()),  activity.getOutputDetail().getFilesystemAudioVolume()); 
        
        // The output transcode profile is the default; it is replaced by the consolidate profile's
        // transcode options only when the activity splits consolidate and transcode and that
        // profile exists and asks to transcode if consolidation fails.
        OutputTranscodeVideoProfile transProfile = activity.getOutputDetail().getOutputTranscodeVideoProfile();
        if (activity.isConTranscodeSplit() && activity.getOutputDetail().getOutputConsolidateVideoProfile() != null
            && activity.getOutputDetail().getOutputConsolidateVideoProfile().isPerformTranscodeIfConsolidateFails()) {
            transProfile = activity.getOutputDetail().getOutputConsolidateVideoProfile().getTranscodeOptions();
        }
        // With no profile chosen, the color key is left unset.
        if (transProfile != null)       
            inner.setValueNotEmpty(MSkey.toKey(TCKEY.BAKEINSOURCECOLOR.toString()), transProfile.isApplyColorTransformations() ? "true" : "false");    
        
        return inner;

    }

    /**
     * True only when the message contains "Transfer Failed", matched case-sensitively; a null
     * message gives false.
     */
    public static boolean isTrasportError(IMediaServiceJobInfo info) {

        String details = info.getJobMessage();

        if (details == null) return false;

        if (details.contains("Transfer Failed")) return true;

        return false;

    }
    
    /**
     * Target type for the result XML; the getter returns the live list.
     */
    public static class AAFFileList {

        // hold a list of AAF file path

        private List<String> aafFilePaths = new ArrayList<String>();

        public List<String> getAafFilePaths() {
            return aafFilePaths;
        }
    }  
    
    public static AAFFileList toMixDownAAFResultList(InputStream is) {
        
        XStream xs2 = new XStream(new DomDriver());

        // Starts by permitting no types, then admits null, primitives and exactly the three listed
        // classes, so XML naming any other type fails to read.
        xs2.addPermission(NoTypePermission.NONE);
        xs2.addPermission(NullPermission.NULL);
        xs2.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xs2.allowTypes(new Class[] { AAFFileList.class, String.class, ArrayList.class });

        xs2.alias("startaaflist", AAFFileList.class);
        // Each aaffilepath element under startaaflist becomes one String in aafFilePaths, e.g. a
        // root holding one aaffilepath "/a.aaf" yields the list ["/a.aaf"].
        xs2.addImplicitCollection(AAFFileList.class, "aafFilePaths");
        xs2.alias("aaffilepath", String.class);

        AAFFileList scResult = (AAFFileList) xs2.fromXML(is);      
        
        return scResult;
    }
        
}
