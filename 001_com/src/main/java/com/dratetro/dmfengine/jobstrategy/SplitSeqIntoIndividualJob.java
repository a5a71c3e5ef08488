/*
 * Expands each JobInfo into one JobInfo per input path. A directory path is expanded into the
 * sub-paths that the AMA host's validateAMAVolume returns for the profile's serialized settings,
 * while any other path is used as is. Each resulting copy carries a single path and a clip name
 * built from that path plus a display time stamp.
 */
package com.dratetro.dmfengine.jobstrategy;

import com.dratetro.dmfengine.IJob;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SplitSeqIntoIndividualJob implements IJobStrategy {
	
    /** server logger. */
    protected final static Logger s_Logger = Logger.getLogger(SplitSeqIntoIndividualJob.class.getPackage().getName());

	@Override
	public List<JobInfo> createJobInfos1(Collection<IJob> jobs, List<JobInfo> originalJobinfoList, File tempFolder) throws Exception {
	
		ArrayList<JobInfo> resultList = new ArrayList<JobInfo>();
		
		for (JobInfo originalJobinfo : originalJobinfoList) {
			// A JobInfo without paths aborts the whole call, and results already built for earlier
			// entries are lost.
			if ( originalJobinfo.getPaths() == null ) {
				throw new IllegalArgumentException("Input is missing path information");
			}
			
			for (String path : originalJobinfo.getPaths()) {
				
				List<String> newPaths = new LinkedList<String>();
				File pathFile = new File(path);
				if(pathFile.isDirectory()) {
				    //strategy constructor should take or get a path volume validator (with app layer ama host)
					newPaths = WorkflowUtils.getJobManager().getAmaHost()
							.validateAMAVolume(path, originalJobinfo.getProfile().getProfileSettings().JAXBSerialize(), false, null);
					if (newPaths == null || newPaths.isEmpty()) {
						s_Logger.log(Level.SEVERE, "Volume "+path+" is invalid for AMA, no job can proceed.");
						// The break leaves only the path loop, so the remaining paths of this
						// JobInfo are skipped while later JobInfos are still processed.
						break;
					}
				} else {
					newPaths.add(path);
				}
			
				for (String subPath : newPaths) {
					// A fresh Copy is made for each sub-path before its own path and clip name are
					// set on it.
					JobInfo newInfo = originalJobinfo.Copy();
					newInfo.setPaths(Collections.singletonList(subPath));
					
					Path inputPath = Paths.get(subPath);
					// getFileName returns null for a root path such as "/", so toString throws;
					// the catch then uses the whole path string instead.
					try {
						newInfo.setClipName(inputPath.getFileName().toString() + " | " + WorkflowUtils.getDisplayTimeStamp());
					} catch (Exception e) {
						//must be a volume... considering if we should even allow the paths from the volume to proceed
						s_Logger.log(Level.WARNING, "exception while setting clip name in split strategy, must be a volume");
						newInfo.setClipName(inputPath.toString() + " | " + WorkflowUtils.getDisplayTimeStamp());
					}
					resultList.add(newInfo);
				}
				
			}
		}	
		return resultList;
	}

}
