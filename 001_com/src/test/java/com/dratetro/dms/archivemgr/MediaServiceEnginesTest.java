/*
 * Runs the copy, move, archive and restore engines from their factories as jobs on real files,
 * then checks the destination and source folders and the status strings the jobs end with. Before
 * each test, a fresh temporary folder gets a clip's two media files and a properties metadata file
 * naming them. The run helper starts a job with "moniker" and "Destination_Path" parameters and
 * polls GetStatus until it leaves "Processing". The copy and archive error settings are
 * process-wide singletons, so a test that raises or lowers a level relies on the @After method
 * resetting both from an empty settings object.
 */
package com.dratetro.dms.archivemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.CopyMediaService.CopyMediaEngineFactory;
import com.dratetro.dms.CopyMediaService.CopyMediaErrorSetting;
import com.dratetro.dms.MoveMediaService.MoveMediaEngineFactory;
import com.dratetro.dms.archivemgr.util.MediaErrorSetting;
import com.dratetro.dms.archiveservice.ArchiveEngineFactory;
import com.dratetro.dms.archiveservice.ArchiveErrorSetting;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.restoreservice.RestoreEngineFactory;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;
import com.dratetro.workgroup.configuration.ConfigurationObject;
import com.dratetro.workgroup.configuration.ConfigurationStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives each media service's engine, as its factory makes it, through jobs on temporary folders.
 */
public class MediaServiceEnginesTest
{
    /**
     * JUnit creates a fresh root before each test and deletes it afterwards, so workspace, archive
     * and configuration folders never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Folder holding the asset; tests inspect it afterwards to see what a copy leaves in place and
     * a move removes.
     */
    private File m_source;
    /**
     * Metadata file passed as the job's moniker; its MediaFile1 and MediaFile2 entries give the
     * media files by bare name, beside it in the same folder.
     */
    private File m_asset;

    /** A clip with two media files beside its metadata file. */
    @Before
    public void makeAsset() throws Exception
    {
        m_source = m_folder.newFolder("workspace1");
        write(new File(m_source, "clip.mxf"), "video");
        write(new File(m_source, "clip.wav"), "audio");
        // Entries alternate key and value: Name=Clip 1, MediaFile1=clip.mxf, MediaFile2=clip.wav.
        m_asset = metadata(m_source, "clip.properties", "Name", "Clip 1", "MediaFile1", "clip.mxf", "MediaFile2", "clip.wav");
    }

    @After
    public void defaultLevels() throws Exception
    {
        // An empty MediaSettings object carries no level overrides, which undoes the Warning and
        // Ok levels that missingMediaFileAtItsLevel puts on the copy setting.
        ArchiveErrorSetting.getInstance().syncWithConfig(settings());
        CopyMediaErrorSetting.getInstance().syncWithConfig(settings());
    }

