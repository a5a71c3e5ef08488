package com.dratetro.dms.transcodeservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.transcodeservice.Bg.BgTranscodeEngine;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.transcoder.TranscoderStandIn;

/**
 * The background transcode engine with the out-of-process (file protocol) worker, against the transcoder
 * stand-in watching the same directory.
 */
public class TranscodeEngineTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TranscoderStandIn transcoder;
	private GenericTranscodeEngine engine;

	@Before
	public void setUp() throws Exception
	{
		File outProcDir = tmp.newFolder("outproc");
		transcoder = new TranscoderStandIn(outProcDir);
		transcoder.start();
		engine = new BgTranscodeEngine(null, TranscodeEngineWorkerJavaImpl.getInstance(outProcDir.getPath()));
		// Every test uses the same workgroup name, set on the engine before any job starts.
		engine.setParam("WorkgroupName", "wg");
	}

	@After
	public void tearDown()
	{
		transcoder.stop();
		engine.kill();
	}

	private JOB job(String moniker, String outputMoniker)
	{
		JobParameterList params = new JobParameterList();
		params.addElement(new Parameter("moniker", moniker, ParameterType.kString));
		params.addElement(new Parameter("OutputMoniker", outputMoniker, ParameterType.kString));
		return new JOB(new JobID(), params);
	}

	/**
	 * Polls every 100 ms for up to 30 s while the status reads Processing, and returns the last
	 * status even if the deadline passed.
	 */
	private ProviderJOBresults waitForEnd() throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		ProviderJOBresults status = engine.GetStatus();
		while ("Processing".equals(status.GetStatus()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			status = engine.GetStatus();
		}
		return status;
	}

	@Test(timeout = 60000)
	public void monikerJobCopiesTheSourceMediaToTheOutputMoniker() throws Exception
	{
		File source = tmp.newFile("clip.aaf");
		// 300 KiB of varying bytes, so a partial or misplaced copy fails the comparison. For
		// example, i = 9 gives 279, which becomes the byte 23.
		byte[] media = new byte[300 * 1024];
		for (int i = 0; i < media.length; i++)
			media[i] = (byte) (i * 31);
		Files.write(source.toPath(), media);
		// The "out" folder is not created here, yet the file must exist at the end.
		File output = new File(tmp.getRoot(), "out/clip_transcoded.aaf");

		engine.StartJob(job(source.getPath(), output.getPath()));
		ProviderJOBresults status = waitForEnd();

		// A finished copy must report state 2, 100 percent done, and a status other than Error.
		assertEquals(2, status.GetState());
		assertEquals(100, status.GetPerCentDone());
		assertFalse("Error".equals(status.GetStatus()));
		assertArrayEquals(media, Files.readAllBytes(output.toPath()));
	}

	@Test(timeout = 60000)
	public void transcoderErrorEndsTheJobInError() throws Exception
	{
		// This file is never created; the error text must name it.
		File missing = new File(tmp.getRoot(), "missing.aaf");

		engine.StartJob(job(missing.getPath(), new File(tmp.getRoot(), "out.aaf").getPath()));
		ProviderJOBresults status = waitForEnd();

		assertEquals("Error", status.GetStatus());
		assertTrue(status.GetError(), status.GetError().contains("missing.aaf"));
	}

	@Test(timeout = 60000)
	public void jobWithNeitherMobNorMonikerIsRefused() throws Exception
	{
		// Only an output moniker is given, so StartJob itself must throw, before any polling.
		JobParameterList params = new JobParameterList();
		params.addElement(new Parameter("OutputMoniker", new File(tmp.getRoot(), "out3.aaf").getPath(), ParameterType.kString));
		try
		{
			engine.StartJob(new JOB(new JobID(), params));
			fail("job started without a source");
		}
		catch (ProviderException expected)
		{
			assertTrue(expected.getMessage(), expected.getMessage().contains("Metadata checkout failed"));
		}
	}

	@Test(timeout = 60000)
	public void jobIsRefusedWhenTheDongleSettingIsNotTrue() throws Exception
	{
		File source = tmp.newFile("clip2.aaf");
		File output = new File(tmp.getRoot(), "out2.aaf");
		// The dongle setting is a system property under the engine's own key. It is cleared in
		// finally so the other tests run without it, and no output file may appear.
		System.setProperty(engine.GetDongleKey(), "false");
		try
		{
			engine.StartJob(job(source.getPath(), output.getPath()));
			fail("job started without the dongle");
		}
		catch (ProviderException expected)
		{
			assertTrue(expected.getMessage(), expected.getMessage().contains("Dongle check for Transcode failed"));
		}
		finally
		{
			System.clearProperty(engine.GetDongleKey());
		}
		assertFalse(output.exists());
	}
}
