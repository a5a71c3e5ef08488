package com.dratetro.dms.transcodeservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dratetro.dms.HeadlessBroker;
import com.dratetro.dms.broker_interface.ServiceList;
import com.dratetro.dms.pluginhelper.PluginHelper2;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.transcoder.TranscoderStandIn;

/**
 * The headless broker, the background transcode provider (BgTranscodeService, out-of-process worker) and the
 * transcoder stand-in, each as the programs run them; jobs submitted through the plug-in helper. The provider
 * is pointed at the broker's free loopback port by its setting.
 */
public class TranscodeProviderTest
{
	private static final String SERVICE = "com.dratetro.dms.transcodeservice";

	private static HeadlessBroker broker;
	private static Process provider;
	private static TranscoderStandIn transcoder;
	private static File dir;

	@BeforeClass
	public static void startBrokerProviderAndTranscoder() throws Exception
	{
		broker = new HeadlessBroker();
		// the administrator installs the shipped transcode service definition, as the admin tool does
		ServiceList services = new ServiceList();
		services.SetProxy(broker.proxy());
		services.SetCID(HeadlessBroker.admin(broker.proxy(), null));
		assertFalse(services.InstallService("001_com/src/main/resources/sdf/transcode.sdf", null).IsError());
		dir = broker.home("media");

		File outProcDir = broker.home("outproc");
		transcoder = new TranscoderStandIn(outProcDir);
		transcoder.start();

		// the provider makes its settings file with the broker at localhost (IPv4: the broker's loopback address)
		provider = broker.start("provider", "com.dratetro.dms.transcodeservice.Bg.BgTranscodeService",
				"-Djava.awt.headless=true", "-Djava.net.preferIPv4Stack=true",
				"-Dcom.dratetro.dms.broker.port=" + broker.webPort(),
				"-Dcom.dratetro.dms.TranscodeService.OutProcDir=" + outProcDir.getAbsolutePath());
	}

	@AfterClass
	public static void stopAll() throws Exception
	{
		if (transcoder != null)
			transcoder.stop();
		if (broker != null)
			broker.stop();
	}

	/** Submits a transcode of one clip (by moniker) and waits for the job to end; returns its state. */
	private static String transcode(File source, File output) throws Exception
	{
		PluginHelper2 dms = PluginHelper2.instance();
		dms.login("TranscodeProviderTest", broker.host(), "Administrator", "", false);
		HashMap<String, String> monikers = new HashMap<String, String>();
		monikers.put(source.getAbsolutePath(), source.getName());
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("Service", SERVICE);
		parms.put("profile", "");
		parms.put("OutputMoniker", output.getAbsolutePath());
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("asset_monikers", monikers);
		args.put("parms", parms);
		Vector<String> ids = dms.submitBatch(args);
		String job = ids.get(1);
		String state = dms.getJobStates(ids).get(job);
		long end = System.currentTimeMillis() + 90000;
		while (("Pending".equals(state) || "Processing".equals(state)) && System.currentTimeMillis() < end)
		{
			assertFalse("provider ended: " + broker.log("provider"), !provider.isAlive());
			Thread.sleep(250);
			state = dms.getJobStates(ids).get(job);
		}
		dms.logout();
		return state;
	}

	@Test(timeout = 180000)
	public void submittedJobCompletesWithTheOutputMadeFromTheInput() throws Exception
	{
		File source = new File(dir, "clip.aaf");
		byte[] media = new byte[200 * 1024];
		for (int i = 0; i < media.length; i++)
			media[i] = (byte) (i * 7);
		Files.write(source.toPath(), media);
		File output = new File(dir, "out/clip.mxf");

		assertEquals("Completed", transcode(source, output));
		assertArrayEquals(media, Files.readAllBytes(output.toPath()));
	}

	@Test(timeout = 180000)
	public void transcoderErrorEndsTheJobInError() throws Exception
	{
		assertEquals("Error", transcode(new File(dir, "missing.aaf"), new File(dir, "out/missing.mxf")));
	}
}