    private static void write(File file, String text) throws Exception
    {
        // Written and read back as UTF-8, so read returns exactly the text passed here and the
        // asserts compare plain strings.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static File metadata(File folder, String name, String... entries) throws Exception
    {
        Properties values = new Properties();
        // Entries are taken two at a time; an odd count makes entries[i + 1] throw
        // ArrayIndexOutOfBoundsException, and no entries give a file with no keys, which
        // archiveMetadataChecks uses as empty metadata.
        for (int i = 0; i < entries.length; i += 2)
        {
            values.setProperty(entries[i], entries[i + 1]);
        }
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file))
        {
            values.store(out, null);
        }
        return file;
    }

    private static Properties load(File file) throws Exception
    {
        // Checks go through loaded properties rather than file bytes, since Properties.store also
        // writes a timestamp comment line that differs between runs.
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            values.load(in);
        }
        return values;
    }

    /** MediaSettings with the given "KEY", "level:label" pairs. */
    private ConfigurationObject settings(String... entries) throws Exception
    {
        // Each call builds a new ConfigurationStore in its own new temporary subfolder, so values
        // from one call never show up in the next.
        ConfigurationObject config = new ConfigurationObject(MediaErrorSetting.MEDIA_SETTINGS,
            new ConfigurationStore(m_folder.newFolder()));
        for (int i = 0; i < entries.length; i += 2)
        {
            // Values take the form "level:label"; in missingMediaFileAtItsLevel, level 2 ends the
            // job as Warning and level 1 lets it end as Idle.
            config.addProperty(MediaErrorSetting.MEDIA_SETTINGS, entries[i], entries[i + 1]);
        }
        return config;
    }

    /** Starts a job with the moniker and destination and polls its status until it ends. */
    private static ProviderJOBresults run(IEngine engine, File moniker, File destination) throws Exception
    {
        JobParameterList params = new JobParameterList();
        params.addElement(new Parameter("moniker", moniker.getPath(), ParameterType.kString));
        params.addElement(new Parameter("Destination_Path", destination.getPath(), ParameterType.kString));
        // Every run uses the same fixed job ID; each test builds a new engine for each run.
        engine.StartJob(new JOB(new JobID("1700000000001"), params));
        // Ten-second deadline: a job still "Processing" after it fails the test instead of hanging
        // the build.
        long end = System.currentTimeMillis() + 10000;
        // Read once before the loop, so a job that has already ended when StartJob returns is
        // reported at once, with no sleep.
        ProviderJOBresults results = engine.GetStatus();
        while ("Processing".equals(results.GetStatus()))
        {
            if (System.currentTimeMillis() > end)
            {
                fail("job still processing");
            }
            // Polls every 10 ms; the last status read is returned, "Idle", "Warning" or "Error" in
            // these tests.
            Thread.sleep(10);
            results = engine.GetStatus();
        }
        return results;
    }

    @Test
    public void copyJob() throws Exception
    {
        // The destination folder is not created here, so a passing test shows that the engine
        // creates it.
        File workspace2 = new File(m_folder.getRoot(), "workspace2");
        // The engine is kept in a variable because GetResult is read from it after the job ends.
        IEngine engine = new CopyMediaEngineFactory().CreateEngine(null);
        assertEquals("Idle", run(engine, m_asset, workspace2).GetStatus());
        assertEquals("video", read(new File(workspace2, "clip.mxf")));
        assertEquals("audio", read(new File(workspace2, "clip.wav")));
        assertEquals("clip.wav", load(new File(workspace2, "clip.properties")).getProperty("MediaFile2"));
        // The source media file still exists, which separates a copy from a move.
        assertTrue(new File(m_source, "clip.mxf").isFile());
        // GetResult counts the media files handled: two here, clip.mxf and clip.wav.
        assertTrue(engine.GetResult().contains("2 media file(s)"));
    }

    @Test
    public void moveJob() throws Exception
    {
        File workspace2 = new File(m_folder.getRoot(), "workspace2");
        assertEquals("Idle", run(new MoveMediaEngineFactory().CreateEngine(null), m_asset, workspace2).GetStatus());
        assertEquals("video", read(new File(workspace2, "clip.mxf")));
        assertEquals("Clip 1", load(new File(workspace2, "clip.properties")).getProperty("Name"));
        // A move removes both media files and the metadata file from the source folder.
        assertFalse(new File(m_source, "clip.mxf").exists());
        assertFalse(new File(m_source, "clip.wav").exists());
        assertFalse(m_asset.exists());
    }

    @Test
    public void archiveThenRestore() throws Exception
    {
        File archive = new File(m_folder.getRoot(), "archive");
        File workspace2 = new File(m_folder.getRoot(), "workspace2");
        assertEquals("Idle", run(new ArchiveEngineFactory().CreateEngine(null), m_asset, archive).GetStatus());
        assertEquals("audio", read(new File(archive, "clip.wav")));
        // The restore's moniker is the metadata file written into the archive folder, so the
        // restored clip comes from the archived copies and not from the source.
        assertEquals("Idle", run(new RestoreEngineFactory().CreateEngine(null), new File(archive, "clip.properties"), workspace2).GetStatus());
        assertEquals("video", read(new File(workspace2, "clip.mxf")));
        assertEquals("audio", read(new File(workspace2, "clip.wav")));
        assertEquals("Clip 1", load(new File(workspace2, "clip.properties")).getProperty("Name"));
    }

    /** A missing media file ends the job at the level of the service's setting. */
    @Test
    public void missingMediaFileAtItsLevel() throws Exception
    {
        // The metadata still names clip.wav, so each job below meets a media file that does not
        // exist.
        new File(m_source, "clip.wav").delete();
        File workspace2 = new File(m_folder.getRoot(), "workspace2");

        // default: Error, the job stops
        ProviderJOBresults results = run(new CopyMediaEngineFactory().CreateEngine(null), m_asset, workspace2);
        assertEquals("Error", results.GetStatus());
        assertTrue(results.GetError(), results.GetError().contains("clip.wav"));

        // Warning: the other file is copied, the job reports the warning
        CopyMediaErrorSetting.getInstance().syncWithConfig(settings("MEDIA_FILE_CANNOT_BE_FOUND", "2:Media file cannot be found"));
        // The new level is read when the engine is built and the job run, so this engine and the
        // ones after it see the changed setting.
        IEngine engine = new CopyMediaEngineFactory().CreateEngine(null);
        assertEquals("Warning", run(engine, m_asset, workspace2).GetStatus());
        assertTrue(engine.GetResult(), engine.GetResult().contains("clip.wav cannot be found"));
        // Even with a missing file, the first result is the path of the metadata file written to
        // the destination.
        assertEquals(new File(workspace2, "clip.properties").getPath(), engine.GetResults().get(0));
        assertEquals("clip.mxf", load(new File(workspace2, "clip.properties")).getProperty("MediaFile1"));

        // Ok: the job completes
        CopyMediaErrorSetting.getInstance().syncWithConfig(settings("MEDIA_FILE_CANNOT_BE_FOUND", "1:Media file cannot be found"));
        // Reuses the workspace2 folder the Warning run filled; the Ok level still ends the job as
        // Idle.
        assertEquals("Idle", run(new CopyMediaEngineFactory().CreateEngine(null), m_asset, workspace2).GetStatus());

        // restore has no setting for it: always an error
        assertEquals("Error", run(new RestoreEngineFactory().CreateEngine(null), m_asset, workspace2).GetStatus());
    }

    /** Archive: empty metadata is an error by default, an asset with no media file passes. */
    @Test
    public void archiveMetadataChecks() throws Exception
    {
        File archive = new File(m_folder.getRoot(), "archive");
        File empty = metadata(m_source, "empty.properties");
        ProviderJOBresults results = run(new ArchiveEngineFactory().CreateEngine(null), empty, archive);
        assertEquals("Error", results.GetStatus());
        // The error text starts with the setting's key, EMPTY_METADATA, rather than its label.
        assertTrue(results.GetError(), results.GetError().startsWith("EMPTY_METADATA"));

        // A Name entry but no MediaFile entries: the archive writes only the metadata file.
        File noMedia = metadata(m_source, "nomedia.properties", "Name", "Sequence 1");
        assertEquals("Idle", run(new ArchiveEngineFactory().CreateEngine(null), noMedia, archive).GetStatus());
        assertEquals("Sequence 1", load(new File(archive, "nomedia.properties")).getProperty("Name"));
    }

    @Test
    public void jobWithoutDestinationIsRefused() throws Exception
    {
        JobParameterList params = new JobParameterList();
        // Only the moniker is given, with no Destination_Path parameter.
        params.addElement(new Parameter("moniker", m_asset.getPath(), ParameterType.kString));
        try
        {
            // StartJob should throw ProviderException naming the missing parameter; fail runs only
            // if it returns normally.
            new CopyMediaEngineFactory().CreateEngine(null).StartJob(new JOB(new JobID("1700000000002"), params));
            fail("started without a destination");
        }
        catch (ProviderException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Destination_Path"));
        }
    }
}
