/*
 * Stand-in for the archive manager, the host program behind the archive, restore, copy and move
 * services' engines (it archives media to an archive system, restores it, and copies or moves media
 * between workspaces; it cannot be had). It does the work on local folders instead:
 * - the job's asset ("moniker" parameter) is the path of a metadata file, a properties file whose
 *   entries MediaFile1, MediaFile2, ... name the asset's media files (relative to the metadata
 *   file's folder, or absolute); its other entries are the clip's metadata;
 * - the job copies the media files into the folder of the "Destination_Path" parameter (the archive
 *   folder for an archive, the workspace folder for the others) and writes the asset's metadata file
 *   there, naming the copies (the result's OutMoniker and MetadataOutPath); a move then deletes the
 *   source media files and metadata file.
 * Media errors go by the service's MediaErrorSetting: an empty metadata file (EMPTY_METADATA), no
 * media file named (NO_FILE_REQUIRED), a named media file that does not exist
 * (MEDIA_FILE_CANNOT_BE_FOUND; an error where the setting does not name it) are passed (Ok), noted
 * (Warning: the job ends in ENGINE_WARNING) or stop the job (Error: ENGINE_ERROR).
 */
package com.dratetro.dms.archivemgr;

import com.dratetro.dms.archivemgr.util.MediaErrorSetting;
import com.dratetro.dms.providerlib.IDMSProviderEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

public class ArchiveManagerStandIn implements IDMSProviderEngine
{
    public enum Operation { ARCHIVE, RESTORE, COPY, MOVE }

    public static final MediaErrorSetting.ErrorKey MEDIA_FILE_CANNOT_BE_FOUND =
        new MediaErrorSetting.ErrorKey("MEDIA_FILE_CANNOT_BE_FOUND");
    public static final MediaErrorSetting.ErrorKey NO_FILE_REQUIRED =
        new MediaErrorSetting.ErrorKey("NO_FILE_REQUIRED");
    public static final MediaErrorSetting.ErrorKey EMPTY_METADATA =
        new MediaErrorSetting.ErrorKey("EMPTY_METADATA");

    private static final Logger LOGGER = Logger.getLogger(ArchiveManagerStandIn.class.getPackage().getName());

    private final Operation m_operation;
    private final MediaErrorSetting m_errorSetting;

    /** The job's parameters, names without regard to case (the jobs send "moniker" or "Moniker"). */
    private final Map<String, String> m_params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    private volatile int m_state = ENGINE_NOT_INITIALIZED;
    private volatile int m_percent;
    private volatile int m_lastError = NO_ERROR;
    private volatile String m_errorText = "";
    private volatile String m_result = "";
    private volatile String m_outPath;
    private volatile boolean m_stopRequested;
    private Thread m_job;

    public ArchiveManagerStandIn(Operation operation, MediaErrorSetting errorSetting)
    {
        m_operation = operation;
        m_errorSetting = errorSetting;
    }

    public String GetAPIVersion()
    {
        return null;
    }

    public String GetReleaseVersion()
    {
        return "1.0";
    }

    public int InitAPI()
    {
        m_state = ENGINE_INITIALIZE_COMPLETE;
        return NO_ERROR;
    }

    public int Destroy()
    {
        return Stop();
    }

    public synchronized int SetParam(String param, String value)
    {
        m_params.put(param, value);
        return NO_ERROR;
    }

    public synchronized String GetParam(String param)
    {
        if ("Result".equals(param))
        {
            return m_result;
        }
        if ("OutMoniker".equals(param) || "MetadataOutPath".equals(param))
        {
            return m_outPath;
        }
        return m_params.get(param);
    }

    /**
     * Starts the job on its own thread; the state is JOB_PROCESSING until it ends.
     */
    public synchronized int Start()
    {
        final String moniker = m_params.get("moniker");
        final String destination = m_params.get("Destination_Path");
        if (moniker == null || moniker.length() == 0 || destination == null || destination.length() == 0)
        {
            m_lastError = PARAMETER_MISSING;
            m_errorText = "The job needs the parameters moniker and Destination_Path";
            return PARAMETER_MISSING;
        }
        m_lastError = NO_ERROR;
        m_errorText = "";
        m_result = "";
        m_outPath = null;
        m_percent = 0;
        m_stopRequested = false;
        m_state = JOB_PROCESSING;
        m_job = new Thread(new Runnable()
        {
            public void run()
            {
                runJob(toFile(moniker), toFile(destination));
            }
        }, "ArchiveManagerStandIn " + m_operation + " " + m_params.get("JobID"));
        m_job.setDaemon(true);
        m_job.start();
        return NO_ERROR;
    }

    private static File toFile(String path)
    {
        return new File(path.replace('\\', File.separatorChar));
    }

