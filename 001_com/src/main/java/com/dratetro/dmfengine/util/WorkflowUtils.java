/*
 * Keeps process-wide static state for workflows: six working directory paths built from the JVM's
 * user.dir, settable references to the job, profile, AMA media folder, watch and output file
 * managers, a shared Properties object and an out-of-process flag. updateUserDir rebases all six
 * paths together, so it must run before the paths are read for a new root to take effect.
 * clearEmptyStagingDirectories walks both staging roots removing subdirectories without .aaf
 * files, and inBlackList tells callers which files to ignore.
 */
package com.dratetro.dmfengine.util;

import com.dratetro.dmfengine.IAMAMediaFolderManager;
import com.dratetro.dmfengine.IJobManager;
import com.dratetro.dmfengine.IOutputFileManager;
import com.dratetro.dmfengine.IProfileManager;
import com.dratetro.dmfengine.IWatchManager;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class WorkflowUtils
{
	private static final String tempDir = "tmp";
	private static final String AmaStagingDir = "AMA AAF Staging";
	private static final String AvidStagingDir = "Avid AAF Staging";
	private static final String folderDir = "folders";
	private static final String profileDir = "profiles";
	private static final String dataDir = "data";
	/**
	 * Name of the subdirectory inside a staging folder that deleteIfEmpty empties and removes
	 * before removing its parent.
	 */
	public static final String CreatDir = "Creating";

	// directories used by all workflows
	public static String tempAAFDirectoryPath = System.getProperty("user.dir") + File.separator + tempDir;
	/**
	 * Computed once at class initialization from user.dir; updateUserDir replaces them, but values
	 * already copied by callers keep the old root.
	 */
	public static String stageAMADirectoryPath = System.getProperty("user.dir") + File.separator + AmaStagingDir;
	public static String stageAvidDirectoryPath = System.getProperty("user.dir") + File.separator + AvidStagingDir;
	public static String folderDirectoryPath = System.getProperty("user.dir") + File.separator + folderDir;
	public static String profileDirectoryPath = System.getProperty("user.dir") + File.separator + profileDir;
	public static String dataStoreDirectoryPath = System.getProperty("user.dir") + File.separator + dataDir;

	/**
	 * Empty until setProperties replaces it; getProperties hands out this same object, so changes
	 * made through it are seen by every caller.
	 */
	private static Properties properties = new Properties();


	/**
	 * Each manager reference stays null until its setter runs, so getters called earlier return
	 * null.
	 */
	private static IJobManager jobManager = null;
	private static IProfileManager profileManager = null;
	private static IAMAMediaFolderManager amaMediaFolderManager = null;
	private static IWatchManager watchManager = null;
	private static IOutputFileManager outputFileManager = null;

	// flag for out-of-proc workflow
	private static boolean outOfProc = false;

	public static String getDisplayTimeStamp()
	{
		Date dNow = new Date();
		// A new formatter per call, using the default locale and time zone, so no SimpleDateFormat
		// instance is shared between threads.
		SimpleDateFormat ft
				= new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
		return ft.format(dNow);
	}

	public static boolean updateUserDir(String userDir)
	{
		File dir = new File(userDir);
		// Only existence is checked; if the path is missing nothing changes and false is returned,
		// otherwise all six paths are rebuilt under userDir.
		if (!dir.exists())
		{
			return false;
		}
		tempAAFDirectoryPath = userDir + File.separator + tempDir;
		stageAMADirectoryPath = userDir + File.separator + AmaStagingDir;
		stageAvidDirectoryPath = userDir + File.separator + AvidStagingDir;
		folderDirectoryPath = userDir + File.separator + folderDir;
		profileDirectoryPath = userDir + File.separator + profileDir;
		dataStoreDirectoryPath = userDir + File.separator + dataDir;

		return true;

	}

	/**
	 * Deletes a staging subdirectory only when it holds no .aaf files directly inside it: the
	 * Creating subdirectory is emptied and removed first, then the directory itself. File.delete
	 * fails on a non-empty directory, so any other remaining entries keep it in place, and that
	 * result is not checked.
	 */
	private static void deleteIfEmpty(String path)
	{
		File dir = new File(path);
		if (dir.exists() && dir.isDirectory())
		{
			FileFilter fileFilter = new WildcardFileFilter("*.aaf");
			File[] files = dir.listFiles(fileFilter);
			if (files.length > 0)
			{ // contains AAF files - cannot delete
				Logger.getLogger(WorkflowUtils.class.getName()).log(Level.FINE, "Cannot delete directory {0}", path);
			}
			else
			{ // no AAF files
				// First, delete the files, if any, in the "Creating" subdirectory
				File creatingdir = new File(path + File.separator + CreatDir);
				if (creatingdir.exists())
				{
					FileFilter creatingFileFilter = new WildcardFileFilter("*");
					File[] creatingfiles = creatingdir.listFiles(creatingFileFilter);
					for (File file : creatingfiles)
					{
						// deleteQuietly removes nested directories recursively and ignores
						// failures.
						FileUtils.deleteQuietly(file);
					}
					Logger.getLogger(WorkflowUtils.class.getName()).log(Level.FINE, "Deleting directory {0}", creatingdir.getAbsolutePath());
					creatingdir.delete();
				}
				Logger.getLogger(WorkflowUtils.class.getName()).log(Level.FINE, "Deleting directory {0}", dir.getAbsolutePath());
				dir.delete();
			}
		}
	}

	private static void clearDirectory(String path)
	{
		File dir = new File(path);
		if (dir.exists())
		{
			FileFilter fileFilter = new WildcardFileFilter("*");
			File[] files = dir.listFiles(fileFilter);
			// Every entry of the staging root goes through deleteIfEmpty; plain files fail its
			// isDirectory check and are left alone.
			for (File file : files)
			{
				deleteIfEmpty(file.getAbsolutePath());
			}
		}
	}

	public static void clearEmptyStagingDirectories()
	{
		clearDirectory(stageAMADirectoryPath);
		clearDirectory(stageAvidDirectoryPath);
	}

	public static IJobManager getJobManager()
	{
		return jobManager;
	}

	public static void setJobManager(IJobManager aJobManager)
	{
		jobManager = aJobManager;
	}

	public static IProfileManager getProfileManager()
	{
		return profileManager;
	}

	public static void setProfileManager(IProfileManager aProfileManager)
	{
		profileManager = aProfileManager;
	}

	public static IAMAMediaFolderManager getAmaMediaFolderManager()
	{
		return amaMediaFolderManager;
	}

	public static void setAmaMediaFolderManager(IAMAMediaFolderManager aAmaMediaFolderManager)
	{
		amaMediaFolderManager = aAmaMediaFolderManager;
	}

	public static IWatchManager getWatchManager()
	{
		return watchManager;
	}

	public static void setWatchManager(IWatchManager aWatchManager)
	{
		watchManager = aWatchManager;
	}

	public static IOutputFileManager getOutputFileManager()
	{
		return outputFileManager;
	}

	public static void setOutputFileManager(IOutputFileManager aOutputFileManager)
	{
		outputFileManager = aOutputFileManager;
	}

	public static boolean isOutOfProc()
	{
		return outOfProc;
	}

	public static void setOutOfProc(boolean aOutOfProc)
	{
		outOfProc = aOutOfProc;
	}

	public static Properties getProperties()
	{
		return properties;
	}

	public static void setProperties(Properties aProperties)
	{
		properties = aProperties;
	}

	public static boolean inBlackList(File file)
	{
		return inBlackList(file.getAbsolutePath());
	}

	public static boolean inBlackList(String fileName)
	{
		// The first two checks match anywhere in the path, while the volume information check
		// needs the whole string to equal that name.
		if (fileName.contains(".DS_Store"))
		{
			return true;
		}
		if (fileName.contains("Thumbs.db"))
		{
			return true;
		}
		if (fileName.equals("System Volume Information"))
		{
			return true;
		}
		String ext = FilenameUtils.getExtension(fileName);
		if (ext != null)
		{
			// Extensions compare case-insensitively, so both notes.txt and NOTES.XML are
			// blacklisted; a name without an extension gives an empty string and falls through.
			if (ext.equalsIgnoreCase("txt")
					|| ext.equalsIgnoreCase("text")
					|| ext.equalsIgnoreCase("xml")
					|| ext.equalsIgnoreCase("smi")
					|| ext.equalsIgnoreCase("ppn")
					|| ext.equalsIgnoreCase("bim"))
			{
				return true;
			}
		}

		File f = new File(fileName);
		// What counts as hidden depends on the platform, such as a leading dot on Unix-like
		// systems.
		if (f.isHidden())
		{
			return true;
		}
		return false;
	}

}
