package com.dratetro.dmfengine.watch;

import com.dratetro.dmfengine.IWatchManager;
import com.dratetro.dmfengine.appdata.JobInfo;
import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.File;
import java.nio.file.StandardWatchEventKinds;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.nxn.platform.PlatformManager;

/**
 * WatchJobValidator is a worker thread class for each watch folder trigger
 */
public class WatchJobValidator implements Runnable {
	/**
	 * Logger.
	 */
	protected static final Logger logger = Logger.getLogger(WatchJobValidator.class.getPackage().getName());
	
	/**
	 * Checks are 3 s apart. Windows allows up to 500 checks, about 25 minutes per path; the other
	 * branch needs 5 unchanged checks, about 15 s.
	 */
	private static final int defaultLoopDelayMS = 1000*3;
	private static final int defaultLoopCountWin = 500;
	private static final int defaultLoopCountMac = 5;
	
	private JobInfo jobInfo = null;
	
	public WatchJobValidator (JobInfo jobInfo) {
		this.jobInfo = jobInfo;
	}
	
	public void run() {
		String watchTargetPath = jobInfo.getPaths().get(0);
		IWatchManager watchManager =  WorkflowUtils.getWatchManager();
		boolean isWindows = PlatformManager.isWindows();
		
		logger.log(Level.INFO, "WatchJobValidator processing job for path {0}", new Object[] {watchTargetPath});
		File f = new File(watchTargetPath);
		boolean success = false;
		
		try {
			try {
				if (isWindows) {
					try {
						// On Windows, waits 6 s before the first readiness check.
						Thread.sleep(1000*6);
					} catch (InterruptedException e) { ; }					
				}
				success = WatchFileAndFolder(watchTargetPath);
			} finally {
				// lastModified is recorded whether or not the check succeeded. Exceptions here are
				// dropped so the result is still logged.
				try {
					/* eat it */
					WatchTrigger wt = watchManager.getWatchTriggerFromMap(watchTargetPath);
					if (wt != null) {
						wt.setLastModified(f.lastModified());
						watchManager.setWatchTriggerToMap(wt);
					}
				} catch (Exception ex) { ; }
				logger.log(Level.INFO, "Exit checking {0}, {1}",	
						new Object[] {	watchTargetPath,
								success? "to proceed next.": "the path not able to proceed to next for current watch request."
						});
			}
			
			if (success) {
				try {
					// The job is added before the file is stored; if addJob throws, the file is
					// not recorded.
					WorkflowUtils.getJobManager().addJob(jobInfo);
					WorkflowUtils.getWatchManager().getDmfFileStore().add(f, true);
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Invalid watch job request, exception while adding job: {0}, ex: {1}",	 	
							new Object[] {
							jobInfo.getPaths().get(0),
							ex.getMessage()}
					);
				} 
			} else {
				logger.log(Level.WARNING, "Invalid watch job request, path not able to be processed {0}",	 	
						new Object[] {
						jobInfo.getPaths().get(0)}
				);
			}
		} catch (Exception e) { 			
			/*
			 * catch all exceptions
			 */
			logger.log(Level.SEVERE, "Invalid watch job request, exception while processing {0}: {1}",
					 	new Object[] {jobInfo.getPaths().get(0), e.getMessage()});			
		} finally {
			// The in-validator flag is cleared only off Windows.
			if (!PlatformManager.isWindows()) {
				WatchTrigger wt = watchManager.getWatchTriggerFromMap(watchTargetPath);
				if (wt != null) {
					wt.setInWatchJobValidator(false);
					watchManager.setWatchTriggerToMap(wt);
				}
			}
		}
	}
	
	/**
	 * Returns true once the path is judged stable. A Windows file is stable when renaming it to
	 * itself succeeds. A Windows folder is stable when each file passes and the file count has not
	 * grown. Elsewhere, the total size must stay unchanged for a full countdown.
	 */
	private boolean WatchFileAndFolder(String thePath) {
		IWatchManager watchManager =  WorkflowUtils.getWatchManager();
		File f1 = new File(thePath);
		boolean isFile = f1.isFile();
		String fileTag = isFile? "file" : "directory";
		boolean isWindows = PlatformManager.isWindows();	
		
		boolean done = false; 
		int LoopCountMac = defaultLoopCountMac;
		int numRetries = (isWindows? defaultLoopCountWin : LoopCountMac );
		logger.log(Level.INFO, "Check ready for {0} {1}", new Object[] {fileTag, thePath});
		
		/*
		 * If no file/folder event comes, say no folder change after numRetries times, then it is ready
		 */
		
		long folderSize = -1L;
		WatchTrigger wt = watchManager.getWatchTriggerFromMap(thePath);
		
		while (!done && numRetries > 0) {
			
			boolean suppressCountDown = false;		
			/*
			 * Always regenerate the file objects due to previous rename
			 */
			File thisFile = new File(thePath);
			
			if (wt != null && !isWindows){
				/*
				 * Not on Windows: if a newer modify event has arrived,
				 * restart the countdown with LoopCountMac retries.
				 */
		
				WatchTrigger wt_now = watchManager.getWatchTriggerFromMap(thePath);
				// A newer modify event restarts the countdown at the current LoopCountMac.
				if (wt_now != null && wt_now.getNotificationKind() == StandardWatchEventKinds.ENTRY_MODIFY
						&& wt_now.getTimeStamp() > wt.getTimeStamp()) {
					numRetries = LoopCountMac;
					wt = wt_now;
				}
			}
			
			try {
				if (isWindows) {
					if (isFile) {
						/*-- it is a file on Windows, we wait for exclusive file lock --*/
						try {
							if (thisFile.renameTo(thisFile)) {
								done = true;
								break;
							}
							/*-- see if we need to throw exception because file not exist --*/
							if (thisFile.length() == 0) {
								done = false;
								logger.log(Level.SEVERE, 
									"File {0} does not exists, assumed to be deleted or cancelled",
									 new Object[] {thePath});								
								break; /* done = false if file not existed*/
							}
							/*-- log a timeout on the last retry --*/
							if (numRetries <= 1) {
								logger.log(Level.SEVERE, 
								"Timeout waiting for file {0} to be released by other process",
								 new Object[] {thePath});								
							}
						} catch (Exception e) {
							logger.log(Level.SEVERE, 
							"Exception in {0}, the watch folder can't be accessed: {1}",
							 new Object[] {thePath, e.getMessage()});								
						}
					} else {
						/*-- it is a folder on Windows, we wait for the number of files to be stable --*/
						int numFiles = 0;
						File[] fs = null;
						try {
							 fs  = listAllFilesForFolder(thisFile);
						} catch (Exception ex) { ; }
						
						/* 
						 * see if this is an empty folder 
						 */
						if (fs == null && thisFile.renameTo(thisFile)) {							
							logger.log(Level.SEVERE, 
							"No files in folder {0}",							
							new Object[] {thePath});							
							done = true;
							break;
						}
						
						/* to get the number of files to be matched */
						for (File f: fs) {
							/* try for each file found */
							numFiles++;
							/* recursively, for each file in the folder */
							if (!WatchFileAndFolder(f.getAbsolutePath()))
								return false;
						}
						
						/* get the number of files again */
						int numFilesNow =  listAllFilesForFolder(thisFile).length;
						// Compares the count after the per-file checks with the count before them.
						if (numFilesNow <= numFiles) {
							done = true;
							break;
						}
						suppressCountDown = true; /* added a new file or rename  */					
					}
				} else {
					/*
					 * On Mac, always use the file size stability approach
					 */
					long len = getFileSizes(thisFile);
				
					// A size of zero fails only on the last retry; before that the loop keeps
					// waiting.
					if (len == 0) {				
						if (numRetries <= 1) {
							logger.log(Level.SEVERE, 
									"File {0} does not exists, assumed to be deleted or cancelled",									 
									new Object[] {thePath});	
							done = false;
							break;
						}
					} else {
						if (len > folderSize) {
							folderSize = len;
							
							/*
							 * Further logic to include MAC specified: extend LoopCountMac with the number of file changes
							 */
							if (numRetries < LoopCountMac) {
								// Each growth seen after part of the countdown has run extends the
								// window: with numRetries 3 and LoopCountMac 5 it becomes 5 + 5 -
								// 3 = 7.
								int LoopCountMac1 = defaultLoopCountMac + LoopCountMac - numRetries;
								if (LoopCountMac1 > LoopCountMac)
									LoopCountMac = LoopCountMac1;								
							}						
							numRetries = LoopCountMac;
							
							suppressCountDown = true; /* file finding advanced */
						} else {
							if (numRetries <= 1) {
								/*
								 * no more retries
								 */
								done = true;
								break;
							}
						}					
					}
				}
		
			} catch (Exception e) {
				String errMessage = e.getMessage();		
				logger.log(Level.SEVERE, 
						"Exception in checking ready for {0}, the {1} may also be deleted or cancelled: {2}",						
						new Object[] {thePath, fileTag, errMessage});		

					
				done = false;
				break;
					
			}
			/* reach here if not failed or succeeded */
			if (!suppressCountDown)
				numRetries--;
			if (numRetries > 0) {
				try {
					Thread.sleep(defaultLoopDelayMS);
				} catch (InterruptedException e) { ; }					
			}
		}
		
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) { ; }		
		return done;
	}
	
	/** Get all files in a folder, including those in subfolders.
	 * @param folder the folder to scan
	 * @return the array of files, or null if none are found
	 */
	public File[] listAllFilesForFolder(final File folder) {
	    // listFiles returns null for a non-directory or on an I/O error. The buffer grows in steps
	    // of 1000.
	    final File[] fs = folder.listFiles();
	    if (fs == null)
	    	return null; /* not a readable folder */
	    File[] tmp = new File[fs.length+1000];
	    int nFiles = 0;
	    for (File f: fs) {
	    	if (f.isFile()) {
			    if (tmp.length == nFiles) {
			    	File[] tmp1 = new File[tmp.length+1000];
			    	System.arraycopy(tmp, 0, tmp1, 0, nFiles);
			    	tmp = tmp1;
			    }
			    tmp[nFiles] = f;
			    nFiles++;	    		
	    	}
	    	if (f.isDirectory()) {
	    		File[]fs1 = listAllFilesForFolder(f);	    		
	    		if (fs1 == null) {
	    			/* stop scanning when a subfolder yields no files */
	    			break;
	    		} else {
	    			for (File f1 : fs1) {
	    				if (tmp.length == nFiles) {
	    			    	File[] tmp1 = new File[tmp.length+1000];
	    			    	System.arraycopy(tmp, 0, tmp1, 0, nFiles);
	    			    	tmp = tmp1;
	    			    }
	    			    tmp[nFiles] = f1;
	    			    nFiles++;
	    			}
	    		}
	    	}
	    }
	    // Returns null rather than an empty array when no files are found.
	    if (nFiles == 0)
	    	return null;
	    
	    File[] result = new File[nFiles];
	    System.arraycopy(tmp,0,result,0,nFiles);
	    return result;
	}
	
	/**
	 * Sums file lengths recursively through subfolders.
	 */
	public long getFileSizes (File f) {
		long thisSize=0;
	    if(f.isFile()) {
	    	thisSize = f.length();
	    } else {
	    	File[] files = f.listFiles();
	    	if (files == null)
	    		return 0;
	    	for(int i=0;i<files.length;i++) {
	    		thisSize += getFileSizes(files[i]);
	    	}
	    }
	    return thisSize;
	}
	
}