    private void runJob(File metadataFile, File destination)
    {
        try
        {
            Properties metadata = new Properties();
            try (InputStream in = new FileInputStream(metadataFile))
            {
                metadata.load(in);
            }
            List<String> warnings = new ArrayList<String>();
            if (metadata.isEmpty() && !check(EMPTY_METADATA, "the metadata of " + metadataFile + " is empty", warnings))
            {
                return;
            }
            List<File> mediaFiles = new ArrayList<File>();
            for (int i = 1; metadata.getProperty("MediaFile" + i) != null; i++)
            {
                File media = new File(metadata.getProperty("MediaFile" + i).replace('\\', File.separatorChar));
                mediaFiles.add(media.isAbsolute() ? media : new File(metadataFile.getAbsoluteFile().getParentFile(), media.getPath()));
            }
            if (mediaFiles.isEmpty() && !check(NO_FILE_REQUIRED, metadataFile + " names no media file", warnings))
            {
                return;
            }

            destination.mkdirs();
            Properties outMetadata = new Properties();
            outMetadata.putAll(metadata);
            for (int i = 1; i <= mediaFiles.size(); i++)
            {
                outMetadata.remove("MediaFile" + i);
            }
            List<File> done = new ArrayList<File>();
            List<File> copies = new ArrayList<File>();
            for (int i = 0; i < mediaFiles.size(); i++)
            {
                File media = mediaFiles.get(i);
                if (m_stopRequested)
                {
                    m_state = JOB_STOPPED;
                    return;
                }
                if (!media.isFile())
                {
                    if (!check(MEDIA_FILE_CANNOT_BE_FOUND, "media file " + media + " cannot be found", warnings))
                    {
                        return;
                    }
                }
                else
                {
                    File copy = new File(destination, media.getName());
                    Files.copy(media.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    done.add(media);
                    copies.add(copy);
                    outMetadata.setProperty("MediaFile" + done.size(), copy.getName());
                }
                m_percent = 100 * (i + 1) / mediaFiles.size();
            }

            File outFile = new File(destination, metadataFile.getName());
            try (OutputStream out = new FileOutputStream(outFile))
            {
                outMetadata.store(out, m_operation + " of " + metadataFile);
            }
            if (m_operation == Operation.MOVE)
            {
                for (int i = 0; i < done.size(); i++)
                {
                    if (!Files.isSameFile(done.get(i).toPath(), copies.get(i).toPath()))
                    {
                        Files.delete(done.get(i).toPath());
                    }
                }
                if (!metadataFile.getCanonicalFile().equals(outFile.getCanonicalFile()))
                {
                    Files.delete(metadataFile.toPath());
                }
            }

            StringBuilder result = new StringBuilder(m_operation + ": " + done.size() + " media file(s) to " + destination);
            for (String warning : warnings)
            {
                result.append("; warning: ").append(warning);
            }
            synchronized (this)
            {
                m_outPath = outFile.getPath();
                m_result = result.toString();
                m_percent = 100;
            }
            m_state = warnings.isEmpty() ? JOB_COMPLETE : ENGINE_WARNING;
        }
        catch (IOException e)
        {
            fail(m_operation + " failed: " + e);
        }
    }

    /**
     * Applies the setting's level to a media error met by the job.
     *
     * @return false when the job stops here
     */
    private boolean check(MediaErrorSetting.ErrorKey key, String text, List<String> warnings)
    {
        int level = m_errorSetting.getErrorLevel(key);
        if (level == 0 && key.equals(MEDIA_FILE_CANNOT_BE_FOUND))
        {
            level = MediaErrorSetting.ERROR;
        }
        if (level == MediaErrorSetting.WARNING)
        {
            warnings.add(text);
        }
        else if (level == MediaErrorSetting.ERROR)
        {
            fail(key.getName() + ": " + text);
            return false;
        }
        LOGGER.info(m_operation + " " + key.getName() + " (level " + level + "): " + text);
        return true;
    }

    private void fail(String text)
    {
        LOGGER.warning(text);
        synchronized (this)
        {
            m_errorText = text;
            m_result = text;
            m_lastError = ENGINE_ERROR;
        }
        m_state = ENGINE_ERROR;
    }

    public int Stop()
    {
        Thread job;
        synchronized (this)
        {
            m_stopRequested = true;
            job = m_job;
        }
        if (job != null && job != Thread.currentThread())
        {
            try
            {
                job.join(10000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        return NO_ERROR;
    }

    /**
     * Forgets the job's parameters; its state and result stay readable until the next Start.
     */
    public synchronized int Delete()
    {
        m_params.clear();
        return NO_ERROR;
    }

    public int Pause()
    {
        return METHOD_NOT_IMPLEMENTED;
    }

    public int Resume()
    {
        return METHOD_NOT_IMPLEMENTED;
    }

    public int GetState()
    {
        return m_state;
    }

    public void SetState(int i)
    {
        m_state = i;
    }

    public String GetStateString(int i)
    {
        switch (i)
        {
            case JOB_PROCESSING: return "Processing";
            case JOB_COMPLETE: return "Complete";
            case JOB_STOPPED: return "Stopped";
            case ENGINE_WARNING: return "Warning";
            case ENGINE_ERROR: return "Error";
            default: return "State " + i;
        }
    }

    public int GetPercentCompleted()
    {
        return m_percent;
    }

    public void SetPercentCompleted(int i)
    {
        m_percent = i;
    }

    public int GetLastError()
    {
        return m_lastError;
    }

    public String GetErrorString(int i)
    {
        return i == m_lastError ? m_errorText : "Error " + i;
    }
}
